/*
 * After login, reads the price list and makes two purchases of gem_100. The first Pay is
 * cancelled, because the billing client approves nothing unless told to, and no order reaches the
 * backend. After approveNextPurchase the second Pay succeeds. Its transaction id arrives in the
 * success reply, the backend holds the uploaded order under that id, the purchase is consumed, and
 * the SQLite row for the current order carries the same id with upload result "1".
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Google Play purchase: unpaid by default; a purchase the test approves is uploaded with the order
 * the backend issued, consumed, kept in SQLite as uploaded, and answered with its order number.
 * The price list comes from the backend's products and Play's prices.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayTest {

    /**
     * The Pay arguments are user, product id, product name, JSON extra info with the game's order
     * and product numbers, price, notify address, currency and pay id.
     */
    private static final String[] PAY = {"u1", "gem_100", "100 gems", "{\"orderId\":\"cp-1\",\"productSn\":\"sn-1\"}",
            "1.0", "http://game.example/notify", "USD", "pay-1"};

    @Test
    public void unpaidThenPaidPurchase() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();

        JSONArray prices = new JSONArray((String) host.call("GetGoodsPriceList"));
        // Three products come back. Only gem_100's display price is checked: currency code, a
        // space and two decimals, as in "USD 1.00".
        assertEquals(3, prices.length());
        for (int i = 0; i < prices.length(); i++) {
            if (prices.getJSONObject(i).getString("mSku").equals("gem_100")) {
                assertEquals("USD 1.00", prices.getJSONObject(i).getString("mPriceUI"));
            }
        }

        // Nothing has approved a purchase yet, so this Pay is cancelled and paidOrders stays
        // empty.
        host.call("Pay", PAY);
        assertEquals(1, host.messagesTo("OnPayCancel").size());
        assertTrue(host.backend.paidOrders.isEmpty());

        // Approval is set right before the second Pay, so this is the purchase that goes through.
        BillingClient.approveNextPurchase();
        host.call("Pay", PAY);
        String transId = host.messagesTo("OnPaySuccess").get(0);
        JSONObject uploaded = host.backend.paidOrders.get(transId);
        // The uploaded order's field named by StringTable entry 294 must hold the product id.
        assertEquals("gem_100", uploaded.getString(com.jaltevia.core.StringTable.strings[294]));
        // No owned purchases remain after the upload, which shows the purchase was consumed.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        // The stored row is looked up by the sdk id of KarmaSDK's current order, and must match
        // the transaction id from the success reply.
        UserOrder stored = KarmaSDK.getInstance().getDatabase(host.app).queryUserOrder(
                KarmaSDK.getInstance().getUserOrder().getSdkId());
        assertEquals(transId, stored.getTransId());
        assertEquals("1", stored.getUploadResult());
    }
}
