// Stand-in for Google Mobile Ads' rewarded ad: a well-formed ad unit id
// (ca-app-pub-<16 digits>/<10 digits>) loads once the SDK is initialised; it shows once, plays to
// the end and rewards.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback contentCallback;
    private boolean shown = false;
    private final String adUnitId;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Loading fails here until MobileAds.initialize has run its posted task, whereas
                // the real SDK initialises itself on the first ad request.
                if (!MobileAds.isInitialized()) {
                    callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Mobile Ads not initialized"));
                } else if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d{16}/\\d{10}")) {
                    callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit " + adUnitId));
                } else {
                    callback.onAdLoaded(new RewardedAd(adUnitId));
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                // With no content callback set, nothing happens at all, not even the reward; the
                // real SDK still shows the ad and calls the reward listener.
                if (contentCallback == null) {
                    return;
                }
                if (again) {
                    contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                    return;
                }
                contentCallback.onAdShowedFullScreenContent();
                // The reward is always granted, with no impression or click events, unlike a real
                // ad the user may close early.
                rewardListener.onUserEarnedReward(new RewardItem());
                contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
