/*
 * Starts the app through GameHost, calls initsdk and checks the result in three places. The game
 * must get exactly one init-success reply, KarmaSDK's init flag must be set, and the ad-init reply
 * must carry "1". Every event the backend received is also scanned for one whose eventId equals
 * entry 79 of StringTable.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start: GameApplication and the activity come up, and initsdk answers the game.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InitTest {

    @Test
    public void initsdkAnswersInitSuccess() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        // Exactly one reply is expected, so an init that answers twice fails here.
        assertEquals(1, host.messagesTo("OnInitSdkSucess").size());
        assertTrue(KarmaSDK.getInstance().isbSdkInit());
        assertTrue(host.messagesTo("OnMopubInitSdkSuccess").contains("1"));
        boolean initReported = false;
        for (JSONObject event : host.backend.reports()) {
            // An event without an eventId gives an empty string from optString rather than an
            // exception, so it simply does not match.
            initReported |= event.optString("eventId").equals(StringTable.strings[79]);
        }
        assertTrue("the GS init event reached the GS server", initReported);
    }
}
