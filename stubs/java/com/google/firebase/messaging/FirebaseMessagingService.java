// Stand-in for Firebase Cloud Messaging's service: when it first starts it hands the new token to
// onNewToken, as FCM does once the install is registered.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        if (!messaging.hasToken()) {
            // Only on the first start; messages never reach onMessageReceived here.
            onNewToken(messaging.token(this));
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
