/*
 * Calls KarmaSDK directly, with a Replies recorder as the callback, instead of going through the
 * game's messages. A minor account with a Chinese name is added to the backend. A wrong password
 * must fail with 1003, and the right one must return that name. Then the SLG visitor login must
 * succeed and leave its token in the app's preferences.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A minor's account (a name in Chinese) logs in with its password and is refused a wrong one; the SLG visitor login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MinorAndSlgLoginTest {

    @Test
    public void minorAccountAndSlgVisitor() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        KarmaSDK sdk = KarmaSDK.getInstance();
        Replies replies = new Replies();
        host.backend.addMinorAccount("小七", "kidpass");

        sdk.minorAccountLogin(host.activity, "小七", "wrong", replies);
        host.settle();
        // Replies.last holds the callback name followed by its code, here "onVerseLoginFailed
        // 1003".
        assertEquals("onVerseLoginFailed 1003", replies.last());
        sdk.minorAccountLogin(host.activity, "小七", "kidpass", replies);
        host.settle();
        // The success data is JSON, and its username must match the non-ASCII name exactly.
        assertEquals("小七", new JSONObject(replies.lastData()).getString("username"));

        sdk.slgLogin(host.activity, replies);
        host.settle();
        // The token is taken from the login reply so that it can be compared with the copy stored
        // under "token".
        String token = new JSONObject(replies.lastData()).getString("token");
        assertTrue(replies.last().startsWith("onSlgLoginSuccess"));
        assertEquals(token, PrefsUtil.getPrefString(host.activity, "token"));
    }
}
