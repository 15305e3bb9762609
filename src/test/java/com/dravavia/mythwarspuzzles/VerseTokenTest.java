/*
 * Sets the backend token lifetime to 240 seconds, so every call renews the token first. After a
 * guest login it keeps the stored token and refresh token, then captures stdout while tokenLogin
 * runs. It checks that login succeeded with a new token and that neither the old refresh token nor
 * the new tokens appear in stdout or the Robolectric log. A later call renews again, and a refresh
 * token the backend never issued makes tokenLogin fail with 401.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Token login renews the session with the stored refresh token, and logs none of the tokens; a
 * call made when the token is about to expire renews it first; a refresh token the server never
 * issued is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VerseTokenTest {

    @Test
    public void refreshBeforeExpiryAndUnknownToken() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        KarmaSDK sdk = KarmaSDK.getInstance();
        Replies replies = new Replies();
        // shorter than the five minutes the SDK keeps in hand: every call renews first
        host.backend.tokenLifetimeSeconds = 240;
        sdk.verseGuestLogin(host.activity, replies);
        host.settle();
        // Both values are read from prefs before the renewal, so they can be compared with what
        // follows.
        String first = PrefsUtil.getPrefString(host.activity, "token");
        String refreshToken = PrefsUtil.getPrefString(host.activity, "refreshToken");

        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream console = System.out;
        // Installs a tee: every byte goes both to the real console and to the buffer, so output
        // still shows while it is searched.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        // The finally restores System.out even if tokenLogin throws, so later tests print to the
        // console again.
        try {
            sdk.tokenLogin(host.activity, replies);
            host.settle();
        } finally {
            System.setOut(console);
        }
        assertTrue(replies.last().startsWith("onVerseLoginSuccess"));
        String second = PrefsUtil.getPrefString(host.activity, "token");
        assertTrue(!second.equals(first));
        // the renewal's tokens, sent and received, stay out of the log
        String renewed = PrefsUtil.getPrefString(host.activity, "refreshToken");
        // Stdout is decoded as UTF-8 and each Log message is appended as its own line, so one
        // contains check covers both outputs.
        StringBuilder log = new StringBuilder(printed.toString("UTF-8"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        for (String token : new String[]{refreshToken, second, renewed}) {
            // The token is the assertion message, so a failure shows which one appeared.
            assertFalse(token, log.toString().contains(token));
        }

        sdk.verseSetUserName(host.activity, "Bo", replies);
        host.settle();
        assertEquals("setUserNameSucc Bo", replies.last());
        // Because of the short lifetime this call renews as well, so the stored token changes
        // again.
        assertTrue(!PrefsUtil.getPrefString(host.activity, "token").equals(second));

        PrefsUtil.putPrefValues(host.activity, "refreshToken-unknown");
        sdk.tokenLogin(host.activity, replies);
        host.settle();
        // With that stored value the refresh is refused and tokenLogin reports 401.
        assertEquals("onVerseLoginFailed 401", replies.last());
    }
}
