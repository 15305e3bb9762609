/*
 * After a full login, a purchase is started directly on the activity. Before any result arrives,
 * the activity receives the app's launch intent through onNewIntent. Afterwards the game must have
 * exactly one pay-failed reply and no pay-cancel reply.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The player taps the game's icon while a purchase waits for its result: the game is told the pay
 * failed, once, and the purchase screen's later answer reaches no one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissedPayResultTest {

    @Test
    public void iconTapFailsPendingPay() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();

        host.activity.Pay("u1", "gem_100", "100 gems", "{}", 1.0, "http://game.example/notify", "USD", "pay-2");
        // The launch intent for GameHost.PACKAGE is the one an icon tap produces, delivered here
        // while the purchase is still waiting.
        host.activity.onNewIntent(host.app.getPackageManager().getLaunchIntentForPackage(GameHost.PACKAGE));
        host.settle();
        assertEquals(1, host.messagesTo("OnPayFailed").size());
        assertEquals(0, host.messagesTo("OnPayCancel").size());
    }
}
