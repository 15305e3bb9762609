/*
 * Holds the settings of one push notification: type, title, text, icon resource id and game
 * message id, plus timing given as a delay in seconds or as an hour and minute. Three constructors
 * cover the full set of fields, the same set without hour and minute (both left 0), and an id-only
 * form that fills everything else with type 4, empty text and zero timing.
 */
package com.jaltevia.bean;

import java.io.Serializable;

public class KarmaPushBean implements Serializable {
    /**
     * Stored as given; nothing in this class checks that the delay is non-negative.
     */
    private long delaySeconds;// 推送的延迟时间单位为秒
    private int gameMessageId;
    /**
     * hours and minutes start at 0, and no constructor or setter checks their range, so values
     * outside 0–23 and 0–59 are stored as given.
     */
    private int hours = 0;// 任意一天的几时
    private int minutes = 0;// 任意一时的几分
    private String notifyText;// 推送文字
    private String notifyTitle;// 推送标题
    private int notifyType;
    private int pushIconResId;// 推送icon的资源id

    /**
     * 语义是,在某一天的某时准时推送
     *
     * @param type 推送类型
     */
    public KarmaPushBean(int type, String notifyTitle, String notifyText, long delaySeconds, int gameMessageId, int hours, int minutes, int pushIconResId) {
        this.notifyType = type;
        this.notifyTitle = notifyTitle;
        this.notifyText = notifyText;
        this.delaySeconds = delaySeconds;
        this.gameMessageId = gameMessageId;
        this.pushIconResId = pushIconResId;
        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * Only gameMessageId comes from the caller. notifyType is fixed at 4, and the title and text
     * are "" rather than null, so this form never leaves a null string.
     */
    public KarmaPushBean(int gameMessageId) {
        this.gameMessageId = gameMessageId;
        this.notifyType = 4;
        this.notifyTitle = "";
        this.notifyText = "";
        this.delaySeconds = 0;
        this.hours = 0;
        this.minutes = 0;
        this.pushIconResId = 0;
    }

    /**
     * Same as the eight-argument constructor with hours and minutes both 0.
     */
    public KarmaPushBean(int type, String notifyTitle, String notifyText, long delaySeconds, int gameMessageId, int pushIconResId) {
        this.notifyType = type;
        this.notifyTitle = notifyTitle;
        this.notifyText = notifyText;
        this.delaySeconds = delaySeconds;
        this.gameMessageId = gameMessageId;
        this.pushIconResId = pushIconResId;
        this.hours = 0;
        this.minutes = 0;

    }

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public int getGameMessageId() {
        return gameMessageId;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getPushIconResId() {
        return pushIconResId;
    }

    public void setDelaySeconds(long delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public void setGameMessageId(int gameMessageId) {
        this.gameMessageId = gameMessageId;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setPushIconResId(int pushIconResId) {
        this.pushIconResId = pushIconResId;
    }
}
