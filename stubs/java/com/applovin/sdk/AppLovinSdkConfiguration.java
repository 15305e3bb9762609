// Stand-in for AppLovin's SDK configuration.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }
}
