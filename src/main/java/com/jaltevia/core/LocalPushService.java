/*
 * Background service that drains LocalNotificationManager's queue of LocalNotifyBean objects on a
 * worker thread. Every 500 ms the thread either posts each queued bean at once through ChannelUtil
 * or schedules it as an exact alarm. Each bean is then removed from the queue. The alarm carries
 * the action and push-id extra that AlarmReceiver checks, and the receiver re-queues the push as
 * immediate when it fires, so the same loop shows it. Creating the service starts the thread and
 * destroying it tells the thread to stop.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaltevia.bean.LocalNotifyBean;

public class LocalPushService extends Service {
    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can tell whether the
     * service exists.
     */
    public static boolean serviceRunning;
    public static AlarmReceiver alarmReceiver;
    private String logTag = "LocaPushService-";
    /**
     * One thread per service instance, started in onCreate.
     */
    private NotifyThread notifyThread;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logErrorWithTag(logTag, "onBind call");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.logErrorWithTag(logTag, "onCreate call");

        super.onCreate();
        serviceRunning = true;

        notifyThread = new NotifyThread();
        notifyThread.start();
    }

    @Override
    public void onDestroy() {
        LogUtils.logErrorWithTag(logTag, "onDestroy call");
        // The thread sees this only at the top of its loop, so it may finish the current pass and
        // sleep up to 500 ms before exiting.
        notifyThread.stopped = true;
        serviceRunning = false;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logErrorWithTag(logTag, "onUnBind call");
        return super.onUnbind(intent);
    }

    private class NotifyThread extends Thread {
        /**
         * volatile so the write from the main thread in onDestroy becomes visible to the polling
         * thread.
         */
        private volatile boolean stopped = false;

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void processDueNotifications() {
            try {
                // Each pass walks the whole queue; a bean queued while a pass is running is
                // handled on that pass or the next one.
                for (LocalNotifyBean notifyBean : LocalNotificationManager.getInstance().getNotifyBeans()) {

                    if (notifyBean.isJustNowPush()) {
                        // Alarm time 0 and non-zero choose only the boolean passed to
                        // localPushNotify; AlarmReceiver queues its beans with 1L, so re-posted
                        // alarms take the true branch.
                        if (notifyBean.getAlarmTimeSeconds() == 0L) {
                            ChannelUtil.localPushNotify(
                                    LocalPushService.this,
                                    notifyBean.getPushId(),//推送id
                                    notifyBean.getPushChannelId(),//通道id
                                    notifyBean.getPushTitle(),//标题
                                    notifyBean.getPushText(),//内容
                                    false,
                                    notifyBean.getEveryDayPushId()
                            );
                        } else {
                            ChannelUtil.localPushNotify(
                                    LocalPushService.this,
                                    notifyBean.getPushId(),//推送id
                                    notifyBean.getPushChannelId(),//通道id
                                    notifyBean.getPushTitle(),//标题
                                    notifyBean.getPushText(),//内容
                                    true,
                                    notifyBean.getEveryDayPushId()
                            );
                        }
                    }
                    else {
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

                        // 创建一个Intent和PendingIntent
                        Intent alarmIntent = new Intent();
                        // The action and extra are the ones AlarmReceiver matches before it looks
                        // up the stored record by push id.
                        alarmIntent.setAction(StringTable.strings[290]);
                        alarmIntent.putExtra(StringTable.strings[201], notifyBean.getPushId());
                        // 单次推送标签优先于每日推送标签
                        String gameId = "";
                        String everyDayPush = notifyBean.getEveryDayPushId();
                        // Checked after the daily tag, so a non-empty single tag overwrites
                        // gameId; tags that are empty or the text "null" are skipped.
                        if (!TextUtils.isEmpty(everyDayPush) && !everyDayPush.equals("null")) {
                            gameId = everyDayPush;
                        }
                        String oncePush = notifyBean.getOncePushId();
                        if (!TextUtils.isEmpty(oncePush) && !oncePush.equals("null")) {
                            gameId = oncePush;
                        }

                        LogUtils.logErrorWithTag(logTag, "添加闹钟-" + notifyBean.getAlarmTimeSeconds() + ",onceId:" + notifyBean.getOncePushId() + ",everyDayId:" + notifyBean.getEveryDayPushId() + ",gameID:" + gameId);

                        // With no usable tag, or with no KarmaSDK context, no alarm is set, yet
                        // the bean is still removed below, so it is dropped.
                        if (!TextUtils.isEmpty(gameId)) {
                            Context context = KarmaSDK.getInstance().getContext();
                            if (context != null) {
                                // The database index for the tag becomes the PendingIntent request
                                // code, so different tags give separate alarms and the same tag
                                // replaces its earlier one.
                                int index = KarmaSDK.getInstance().getDatabase(context).parseGamePushIndex(gameId, true);
                                LogUtils.logErrorWithTag(logTag, "添加闹钟索引：" + index);

                                PendingIntent pendingIntent;
                                // 设置延迟推送的PendingIntent
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    // 从Android 12开始需要处理PendingIntent的flags
                                    pendingIntent = PendingIntent.getBroadcast(
                                            LocalPushService.this,
                                            index,
                                            alarmIntent,
                                            PendingIntent.FLAG_IMMUTABLE
                                    );
                                } else {
                                    // Below Android 12, FLAG_ONE_SHOT lets the PendingIntent fire
                                    // only once.
                                    pendingIntent = PendingIntent.getBroadcast(LocalPushService.this, index, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                                }

                                // Type 0 is AlarmManager.RTC_WAKEUP, so the bean's alarm time is
                                // taken as wall-clock time and the alarm wakes the device.
                                alarmManager.setExact(0, notifyBean.getAlarmTimeSeconds(), pendingIntent);
                            }
                        }
                    }
                    // Removal happens whatever branch ran, so every bean is handled once per
                    // queueing.
                    LocalNotificationManager.getInstance().removeBean(notifyBean);
                }
            } catch (Exception e) {
                // A failure ends only the current pass; the loop calls again after the next sleep.
                LogUtils.logError(e.toString());
            }
        }

        @Override
        public void run() {

            LogUtils.logErrorWithTag(logTag,"NotifyThread run..." + Thread.currentThread().getId());

            while (true) {

                if (stopped) {
                    break;
                }

                processDueNotifications();

                try {
                    // Sleep interval
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only the stopped flag does.
                    e.printStackTrace();
                }

            }

            LogUtils.logErrorWithTag(logTag,"NotifyThread stop...");

        }


    }
}
