/*
 * The de-rDE qualifier places the device in Germany, inside the EEA. GameHost.start alone runs the
 * consent flow, so no initsdk or login is needed before reading the Google DMA sharing options
 * Adjust recorded.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * In the EEA the consent form is shown at start and agreed to; the Google DMA flags then tell Adjust
 * so, and the privacy options are required.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "de-rDE")
public class ConsentTest {

    @Test
    public void consentGatheredInTheEeaThenDmaFlags() throws Exception {
        GameHost host = GameHost.start();
        // The flags are compared as the strings Adjust stores, not as booleans.
        assertEquals("1", Adjust.sharingOptions().get("google_dma.eea"));
        assertEquals("1", Adjust.sharingOptions().get("google_dma.ad_personalization"));
        assertEquals("1", Adjust.sharingOptions().get("google_dma.ad_user_data"));
        assertTrue((Boolean) host.call("isPrivacyOptionsRequired"));
    }
}
