/*
 * Logs in, submits role data under the logged-in user id and asks for a short code tied to
 * "room-7". The first verify returns that cpInfo and a token. A second verify of the same code
 * fails with 404, and the lower-case form fails with 494. The token from the first verify then
 * switches to the same user, and a made-up token fails with "401" in its message.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Short codes: one is made for the logged-in user, verified once into a login token, and that
 * token logs in; a wrong code and a lower-case one are refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShortCodeTest {

    @Test
    public void getVerifyAndSwitchByShortCode() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        // The user id comes from the first login message and goes in as submitData's sixth
        // argument, so the short code below belongs to this user.
        String userId = new JSONObject(host.messagesTo("OnLoginSucess").get(0)).getString("UserId");
        host.call("submitData", "100", "1", "0", "1.0", "guild", userId, "r1", "hero", "3", "0", "1", "area1",
                "0", "USD", "-", "-", "0", "c", "g", "1001");

        host.call("GetShortId", "room-7");
        String code = new JSONObject(host.messagesTo("OnGetShortCodeSuccess").get(0)).getString("code");

        host.call("VerifyShortCode", code);
        JSONObject verified = new JSONObject(host.messagesTo("OnVerifyShortCodeSuccess").get(0));
        assertEquals("room-7", verified.getString("cpInfo"));

        // Failure messages accumulate, so the used-code failure is index 0 and the lower-case one
        // index 1.
        host.call("VerifyShortCode", code);
        assertEquals(404, new JSONObject(host.messagesTo("OnVerifyShortCodeFailed").get(0)).getInt("code"));
        host.call("VerifyShortCode", code.toLowerCase());
        // The lower-case form gets 494, a code distinct from the 404 given for a used code.
        assertEquals(494, new JSONObject(host.messagesTo("OnVerifyShortCodeFailed").get(1)).getInt("code"));

        host.call("SwitchShortCode", verified.getString("token"));
        JSONObject switched = new JSONObject(host.messagesTo("OnSwitchShortCodeSuccess").get(0));
        assertEquals(userId, switched.getString("UserId"));
        host.call("SwitchShortCode", "not-a-token");
        // Only the presence of "401" somewhere in the failure message is checked.
        assertTrue(host.messagesTo("OnSwitchShortCodeFailed").get(0).contains("401"));
    }
}
