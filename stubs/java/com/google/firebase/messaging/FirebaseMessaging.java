// Stand-in for Firebase Cloud Messaging: it issues this install's token and records the topics
// subscribed to.
package com.google.firebase.messaging;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<String>();
    private String token = null;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        return Task.forResult(null);
    }

    /** The topics this install is subscribed to. */
    public Set<String> subscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<String>(topics);
        }
    }

    /** This install's registration token, made once from the app and the device. */
    synchronized String token(Context context) {
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Derived from the package name and ANDROID_ID, so it is the same on every run; real
            // FCM tokens come from the server and can change.
            token = UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()) + ":APA91b"
                    + Integer.toHexString((androidId + "fcm").hashCode());
        }
        return token;
    }

    synchronized boolean hasToken() {
        return token != null;
    }
}
