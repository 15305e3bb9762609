/*
 * Issues a QR-code link for "webuser" on the backend, starts the host from that link and calls
 * qrCodeLogin twice with the same Replies. The first reply carries that member's username, and the
 * second must be failure code 1005 since the link was already used.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import com.jaltevia.core.KarmaSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.Backend;

/** The portal's QR-code link opens the app and logs its member in once; the used link is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QrCodeLoginTest {

    @Test
    public void qrCodeLinkLogsInOnce() throws Exception {
        String link = Backend.start().issueQrCode("webuser");
        GameHost host = GameHost.start(link);
        host.call("initsdk");
        Replies replies = new Replies();

        KarmaSDK.getInstance().qrCodeLogin(host.activity, replies);
        host.settle();
        // The data after the method name in the newest reply is parsed as JSON.
        assertEquals("webuser", new JSONObject(replies.lastData()).getString("username"));
        KarmaSDK.getInstance().qrCodeLogin(host.activity, replies);
        host.settle();
        assertEquals("onVerseLoginFailed 1005", replies.last());
    }
}
