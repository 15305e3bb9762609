/*
 * Ad events keyed by unit id; onError carries a numeric code and a message alongside adid.
 */
package com.jaltevia.callback;

public interface ADCB {
    void onAdClicked(String adid);

    void onAdLoaded(String adid);

    void onError(int code, String msg, String adid);

    void onLoggingImpression(String adid);

    void onMopubError(String adid);

    void onRewardedVideoClosed(String adid);

    void onRewardedVideoCompleted(String adid);
}
