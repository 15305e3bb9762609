/*
 * Turns Facebook and Messenger sharing on by switch, logs in and binds a third-party user, then
 * shares one link to each. Each ShareCB outcome is recorded as "type result" in a shared list. The
 * Messenger share completes only after the host goes to the background and returns, so both
 * results are checked after that round trip. A system share is then checked through the chooser
 * intent the host captured.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.share.widget.ShareDialog;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A link shared to Facebook and to Messenger when their switches are on (Messenger counts as done
 * when the player comes back), and text handed to the system's share chooser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareTest {
    /**
     * Outcomes from both callbacks, in the order they are called back.
     */
    private final List<String> results = new ArrayList<String>();

    /**
     * Tags each outcome with type so the two shares can be told apart; a failure keeps only its
     * code.
     */
    private ShareCB callback(final String type) {
        return new ShareCB() {
            @Override
            public void onSuccess() {
                results.add(type + " success");
            }

            @Override
            public void onCancel() {
                results.add(type + " cancel");
            }

            @Override
            public void onFail(int code, String msg) {
                results.add(type + " failed " + code);
            }
        };
    }

    @Test
    public void shareToFacebookMessengerAndSystem() throws Exception {
        GameHost host = GameHost.start();
        host.backend.setSwitch("AndFBShare", "true");
        host.backend.setSwitch("AndMessengerShare", "true");
        host.call("initsdk");
        host.call("devicelogin");
        host.call("bindThirdUser", "1");

        // The second argument picks the target: 0 for Facebook and 1 for Messenger, matching the
        // tags and the sharedLinks entries.
        KarmaSDK.getInstance().shareURL(host.activity, 0, "https://game.example/a", callback("facebook"));
        host.settle();
        KarmaSDK.getInstance().shareURL(host.activity, 1, "https://game.example/b", callback("messenger"));
        // The background and foreground round trip is what completes the Messenger share; without
        // it only the Facebook result would be in the list.
        host.background();
        host.foreground();
        assertEquals(Arrays.asList("facebook success", "messenger success"), results);
        assertEquals(Arrays.asList("facebook https://game.example/a", "messenger https://game.example/b"), ShareDialog.sharedLinks());

        host.call("ShowSysShare", "Join me", "https://game.example/c");
        // The chooser is the newest intent sent out of the app, and the shared text sits in the
        // intent wrapped inside it as EXTRA_INTENT.
        Intent chooser = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://game.example/c", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
