// Stand-in for Tencent Bugly's crash reporting: it records its init.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId = null;

    /**
     * Only stores and prints the id; Bugly itself starts crash capture.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        System.out.println("Bugly init: " + appId);
    }

    /** The app id of the last init, null before any. */
    public static String initializedAppId() {
        return appId;
    }
}
