// Stand-in for the Adjust attribution SDK: it starts with its config, hands out an adid and the
// attribution, and records the events and the third-party sharing it is given.
package com.adjust.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static AdjustConfig config = null;
    private static AdjustAttribution attribution = null;
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, String> sharing = new HashMap<String, String>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Unlike the real SDK, which gets attribution from its server, this stub makes an Organic
     * attribution with a random adid on the first call and posts it to the listener.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (attribution == null) {
            final AdjustAttribution attr = new AdjustAttribution();
            attr.adid = UUID.randomUUID().toString().replace("-", "");
            attr.network = "Organic";
            attribution = attr;
            post(new Runnable() {
                @Override
                public void run() {
                    if (config.attributionListener != null) {
                        config.attributionListener.onAttributionChanged(attr);
                    }
                }
            });
        }
    }

    /**
     * Empty here, while the real SDK uses onResume and onPause to track sessions.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static String getAdid() {
        return attribution == null ? null : attribution.adid;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * Always reports success; the failure listener is never called here.
     */
    public static void trackEvent(AdjustEvent event) {
        final AdjustConfig cfg = config;
        synchronized (events) {
            events.add(event.eventToken);
        }
        final AdjustEventSuccess success = new AdjustEventSuccess();
        success.eventToken = event.eventToken;
        success.adid = getAdid();
        post(new Runnable() {
            @Override
            public void run() {
                if (cfg != null && cfg.successListener != null) {
                    cfg.successListener.onFinishedEventTrackingSucceeded(success);
                }
            }
        });
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        synchronized (events) {
            events.add("adRevenue " + source);
        }
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        synchronized (sharing) {
            sharing.putAll(thirdPartySharing.granularOptions);
        }
    }

    /** The attribution server sends a deferred deep link. */
    public static void receiveDeferredDeeplink(final Uri deeplink) {
        post(new Runnable() {
            @Override
            public void run() {
                if (config != null && config.deeplinkListener != null) {
                    config.deeplinkListener.launchReceivedDeeplink(deeplink);
                }
            }
        });
    }

    /** The event tokens tracked so far. */
    public static List<String> trackedEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    /** The granular third-party sharing options, "partner.key" to value. */
    public static Map<String, String> sharingOptions() {
        synchronized (sharing) {
            return new HashMap<String, String>(sharing);
        }
    }
}
