// Stand-in for Google Mobile Ads' response info.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        // Always the AdMob adapter; the real info names whichever adapter served the ad.
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
