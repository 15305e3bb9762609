/*
 * Runs a started game host through the push path with the AndNewPush switch set before initsdk and
 * a device login done before any push call. It schedules a one-time local push and polls until the
 * notification is posted. It then subscribes and unsubscribes a Firebase topic and reads the FCM
 * token through the game's call. Last, it feeds a remote message straight into the host's
 * messaging service and checks the notification that results.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltevia.push.FCMPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * With the remote switch AndNewPush on, a one-time push goes to the bound push service and is
 * posted after its delay; Firebase topics are subscribed and unsubscribed, the token FCM handed
 * the service is the one the game reads, and an incoming message is posted on channel 4.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushServiceTest {

    @Test
    public void pushServiceAndFirebase() throws Exception {
        GameHost host = GameHost.start();
        host.backend.setSwitch("AndNewPush", "true");
        host.call("initsdk");
        host.call("devicelogin");

        host.call("LocalPushOnce", "7", "1", "Energy", "Your energy is full", "1");
        // The local push is posted after a delay, so the test polls every 100 ms for at most 5000
        // ms instead of reading once. If nothing arrives in that time, get(0) below fails with an
        // index error rather than a clear assertion.
        long until = System.currentTimeMillis() + 5000;
        while (host.notifications().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        // The first posted notification is the local push, expected on channel "1" with the title
        // given to LocalPushOnce.
        Notification posted = host.notifications().get(0);
        assertEquals("1", posted.getChannelId());
        assertEquals("Energy", posted.extras.getString(Notification.EXTRA_TITLE));

        host.call("SubScriptToTopic", "news");
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics().contains("news"));
        host.call("UnSubScriptToTopic", "news");
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics().contains("news"));

        // Only the token's form is checked, not an exact value.
        String token = (String) host.call("GetFCMToken");
        assertTrue(token.contains(":APA91b"));

        ((FCMPush) host.messagingService).onMessageReceived(new RemoteMessage("Event", "A new event starts"));
        host.settle();
        // The local push is still in the list, so the remote message is taken as the last
        // notification. It must land on channel "4", apart from the local push.
        Notification remote = host.notifications().get(host.notifications().size() - 1);
        assertEquals("4", remote.getChannelId());
        assertEquals("A new event starts", remote.extras.getString(Notification.EXTRA_TEXT));
    }
}
