/*
 * Logs in as a guest twice and requires the same user id both times. It then sets a user name and
 * reads it back in the user info, and gets a CP token and the web UI address. Finally it binds an
 * email using the code the backend mailed, after a wrong code has been refused with 1002. All
 * calls share one Replies and read its newest entry after settle.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.KarmaSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A visitor account for the device (the same one again), its user info, a new user name, a CP
 * token and the UI address; an email bound to it with the mailed code, a wrong code refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VerseGuestAccountTest {

    @Test
    public void visitorAccountInfoNameTokenUiAndEmailBind() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        KarmaSDK sdk = KarmaSDK.getInstance();
        Replies replies = new Replies();

        sdk.verseGuestLogin(host.activity, replies);
        host.settle();
        String userId = new JSONObject(replies.lastData()).getString("userId");
        sdk.verseGuestLogin(host.activity, replies);
        host.settle();
        // A second guest login on the same device must return the same user id.
        assertEquals(userId, new JSONObject(replies.lastData()).getString("userId"));

        sdk.verseSetUserName(host.activity, "Ana", replies);
        host.settle();
        assertEquals("setUserNameSucc Ana", replies.last());
        sdk.verseGetUserInfo(host.activity, replies);
        host.settle();
        JSONObject info = new JSONObject(replies.lastData());
        assertEquals(userId, info.getString("userId"));
        assertEquals("Ana", info.getString("username"));
        sdk.verseGetCpToken(host.activity, replies);
        host.settle();
        // The CP token must be exactly 32 lower-case hex characters.
        assertTrue(replies.last().matches("getCpTokenSucc [0-9a-f]{32}"));
        sdk.requestWebURL(host.activity, replies);
        host.settle();
        // The web URL ends with the guest's user id.
        assertEquals("getRequestWebUrlSucc http://127.0.0.1:18731/nft-portal/ui/" + userId, replies.last());

        sdk.sendCode(host.activity, "bo@example.com", 3, replies);
        host.settle();
        // The mailed code is read from the backend by address.
        String code = host.backend.mailedCodes.get("bo@example.com");
        // The wrong code is chosen to differ from the real one whatever it is.
        sdk.verseBind(host.activity, "bo@example.com", code.equals("000000") ? "111111" : "000000", replies);
        host.settle();
        assertEquals("onVerseBindFailed 1002", replies.last());
        sdk.verseBind(host.activity, "bo@example.com", code, replies);
        host.settle();
        // The success reply carries the guest's own user id, so the email was bound to the
        // existing account.
        assertEquals("onVerseBindSuccess " + userId, replies.last());
    }
}
