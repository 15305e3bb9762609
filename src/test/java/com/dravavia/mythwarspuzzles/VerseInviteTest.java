/*
 * Logs in as a guest and fetches the player's own invite code and link, then redeems codes. The
 * player's own code is refused with 639. A friend's code taken from the backend succeeds once, and
 * a second redeem of it fails with 640.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The account system's invite code: the player's own, and another's redeemed once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VerseInviteTest {

    @Test
    public void ownCodeAndRedeemAnothers() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        KarmaSDK sdk = KarmaSDK.getInstance();
        Replies replies = new Replies();
        sdk.verseGuestLogin(host.activity, replies);
        host.settle();

        sdk.getVerseInviteCode(host.activity, replies);
        host.settle();
        // The code is 8 upper-case hex characters and the link repeats it after a space. split("
        // ")[0] therefore takes the bare code.
        assertTrue(replies.last().matches("onSuccess [0-9A-F]{8} karmagame://invite\\?invitecode=[0-9A-F]{8}"));
        String own = replies.lastData().split(" ")[0];
        sdk.checkVerseInviteInfo(host.activity, own, replies);
        host.settle();
        assertEquals("onFail 639", replies.last());

        String friendCode = host.backend.inviteCodeOf("friend");
        sdk.checkVerseInviteInfo(host.activity, friendCode, replies);
        host.settle();
        assertEquals("onSuccess", replies.last());
        sdk.checkVerseInviteInfo(host.activity, friendCode, replies);
        host.settle();
        assertEquals("onFail 640", replies.last());
    }
}
