// Stand-in for the Helpshift support SDK: it opens nothing on screen, records what was shown and
// who is logged in, and answers the unread count of the messages it was told about.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Helpshift {
    private static String installedAppId = null;
    private static Map<String, String> user = null;
    private static HelpshiftEventsListener listener = null;
    private static int unread = 0;
    private static final List<String> shown = new ArrayList<String>();

    public static void install(Application application, String appId, String domain, Map config) {
        // Domain and config are ignored and nothing is set up; only the app id is kept.
        installedAppId = appId;
    }

    public static void login(Map<String, String> userData) {
        user = new HashMap<String, String>(userData);
    }

    public static void showFAQs(Activity activity, Map config) {
        record("FAQs", config);
    }

    public static void showConversation(Activity activity, Map config) {
        record("Conversation", config);
        unread = 0;
    }

    public static void showFAQSection(Activity activity, String sectionId, Map config) {
        record("FAQSection " + sectionId, config);
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map config) {
        record("SingleFAQ " + faqId, config);
    }

    private static void record(String screen, Map config) {
        synchronized (shown) {
            shown.add(screen + " " + config);
        }
        System.out.println("Helpshift show " + screen + " " + config);
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        listener = eventsListener;
    }

    public static void requestUnreadMessageCount(final boolean shouldFetchFromServer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("count", unread);
                    // No server is ever asked, so fromCache is just the inverse of the flag and
                    // the count is always the local one.
                    data.put("fromCache", !shouldFetchFromServer);
                    listener.onEventOccurred("receivedUnreadMessageCount", data);
                }
            }
        });
    }

    /** An agent's reply arriving for the logged-in user. */
    public static void receiveMessage() {
        unread++;
    }

    /** Each screen shown so far, with its config. */
    public static List<String> shownScreens() {
        synchronized (shown) {
            return new ArrayList<String>(shown);
        }
    }

    public static Map<String, String> loggedInUser() {
        return user;
    }

    public static String installedAppId() {
        return installedAppId;
    }
}
