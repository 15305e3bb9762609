// Stand-in for Adjust's configuration.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;
    OnDeeplinkResponseListener deeplinkListener;
    OnEventTrackingSucceededListener successListener;
    OnEventTrackingFailedListener failedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * Ignores its arguments here, while the real SDK signs its requests with the app secret.
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        successListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        failedListener = listener;
    }
}
