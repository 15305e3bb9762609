// Stand-in for Google Mobile Ads' reward item.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    public int getAmount() {
        // Fixed values here; the real item carries those configured for the ad unit.
        return 1;
    }

    public String getType() {
        return "reward";
    }
}
