/*
 * Handles an alarm broadcast for a scheduled local push and turns it back into a push to show at
 * once. The push id from the intent selects a stored preference record, which is split into seven
 * fields. The alarm is removed from LocalNotificationManager. For each tag that is set and still
 * switched on in preferences, an immediate LocalNotifyBean is queued, and the LocalPushService
 * polling thread then posts it.
 */
package com.jaltevia.core;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.LocalNotifyBean;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager = null;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        // The action and the id extra must match what LocalPushService puts on the alarm intent,
        // or the broadcast is ignored.
        if (intent.getAction().equals(StringTable.strings[290])) {
            // An intent without the extra gives -1, which then looks up the preference key ending
            // in "-1".
            int localPushId = intent.getIntExtra(StringTable.strings[201], -1);
            //通过 id，找到对应的本地推送
            String pushKeyPrefix = StringTable.strings[288];
            String localPushInfo = PrefsUtil.getPrefString(context, pushKeyPrefix + localPushId);
            // A missing record comes back as an empty string, judging by this check, so nothing is
            // shown.
            if (localPushInfo.isEmpty()) {
                LogUtils.logErrorWithTag("AlarmReceiver-onReceive-", "localPushInfo is null");
                return;
            }

            // String.split treats the separator as a regex and drops trailing empty fields, so a
            // record whose last fields are empty fails the length check below.
            String[] localPushInfoList = localPushInfo.split(StringTable.strings[291]);
            // Position matters: 0 icon, 1 title, 2 content, 3 daily tag, 4 and 5 colour values, 6
            // single tag.
            if (localPushInfoList.length != 7) {
                LogUtils.logErrorWithTag("AlarmReceiver-onReceive-", "localPushInfo havenot param:" + localPushInfoList.length);
                return;
            }

            String pushIcon = localPushInfoList[0];
            String pushTitle = localPushInfoList[1];
            String pushContent = localPushInfoList[2];
            String everyDayPush = localPushInfoList[3];//每日推送标签
            String colorStr = localPushInfoList[4];
            String colorRGB = localPushInfoList[5];
            String oncePush = localPushInfoList[6];//单次推送标签

            // The alarm is cleared before re-queuing, so a record whose tags are both "null" only
            // removes the alarm and shows nothing.
            LocalNotificationManager.getInstance().removeAlarmTime(localPushId, context);//删除本次闹钟

            //每日推送---------------------------------------
            if (!"null".equals(everyDayPush)) {
                String key = StringTable.strings[297] + everyDayPush;
                String str = PrefsUtil.getPrefString(context, key);
                // The daily push is shown only while its per-tag preference equals strings[76];
                // any other value, including a missing one, suppresses it.
                if (str.equals(StringTable.strings[76])) {
                    // Alarm time 1L is non-zero, so LocalPushService takes its non-zero branch and
                    // passes true to ChannelUtil.localPushNotify.
                    LocalNotifyBean localNotifyBean = new LocalNotifyBean(
                            localPushId,//本地推送id
                            true,//是否立即推送
                            1L,
                            pushIcon,
                            pushTitle,
                            pushContent,
                            everyDayPush,//每日推送标签
                            ""//单次推送标签
                    );

                    LocalNotificationManager.getInstance().addNotifyBean(localNotifyBean);

                    LogUtils.logErrorWithTag("AlarmReceiver-onReceive-", "每日推送有效");
                } else {
                    LogUtils.logErrorWithTag("AlarmReceiver-onReceive-", "每日推送无效");
                }
            }
            //每日推送---------------------------------------


            //单次推送---------------------------------------
            if (!"null".equals(oncePush)) {
                String key1 = StringTable.strings[314] + oncePush;
                String str1 = PrefsUtil.getPrefString(context, key1);
                // Checked on its own, so a record with both tags switched on queues two beans with
                // the same push id.
                if (str1.equals(StringTable.strings[76])) {
                    LocalNotifyBean localNotifyBean1 = new LocalNotifyBean(
                            localPushId,//本地推送id
                            true,//是否立即推送
                            1L,
                            pushIcon,
                            pushTitle,
                            pushContent,
                            "",//每日推送标签
                            oncePush//单次推送标签
                    );

                    LocalNotificationManager.getInstance().addNotifyBean(localNotifyBean1);

                    LogUtils.logErrorWithTag("AlarmReceiver-onReceive-", "单次推送有效");
                } else {
                    LogUtils.logErrorWithTag("AlarmReceiver-onReceive-", "单次推送无效");
                }

            }
            //单次推送---------------------------------------
        }
    }

}
