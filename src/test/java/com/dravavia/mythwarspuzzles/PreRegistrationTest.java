/*
 * Has Play own a pre-registration reward before the app starts and keeps its purchase token. After
 * init, device login and role login, the backend must hold a report for that token with role id
 * r1. Play must then own nothing, which shows the reward was consumed.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A pre-registration reward that Play granted is reported with the role after login, then consumed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreRegistrationTest {

    @Test
    public void rewardIsReportedAndConsumed() throws Exception {
        BillingClient.grantPreRegistrationReward("prereg_gift");
        // The token is read before the app starts, while the reward is still owned, because the
        // list is empty once it has been consumed.
        String token = BillingClient.ownedPurchases().get(0).getPurchaseToken();
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();

        // Reports are keyed by purchase token, so the report is looked up by the token saved
        // earlier.
        JSONObject reported = host.backend.preRegistrations.get(token);
        assertEquals("r1", reported.getString("roleId"));
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }
}
