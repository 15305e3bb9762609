/*
 * Logs a role in, makes the billing client approve the next purchase, and pays the order that
 * VersePayTest.order() builds. The transaction id from the PayCB must then be found among the
 * backend's paid orders.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Direct pay goes to Google Play's purchase screen and answers the game's PayCB with the order. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DirectPayTest {

    @Test
    public void approvedPurchaseIsUploaded() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();
        Replies replies = new Replies();

        BillingClient.approveNextPurchase();
        KarmaSDK.getInstance().payXsolla(host.activity, VersePayTest.order(), replies);
        host.settle();
        String transId = replies.lastData();
        // paidOrders is keyed by transaction id; the field StringTable.strings[294] of the stored
        // order must equal the product gem_100.
        assertEquals("gem_100", host.backend.paidOrders.get(transId).getString(StringTable.strings[294]));
    }
}
