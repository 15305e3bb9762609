/*
 * After device, role and guest logins, pays for the same order twice. Without approval the
 * purchase ends as onPayCancel. With the next purchase approved, the reply carries a transaction
 * id, under which the backend must record the order's product.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A purchase under the account system: unpaid by default, paid when the test approves it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VersePayTest {

    /**
     * Builds a new order on every call, so the two purchases never share one object; all fields
     * are fixed, with product "gem_100".
     */
    static UserOrder order() {
        UserOrder order = new UserOrder();
        order.setUserId("u1");
        order.setProductId("gem_100");
        order.setGoodsName("100 gems");
        order.setAmount(1.0);
        order.setNoticeUrl("http://game.example/notify");
        order.setCurrency("USD");
        order.setPayId("pay-v1");
        order.setGiftType("1");
        return order;
    }

    @Test
    public void unpaidThenPaid() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        // Device login and role login come before the guest login here, ahead of versePay.
        host.roleLogin();
        KarmaSDK sdk = KarmaSDK.getInstance();
        Replies replies = new Replies();
        sdk.verseGuestLogin(host.activity, replies);
        host.settle();

        sdk.versePay(host.activity, order(), replies);
        host.settle();
        assertEquals("onPayCancel", replies.last());
        // Approval is set just before the second versePay so that only this purchase succeeds.
        BillingClient.approveNextPurchase();
        sdk.versePay(host.activity, order(), replies);
        host.settle();
        // The success data is the transaction id; the backend's paid order is looked up by it and
        // read through table entry 294.
        String transId = replies.lastData();
        assertEquals("gem_100", host.backend.paidOrders.get(transId).getString(com.jaltevia.core.StringTable.strings[294]));
    }
}
