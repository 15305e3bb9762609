/*
 * Every method goes to the one FirebaseRemoteConfig instance, so defaults, fetched values and
 * active values are shared across the process. initABTest activates values fetched earlier,
 * setRemoteConfig installs in-app defaults, and fetchAndActivate refreshes from the server. The
 * typed getters read whichever set is active and fall back to the defaults.
 */
package com.jaltevia.abtest;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltevia.callback.InitCB;
import com.jaltevia.core.LogUtils;

import java.util.HashMap;

/**
 * A/B test values from Firebase Remote Config. KarmaSDK and Karma load this class by name and call
 * its static methods: the start, the in-app defaults, fetch-and-activate and the typed reads.
 */
public class FirebaseAbtest {
    private static final String TAG = "FirebaseAbtest";

    /**
     * At the start the values fetched in an earlier session become active, so a session reads one
     * set of values throughout.
     */
    public static void initABTest(Activity activity) {
        // activate is asynchronous and its task is not awaited, so a read straight after this call
        // may still see the previous values; activity is unused.
        FirebaseRemoteConfig.getInstance().activate();
    }

    /**
     * Fetches unless the last fetch is younger than cacheTime seconds, then activates what was
     * fetched; initCB hears whether the fetch succeeded.
     */
    public static void fetchAndActivate(Activity activity, Long cacheTime, final InitCB initCB) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // cacheTime is unboxed here, so null throws. The listener is bound to activity and is
        // dropped when that activity stops, in which case initCB is never called.
        config.fetch(cacheTime).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    config.activate();
                    initCB.onInitSuccess();
                } else {
                    LogUtils.logErrorWithTag(TAG, "fetch failed");
                    initCB.onInitFailed();
                }
            }
        });
    }

    public static void setRemoteConfig(HashMap<String, Object> map) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(map);
    }

    /**
     * A key with neither an active value nor an in-app default yields Remote Config's static
     * default (false or zero) rather than an error.
     */
    public static boolean getRemoteConfigBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public static double getRemoteConfigDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    public static long getRemoteConfigLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static String getRemoteConfigString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
