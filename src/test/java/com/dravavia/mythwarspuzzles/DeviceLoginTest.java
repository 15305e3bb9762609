/*
 * Uses one host and three devicelogin calls. The first has no stored token and creates a guest;
 * its token is saved in preferences, so the second call logs the same user in. The third finds a
 * token the backend never issued and fails, which leaves the success count at two.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * devicelogin: a guest account for a new device, the same account by its token afterwards, and a
 * refusal for a token the server never issued; the remote switches of the reply are applied.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceLoginTest {

    @Test
    public void guestThenTokenLoginAndUnknownTokenRefused() throws Exception {
        GameHost host = GameHost.start();
        // Set before the first login so that its reply already carries the switch.
        host.backend.setSwitch("AndNewPush", "true");
        host.call("initsdk");

        host.call("devicelogin");
        JSONObject first = new JSONObject(host.messagesTo("OnLoginSucess").get(0));
        assertTrue(first.getString("UserId").startsWith("20001"));
        assertEquals(first.getString("Token"), PrefsUtil.getPrefString(host.app, StringTable.strings[12]));
        assertEquals(first.getString("UserId"), host.call("GetUserId"));
        assertEquals("1", host.messagesTo("OnMopubEnable").get(0));
        assertTrue(KarmaSDK.getInstance().isbYLocalPush());

        host.call("devicelogin");
        JSONObject second = new JSONObject(host.messagesTo("OnLoginSucess").get(1));
        assertEquals(first.getString("UserId"), second.getString("UserId"));

        // Overwrites the stored value with an unissued token through putPrefValues, given as one
        // string joined from two table entries and the token.
        PrefsUtil.putPrefValues(host.app, StringTable.strings[12] + StringTable.strings[4] + "never-issued");
        host.call("devicelogin");
        assertEquals(2, host.messagesTo("OnLoginSucess").size());
        // The failure reply joins the code 401 and the backend's message with no separator.
        assertEquals("401token not issued", host.messagesTo("OnLoginFailed").get(0));
    }
}
