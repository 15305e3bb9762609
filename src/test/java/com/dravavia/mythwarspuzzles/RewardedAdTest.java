/*
 * Loads, checks and shows rewarded ads on two networks through host calls, reading the host's
 * messages to the game for each event. The last argument of isAdValid and ShowAd picks the
 * network: "1" for the MAX_UNIT pair, "2" for the AdMob units. Message lists keep growing over the
 * test, so later events sit at higher indexes; the AdMob load is onAdLoaded index 2, after the two
 * earlier loads. Adjust events and sharing options are checked at the end.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Rewarded ads of both networks: valid only between a load and a show, each unit its own ad,
 * rewarded and closed when shown, an unknown unit refused and no other unit's ad lost by it; the
 * rewarded view and the app open reach Adjust by their tokens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RewardedAdTest {
    /**
     * Two units on the same network show that showing one ad leaves the other still loaded.
     */
    private static final String MAX_UNIT = "0123456789abcdef";
    private static final String MAX_UNIT_2 = "fedcba9876543210";
    private static final String ADMOB_UNIT = "ca-app-pub-1234567890123456/1234567890";

    @Test
    public void loadShowAndRewardOnMaxAndAdmob() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");

        // Before any load the unit has no valid ad.
        assertFalse((Boolean) host.call("isAdValid", MAX_UNIT, "1"));
        host.call("loadAd", MAX_UNIT, "0");
        host.call("loadAd", MAX_UNIT_2, "0");
        assertEquals(MAX_UNIT, host.messagesTo("onAdLoaded").get(0));
        assertTrue((Boolean) host.call("isAdValid", MAX_UNIT, "1"));
        // Showing yields both a completed and a closed message for this unit and spends its ad,
        // while MAX_UNIT_2 stays valid.
        host.call("ShowAd", MAX_UNIT, "scene1", "1");
        assertEquals(MAX_UNIT, host.messagesTo("onRewardedVideoCompleted").get(0));
        assertEquals(MAX_UNIT, host.messagesTo("onRewardedVideoClosed").get(0));
        assertFalse((Boolean) host.call("isAdValid", MAX_UNIT, "1"));
        assertTrue((Boolean) host.call("isAdValid", MAX_UNIT_2, "1"));
        assertTrue(Adjust.trackedEvents().contains("viewvideo"));

        host.call("loadAd", "unknown-unit", "0");
        // An unknown unit reports error code 204 inside a JSON onError message.
        assertEquals(204, new JSONObject(host.messagesTo("onError").get(0)).getInt("errorCode"));

        host.call("loadAdAdmob", ADMOB_UNIT, "0");
        assertEquals(ADMOB_UNIT, host.messagesTo("onAdLoaded").get(2));
        // A unit that loads nothing stays invalid, and ADMOB_UNIT, loaded just before, stays
        // valid.
        host.call("loadAdAdmob", "ca-app-pub-none", "0");
        assertFalse((Boolean) host.call("isAdValid", "ca-app-pub-none", "2"));
        assertTrue((Boolean) host.call("isAdValid", ADMOB_UNIT, "2"));
        host.call("ShowAd", ADMOB_UNIT, "scene2", "2");
        // Index 1, because the MAX_UNIT show produced index 0.
        assertEquals(ADMOB_UNIT, host.messagesTo("onRewardedVideoCompleted").get(1));
        assertEquals(ADMOB_UNIT, host.messagesTo("onRewardedVideoClosed").get(1));
        assertFalse((Boolean) host.call("isAdValid", ADMOB_UNIT, "2"));

        assertTrue(Adjust.trackedEvents().contains("openapp"));
        // Adjust must hold "0" for the google_dma.eea sharing option, and privacy options are not
        // required in this setup.
        assertEquals("0", Adjust.sharingOptions().get("google_dma.eea"));
        assertFalse((Boolean) host.call("isPrivacyOptionsRequired"));
    }
}
