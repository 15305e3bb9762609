/*
 * After init, device login and role login, fetches the player's own invite code and checks that
 * the returned link embeds that code. A second account is then added on the backend, and five
 * redemptions are tried in order: the player's own code, the friend's code twice, a never-issued
 * code and a two-letter code. Only the friend's first redemption may succeed. The other four must
 * give failure codes in a fixed order, the backend must record the friend's code as the inviter,
 * and Adjust must have tracked the invite event.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/**
 * The player's own invite code and link from the stand-in; another player's code redeemed once
 * (the Adjust invite event tracked), and refused when it is the player's own, a second one, never
 * issued, or not 7-10 letters and digits.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteCodeTest {

    @Test
    public void getOwnCodeAndRedeemAnothers() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();

        host.call("GetInviteCode");
        JSONObject own = new JSONObject(host.messagesTo("GetInviteCodeSuccess").get(0));
        String code = own.getString("InviteCode");
        assertEquals("karmagame://invite?invitecode=" + code, own.getString("InviteUrl"));

        // The friend is registered under the channel held in StringTable entry 131, with its own
        // device, id and name, so its code differs from the player's.
        String friend = host.backend.addAccount("friend-device", StringTable.strings[131], "fb-friend", "Friend");
        String friendCode = host.backend.inviteCodeOf(friend);
        host.call("CheckInviteInfo", code);
        host.call("CheckInviteInfo", friendCode);
        host.call("CheckInviteInfo", friendCode);
        host.call("CheckInviteInfo", "ZZZZ9999");
        host.call("CheckInviteInfo", "ab");
        assertEquals(1, host.messagesTo("CheckInviteInfoSuccess").size());
        // The failure codes follow call order. The player's own code gives 639 and the repeated
        // redemption gives 640. Both the never-issued code and the too-short one give 638, so a
        // bad format and an unknown code share a code.
        assertEquals(Arrays.asList("639", "640", "638", "638"), host.messagesTo("CheckInviteInfoFailed"));
        // The first entry of invitedBy is the friend's code, which the one successful redemption
        // recorded.
        assertEquals(friendCode, host.backend.invitedBy.values().iterator().next());
        assertTrue(Adjust.trackedEvents().contains("invite"));
    }
}
