/*
 * Receives Firebase push messages and manages topic subscriptions that retry after failures.
 * subscribeToTopic and unsubscribeFromTopic build a completion listener, cache it per topic, and
 * start the Firebase call through normalFunction. When a call fails, retryTopic raises that
 * topic's retry count and posts a delayed Message to mHandler. handleMessage then looks up the
 * cached listener and calls normalFunction again, and a success removes the topic from both the
 * listener map and the count map. Incoming notification payloads are shown as local notifications,
 * and each new token is saved to preferences.
 */
package com.jaltevia.push;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import java.util.HashMap;

public class FCMPush extends FirebaseMessagingService {

    private static final String TAG = "FCM推送-";

    /**
     * These what-codes share their values with the literals 1 and 2 that normalFunction and
     * retryTopic test, so the three places must stay in step.
     */
    private static final int TAG_SUBSCRIPT = 1;
    private static final int TAG_UNSUBSCRIPT = 2;

    /**
     * The unit of the retry delay: each retry waits this amount times the previous retry count,
     * with a minimum of one unit.
     */
    private static final int BASE_DELAY_MILLS = 10000;

    ///重试订阅，和取消订阅可以通过handler
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Message carries only the topic. The listener is read from the cache at retry
            // time, so a later subscribe or unsubscribe call for the same topic replaces the
            // listener a pending retry will use.
            String topic = (String) msg.obj;
            switch (msg.what) {
                case TAG_SUBSCRIPT:
                    normalFunction(TAG_SUBSCRIPT, topic, subscriptMap.get(topic));
                    break;
                case TAG_UNSUBSCRIPT:
                    normalFunction(TAG_UNSUBSCRIPT, topic, unSubscriptMap.get(topic));
                    break;
            }
        }
    };

    ///缓存订阅的topic
    private static HashMap<String, OnCompleteListener> subscriptMap = new HashMap<>();
    //缓存取消订阅的topic
    private static HashMap<String, OnCompleteListener> unSubscriptMap = new HashMap<>();
    //订阅失败重试的topic
    private static HashMap<String, Integer> retrySubscriptMap = new HashMap<>();
    /**
     * Holds failure counts per topic for unsubscribes. An entry lives until that topic's
     * unsubscribe succeeds.
     */
    private static HashMap<String, Integer> retryUnsubscriptMap = new HashMap<>();

    /**
     * type 1 subscribes and type 2 unsubscribes. Any other value does nothing.
     */
    private static void normalFunction(int type, String topic, OnCompleteListener listener) {
        if (type == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(listener);
        } else if (type == 2) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(listener);
        }
    }

    //重试次数越多，延迟越长
    private static void retryTopic(int type, String topicName, OnCompleteListener listener) {
        // Example for one topic: the first failure stores 1 and waits 10000 ms, the second reads
        // 1, stores 2 and waits 10000 ms, and the third reads 2 and waits 20000 ms. This code
        // places no cap on the number of retries.
        if (type == 1) {
            if (retrySubscriptMap.containsKey(topicName)) {
                int count = retrySubscriptMap.get(topicName);
                retrySubscriptMap.put(topicName, count + 1);
                Message message = new Message();
                message.what = 1;
                message.obj = topicName;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLS * count);
            } else {
                retrySubscriptMap.put(topicName, 1);
                Message message = new Message();
                message.what = 1;
                message.obj = topicName;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLS);
            }
        } else if (type == 2) {
            // Unsubscribe retries keep their own counts, so a topic can retry both ways
            // independently.
            if (retryUnsubscriptMap.containsKey(topicName)) {
                int count = retryUnsubscriptMap.get(topicName);
                retryUnsubscriptMap.put(topicName, count + 1);
                Message message = new Message();
                message.what = 2;
                message.obj = topicName;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLS * count);
            } else {
                retryUnsubscriptMap.put(topicName, 1);
                Message message = new Message();
                message.what = 2;
                message.obj = topicName;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLS);
            }
        }

    }

    /**
     * 订阅主题,如果订阅失败,会通过Handler再次尝试
     *
     * @param topic 需要订阅的主题
     */
    public static void subscribeToTopic(String topic) {
        // The listener captures the topic and passes itself to retryTopic, so every retry reports
        // back to this same callback.
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    LogUtils.debug(TAG, "订阅失败" + topic);
                    retryTopic(TAG_SUBSCRIPT, topic, this);
                } else {
                    LogUtils.debug(TAG, "订阅成功" + topic);
                    // Success clears the cached listener and the count, so a later failure for
                    // this topic starts again at one unit of delay.
                    subscriptMap.remove(topic);
                    if (retrySubscriptMap.containsKey(topic)) {
                        retrySubscriptMap.remove(topic);
                    }
                }
            }
        };
        //因为要做重试，所以这里先将Listener缓存起来
        subscriptMap.put(topic, listener);
        // The listener is cached before the first call, so it is already in the map if that call
        // fails and a retry is posted.
        normalFunction(TAG_SUBSCRIPT, topic, listener);
    }

    /**
     * 取消订阅主题,如果取消订阅失败,会通过Handler再次尝试
     *
     * @param topic 需要取消的主题
     */
    public static void unsubscribeFromTopic(String topic) {
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    LogUtils.debug(TAG, "取消订阅失败" + topic);
                    retryTopic(TAG_UNSUBSCRIPT, topic, this);
                } else {
                    LogUtils.debug(TAG, "取消订阅成功" + topic);
                    // Mirrors the subscribe success path: dropping the count resets the backoff
                    // for this topic.
                    unSubscriptMap.remove(topic);
                    if (retryUnsubscriptMap.containsKey(topic)) {
                        retryUnsubscriptMap.remove(topic);
                    }
                }
            }
        };
        //因为要做重试，所以这里先将Listener缓存起来
        unSubscriptMap.put(topic, listener);
        normalFunction(TAG_UNSUBSCRIPT, topic, listener);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.debug(TAG, "自定义通知准备");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Only messages that carry a notification part produce a local notification here.
        // Data-only messages are logged and otherwise ignored.
        if (notification != null) {
            String content = notification.getBody();
            String title = notification.getTitle();
            LogUtils.debug(TAG, "自定义通知开始");
            // The notification id comes from createLocalPushId on a LocalNotifyBean built with the
            // same title and content that are then passed to localPushNotify.
            ChannelUtil.localPushNotify(this, ChannelUtil.createLocalPushId(this, new LocalNotifyBean(-1, true, 0L, String.valueOf(4), title, content, "", "")),
                    String.valueOf(4), title, content, false, "");
        }
    }


    @Override
    public void onNewToken(String token) {
        LogUtils.debug(TAG, "onNewToken:" + token);
        System.out.println("收到fcmToken:" + token);
        // Stores one string made of two string-table entries followed by the token, and each new
        // token overwrites the previous value under the same build.
        PrefsUtil.putPrefValues(this, StringTable.strings[295] + StringTable.strings[4] + token);
    }
}
