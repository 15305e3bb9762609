/*
 * Holds one scheduled push. The constructor fixes the id, timing, channel, text and the two push
 * ids, while hours and minutes are set afterwards and default to 0. Nothing here computes or
 * checks times; every value is stored exactly as given.
 */
package com.jaltevia.bean;

/**
 * One local push as ChannelUtil.createLocalPushId records it and LocalNotificationManager
 * schedules it. alarmTime is the absolute fire time in milliseconds, or 0 for at once.
 */
public class LocalNotifyBean {
    private int pushId;
    private boolean justNowPush;
    private long alarmTime;
    private String pushChannelId;
    private String pushTitle;
    private String pushText;
    private String everyDayPushId;
    private String oncePushId;
    private int hours = 0;// 每日推送的时
    private int minutes = 0;// 每日推送的分

    public LocalNotifyBean(int pushId, boolean justNowPush, long alarmTime, String pushChannelId, String pushTitle,
                           String pushText, String everyDayPushId, String oncePushId) {
        this.pushId = pushId;
        this.justNowPush = justNowPush;
        this.alarmTime = alarmTime;
        this.pushChannelId = pushChannelId;
        this.pushTitle = pushTitle;
        this.pushText = pushText;
        this.everyDayPushId = everyDayPushId;
        this.oncePushId = oncePushId;
    }

    public int getPushId() {
        return pushId;
    }

    public boolean isJustNowPush() {
        return justNowPush;
    }

    /**
     * This returns alarmTime unchanged, in the same unit the constructor received.
     */
    public long getAlarmTimeSeconds() {
        return alarmTime;
    }

    public String getPushChannelId() {
        return pushChannelId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushText() {
        return pushText;
    }

    public String getEveryDayPushId() {
        return everyDayPushId;
    }

    public String getOncePushId() {
        return oncePushId;
    }

    public int getHours() {
        return hours;
    }

    /**
     * There is no range check. A daily push at 9:30 needs setHours(9) and setMinutes(30), and
     * out-of-range values are stored as given.
     */
    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
