/*
 * Checks the SDK's A/B lookups before and after a remote fetch. Defaults set through
 * setABTestDefaultValues are read back through the typed getters. Then one key is published
 * through FirebaseRemoteConfig and setABTestConfig fetches, after which the published key reads
 * its new value.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltevia.callback.InitCB;
import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** A/B values: the game's defaults until a fetch activates what is published. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbTestTest {

    @Test
    public void defaultsThenFetchedValues() throws Exception {
        KarmaSDK sdk = KarmaSDK.getInstance();
        HashMap<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("level_cap", 30);
        defaults.put("hard_mode", true);
        defaults.put("drop_rate", 0.25);
        defaults.put("banner", "blue");
        sdk.setABTestDefaultValues(defaults);
        // level_cap was stored as an Integer but is read through the long getter, so the 30 comes
        // back converted.
        assertEquals(30, sdk.getABTestConfigLongValue("level_cap"));
        assertTrue(sdk.getABTestConfigBooleanValue("hard_mode"));
        assertEquals(0.25, sdk.getABTestConfigDoubleValue("drop_rate"), 0);
        assertEquals("blue", sdk.getABTestConfigStringValue("banner"));

        FirebaseRemoteConfig.publish("banner", "red");
        final boolean[] fetched = new boolean[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setABTestConfig(activity, 0, new InitCB() {
            @Override
            public void onInitFailed() {
            }

            @Override
            public void onInitSuccess() {
                fetched[0] = true;
            }
        });
        // The success callback runs only once the main looper is idled; without this, fetched[0]
        // stays false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fetched[0]);
        assertEquals("red", sdk.getABTestConfigStringValue("banner"));
        // level_cap was never published, so the fetch leaves its default of 30 in place.
        assertEquals(30, sdk.getABTestConfigLongValue("level_cap"));
    }
}
