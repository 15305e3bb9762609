// Stand-in for AppLovin MAX's rewarded ad: a well-formed ad unit id (16 hex digits) loads once
// the SDK is initialised, and showing it plays it to the end and rewards.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    public static final int NO_FILL = 204;
    public static final int NOT_INITIALIZED = -5001;

    private static final Map<String, MaxRewardedAd> ads = new HashMap<String, MaxRewardedAd>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready = false;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ads.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            ads.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!AppLovinSdk.isInitialized()) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(NOT_INITIALIZED, "SDK not initialized"));
                } else if (adUnitId == null || !adUnitId.matches("[0-9a-fA-F]{16}")) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No fill for ad unit " + adUnitId));
                } else {
                    ready = true;
                    listener.onAdLoaded(new MaxAd(adUnitId));
                }
            }
        });
    }

    public void showAd() {
        final MaxAd ad = new MaxAd(adUnitId);
        final boolean wasReady = ready;
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!wasReady) {
                    listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad not ready"));
                    return;
                }
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward());
                listener.onAdHidden(ad);
            }
        });
    }
}
