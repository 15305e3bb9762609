/*
 * Each field is volatile on its own, so the writer must set launchId before launchFinish. A reader
 * that then sees launchFinish true also sees the id.
 */
package com.jaltevia.bean;

/**
 * 启动信息: the launch id (advertising id or a random one) and whether it has been resolved. It is
 * written by the launch-id thread and read by SDK init, hence volatile.
 */
public class LaunchBean {
    private volatile boolean launchFinish = false;
    private volatile String launchId = "";

    public boolean getIsLaunchFinish() {
        return launchFinish;
    }

    public void setLaunchFinish(boolean launchFinish) {
        this.launchFinish = launchFinish;
    }

    public String getLaunchId() {
        return launchId;
    }

    public void setLaunchId(String launchId) {
        this.launchId = launchId;
    }
}
