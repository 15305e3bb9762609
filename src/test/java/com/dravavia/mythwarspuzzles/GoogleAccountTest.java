/*
 * Binds a Google account to a user who logged in by device, then checks that switching to that
 * same account is refused. The bind reply must carry tag 0 and a name built from SdkDispatcher's
 * Google id. The switch reply must fail with code 1099.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.sdk.SdkDispatcher;

/**
 * A Google Play Games account bound through the sign-in screen, then switched to while it is this
 * user's (1099).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoogleAccountTest {

    @Test
    public void bindThenSwitchGoogle() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        // The argument 0 comes back as the Tag of the bind reply checked below.
        host.call("bindThirdUser", "0");
        JSONObject bound = new JSONObject(host.messagesTo("OnBindThirdUserSuccess").get(0));
        assertEquals(0, bound.getInt("Tag"));
        assertEquals("Player " + SdkDispatcher.getInstance().getGoogleId(), bound.getString("Name"));
        // The account being switched to is already this user's, so the switch fails instead of
        // changing users.
        host.call("switchUser", "0");
        assertEquals(1099, new JSONObject(host.messagesTo("OnSwitchThirdUserFailed").get(0)).getInt("Code"));
    }
}
