/*
 * Captures app and player details: app version, game version, castle and player level, an id, a
 * value read through ChannelUtil.getStoredValue kept as adjustId, OS version and phone model.
 */
package com.jaltevia.bean;

import android.content.Context;

import com.jaltevia.core.ChannelUtil;

public class PlatformInfoBean {
    private String playerLevel;
    private String adjustId;
    /* 游戏版本号 */
    private String gameVer;
    private String appVer;
    /* 城堡等级 */
    private String castleLevel;
    private String humanId;
    private String osVersion;
    private String phoneModel;

    /**
     * Sets only appVer; every other field stays null when this constructor is used.
     */
    public PlatformInfoBean(Context context) {
        this.appVer = ChannelUtil.getVersionName(context, true);
    }

    /**
     * Both constructors pass true to getVersionName, so appVer has the same form either way.
     */
    public PlatformInfoBean(Context context, String gameVer, String castleLevel, String playerLevel, String humanId) {
        this.gameVer = gameVer;
        this.castleLevel = castleLevel;
        this.playerLevel = playerLevel;
        this.appVer = ChannelUtil.getVersionName(context, true);
        this.humanId = humanId;
        // adjustId is filled only here, from ChannelUtil.getStoredValue.
        this.adjustId = ChannelUtil.getStoredValue(context);
        this.osVersion = ChannelUtil.getOsVersion(context);
        this.phoneModel = ChannelUtil.getDeviceModel(context);
    }

}
