/*
 * Schedules and posts local notifications for bound clients. Messages through the Messenger are
 * routed by what: 0 schedules a one-shot delayed push, 1 a push repeated every 24 hours, 2 cancels
 * one message id and 3 cancels all. Cancels leave timers running and only record a timestamp; a
 * firing timer posts only if its scheduling time is at or after both the cancel-all time and its
 * id's latest cancel time. That state lives on the static instance set in onCreate, which also
 * fills the shared digit map used to turn other scripts' digits into 0-9.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.jaltevia.bean.KarmaPushBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushNotificationService extends Service {

    /**
     * Set in onCreate and read by the static schedule and cancel methods and by every timer task;
     * while it is null they schedule or record nothing.
     */
    private static PushNotificationService instance;
    private static String logTag = "Jaltevia LocalPushNewService-";
    /**
     * Filled by the first showNotification call and reused for every later post.
     */
    private static NotificationManager notificationManager;
    /**
     * Maps each digit character, as a one-character string, to its value "0" to "9"; it stays
     * empty until initDigitMap runs, and being static it is shared by all instances.
     */
    private static HashMap<String, String> digitMap = new HashMap<String, String>();
    /**
     * Milliseconds of the latest cancelAll; 0 means none yet, so every push passes this check
     * until one is recorded. It is volatile because timer threads read it while other threads
     * write it.
     */
    private volatile long cancelAllTime = 0;
    /**
     * Latest cancel time in milliseconds per message id; a concurrent map because timer threads
     * read it while cancelMessage writes it.
     */
    private Map<Integer, Long> cancelTimes = new java.util.concurrent.ConcurrentHashMap<Integer, Long>();

    /**
     * The Handler is created together with the service, so it handles messages on the thread that
     * created the service, which for an Android Service is the main thread.
     */
    Messenger messenger = new Messenger(new PushMessageHandler());

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println(logTag + "onBind call");
        // Clients send their commands as Messages through this binder.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        System.out.println(logTag + "onCreate call");
        super.onCreate();
        instance = this;
        // Must run before scheduling, since until then toAsciiDigits finds an empty map and
        // returns digits unchanged.
        initDigitMap();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        System.out.println(logTag + "onDestroy call");
        super.onDestroy();
    }

    class PushMessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            KarmaPushBean bean;
            // Cases 0 to 2 read a KarmaPushBean from the "pushinfo" bundle entry; case 3 needs no
            // data.
            switch (message.what) {
                case 0:
                    System.out.println(logTag + "handle msg delay");
                    // 0 延时 1每天
                    bean = (KarmaPushBean) message.getData().getSerializable("pushinfo");
                    // The delay is in seconds; scheduleDelayPush multiplies it by 1000 for the
                    // Timer.
                    scheduleDelayPush(String.valueOf(bean.getNotifyType()), bean.getNotifyTitle(), bean.getNotifyText(), bean.getDelaySeconds(), bean.getGameMessageId(), bean.getPushIconResId());
                    break;
                case 1:
                    System.out.println(logTag + "handle msg timing");
                    bean = (KarmaPushBean) message.getData().getSerializable("pushinfo");
                    scheduleDailyPush(bean.getHours(), bean.getMinutes(), bean.getNotifyType(), bean.getNotifyTitle(), bean.getNotifyText(), bean.getGameMessageId(),bean.getPushIconResId());
                    break;
                case 2:
                    System.out.println(logTag + "handle msg cancel one");
                    bean = (KarmaPushBean) message.getData().getSerializable("pushinfo");
                    // Only the message id is taken from the bean.
                    cancelMessage(bean.getGameMessageId());
                    break;
                case 3:
                    System.out.println(logTag + "handle msg cancel all");
                    cancelAll();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 如果用户调用了取消所有操作，则以操作时间为准，操作前添加的消息都不推送
     */
    public static void cancelAll() {
        // The field is overwritten, so only the latest call counts; a push scheduled in the same
        // millisecond or later still posts, and nothing is recorded before the service is created.
        if (instance != null) {
            instance.cancelAllTime = getCurrentTime();
        }
    }

    /**
     * 如果用户多次取消同一个notifyMessageId，则以最后一个取消操作时间为准，在取消操作前添加的消息都不推送
     */
    public static void cancelMessage(int notifyMessageId) {
        try {
            if (instance != null) {
                System.out.println(logTag + "取消推送" + notifyMessageId);
                // No timer is stopped here; the check happens when each timer fires, so a cancel
                // made between scheduling and firing suppresses the post.
                instance.cancelTimes.put(notifyMessageId, getCurrentTime());
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Returns the label the package manager reports for this app; any failure is logged
            // and yields an empty string.
            return (String) pm.getApplicationLabel(pm.getPackageInfo(context.getPackageName(), 0).applicationInfo);
        } catch (Exception e) {
            LogUtils.logError("getAppName:" + e.toString());
            return "";
        }
    }

    /**
     * 获取启动Activity的类名
     */
    public static String getLauncherActivityName(Context context) {
        String pkgName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        // Lists the activities in this package that handle MAIN with the LAUNCHER category, and
        // the first match's class name is returned.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo info = infoList.iterator().next();
        if (info != null) {
            return info.activityInfo.name;
        }
        return null;
    }


    public static long getCurrentSeconds() {
        // Integer division drops the milliseconds, e.g. 12999 ms gives 12 s.
        return getCurrentTime() / 1000;
    }


    public static long toEpochSeconds(String parsePattern, String dateStr) {
        // The date is parsed with the default locale and time zone; on a ParseException the trace
        // is printed and 0 is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parsePattern);
        long desTime = 0L;
        try {
            String desTimeS = String.valueOf(simpleDateFormat.parse(dateStr).getTime() / 1000L);
            desTime = Long.valueOf(toAsciiDigits(desTimeS));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return desTime;
    }

    /**
     * 取13位时间戳
     */
    public static Long getCurrentTime() {
        Long tsLong = System.currentTimeMillis();
        String tsStr = tsLong.toString();
        // The millisecond count goes through toAsciiDigits before it is parsed back into a Long.
        return Long.valueOf(PushNotificationService.toAsciiDigits(tsStr));
    }

    /**
     * 按格式输出当前时间，其中的数字转成0-9
     *
     * @param parsePattern 日期格式
     */
    public static String formatNow(String parsePattern) {
        // Under the default locale the formatted text may use that locale's digit characters, so
        // toAsciiDigits maps them to 0-9 for callers that cut and parse the result, such as
        // scheduleDailyPush.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parsePattern);
        String current = simpleDateFormat.format(new Date());
        return toAsciiDigits(current);
    }


    /**
     * 延时推送
     */
    public static void scheduleDelayPush(final String notifyType, final String notifyTitle, final String notifyText, final long delayTime, final int messageId, final int iconResId) {

        // The timer is created on a new thread. Each call starts its own Timer, which its one task
        // cancels when it has run.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        // The scheduling time is captured here and compared with the cancel
                        // records only when the timer fires, so only cancels made after this
                        // moment can suppress the push.
                        final long longValue = getCurrentTime();
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                // Example: a push scheduled at 5000 ms is dropped when
                                // cancelAllTime is 7000, but posts when cancelAllTime is 5000.
                                if (longValue >= instance.cancelAllTime) {
                                    Long item = instance.cancelTimes.get(messageId);
                                    if (item != null) {
                                        // A per-id cancel blocks only pushes scheduled before it;
                                        // one scheduled at or after the recorded time posts.
                                        if (longValue >= item) {
                                            System.out.println(logTag + "该" + messageId + "没取消记录已过期，可以添加" + messageId);
                                            showNotification(instance, messageId, notifyType, notifyTitle, notifyText, iconResId);
                                        } else {
                                            System.out.println(logTag + "不添加" + messageId + ",已单独取消：cur:" + longValue + ",cancel:" + item);
                                        }
                                    } else {
                                        System.out.println(logTag + "该" + messageId + "没查到取消记录，可以添加" + messageId);
                                        showNotification(instance, messageId, notifyType, notifyTitle, notifyText, iconResId);
                                    }
                                } else {
                                    System.out.println(logTag + "不添加" + messageId + ",已全部取消：cur:" + longValue + ",cancel:" + instance.cancelAllTime);
                                }
                            }
                        }, delayTime * 1000);
                    } else {
                        System.out.println("Jaltevia LocalPushNewService is null");
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.toString());
                }
            }

        }.start();

    }

    /**
     * 显示通知
     *
     * @param context 上下文
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void showNotification(Context context, int messageId, String notifyType, String notifyTitle, String notifyText, int iconResId) {
        if (context == null) {
            return;
        }
        if (notificationManager == null) {
            // The manager is cached in the static field and used for every post.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null) {

            // The large icon is decoded from the caller's resource id; decodeResource returns null
            // when it cannot decode it.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconResId);

            // Tapping the notification opens the launcher activity; if its class cannot be loaded,
            // the method returns without posting.
            String packageIntent = getLauncherActivityName(context);
            Intent myIntent = null;
            try {
                myIntent = new Intent(context, Class.forName(packageIntent));
            } catch (ClassNotFoundException e) {
            }
            if (myIntent == null) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later, notifyType is passed as the notification channel id.
                builder = new Notification.Builder(context, notifyType);
            } else {
                builder = new Notification.Builder(context);
            }
            int ai = 0;
            // Android S and later require an explicit mutability flag, so those builds use
            // FLAG_IMMUTABLE and older builds use FLAG_ONE_SHOT.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ai = PendingIntent.FLAG_IMMUTABLE;
            } else {
                ai = PendingIntent.FLAG_ONE_SHOT;
            }

            // Using messageId as the request code keeps the PendingIntents of different ids apart.
            PendingIntent intent = PendingIntent.getActivity(context, messageId, myIntent, ai);
            // The small icon is the drawable named karma_notification in the host app;
            // getIdentifier returns 0 when there is none.
            builder.setSmallIcon(context.getResources().getIdentifier("karma_notification", "drawable", context.getPackageName()));

            builder.setLargeIcon(bmp);

            // A title that is null, empty or the literal text "null" falls back to the app label;
            // text that is null or "null" becomes empty.
            if (notifyTitle == null || TextUtils.isEmpty(notifyTitle) || notifyTitle.equals("null")) {
                notifyTitle = getAppName(context);
            }
            if (notifyText == null || notifyText.equals("null")) {
                notifyText = "";

            }
            builder.setContentTitle(notifyTitle);
            builder.setContentText(notifyText);
            builder.setContentIntent(intent);//执行intent
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            // Posting with messageId as the notification id replaces any notification already
            // shown under that id.
            PushNotificationService.notificationManager.notify(messageId, notification);
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }


    /**
     * 每天定时推送
     * 推送时机：如果本地时间大于定时时间，则定时当天延时24小时的时候开始定时任务
     */
    public static void scheduleDailyPush(int hours, int minutes, int notifyType, final String notifyTitle, final String notifyText, final int messageId, final int iconResId) {
        try {
            if (instance != null) {
                // The first 8 characters of the formatted time give today's date in yyyyMMdd
                // order; the target hour and minute plus "00" seconds are appended, and the result
                // is parsed back into epoch seconds.
                String currentLong = formatNow("yyyyMMddHHmmss");
                long localTime = getCurrentSeconds();
                String desTimeS = currentLong.substring(0, 8) + String.format("%02d%02d", hours, minutes) + "00";
                long desTimeL = toEpochSeconds("yyyyMMddHHmmss", desTimeS);
                long desTimeLNew = desTimeL + 24 * 3600;
                long delay;
                // Example: at 15:30 with a 09:00 target, today's target has passed, so the delay
                // runs to 09:00 tomorrow, 63000 s; with an 18:00 target the delay is 9000 s. At
                // exactly the target second the delay is 0 and the push fires at once.
                if (localTime > desTimeL) {
                    delay = desTimeLNew - localTime;
                } else {
                    delay = desTimeL - localTime;
                }
                System.out.println(logTag + "localTime:" + localTime + ",desTimeLNew:" + desTimeLNew + ",desTimeL:" + desTimeL + ",delay:" + delay);
                // Captured once, so a cancel made after scheduling suppresses this firing and
                // every later daily firing.
                final long longValue = getCurrentTime();
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (longValue >= instance.cancelAllTime) {
                            Long item = instance.cancelTimes.get(messageId);
                            if (item != null) {
                                if (longValue >= item) {
                                    System.out.println(logTag + "该" + messageId + "没取消记录已过期，可以添加" + messageId);
                                    showNotification(instance, messageId, String.valueOf(notifyType), notifyTitle, notifyText, iconResId);
                                } else {
                                    System.out.println(logTag + "不添加" + messageId + ",已单独取消：cur:" + longValue + ",cancel:" + item);
                                }
                            } else {
                                System.out.println(logTag + "该" + messageId + "没查到取消记录，可以添加" + messageId);
                                showNotification(instance, messageId, String.valueOf(notifyType), notifyTitle, notifyText, iconResId);
                            }
                        } else {
                            System.out.println(logTag + "不添加" + messageId + ",已全部取消：cur:" + longValue + ",cancel:" + instance.cancelAllTime);
                        }
                    }
                }, delay * 1000, 24 * 60 * 60 * 1000);

            }

        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }


    /**
     * 将特殊数字字符转成0-9的数字，没有映射表时原样返回
     */
    public static String toAsciiDigits(String text) {
        // An empty map, or empty text, leaves result empty, so the input comes back as it was.
        // Characters not in the map are copied unchanged.
        int size = digitMap.size();
        String result = "";
        if (size != 0) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // Example: with the map filled, "١٢:٣٠" becomes "12:30", and the colon is copied
                // as it is.
                String asciiString = digitMap.get(String.valueOf(ch));
                if (asciiString != null) {
                    result += asciiString;
                } else {
                    result += text.charAt(i);
                }
            }
        }
        return TextUtils.isEmpty(result) ? text : result;
    }


    /*
    * 特殊数字转成0-9的数字
    * 0123456789
    * 缅甸文
    * 阿拉伯文
    * 扩展阿拉伯文(波斯语、乌尔都语)
    * 天城文
    * 孟加拉文
    * 古吉拉特文
    * 天城文
    * 古木基文(旁遮普)
    * 卡纳达文
    * 马拉雅拉姆文
    * 奥里亚文
    * 泰米尔文
    * 泰卢固文
    * */
    public synchronized void initDigitMap() {

        try {
            // Clearing first lets each onCreate rebuild the same map from scratch.
            digitMap.clear();
            // Each row lists one script's digits from zero to nine in order, so a character's
            // index in its row is its value.
            String[] digits = {"0123456789",
                    "၀၁၂၃၄၅၆၇၈၉",
                    "٠١٢٣٤٥٦٧٨٩",
                    "۰۱۲۳۴۵۶۷۸۹",
                    "०१२३४५६७८९",
                    "০১২৩৪৫৬৭৮৯",
                    "૦૧૨૩૪૫૬૭૮૯",
                    "०१२३४५६७८९",
                    "੦੧੨੩੪੫੬੭੮੯",
                    "೦೧೨೩೪೫೬೭೮೯",
                    "൦൧൨൩൪൫൬൭൮൯",
                    "୦୧୨୩୪୫୬୭୮୯",
                    "௦௧௨௩௪௫௬௭௮௯",
                    "౦౧౨౩౪౫౬౭౮౯"};
            // A row that appears twice only rewrites the same entries, and the ASCII row maps each
            // digit to itself.
            for (int m = 0; m < digits.length; m++) {
                String digit = digits[m];
                for (int i = 0; i < digit.length(); i++) {
                    char c = digit.charAt(i);
                    // Each listed digit is a single char, so charAt reads whole characters.
                    digitMap.put(String.valueOf(c), String.valueOf(i));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }


}
