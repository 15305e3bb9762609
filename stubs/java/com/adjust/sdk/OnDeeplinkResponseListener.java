// Stand-in for Adjust's OnDeeplinkResponseListener.
package com.adjust.sdk;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
