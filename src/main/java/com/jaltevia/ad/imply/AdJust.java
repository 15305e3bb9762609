/*
 * Connects the Adjust attribution SDK to the game's ad layer. It reads event tokens and app
 * credentials from a bundled properties asset, starts Adjust once a native check passes, and maps
 * game events to Adjust tokens. Startup runs initApplication, which loads the params and then
 * either calls initApp at once or polls for up to 60 seconds before calling it. initApp registers
 * the attribution, deep-link and tracking listeners. Attributions flow through handleGS into
 * uploadGs, which forwards the ad id to GSSDK and may treat the click label as an invite code.
 * Deep-link invite codes are routed at once, saved to preferences, or held in static fields until
 * the SDK reports it is initialized.
 */
package com.jaltevia.ad.imply;

import ads.AdBase;

import distribute.GSSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.InviteStatusBean;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.InviteHandler;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.InviteRouter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class AdJust extends AdBase {
    private static String TAG = "Adjust";

    @Deprecated
    public native AdjustConfig kurama(Context context);

    /**
     * Static so that the application timer and initApp can build AdjustConfig after
     * initApplication returns. It stays null if initApplication never ran.
     */
    private static Context applicationContext;
    private AdjustConfig config;
    public boolean bInitApplication;
    /**
     * Maps event keys to Adjust event tokens. readParams fills it once and trackEvent reads it.
     * List-type entries use the entry name plus an id, for example "AdjustLevelList5".
     */
    public HashMap<String, String> paramsMap;
    private String token;
    /**
     * Together with info1 to info4, holds the five parts of the app secret from AdjustAppSign. All
     * five stay 0 unless that property has exactly five comma-separated numbers.
     */
    private long secretId;
    private long info1;
    private long info2;
    private long info3;
    private long info4;
    /**
     * Stays "production" unless AdjustDebugMode is "true", which switches it to "sandbox".
     */
    private String environment;
    private boolean bIsInitParams;
    CountDownTimer applicationTimer;
    /**
     * Holds the latest non-null attribution passed to handleGS, so that the static timer can
     * upload it once GSSDK becomes ready.
     */
    private static AdjustAttribution attr;

    // Waits for the GS SDK to initialize before uploading the stored attribution
    static CountDownTimer timer = new CountDownTimer(60000, 10) {

        // Polls every 10 ms for up to 60 s. The first tick that sees GSSDK initialized cancels the
        // timer and uploads the stored attribution, so each start yields at most one upload. If
        // GSSDK never initializes, onFinish only logs and nothing is uploaded.
        @Override
        public void onTick(long millisUntilFinished) {
            if (GSSDK.initialized) {
                System.out.println("Jaltevia :Adjust CountDownTimer is cancel");
                timer.cancel();

                uploadGs(attr);
            }
        }

        @Override
        public void onFinish() {
            System.out.println("Jaltevia :Adjust CountDownTimer is finish");
        }
    };

    /**
     * Set by the application timer when it finishes or is cancelled, not by the attribution timer.
     * handleGS combines it with bCountDownStart to decide whether to start the upload timer again.
     */
    public static boolean bCountDwonFinishOrCancel = false;
    public static boolean bCountDownStart = false;
    /**
     * Counts non-null attribution callbacks. uploadGs reports only while the count is at most 1,
     * so the first callback uploads and the second and later ones are skipped. Attributions passed
     * in through initAdSDK do not raise the count.
     */
    public static int bHasCallbackUserInfo = 0;

    /**
     * Holds only the most recent pending invite code and its origin (2 for deep links). A later
     * deep link overwrites an earlier one before initTimer saves it.
     */
    private static String tmpInviteCode = "";
    private static int tmpInviteOri = 0;
    // Waits for the SDK to initialize before saving a pending invite code
    static CountDownTimer initTimer = new CountDownTimer(60000, 10) {

        // Once the SDK reports it is initialized, saves the pending code, then cancels the timer
        // and nulls it. The timer can therefore fire at most once in the app's lifetime, and later
        // deep links that arrive before init find it null. Exceptions, including a failed cast of
        // the SDK context, are logged and polling continues.
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (KarmaSDK.getInstance().isbSdkInit()) {
                    System.out.println("Jaltevia :invite friend CountDownTimer is cancel");
                    AdJust.saveSP((Activity) KarmaSDK.getInstance().getContext(), new InviteStatusBean(tmpInviteCode, tmpInviteOri));
                    initTimer.cancel();
                    initTimer = null;
                }
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
        }

        @Override
        public void onFinish() {
            System.out.println("Jaltevia :invite friend CountDownTimer is finish");
        }
    };

    /**
     * Fields start at defaults that readParams may overwrite. The application timer polls the
     * native init check every 10 ms for up to 60 s and calls initApp on the first true result. Its
     * onFinish only marks the wait as over, which leaves Adjust uninitialized.
     */
    public AdJust() {
        super();
        this.bInitApplication = false;
        this.paramsMap = new HashMap<String, String>();
        this.token = "";
        this.secretId = 0;
        this.info1 = 0;
        this.info2 = 0;
        this.info3 = 0;
        this.info4 = 0;
        this.environment = "production";
        this.bIsInitParams = false;
        this.applicationTimer = new CountDownTimer(60000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (JniInterface.getInstance().init()) {
                    System.out.println("Jaltevia :Adjust application CountDownTimer is cancel");
                    applicationTimer.cancel();
                    bCountDwonFinishOrCancel = true;
                    initApp();
                }
            }

            @Override
            public void onFinish() {
                bCountDwonFinishOrCancel = true;
                System.out.println("Jaltevia :Adjust application CountDownTimer is finish");
            }
        };
    }

    /**
     * Relies on initApplication having set applicationContext and on readParams having loaded the
     * token and secret; without them the config is built from the defaults. It ends by setting
     * bInitApplication and tracking the first-open event.
     */
    private void initApp() {

        config = new AdjustConfig(applicationContext, token, environment);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Null attributions are ignored, so they neither count as a callback nor reach
                // handleGS.
                if (attribution != null) {
                    bHasCallbackUserInfo++;
                    System.out.println("Jaltevia :Adjust收到归因回调" + attribution);
                    handleGS(attribution);
                }
            }
        });

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                if (uri != null) {
                    try {
                        System.out.println("Jaltevia AdjustListen Uri:" + uri.toString());

                        String inviteCode = uri.getQueryParameter("invitecode");
                        System.out.println("Jaltevia AdjustListen invitecode:" + inviteCode);

                        // Routing depends on the SDK context. With a context, app id "10020" goes
                        // to InviteRouter and every other app id to InviteHandler, both with
                        // origin 2. Without a context, the code is saved if the SDK is
                        // initialized, otherwise it is parked in static fields for initTimer.
                        Context context = KarmaSDK.getInstance().getContext();
                        if (context != null) {
                            if (ChannelUtil.getAppId(null).equals("10020")) {
                                System.out.println("Jaltevia onNewIntent invitecode55555555" + ChannelUtil.getAppId(null));
                                InviteRouter.handleInviteCodeIntent(inviteCode, (Activity) context, 2);
                            } else {
                                System.out.println("Jaltevia onNewIntent invitecodeqqqqqqq" + ChannelUtil.getAppId(null));
                                InviteHandler.reportInviteWhenReady(inviteCode, (Activity) context, 2);
                            }
                        } else {
                            if (KarmaSDK.getInstance().isbSdkInit()) {
                                System.out.println("Jaltevia onNewIntent invitecode2222:" + inviteCode);
                                AdJust.saveSP((Activity) KarmaSDK.getInstance().getContext(), new InviteStatusBean(inviteCode, 2));
                            } else {
                                tmpInviteCode = inviteCode;
                                tmpInviteOri = 2;
                                if (initTimer != null) {
                                    initTimer.start();
                                }
                            }
                        }

                    } catch (Exception e) {
                        LogUtils.logError(e.toString());
                    }

                }

                // Returning false tells Adjust not to open the deep link itself, since the
                // handling is done above.
                return false;
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                System.out.println(TAG + "track success:" + eventSuccessResponseData.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                System.out.println(TAG + "track fail:" + eventFailureResponseData.toString());
            }
        });
        // Called both before and after Adjust.onCreate. The empty-id check in getAdid skips saving
        // while no adid is available yet.
        getAdid();

        Adjust.onCreate(config);

        getAdid();
        this.bInitApplication = true;
        firstOpenApp();
    }

    /**
     * Registered once for the whole application, so Adjust resume and pause tracking covers every
     * activity. That is why the per-activity onResume and onPause overrides below can stay empty.
     */
    private final static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Stores the adid in preferences under a file name and value built from StringTable entries
     * joined around the id. Exceptions from Adjust or the preferences are logged, never thrown.
     */
    private void getAdid() {
        try {
            String adid = Adjust.getAdid();
            System.out.println("Jaltevia:获取AdjustAdid:" + adid);
            Context context = KarmaSDK.getInstance().getContext();
            if (!TextUtils.isEmpty(adid) && context != null) {
                PrefsUtil.putPrefValuesInFile(context, StringTable.strings[71] + StringTable.strings[223], StringTable.strings[223] + StringTable.strings[4] + adid);
            }
        } catch (Exception e) {
            System.out.println("Jaltevia: exception");
            e.printStackTrace();
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Loads the "HisokaKuramaAssets" properties only once. The flag is set only after every key is
     * read, so an exception such as a malformed number leaves it false and a later call reads
     * again. A value of "-1" keeps that key out of the map.
     */
    private void readParams(Context context) {
        try {
            if (!bIsInitParams) {
                Properties prop = new Properties();
                if (context != null) {
                    java.io.InputStream in = context.getAssets().open("HisokaKuramaAssets");
                    prop.load(in);
                    in.close();
                    String itemName = prop.getProperty("AdjustStartNewUserGuide");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustStartNewUserGuide", itemName);
                    }
                    itemName = prop.getProperty("AdjustInvite");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustInvite", itemName);
                    }
                    itemName = prop.getProperty("AdjustViewVideo");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustViewVideo", itemName);
                    }
                    itemName = prop.getProperty("AdjustCreateRole");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustCreateRole", itemName);
                    }
                    itemName = prop.getProperty("AdjustJoinGroup");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustJoinGroup", itemName);
                    }
                    itemName = prop.getProperty("AdjustOpenApp");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustOpenApp", itemName);
                    }
                    itemName = prop.getProperty("AdjustStartPay");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustStartPay", itemName);
                    }
                    itemName = prop.getProperty("AdjustLoadOver");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustLoadOver", itemName);
                    }
                    itemName = prop.getProperty("AdjustBindFacebook");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustBindFacebook", itemName);
                    }
                    itemName = prop.getProperty("AdjustFinishNewUserGuide");
                    if (itemName != null && !"-1".equals(itemName)) {
                        paramsMap.put("AdjustFinishNewUserGuide", itemName);
                    }
                    itemName = prop.getProperty("AdjustAppToken");
                    // Taken as it is, so a missing key leaves the token null.
                    this.token = itemName;

                    itemName = prop.getProperty("AdjustAppSign");
                    if (itemName != null && !"-1".equals(itemName)) {
                        // For example, "1,2,3,4,5" sets secretId to 1 and info1 to info4 to 2
                        // through 5. Four or six parts leave all five at 0, and a non-numeric part
                        // throws and aborts the rest of the read.
                        String[] secretParts = itemName.split(",");
                        if (secretParts.length == 5) {
                            secretId = Long.valueOf(secretParts[0]);
                            info1 = Long.valueOf(secretParts[1]);
                            info2 = Long.valueOf(secretParts[2]);
                            info3 = Long.valueOf(secretParts[3]);
                            info4 = Long.valueOf(secretParts[4]);
                        }
                    }

                    itemName = prop.getProperty("AdjustDebugMode");
                    if (itemName != null) {
                        if ("true".equals(itemName)) {
                            this.environment = "sandbox";
                        }
                    }
                    System.out.println("Jaltevia adjust environment:" + this.environment);

                    itemName = prop.getProperty("AdjustLevelList");
                    if (itemName != null && !"-1".equals(itemName)) {
                        // Entries are "id#token" pairs separated by commas. "5#abc,10#def" yields
                        // the keys "AdjustLevelList5" and "AdjustLevelList10", and any entry
                        // without exactly one "#" is skipped.
                        String[] idStr = itemName.split(",");
                        for (String id : idStr) {
                            String[] idlist = id.split("#");
                            if (idlist.length == 2) {
                                paramsMap.put("AdjustLevelList" + idlist[0], idlist[1]);
                            }
                        }
                    }
                    itemName = prop.getProperty("AdjustActOverList");
                    if (itemName != null && !"-1".equals(itemName)) {
                        String[] idStr = itemName.split(",");
                        for (String id : idStr) {
                            String[] idlist = id.split("#");
                            if (idlist.length == 2) {
                                paramsMap.put("AdjustActOverList" + idlist[0], idlist[1]);
                            }
                        }
                    }
                    itemName = prop.getProperty("AdjustCastleLevelList");
                    if (itemName != null && !"-1".equals(itemName)) {
                        String[] idStr = itemName.split(",");
                        for (String id : idStr) {
                            String[] idlist = id.split("#");
                            if (idlist.length == 2) {
                                paramsMap.put("AdjustCastleLevelList" + idlist[0], idlist[1]);
                            }
                        }
                    }
                    itemName = prop.getProperty("AdjustCompleteSeason");
                    if (itemName != null && !"-1".equals(itemName)) {
                        String[] tempStr = itemName.split(",");
                        for (String temp : tempStr) {
                            String[] item = temp.split("#");
                            if (item.length == 2) {
                                paramsMap.put("AdjustCompleteSeason" + item[0], item[1]);
                                System.out.println("Jaltevia adjust completeSeasonStr:" + item[0] + "," + item[1]);
                            }
                        }
                    }
                    itemName = prop.getProperty("AdjustFivestarHero");
                    if (itemName != null && !"-1".equals(itemName)) {
                        String[] tempStr = itemName.split(",");
                        for (String temp : tempStr) {
                            String[] item = temp.split("#");
                            if (item.length == 2) {
                                paramsMap.put("AdjustFivestarHero" + item[0], item[1]);
                                System.out.println("Jaltevia adjust fivestarHeroStr:" + item[0] + "," + item[1]);
                            }
                        }
                    }

                    bIsInitParams = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameHelp-getPropertiesValue:" + e.toString());
        }
    }

    @Override
    public void initApplication(Context context) { //厂商Application时调用
        // The context must be the Application, because it is cast below to register the lifecycle
        // callbacks.
        applicationContext = context;
        readParams(context);

        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        System.out.println("Adjust Application线程：" + Thread.currentThread().getId());
        // When the native check already passes, Adjust starts at once. Otherwise the application
        // timer retries for up to 60 s.
        if (JniInterface.getInstance().init()) {
            initApp();
            return;
        }
        applicationTimer.start();
    }


    @Override
    public void initAdSDK(Activity activity) {
        System.out.println("Jaltevia :Adjust 初始化sdk" + Adjust.getAdid());
        // Pushes whatever attribution Adjust currently holds through handleGS. A null attribution,
        // before one is known, is ignored there.
        handleGS(Adjust.getAttribution());
    }

    @Override
    public void firstOpenApp() {
        //第一次打开app
        super.firstOpenApp();
        // The tag is empty, so the map key is just "AdjustOpenApp".
        trackEvent(new EventBean("AdjustOpenApp",""));
        if(ChannelUtil.getAppId(null).equals("10008")) {
            trackEventByToken("jrbjlf");
        }
    }

    @Override
    public void onCreate(Activity activity) { //厂商的Activity.onCreate时调用，将Activity层面用到的sdk，比如facebook，onCreate时调用的函数放到这里
    }

    @Override
    public void onStart(Activity activity) { //厂商的Activity.onStart时调用，将Activity层面用到的sdk，比如facebook，onStart时调用的函数放到这里
        super.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) { //厂商的Activity.onResume时调用，将Activity层面用到的sdk，比如facebook，onResume时调用的函数放到这里
    }

    @Override
    public void onPause(Activity activity) { //厂商的Activity.onPause时调用，将Activity层面用到的sdk，比如facebook，onPause时调用的函数放到这里
    }

    @Override
    public void onStop(Activity activity) { //厂商的Activity.onStop时调用，将Activity层面用到的sdk，比如facebook，onStop时调用的函数放到这里
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) { //厂商的Activity.onDestroy时调用，将Activity层面用到的sdk，比如facebook，onDestroy时调用的函数放到这里
        super.onDestroy(activity);
    }

    @Override
    public void trackEvent(EventBean eventBean) {
        // The token is looked up by event name plus tag. Name "AdjustLevelList" with tag "5" reads
        // "AdjustLevelList5", and a null or empty tag uses the name alone. Events whose key is
        // missing or maps to an empty token are logged and not sent.
        String eventName = eventBean.getEventName();
        String tag = eventBean.getTag();
        LogUtils.logErrorWithTag(TAG, "eventName:" + eventName + ",tag:" + tag);
        String temName = eventName;
        if (tag != null && !TextUtils.isEmpty(tag)) {
            temName += tag;
        }
        String eventToken = this.paramsMap.get(temName);
        LogUtils.logErrorWithTag(TAG, "eventToken:" + eventToken);
        if (eventToken != null && !TextUtils.isEmpty(eventToken)) {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);

            Adjust.trackEvent(adjustEvent);
        } else {
            LogUtils.logErrorWithTag(TAG, "不存在" + eventName + "的token");
        }
    }

    @Override
    public void trackEventByToken(String token) {
        // Sends the given token directly, bypassing paramsMap.
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        try {
            // The source argument is only logged; revenue is always reported under the fixed
            // "mopub" source. The exception from a null payload is caught and logged.
            System.out.println(TAG + "trackAdRevenue-source:" + source + ",payload:" + payload.toString());
            Adjust.trackAdRevenue("mopub", payload);
        } catch (Exception e) {
            LogUtils.logError("Adjust-trackAdRevenue:" + e.toString());
        }
    }

    /**
     * Stores the attribution, passes its adid to send37Track, then uploads at once if GSSDK is
     * ready. Otherwise it starts the polling timer, unless the timer was already started and the
     * application wait has ended.
     */
    public static void handleGS(AdjustAttribution inAttr) {
        System.out.println("Jaltevia :开始handleGS");
        if (inAttr != null) {

            attr = inAttr;
            send37Track(inAttr.adid);
            if (GSSDK.initialized) {
                uploadGs(attr);
            } else {
                if (!bCountDownStart || !bCountDwonFinishOrCancel) {
                    bCountDownStart = true;
                    timer.start();
                }
            }
        }
    }

    /**
     * Acts only for app ids "10010" and "10012". It loads a class by name and invokes its
     * send37TrackInit with a null receiver, so that method must be static. A missing method throws
     * and the exception is logged.
     */
    public static void send37Track(String adid) {
        try {
            if (ChannelUtil.getAppId(null).equals("10010") || ChannelUtil.getAppId(null).equals("10012")) {
                Class cls = PrefsUtil.loadClassByName("com.dravavia.rollthedice.UnityPlayerActivity");
                if (cls != null) {
                    Method methodEn = cls.getMethod("send37TrackInit", String.class);
                    if (methodEn != null) {
                        methodEn.invoke(null, adid);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("send37Track()" + e.toString());
        }
    }

    /**
     * Returns early once more than one attribution callback has arrived. A click label that passes
     * the alphanumeric check is routed as an invite code with origin 2. The adid is then sent to
     * GSSDK and saved to preferences.
     */
    private static void uploadGs(AdjustAttribution attr) {
        try {
            if (bHasCallbackUserInfo > 1) {
                System.out.println("Jaltevia :多次回调无需上报");
                return;
            }
            System.out.println("Jaltevia :Adjust upload gs11" + attr.clickLabel);
            String adid = Adjust.getAdid();
            LogUtils.logErrorWithTag("adjust-", attr.toString());
            String adclickLabel = attr.clickLabel;
            if (adclickLabel != null && PrefsUtil.isAlphanumericCode(adclickLabel)) {

                Context context = KarmaSDK.getInstance().getContext();
                if (context != null) {
                    if (ChannelUtil.getAppId(null).equals("10020")) {
                        System.out.println("Jaltevia onNewIntent invitecode88888888" + ChannelUtil.getAppId(null));
                        InviteRouter.handleInviteCodeIntent(adclickLabel, (Activity) context, 2);
                    } else {
                        System.out.println("Jaltevia onNewIntent invitecode9999999" + ChannelUtil.getAppId(null));
                        InviteHandler.reportInviteWhenReady(adclickLabel, (Activity) context, 2);
                    }
                }

            }

            // Builds {"adjust":{"adid":...}}. A null adid is still sent and becomes a JSON null.
            JsonObject adJsonObj = new JsonObject();
            adJsonObj.addProperty("adid", adid);
            JsonObject adDeviceIdsGroup = new JsonObject();
            adDeviceIdsGroup.add("adjust", adJsonObj);
            GSSDK.setAdDeviceIdList(adDeviceIdsGroup);

            Context context = KarmaSDK.getInstance().getContext();
            if (!TextUtils.isEmpty(adid) && context != null) {
                PrefsUtil.putPrefValuesInFile(context, StringTable.strings[71] + StringTable.strings[223], StringTable.strings[223] + StringTable.strings[4] + adid);
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Origin 2 (deep link) writes only when reading INVITE_FRIEND from "KarmaInviteAdjust" returns
     * an empty value, so the first stored code wins. Origin 1 (web) always writes to
     * "KarmaInviteWeb". Both values take the form "INVITE_FRIEND-<code>&&0", and any other origin
     * is ignored.
     */
    private static void saveSP(Activity activity, InviteStatusBean bean) {
        try {
            //adjust deep link
            int result = bean.getOri();
            String invitecode = bean.getInviteCode();
            if (result == 2) {
                System.out.println("Jaltevia:adjust deeplink has save");
                String oldInviteCode = PrefsUtil.getPrefStringFromFile(activity, "KarmaInviteAdjust", "INVITE_FRIEND");
                if (TextUtils.isEmpty(oldInviteCode)) {
                    PrefsUtil.putWebPrefValuesInFile(activity, "KarmaInviteAdjust", "INVITE_FRIEND-" + invitecode + "&&0");
                }
            } else if (result == 1) {
                System.out.println("Jaltevia:web has save");
                PrefsUtil.putWebPrefValuesInFile(activity, "KarmaInviteWeb", "INVITE_FRIEND-" + invitecode + "&&0");
                System.out.println("Jaltevia:web is OK");
            }
        } catch (Exception e) {
            System.out.println("Jaltevia: exception");
            e.printStackTrace();
            LogUtils.logError(e.toString());
        }
    }
}
