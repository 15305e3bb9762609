/*
 * Drives one started and logged-in host through the SDK's getters, comparing each with the
 * platform or library source it should mirror. It then checks that SetGameVersion reaches later
 * reports, that ShowToast works, which link goMarket chooses, and that the crash reporter was
 * started. installViewer registers handlers so the package manager can resolve a link, which
 * decides what goMarket opens.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jaltevia.bean.SafeInsetsBean;
import com.jaltevia.core.KarmaSDK;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/**
 * The device and app getters against their sources (safe insets too), the game version carried by
 * later reports, a toast, the store page, and crash reporting started with the activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppCallsTest {

    /** An app on the device that opens the link (a browser, the Play Store). */
    private static void installViewer(GameHost host, String link, String packageName) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = packageName;
        viewer.activityInfo.name = packageName + ".Main";
        // Registering a ResolveInfo for this exact VIEW intent makes queries for it report the
        // given package as a handler; other links stay unresolved.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), viewer);
    }

    @Test
    public void gettersVersionToastStoreAndCrashReporting() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        // The user id from the login reply is kept so GetUserId can be compared with it later.
        String loginUserId = new JSONObject(host.messagesTo("OnLoginSucess").get(0)).getString("UserId");

        assertEquals(Adjust.getAdid(), host.call("GetAdjustAdid"));
        // This value is the ANDROID_ID that GameHost.enterMainProcess writes into secure settings.
        assertEquals("5a1e0c3b7d2f4e68", host.call("GetAndroidId"));
        assertEquals("10001", host.call("GetAppId"));
        assertEquals("30001", host.call("GetCpId"));
        assertEquals(Locale.getDefault().getCountry(), host.call("GetCountry"));
        assertEquals(Locale.getDefault().getLanguage(), host.call("GetLanguage"));
        assertEquals(Build.MODEL, host.call("GetModel"));
        assertEquals("ANDROID", host.call("GetOs"));
        assertTrue(((String) host.call("GetOsVersion")).contains(Build.VERSION.RELEASE));
        final String[] adid = new String[1];
        // The advertising id is read off the main thread and joined, because the Play services
        // client refuses main-thread calls; a failure's text is stored so the comparison still
        // runs.
        Thread reader = new Thread(() -> {
            try {
                adid[0] = AdvertisingIdClient.getAdvertisingIdInfo(host.app).getId();
            } catch (Exception e) {
                adid[0] = e.toString();
            }
        });
        reader.start();
        reader.join();
        assertEquals(adid[0], host.call("GetGpsAdid"));
        assertEquals(loginUserId, host.call("GetUserId"));
        final SafeInsetsBean[] insets = new SafeInsetsBean[1];
        // The assert below relies on the callback running within onAttachedToWindow, since
        // insets[0] is read right after it.
        KarmaSDK.getInstance().onAttachedToWindow(host.activity, bean -> insets[0] = bean);
        assertEquals(0, insets[0].getTop()); // the screen has no cutout

        host.call("SetGameVersion", "2.5.0");
        // The custom event produces a fresh report, whose commonInfo must now carry the version
        // set just before.
        host.call("UserDefinedEvent", "open_chest", "chest-1", "item", "{}");
        List<JSONObject> reports = host.backend.reports();
        assertEquals("2.5.0", reports.get(reports.size() - 1).getJSONObject("commonInfo").getString("gameVer"));

        host.call("ShowToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        installViewer(host, "https://play.google.com/store/apps/details?id=" + GameHost.PACKAGE, "com.android.chrome");
        host.call("goMarket");
        assertEquals("https://play.google.com/store/apps/details?id=" + GameHost.PACKAGE,
                host.outsideIntents.get(host.outsideIntents.size() - 1).getDataString());
        installViewer(host, "market://details?id=" + GameHost.PACKAGE, "com.android.vending");
        host.call("goMarket");
        assertEquals("market://details?id=" + GameHost.PACKAGE,
                host.outsideIntents.get(host.outsideIntents.size() - 1).getDataString());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.initializedAppId());
    }
}
