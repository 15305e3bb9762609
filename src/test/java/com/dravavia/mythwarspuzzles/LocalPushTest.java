/*
 * Drives local notifications through GameHost's clock. Pushes are scheduled with game calls, the
 * app is sent to the background, time is advanced, and the posted notifications are read back as
 * "channel:title/text" strings. Returning to the foreground leaves nothing shown, so each phase
 * starts empty. The test covers a one-time push against a cancelled one, a daily push fired at its
 * minute and again a day later after being scheduled anew, and cancelling all daily pushes. It
 * ends by checking that destroying LocalPushService also ends its polling thread.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.jaltevia.core.LocalPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Local pushes on the alarm path: a one-time push posted on its channel once its delay is over
 * (with the game in the background), a cancelled one never posted, a daily push posted at its
 * time and, scheduled again on the next start, the next day; cancelling all daily pushes leaves
 * nothing posted; the push service's polling ends when the service is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalPushTest {

    /**
     * Renders each posted notification as channel id, title and text, so one string comparison
     * checks all three as well as the order of posting.
     */
    private static List<String> shown(GameHost host) {
        List<String> shown = new ArrayList<String>();
        for (Notification n : host.notifications()) {
            shown.add(n.getChannelId() + ":" + n.extras.getString(Notification.EXTRA_TITLE) + "/"
                    + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    @Test
    public void oncePushesAndDailyPushes() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");

        // The last argument is the channel, as the expected "1:Energy" string shows. The 60 is the
        // delay, which the 30-second and 70-second checks below bracket.
        host.call("LocalPushOnce", "7", "60", "Energy", "Your energy is full", "1");
        host.call("LocalPushOnce", "8", "60", "Gift", "A gift waits", "2");
        // Push 8 is cancelled before it is due, so only push 7 may ever appear.
        host.call("CancelLocalPushOnce", "8");
        host.background();
        // At 30 of the 60 seconds nothing is due yet. The next 40 seconds take the clock to 70,
        // past push 7's delay.
        host.advance(30 * 1000L);
        assertEquals("[]", shown(host).toString());
        host.advance(40 * 1000L);
        assertEquals("[1:Energy/Your energy is full]", shown(host).toString());

        host.foreground();
        // Back in the foreground the earlier notification is no longer shown.
        assertEquals("[]", shown(host).toString());
        // The daily time is two minutes from now, given as hour and minute: at 10:59:30, for
        // example, it becomes 11:01.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        String hour = String.valueOf(at.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(at.get(Calendar.MINUTE));
        // For the daily push the third argument is the channel, as the expected "3:Daily" string
        // shows.
        host.call("StartLocalPushEveryDay", hour, minute, "3", "Daily", "Claim your reward", "9");
        host.background();
        // Seconds are zeroed so the target is the exact minute, and one extra second is added so
        // the clock lands just past it, for example at 11:01:01.
        at.set(Calendar.SECOND, 0);
        host.advance(at.getTimeInMillis() - System.currentTimeMillis() + 1000);
        assertEquals("[3:Daily/Claim your reward]", shown(host).toString());
        host.foreground();
        // The daily push is scheduled again before the next background phase, and it must post
        // once more after a full day.
        host.call("StartLocalPushEveryDay", hour, minute, "3", "Daily", "Claim your reward", "9");
        host.background();
        host.advance(24 * 3600 * 1000L);
        assertEquals("[3:Daily/Claim your reward]", shown(host).toString());

        host.foreground();
        // A daily push with a different last argument is scheduled and then every daily push is
        // cancelled, so two whole days pass with nothing posted.
        host.call("StartLocalPushEveryDay", hour, minute, "3", "Daily", "Claim your reward", "10");
        host.call("CancelAllLocalPushEveryDay", "0");
        host.background();
        host.advance(2 * 24 * 3600 * 1000L);
        assertTrue(shown(host).isEmpty());

        // the system destroys the push service: its polling thread ends with it
        int polling = pollingThreads();
        Robolectric.buildService(LocalPushService.class).create().destroy();
        // A real one-second wait gives the polling thread time to end before the threads are
        // counted again.
        Thread.sleep(1000);
        assertEquals(polling, pollingThreads());
        assertFalse(LocalPushService.serviceRunning);
    }

    /**
     * Finds polling threads among all live threads by the simple class name NotifyThread.
     */
    private static int pollingThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("NotifyThread")) {
                count++;
            }
        }
        return count;
    }
}
