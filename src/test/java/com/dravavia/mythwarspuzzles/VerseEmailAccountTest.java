/*
 * Uses one Replies for every call and reads its newest entry after each settle. Registration
 * yields the user id, and a second registration of the same address fails with 1001. The code
 * mailed after sendCode is read from the backend. A different code fails with 1002, while the real
 * one logs in as the same user. The password also logs in through verseLogin, and a wrong password
 * fails with 1003.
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
 * An email account registered with a password, then logged in by a mailed code and by the
 * password; a wrong code, a wrong password and an address taken twice are refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VerseEmailAccountTest {
    /**
     * The address used for registration, code sending and both logins.
     */
    private static final String EMAIL = "ana@example.com";

    @Test
    public void registerThenLogInByCodeAndPassword() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        KarmaSDK sdk = KarmaSDK.getInstance();
        Replies replies = new Replies();

        sdk.register(host.activity, EMAIL, "s3cret-pass", replies);
        host.settle();
        // The registration's user id is the one both later logins must return.
        String userId = new JSONObject(replies.lastData()).getString("userId");
        sdk.register(host.activity, EMAIL, "other-pass", replies);
        host.settle();
        assertEquals("onRegisterFailed 1001", replies.last());

        sdk.sendCode(host.activity, EMAIL, 2, replies);
        host.settle();
        assertTrue(replies.last().startsWith("onSendCodeSuccess"));
        String code = host.backend.mailedCodes.get(EMAIL);
        // Picks a code that always differs from the mailed one: "111111" if the mailed code is
        // "000000", otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        sdk.verseLogin(host.activity, EMAIL, wrong, replies);
        host.settle();
        assertEquals("onVerseLoginFailed 1002", replies.last());
        sdk.verseLogin(host.activity, EMAIL, code, replies);
        host.settle();
        assertEquals(userId, new JSONObject(replies.lastData()).getString("userId"));

        // verseLogin takes a code or a password in the same argument; a wrong password gets 1003,
        // not the wrong-code 1002.
        sdk.verseLogin(host.activity, EMAIL, "wrong-pass", replies);
        host.settle();
        assertEquals("onVerseLoginFailed 1003", replies.last());
        sdk.verseLogin(host.activity, EMAIL, "s3cret-pass", replies);
        host.settle();
        assertEquals(userId, new JSONObject(replies.lastData()).getString("userId"));
    }
}
