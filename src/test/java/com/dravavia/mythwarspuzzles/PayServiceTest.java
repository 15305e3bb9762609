/*
 * Calls KarmaSDK.checkPayService twice with one callback that records its answers in order. The
 * first check runs with billing available. The second runs after GoogleApiAvailability is set to
 * report SERVICE_MISSING and must fail with code 1089. With Play services still reported missing,
 * a Pay call from the game must then be answered with a cancel.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay-service check: billing available, then Play services missing (1089); a Pay without Play
 * services is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayServiceTest {

    @Test
    public void payServiceCheck() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        final List<String> results = new ArrayList<String>();
        CheckPayCB cb = new CheckPayCB() {
            @Override
            public void onFailed(int code, String msg) {
                results.add("failed " + code);
            }

            @Override
            public void onSuccess() {
                results.add("success");
            }
        };
        // Each check is followed by settle before the next, and the results must read [success,
        // failed 1089] in that order.
        KarmaSDK.getInstance().checkPayService(host.activity, cb);
        host.settle();
        // The status is set through a static call and never reset in this test, so the Pay below
        // also sees Play services missing.
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        KarmaSDK.getInstance().checkPayService(host.activity, cb);
        host.settle();
        assertEquals("[success, failed 1089]", results.toString());

        // Every argument, the price "1.0" included, is passed as text, because host.call takes
        // string arguments.
        host.call("Pay", "u1", "gem_100", "100 gems", "{}", "1.0", "http://game.example/notify", "USD", "pay-2");
        assertEquals(1, host.messagesTo("OnPayCancel").size());
    }
}
