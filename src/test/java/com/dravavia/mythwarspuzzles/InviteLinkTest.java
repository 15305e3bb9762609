package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.Backend;

/**
 * An invite link that opens the app is kept until the SDK is up, reported after the game's login
 * data, and then marked as reported.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteLinkTest {

    @Test
    public void linkCodeIsReportedAfterLogin() throws Exception {
        Backend backend = Backend.start();
        String friendCode = backend.inviteCodeOf(backend.addAccount("friend-device", "google", "g-friend", "Friend"));
        GameHost host = GameHost.start("karmagame://invite?invitecode=" + friendCode);
        host.call("initsdk");
        host.advance(100);
        assertEquals(friendCode + "&&0", PrefsUtil.getPrefStringFromFile(host.app, "KarmaInviteWeb", StringTable.strings[323]));
        host.call("devicelogin");
        assertTrue(backend.invitedBy.isEmpty());

        host.roleLogin();
        assertEquals(friendCode, backend.invitedBy.values().iterator().next());
        assertEquals(friendCode + "&&1", PrefsUtil.getPrefStringFromFile(host.app, "KarmaInviteWeb", StringTable.strings[323]));
    }
}
