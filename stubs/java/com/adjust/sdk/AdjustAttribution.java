// Stand-in for Adjust's attribution.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;
    public String clickLabel;

    @Override
    public String toString() {
        return "tt:" + network + " adid:" + adid + " cl:" + clickLabel;
    }
}
