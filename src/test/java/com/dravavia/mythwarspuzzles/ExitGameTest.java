/*
 * Calls ExitGame through the host, whose security manager turns the app's System.exit into a
 * recorded status instead of ending the JVM. The test then checks the status, the finishing
 * activity, an exit report among all reports, and the services the host saw stopped and unbound.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaltevia.core.LocalPushService;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Exiting the game: the screen finishes, the exit event reaches the GS server, the local push
 * service is stopped and the push service unbound, and the process ends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExitGameTest {

    @Test
    public void exitReportsStopsServicesAndEndsTheProcess() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.call("ExitGame");

        // exitStatus stays null unless System.exit ran during a host call; 0 is the status the app
        // passed.
        assertEquals(Integer.valueOf(0), host.exitStatus);
        assertTrue(host.activity.isFinishing());
        boolean exitReported = false;
        // Every report is scanned; only the presence of the exit id is checked, not its position.
        for (JSONObject event : host.backend.reports()) {
            exitReported |= event.optString("eventId").equals(StringTable.strings[89]);
        }
        assertTrue(exitReported);
        Intent stopped = shadowOf(host.app).getNextStoppedService();
        assertEquals(LocalPushService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }
}
