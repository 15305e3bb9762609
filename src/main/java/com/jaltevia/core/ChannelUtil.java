/*
 * Static helpers for a game SDK. They cache device, app and network facts in static fields, read
 * settings from the asset "UltraGameSDK.bin" and one manifest meta-data entry, format times,
 * compute screen safe insets and drive local notifications. Most getters are lazy: they return a
 * cached field and fill it on first use from PackageManager, system services, JniInterface or
 * loadProperties. loadProperties fills every empty config field in one pass and then sets
 * propertiesLoaded, so later calls return at once. Time strings pass through transferNumber before
 * they are returned. For local pushes, initNotifyChannel must run first to create channels "1" to
 * "4"; createLocalPushId stores a record; localPushNotify posts the notification.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaltevia.bean.LaunchBean;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.bean.SafeInsetsBean;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * 游戏的工具方法.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChannelUtil {

    /**
     * sdk版本号.
     */
    private static String sdkVersion;

    /**
     * UserUrl.
     */
    private static String userUrl = "";

    /**
     * UserKey.
     */
    private static String userKey = "";

    /**
     * XsollaUrl.
     */
    private static String xsollaUrl = "";

    /**
     * cpId.
     */
    private static String cpId = "";

    /**
     * customData.
     */
    private static String customData = "";

    /**
     * CpName .
     */
    private static String cpName = "";

    /**
     * ChannelId .
     */
    private static String channelId = "";

    /**
     * ChannelName .
     */
    private static String channelName = "";

    /**
     * AppId .
     */
    private static String appId = "";

    /**
     * 应用名.
     */
    private static String appName = "";

    /**
     * SdkUrl.
     */
    private static String sdkUrl = "";

    /**
     * 发行区域，例如欧洲、南美洲等.
     */
    private static String countryName = "";

    /**
     * SDK上传日志地址.
     */
    private static String logUrl = "";

    /**
     * 渠道广告打点服务器地址.
     */
    private static String channelAd = "";

    /**
     * Url.
     */
    private static String urlParams = "";

    /**
     * GRp.
     */
    private static String gameParams = "";

    /**
     * 游戏是否为网络游戏.
     */
    private static boolean isNetworkGame = true;

    /**
     * 渠道登陆实现类.
     */
    private static String loginImpl = "";

    /**
     * 游戏GS实现类.
     */
    private static String gsImplName = "";

    /**
     * 支付实现类.
     */
    private static String payImpl = "";

    /**
     * 第三方插件.
     */
    private static String thirdPlugin = "";

    /**
     * UploadUrl.
     */
    private static String uploadUrl = "";

    /**
     * 选服游戏的服务器地址.
     */
    private static String gsUrl = "";

    /**
     * 选服游戏的密钥.
     */
    private static String gsKey = "";

    /**
     * 游戏是否加载过配置文件.
     */
    private static boolean propertiesLoaded = false;

    /**
     * 应用版本号(长).
     */
    private static String versionName = "";

    /**
     * 应用版本号(短).
     */
    private static String shortVersion = "";

    /**
     * AndroidId.
     */
    private static String androidId = "null";

    /**
     * 手机分辨率.
     */
    private static String screenSize = "";

    /**
     * 运营商名称.
     */
    private static String operatorName = "";

    /**
     * 游戏启动的Activity.
     */
    private static String launcherActivity = "";

    /**
     * 从文件读取的保存值.
     */
    private static String storedValue = "";

    /**
     * 所使用的语言.
     */
    private static String language = "";

    /**
     * 公告前缀.
     */
    private static String noticePrefix = "";

    /**
     * SpecialName.
     */
    private static String specialName = "";

    /**
     * Facebook好友key.
     */
    private static String fbFriendKey;

    /**
     * 跳转到客服中心需要的url.
     */
    private static String faqUrl;

    /**
     * RAM size level.
     */
    private static String memoryLevel;

    /**
     * Total memory size.
     */
    private static String totalMemory;

    /**
     * CId.
     */
    private static String clientId = "";

    /**
     * CSt.
     */
    private static String clientStatus = "";

    /**
     * 预注册的商品id.
     */
    private static List<String> preRegistGoods = new ArrayList<>();

    /**
     * Null until getSimulateFlag has read the CPU ABI. After that it is 1 when the ABI text
     * contains "x86" or "X86", and 0 otherwise.
     */
    private static Integer simulateFlag;

    /**
     * 获得游戏启动activity.
     *
     * @param context 游戏的上下文
     * @return 启动的Activity Name
     */
    public static String getLauncherActivityName(Context context) {
        // The name is cached in launcherActivity. Only the first call with a non-null context
        // queries PackageManager, and later calls return the stored name whatever context they
        // pass. Any exception is logged and the cached value, possibly "", is returned; this
        // includes NoSuchElementException from next() when no launcher activity matches.
        try {
            if (TextUtils.isEmpty(launcherActivity) && (context != null)) {
                String pkgName = context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(pkgName);
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                // Takes the first MAIN/LAUNCHER activity of this package in PackageManager's
                // order. An empty list makes next() throw, and the catch below handles it.
                ResolveInfo activityInfo = activities.iterator().next();
                if (activityInfo != null) {
                    launcherActivity = activityInfo.activityInfo.name;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(
                    "GameHelp-getLauncherActivityNameByPackageName():"
                            + e.toString());
        }
        return launcherActivity;
    }


    /**
     * Maps the active connection to a label. Wi-Fi gives strings[185]. Mobile subtypes are grouped
     * into strings[186], [187] or [188], subtype 20 gives "5G" and subtype 0 gives "UNKNOWN". A
     * missing or disconnected network, any other transport type and any exception (a null context,
     * for example) give "OFFLINE".
     */
    public static String getNetworkType(Context context){
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return StringTable.strings[185];
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String subTypeName = info.getSubtypeName();
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            return "UNKNOWN";
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            return StringTable.strings[186];
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            return StringTable.strings[187];
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            return StringTable.strings[188];
                        // 20 is the value of TelephonyManager.NETWORK_TYPE_NR.
                        case 20:
                            return "5G";
                        default:
                            // 按子类型名称再判断一次
                            if (subTypeName
                                    .equalsIgnoreCase(StringTable.strings[189])
                                    || subTypeName
                                    .equalsIgnoreCase(StringTable.strings[190])
                                    || subTypeName
                                    .equalsIgnoreCase(StringTable.strings[191])) {
                                // A subtype with no case above but whose name matches one of
                                // strings[189] to [191], ignoring case, is put in the same group
                                // as the UMTS/HSPA cases.
                                return StringTable.strings[187];
                            }
                            // Any other subtype returns its raw subtype name. If that name is
                            // null, the equalsIgnoreCase call above throws, and the method returns
                            // "OFFLINE".
                            return subTypeName;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameHelp-getNetWork():" + e.toString());
        }
        // Reached when there is no active network, when it is not connected, when the type is
        // neither Wi-Fi nor mobile, and after any caught exception.
        return "OFFLINE";
    }

    /**
     * 获取渠道id.
     *
     * @param context Context
     * @return String
     */
    public static String getChannelId(Context context) {
        // The context argument is not used; loading always uses the context held by KarmaSDK. If
        // ChannelId is missing from the file, the field stays empty and every call reruns
        // loadProperties. That call returns at once once propertiesLoaded is true.
        if (TextUtils.isEmpty(channelId)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return channelId;
    }

    /**
     * 获取customData.
     *
     * @return String
     */
    public static String getCustomData() {

        // Plain accessor. loadProperties never fills customData; only setCustomData writes it.
        return customData;
    }

    /**
     * 设置customData.
     *
     * @param customData String
     */
    public static void setCustomData(String customData) {
        // Replaces the shared value for every caller. A null is stored as given.
        ChannelUtil.customData = customData;
    }

    /**
     * 获取渠道名.
     *
     * @param context Context
     * @return String
     */
    public static String getChannelName(Context context) {
        // Uses the same lazy load as getChannelId, with the "ChannelName" key of the asset file.
        if (TextUtils.isEmpty(channelName)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return channelName;
    }

    /**
     * 获取AppId.
     *
     * @param context Context
     * @return String
     */
    public static String getAppId(Context context) {
        // Filled from the "AppId" key. It stays "" if that key is absent.
        if (TextUtils.isEmpty(appId)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return appId;
    }

    /**
     * 获取UserUrl.
     *
     * @return String
     */
    public static String getUserUrl() {
        // Filled from the "UserUrl" key on first use.
        if (TextUtils.isEmpty(userUrl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return userUrl;
    }

    /**
     * 获取UserKey.
     *
     * @return String
     */
    public static String getUserKey() {
        // Filled from the "UserKey" key on first use.
        if (TextUtils.isEmpty(userKey)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return userKey;
    }

    /**
     * 获取SpecialName.
     *
     * @return String
     */
    public static String getSpecialName() {
        if (TextUtils.isEmpty(specialName)) {
            // Asks the native side once. A null or empty reply is not cached, so the native call
            // is repeated on the next request.
            specialName = JniInterface.getInstance().getSpecialName();
        }
        return specialName;
    }

    /**
     * 获取运行商.
     *
     * @param context Context
     * @return String
     */
    public static String getOperatorName(Context context) {
        try {
            // The value is cached after the first call with a context. It is stored as Hasher.hash
            // of the SIM operator name, never as the plain name. When there is no SIM name, "" is
            // stored, so the lookup runs again on the next call.
            if (TextUtils.isEmpty(operatorName) && (context != null)) {
                TelephonyManager telephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // getSimOperatorName returns "" when no SIM is present, which leads to the
                // empty-value branch below.
                String str = telephonyMgr.getSimOperatorName();

                if ((str != null) && (!TextUtils.isEmpty(str))) {
                    operatorName = Hasher.hash(str);
                } else {
                    operatorName = "";
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameHelp-getOperatorName():" + e.toString());
        }
        return operatorName;
    }

    /**
     * 获取版本号.
     *
     * @param context Context
     * @param isShort 是否只取前三段
     * @return String
     */
    public static String getVersionName(Context context, boolean isShort) {
        try {
            if (isShort) {
                if (TextUtils.isEmpty(shortVersion) && context != null) {
                    PackageManager _PM = context.getPackageManager();
                    PackageInfo info = _PM
                            .getPackageInfo(context.getPackageName(),
                                    PackageManager.GET_CONFIGURATIONS);
                    // A null versionName makes split throw. The catch then logs the error and the
                    // method returns the long versionName instead of shortVersion.
                    String[] temp = info.versionName.split("\\.");
                    String vn = "";
                    // 至少三段时只取前三段
                    if ((temp.length >= 3)) {
                        for (int i = 0; i < 3; i++) {
                            vn += temp[i] + ((i == 2) ? "" : ".");
                        }
                    }
                    if (!TextUtils.isEmpty(vn)) {
                        shortVersion = vn;
                    }
                }
                // The short branch returns here. The long branch falls through to the shared
                // return after the catch.
                return shortVersion;
            } else {
                if (TextUtils.isEmpty(versionName) && (context != null)) {
                    PackageManager _PM = context.getPackageManager();
                    PackageInfo info = _PM
                            .getPackageInfo(context.getPackageName(),
                                    PackageManager.GET_CONFIGURATIONS);
                    // Stores the full manifest versionName. If that value is null, the field stays
                    // empty and the next call queries again.
                    versionName = info.versionName;
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameHelp-getVersionName():" + e.toString());
        }
        return versionName;
    }

    /**
     * 获取应用名.
     *
     * @param context Context
     * @return String
     */
    public static String getAppName(Context context) {
        try {
            if (TextUtils.isEmpty(appName) && (context != null)) {
                // Only NameNotFoundException is caught here, so other exceptions reach the caller.
                // The label is cached once it has been read.
                PackageManager PM = context.getPackageManager();
                PackageInfo packInfo = PM.getPackageInfo(context.getPackageName(), 0);
                appName = (String) PM.getApplicationLabel(packInfo.applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError("GameHelp-getAppName():" + e.toString());
        }
        return appName;
    }

    /**
     * 获取应用cp ID.
     *
     * @param context Context
     * @return String
     */
    public static String getCpId(Context context) {
        // Filled from the "CpId" key. The "CpName" key fills cpName separately.
        if (TextUtils.isEmpty(cpId)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return cpId;
    }

    /**
     * 获取CpName.
     *
     * @return String
     */
    public static String getCpName() {
        // Filled from the "CpName" key on first use.
        if (TextUtils.isEmpty(cpName)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return cpName;
    }

    /**
     * 获取AndroidId.
     *
     * @param context Context
     * @return String
     */
    public static String getAndroidId(Context context) {
        try {
            // The text "null" marks that the value has not been read yet. Only the first call with
            // a context reads Settings.Secure, and later calls return the cached id.
            if (androidId.equals("null") && (context != null)) {
                androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            LogUtils.logError("GameHelp-getAndroidId():" + e.toString());
        }// ANDROID_ID是设备第一次启动时产成和存储的64bit的一个数，当设备被wipe后该数重置。
        return androidId;
    }

    /**
     * 获取操作系统名.
     *
     * @return String
     */
    public static String getSystemName() {
        // Constant platform label, the same on every call.
        return "ANDROID";
    }

    /**
     * 获取android 版本号.
     *
     * @return String
     */
    public static String getOsVersion(Context context) {
        // The context argument is not used; this is the user-visible release string from Build.
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备制造商.
     *
     * @return String
     */
    public static String getDeviceManufacturer() {
        // Read directly from Build on each call, not cached.
        return Build.MANUFACTURER;
    }

    /**
     * 获取android显卡支持的版本号.
     *
     * @param context Context
     * @return String
     */
    public static String getGlEsVersion(Context context) {
        // Not cached. A null context or any other failure returns "".
        try {
            final ActivityManager _activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = _activityManager
                    .getDeviceConfigurationInfo();
            // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in
            // its lower 16 bits. Printing it in base 16 turns 0x30002 (ES 3.2) into "30002".
            return Integer.toString(configurationInfo.reqGlEsVersion, 16);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取手机分辨率.
     *
     * @param context Activity
     * @return String
     */
    public static String getScreenSize(Activity context) {
        // Measured once, from the first non-null activity. Later rotations or window changes do
        // not update it. The format is width, " x ", height, for example "1080 x 2160".
        if (TextUtils.isEmpty(screenSize) && (context != null)) {
            WindowManager manage = context.getWindowManager();
            Display display = manage.getDefaultDisplay();
            // The deprecated Display.getWidth/getHeight report the app's display area, which can
            // be smaller than the physical panel.
            int width = display.getWidth();
            int height = display.getHeight();
            screenSize = "" + width + " x " + height;
        }
        return screenSize;
    }

    /**
     * 获取设备型号.
     *
     * @param context Context
     * @return String
     */
    public static String getDeviceModel(Context context) {
        // Not cached, and the context is not used. It returns Hasher.hash of Build.MODEL and never
        // the plain model; a null or empty model gives "".
        String model = Build.MODEL; // 型号
        if (model != null && !TextUtils.isEmpty(model)) {
            model = Hasher.hash(model);
        } else {
            model = "";
        }
        return model; // 型号
    }

    /**
     * 从文件读取保存的值.
     *
     * @param context Context
     * @return String
     */
    public static String getStoredValue(Context context) {
        if ((TextUtils.isEmpty(storedValue)) && (context != null)) {
            // The preference file name is strings[71] + strings[223] and the key is strings[223].
            // A non-empty result is cached for later calls.
            storedValue = PrefsUtil.getPrefStringFromFile(context,
                    StringTable.strings[71] + StringTable.strings[223],
                    StringTable.strings[223]);
        }
        return storedValue;
    }

    /**
     * 获取CId.
     *
     * @return String
     */
    public static String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            // Native value fetched once. It is requested again while the value is still empty or
            // null.
            clientId = JniInterface.getInstance().getCId();
        }
        return clientId;
    }

    /**
     * 获取CSt.
     *
     * @return String
     */
    public static String getClientStatus() {
        if (TextUtils.isEmpty(clientStatus)) {
            // Same lazy native fetch as getClientId, through getCSt.
            clientStatus = JniInterface.getInstance().getCSt();
        }
        return clientStatus;
    }

    /**
     * 获取URp.
     *
     * @return String
     */
    public static String getUrlParams() {
        if (TextUtils.isEmpty(urlParams)) {
            // Fetched from native code on first use and cached once non-empty.
            urlParams = JniInterface.getInstance().getURp();
        }
        return urlParams;// params
    }


    /**
     * 获取GRp.
     *
     * @return String
     */
    public static String getGameParams() {
        if (TextUtils.isEmpty(gameParams)) {
            // Fetched from native code on first use and cached once non-empty.
            gameParams = JniInterface.getInstance().getGRp();
        }
        return gameParams;// gameParams
    }

    /**
     * 获取UploadUrl.
     *
     * @param context Context
     * @return String
     */
    public static String getUploadUrl(Context context) {
        // Filled from the "UploadUrl" key on first use.
        if (TextUtils.isEmpty(uploadUrl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return uploadUrl;
    }

    /**
     * 获取Language.
     *
     * @return String
     */
    public static String getLanguage() {
        // Computed once and cached, so a locale change made later is not seen. "zh" with region HK
        // or TW becomes "zh_Hant" and "nb" becomes "no". Every other code is kept as is, so "zh"
        // with region CN stays "zh".
        if (TextUtils.isEmpty(language)) {
            String lang = Locale.getDefault().getLanguage();
            if (lang != null) {
                if (lang.equals("zh")) { // 中文
                    String country = getCountryCode();
                    if (country.equals("HK") || country.equals("TW")) {
                        lang = "zh_Hant";
                    }
                } else if (lang.equals("nb")) {
                    lang = "no";
                }
                language = lang;
            }
        }
        return language;
    }

    /**
     * 获取CountryName.
     *
     * @return String
     */
    public static String getCountryName() {
        // Filled from the "CountryName" key on first use.
        if (TextUtils.isEmpty(countryName)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return countryName;
    }

    /**
     * 转译异常字符.
     *
     * @param target 原始文本
     * @return String
     */
    public static String transferNumber(String target) {
        // Builds a copy of target in which each character found as a key of the small-language map
        // is replaced by its mapped string. With the map {"1" -> "x"}, "1a1" becomes "xax". With
        // an empty map the loop is skipped, and target comes back unchanged.
        String result = "";
        try {
            HashMap<String, String> map = KarmaSDK.getInstance()
                    .getSmallLanguageMap();
            if (map.size() != 0) {
                for (int i = 0; i < target.length(); i++) {
                    char currentChar = target.charAt(i);
                    String newVal = map.get(String.valueOf(currentChar));
                    if (newVal != null) {
                        result += newVal;
                    } else {
                        result += currentChar;
                    }
                }
            }
            // An empty result means the map was empty or target was empty; either way target is
            // returned untouched.
            if (TextUtils.isEmpty(result)) {
                return target;
            }
        } catch (Exception e) {
            // On an exception, for example a null target with a non-empty map, the method returns
            // the partial result, usually "", not target.
            LogUtils.logError("GameHelp-transferAlaboNumber():"
                    + e.toString());
        }
        return result;
    }

    /**
     * 格式化日期( UTC time).
     *
     * @param format 时间格式
     * @return String
     */
    public static String formatUtcTime(String format) {
        // The pattern is used with the default locale. An invalid pattern throws
        // IllegalArgumentException to the caller, because no try surrounds it.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = sdf.format(new Date());
        return transferNumber(result);
    }

    /**
     * 格式化日期( UTC time).
     *
     * @param format 时间格式
     * @param time   时间毫秒数
     * @return String
     */
    public static String formatUtcTimeMillis(String format, long time) {
        // time is milliseconds since the epoch and is always shown in UTC, whatever the device
        // zone is.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = sdf.format(new Date(time));
        return transferNumber(result);
    }

    /**
     * Native value fetched once. It is fetched again while the value stays null or empty.
     */
    public static String getNoticePrefix() {
        if (TextUtils.isEmpty(noticePrefix)) {
            noticePrefix = JniInterface.getInstance().getNoticePrefix();
        }
        return noticePrefix;
    }

    /**
     * 格式化日期( local time).
     *
     * @param format 时间格式
     * @return String
     */
    public static String formatLocalTime(String format) {
        // Uses the device's default time zone, unlike the two UTC variants above.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String result = sdf.format(new Date());
        return transferNumber(result);
    }

    /**
     * 判断谷歌支持是否可用.
     *
     * @param context Activity
     * @param showErr boolean
     * @return boolean
     */
    public static boolean checkGooglePlayServices(Activity context,
                                                  boolean showErr) {
        // A null context skips the check and returns true. A non-SUCCESS code returns false. When
        // showErr is set and the error can be resolved by the user, the Play Services error dialog
        // with request code 9000 is shown first. Any exception also returns false.
        if (context != null) {
            boolean result = false;
            try {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                        .getInstance();
                int resultCode = googleApiAvailability
                        .isGooglePlayServicesAvailable(context);
                if (resultCode != ConnectionResult.SUCCESS) {
                    if (googleApiAvailability
                            .isUserResolvableError(resultCode) && showErr) {
                        Dialog dialog = googleApiAvailability.getErrorDialog(
                                context, resultCode,
                                9000);
                        dialog.show();
                    }
                    return result;
                }
            } catch (Exception e) {
                return result;
            }
        }
        return true;
    }

    /**
     * 获取当前时间戳(毫秒)的字符串.
     *
     * @return String
     */
    public static String getCurrentTimeMillisString() {
        // The millisecond count is passed through transferNumber, so the digits may be rewritten
        // by the small-language map.
        return transferNumber(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 获取当前时间戳(毫秒).
     *
     * @return long
     */
    public static Long getCurrentTimeMillis() {
        // The mapped text is parsed back into a number. This only works while transferNumber
        // leaves a plain decimal string; otherwise NumberFormatException reaches the caller.
        return Long.valueOf(transferNumber(String.valueOf(System.currentTimeMillis())));
    }

    /**
     * 获取当前时间戳(秒).
     *
     * @return long
     */
    public static long getCurrentTimeSeconds() {
        // Integer division drops the remainder, so 12345 ms gives 12 s.
        return getCurrentTimeMillis() / 1000;
    }

    /**
     * 根据时间格式解析成秒.
     *
     * @param format 时间格式
     * @param str    时间文本
     * @return 时间秒
     */
    public static long parseDateToSeconds(String format, String str) {
        // Uses the default time zone and locale. On ParseException the stack trace is printed and
        // 0 is returned. Other exceptions, such as a null str or an unparsable mapped result,
        // reach the caller.
        DateFormat df = new SimpleDateFormat(format);
        try {
            Date d = df.parse(str);
            long t = d.getTime() / 1000;
            return Long.valueOf(transferNumber(String.valueOf(t)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获得游戏版本号（包括sdkversion）.
     *
     * @return String 版本号string
     */
    public static String getSdkVersionString() {
        // Asked from native code once and cached. A null reply is requested again on the next
        // call.
        if (ChannelUtil.sdkVersion == null) {
            ChannelUtil.sdkVersion = JniInterface.getInstance().getSDKVersion();
        }
        String versionString = "";
        if (!TextUtils.isEmpty(versionString)) {
            versionString = versionString + ".";
        }
        // The result is "2." + sdkVersion + ".41"; sdkVersion "3" gives "2.3.41". A null
        // sdkVersion gives "2.null.41".
        versionString = "2." + ChannelUtil.sdkVersion + ".41" + versionString;
        return versionString;
    }

    /**
     * 获取安全区域.
     *
     * @param activity Activity
     * @return 安全区域
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static SafeInsetsBean getSafeInsets(Activity activity) {

        // On 9.0 and above the insets come from the decor view's root WindowInsets. Those are null
        // until the view is attached to a window, so a call made before then falls through to the
        // all-zero result. The logs only trace how far the checks got.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// >= 9.0
                Window window = activity.getWindow();
                LogUtils.logErrorWithTag("", "Jaltevia 获取getSafeInsetTop系统>=9");
                if (window != null) {
                    LogUtils.logErrorWithTag("", "Jaltevia 获取getSafeInsetTop window不为空");
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        LogUtils.logErrorWithTag("", "Jaltevia 获取getSafeInsetTop view不为空");
                        // 新增的getDisplayCutout()方法用于表示安全区域
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if ((rootWindowInsets != null)) {
                            LogUtils.logErrorWithTag("", "Jaltevia 获取getSafeInsetTop insets不为空");
                            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                            if ((displayCutout != null)) {
                                LogUtils.logErrorWithTag("", "Jaltevia 获取getSafeInsetTop display不为空");

                                int tNotchInsetLeft = displayCutout.getSafeInsetLeft();// 左边距离
                                int tNotchInsetTop = displayCutout.getSafeInsetTop();// 上面距离
                                int tNotchInsetRight = displayCutout.getSafeInsetRight();// 右边距离
                                int tNotchInsetBottom = displayCutout.getSafeInsetBottom();// 下面距离
                                LogUtils.logErrorWithTag("", "Jaltevia " + "获取系统的异形屏信息：左" + tNotchInsetLeft + ",上" + tNotchInsetTop + ",右" + tNotchInsetRight + ",下" + tNotchInsetBottom);
                                // SafeInsetsBean takes top, bottom, left, right, which is not the
                                // left, top, right, bottom order of the cutout getters above.
                                return new SafeInsetsBean(tNotchInsetTop, tNotchInsetBottom, tNotchInsetLeft, tNotchInsetRight);
                            }
                        }
                    }
                }
            } else {//< 9.0
                // Below 9.0 there is no cutout API, so fixed pixel sizes are chosen by comparing
                // getDeviceModel's result with a list of model strings. isLand is true only for
                // the four landscape orientation constants, so unspecified or sensor orientations
                // count as portrait.
                String model = getDeviceModel(activity);
                int orientation = activity.getRequestedOrientation();
                boolean isLand = (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        | (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        | (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        | (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                // 小米
                if ("MI 8".equals(model) || "MI 8 SE".equals(model) || "MI 8 Explorer Edition".equals(model) || "MI 8 UD".equals(model) || "MI8Lite".equals(model) || "POCO F1".equals(model) || "Redmi 6 Pro".equals(model)) {
                    System.out.println("Jaltevia 当前设备为android9以下并且是小米的Notch设备");
                    // Portrait puts the size on top and landscape puts it on the left. With 89,
                    // landscape gives (top 0, bottom 0, left 89, right 0).
                    return isLand ? new SafeInsetsBean(0, 0, 89, 0) : new SafeInsetsBean(89, 0, 0, 0);
                } else if ("ANE-AL00".equals(model) || "ANE-TL00".equals(model) || "COL-AL10".equals(model) || "COL-TL00".equals(model) || "COL-TL10".equals(model)) {
                    return isLand ? new SafeInsetsBean(0, 0, 90, 0) : new SafeInsetsBean(90, 0, 0, 0);
                } else if ("EML-AL00".equals(model) || "EML-TL00".equals(model)) {
                    return isLand ? new SafeInsetsBean(0, 0, 85, 0) : new SafeInsetsBean(85, 0, 0, 0);
                } else if ("CLT-AL00".equals(model) || "CLT-AL01".equals(model) || "CLT-TL00".equals(model) || "CLT-TL01".equals(model)) {
                    return isLand ? new SafeInsetsBean(0, 0, 81, 0) : new SafeInsetsBean(81, 0, 0, 0);
                } else if ("CPH1803".equals(model) || "CPH1805".equals(model)) {
                    return isLand ? new SafeInsetsBean(0, 0, 90, 0) : new SafeInsetsBean(90, 0, 0, 0);
                } else if ("CPH1851".equals(model)) {
                    return isLand ? new SafeInsetsBean(0, 0, 90, 0) : new SafeInsetsBean(90, 0, 0, 0);
                } else if ("CPH1901".equals(model)) {
                    return isLand ? new SafeInsetsBean(0, 0, 90, 0) : new SafeInsetsBean(90, 0, 0, 0);
                } else {
                    // No size matched this model, so execution falls through to the all-zero
                    // result.
                    System.out.println("Jaltevia 当前设备为android9以下并且非小米的Notch设备" + model);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("获取异形屏高度：" + e.toString());
        }
        // All zeros covers models with no listed size, a missing window, insets or cutout, and any
        // exception.
        return new SafeInsetsBean(0, 0, 0, 0);
    }

    /**
     * 获取渠道广告url.
     *
     * @return String
     */
    public static String getChannelAd() {
        // Filled from the "ChannelAd" key on first use.
        if (TextUtils.isEmpty(channelAd)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return channelAd;
    }

    /**
     * 获取SDK url.
     *
     * @param context Context
     * @return String
     */
    public static String getSdkUrl(Context context) {
        // Filled from the "SdkUrl" key on first use.
        if (TextUtils.isEmpty(sdkUrl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return sdkUrl;
    }

    /**
     * 获取客服中心url.
     *
     * @return String
     */
    public static String getFaqUrl() {
        // faqUrl starts null, and TextUtils.isEmpty treats null as empty. If "FaqUrl" is absent,
        // this returns null, not "".
        if (TextUtils.isEmpty(faqUrl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return faqUrl;
    }

    /**
     * The region of the default locale, for example "TW". It is "" when the locale has no region,
     * which getLanguage compares without error.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 返回固定的设备标识.
     *
     * @return String
     */
    public static String getDefaultDeviceId(Context context) {
        // The device is not queried: every device gets the same table entry, and the context is
        // not used.
        return StringTable.strings[101];
    }

    /**
     * 返回固定的设备序列号.
     *
     * @return String
     */
    public static String getDeviceSerial(Context context) {
        // Returns the same fixed entry as getDefaultDeviceId.
        return StringTable.strings[101];
    }

    /**
     * 返回固定的字符串.
     *
     * @return String
     */
    public static String getPresetValue() {
        // A fixed table entry, the same on every call.
        return StringTable.strings[134];
    }

    /**
     * 获取Build.HARDWARE.
     *
     * @return String
     */
    public static String getHardware() {
        // Read directly from Build on each call.
        return Build.HARDWARE;
    }

    /**
     * 获取本地Ip.
     *
     * @return String
     */
    public static String getWifiIp(Context context) {
        if (context != null) {
            try {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    return intToIpAddress(wifiInfo.getIpAddress());
                }
            } catch (Exception e) {
                LogUtils.logError("GameHelp-getIp():" + e.toString());
            }
        }
        return "wifiUnable";
    }

    /**
     * 将获取的int转为ip地址.
     *
     * @return String
     */
    private static String intToIpAddress(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 获取电信服务商名称.
     *
     * @param context Context
     * @return String
     */
    public static String getNetworkOperator(Context context) {
        // Not cached, and not wrapped in a try, so a null context throws to the caller. It returns
        // "" when the SIM state is unknown or absent; otherwise it returns the MCC+MNC string from
        // getNetworkOperator.
        String result = "";
        TelephonyManager teleMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int state = teleMgr.getSimState();
        LogUtils.logErrorWithTag("判断有无手机卡simState", state);
        if ((state != TelephonyManager.SIM_STATE_UNKNOWN)
                && (state != TelephonyManager.SIM_STATE_ABSENT)) {
            LogUtils.logErrorWithTag("有卡simState", true);
            result = teleMgr.getNetworkOperator();
        } else {
            LogUtils.logErrorWithTag("无卡simState", false);
        }
        return result;
    }

    /**
     * 获取Launch ID.
     *
     * @return String
     */
    public static String getLaunchId() {
        // Returns "" until the launch bean reports that the launch has finished, then returns its
        // launch id.
        LaunchBean launchBean = KarmaSDK.getInstance().getLaunchBean();
        String result = "";
        if (launchBean.getIsLaunchFinish()) {
            result = launchBean.getLaunchId();
        }
        return result;
    }

    /**
     * 生成本地推送id并保存推送信息.
     *
     * @param context Context
     * @param bean    推送信息
     * @return int 推送id，失败为-1
     */
    public static synchronized int createLocalPushId(Context context, LocalNotifyBean bean) {
        // Synchronized, so two calls in this process cannot read the same last id. The new id is
        // one more than the value stored under the strings[288] key, or 0 when that value is
        // empty; the record write below stores it back. A non-numeric value throws, and -1 is
        // returned.
        try {
            String lastId = PrefsUtil.getPrefString(context, StringTable.strings[288]);
            int pushId;
            if (!lastId.equals("")) {
                pushId = Integer.parseInt(lastId) + 1;
            } else {
                pushId = 0;
            }
            // Empty or null fields are written as the literal "null", so each slot in the record
            // has text. pushText, the channel id, hours and minutes are concatenated as they are,
            // so a null text turns into "null" and an empty text stays empty.
            String everyDayPushId = bean.getEveryDayPushId();
            if ((everyDayPushId == null) || (TextUtils.isEmpty(everyDayPushId))) {
                everyDayPushId = "null";
            }
            String oncePushId = bean.getOncePushId();
            if ((oncePushId == null) || (TextUtils.isEmpty(oncePushId))) {
                oncePushId = "null";
            }
            String pushTitle = bean.getPushTitle();
            if ((pushTitle == null) || (TextUtils.isEmpty(pushTitle))) {
                pushTitle = "null";
            }
            String pushText = bean.getPushText();
            if (pushText != null) {
                TextUtils.isEmpty(pushText);
            }
            // Two entries: strings[288] gets pushId as the last id, and strings[288] + pushId
            // the record. Fields are joined with strings[291], so a title or text containing
            // that separator would shift the later fields for any reader that splits on it.
            PrefsUtil.putPrefValues(context,
                    StringTable.strings[288] + StringTable.strings[4] + pushId,
                    StringTable.strings[288] + pushId + StringTable.strings[4]
                            + bean.getPushChannelId() + StringTable.strings[291]
                            + pushTitle + StringTable.strings[291]
                            + bean.getPushText() + StringTable.strings[291]
                            + everyDayPushId + StringTable.strings[291]
                            + bean.getHours() + StringTable.strings[291]
                            + bean.getMinutes() + StringTable.strings[291]
                            + oncePushId);
            // The id is also used by localPushNotify as the notification id and the PendingIntent
            // request code.
            return pushId;
        } catch (Exception e) {
            LogUtils.logError("GameHelp-createLocalPushId():" + e.toString());
            // -1 signals failure; callers must check it before using the id.
            return -1;
        }
    }

    /**
     * local push.
     *
     * @param notifyActivity Activity
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void initNotifyChannel(final Activity notifyActivity) {
        // The steps run in a fixed order: create channels (8.0 and above), register AlarmReceiver
        // for strings[290], start LocalPushService if KarmaSDK.mActivityCount is non-zero, then
        // expire alarms on a worker thread. Any exception stops the remaining steps and is only
        // logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) notifyActivity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                LogUtils.logErrorWithTag("KarmaSDK-localPush", "添加渠道");
                // 一个渠道只需创建一次就够了，会存入数据库文件，如果已经创建了，就不用在此创建了
                for (int i = 1; i <= 4; i++) {
                    // 3 is NotificationManager.IMPORTANCE_DEFAULT. Channel ids are "1" to "4", and
                    // on 8.0 and above localPushNotify needs one of these ids or the notification
                    // is not shown.
                    int levelImportance = 3;
                    NotificationChannel notificationChannel = new NotificationChannel(
                            String.valueOf(i),
                            getNotificationChannelName(i),
                            levelImportance);
                    notificationChannel.setShowBadge(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // The receiver is registered on this activity. LocalPushService.alarmReceiver holds
            // the receiver from the most recent call.
            IntentFilter filter = new IntentFilter();
            filter.addAction(StringTable.strings[290]);
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            LocalPushService.alarmReceiver = alarmReceiver;
            notifyActivity.registerReceiver(alarmReceiver, filter);
            Intent startIntent = new Intent(
                    notifyActivity, LocalPushService.class);
            // The service receives an extra under key strings[288] set to true.
            startIntent.putExtra(StringTable.strings[288], true);
            if(KarmaSDK.getInstance().mActivityCount != 0)
                notifyActivity.startService(startIntent);
            // expireAlarms runs on a new thread, so the calling thread, often the UI thread, does
            // not wait for it.
            new Thread() {
                @Override
                public void run() {
                    LocalNotificationManager.getInstance().expireAlarms(notifyActivity);
                }
            }.start();
        } catch (Exception e) {
            LogUtils.logError("GameHelp-initNotifyChannel():"
                    + e.toString());
        }
    }

    /**
     * Channel numbers 1 to 4 map to strings[285], [286], [287] and [296]. Any other number falls
     * back to strings[285], the same name as channel 1.
     */
    public static String getNotificationChannelName(int channel) {
        String result = StringTable.strings[285];
        switch (channel) {
            case 1:
                result = StringTable.strings[285];
                break;
            case 2:
                result = StringTable.strings[286];
                break;
            case 3:
                result = StringTable.strings[287];
                break;
            case 4:
                result = StringTable.strings[296];
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * local push.
     *
     * @param context Context
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void localPushNotify(final Context context, int pushId,
                                        String channelId, String title, String text, boolean isOnce, String image) {
        try {
            // Pushes marked isOnce are dropped while KarmaSDK.mActivityCount is non-zero. Other
            // pushes are always posted.
            if (isOnce) {
                LogUtils.logErrorWithTag("GameHelp-loacalPushNotify", "该条推送为定时推送");
                //定时推送需要判断当前是否在前台，如果在前台，则不推送
                if(KarmaSDK.getInstance().mActivityCount != 0) {
                    LogUtils.logErrorWithTag("GameHelp-loacalPushNotify", "应用已在前台，不需要推送");
                    return;
                }
            }else {
                LogUtils.logErrorWithTag("GameHelp-loacalPushNotify", "该条推送为实时推送");
            }
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                LogUtils.logErrorWithTag("GameHelp-loacalPushNotify", "推送applicationInfo is null");
                return;
            }
            // The large icon is decoded from the app's icon resource. decodeResource returns null
            // when the icon is not a bitmap resource.
            int build = appInfo.icon;
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    build);
            // A tap opens the cached launcher activity, loaded by class name. If that class cannot
            // be found, intent stays null and nothing is posted.
            String launchName = getLauncherActivityName(context);
            Class<?>  launchClass = null;
            Intent intent = null;
            try {
                launchClass = Class.forName(launchName);
                intent = new Intent(context, launchClass);
            } catch (ClassNotFoundException e) {
                LogUtils.logError("KarmaSDK-localPush intent异常:" + e.toString());
            }
            if (null == intent) {
                LogUtils.logErrorWithTag("KarmaSDK-localPush", "intent 为空");
                return;
            }
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notification;
            // Below 8.0 the channelId is ignored; on 8.0 and above it must match a channel created
            // by initNotifyChannel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, channelId);
            } else {
                notification = new Notification.Builder(context);
            }
            PendingIntent pi = null;
            // pushId as the request code keeps the PendingIntents of different pushes apart. From
            // Android 12 a mutability flag is required, so FLAG_IMMUTABLE is used; earlier
            // versions use FLAG_ONE_SHOT, which lets the intent be sent only once.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                pi = PendingIntent.getActivity(context,pushId,intent,PendingIntent.FLAG_IMMUTABLE);
            }else {
                pi = PendingIntent.getActivity(context,pushId,intent,PendingIntent.FLAG_ONE_SHOT);
            }
            notification
                    .setSmallIcon(ResourceHelper.getInstance(context)
                            .getResourceId(StringTable.strings[289]));
            notification.setLargeIcon(bm);
            // A null, empty or literal "null" title (the placeholder from createLocalPushId) falls
            // back to the app name. A null or "null" text becomes "", and an empty text stays
            // empty.
            String showTitle = title;
            if ((showTitle == null) || (TextUtils.isEmpty(showTitle))
                    || showTitle.equals("null")) {
                showTitle = getAppName(context);
            }
            String showText = text;
            if ((showText == null) || showText.equals("null")) {
                showText = "";
            }
            notification.setContentTitle(showTitle);
            notification.setContentText(showText);
            notification.setContentIntent(pi);
            // 设置收到通知时的声音
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notification.setAutoCancel(true);
            // Posting again with the same pushId replaces the earlier notification.
            notificationManager.notify(pushId, notification.build());
            bm.recycle();
        } catch (Exception e) {
            LogUtils.logError("GameHelp-localPushNotify():" + e.toString());
        }
    }

    /**
     * 获取选服游戏的服务器地址.
     *
     * @param context Context
     * @return String
     */
    public static String getGsUrl(Context context) {
        if (TextUtils.isEmpty(gsUrl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return gsUrl;
    }

    /**
     * 获取选服游戏的Key.
     *
     * @return String
     */
    public static String getGsKey() {
        if (TextUtils.isEmpty(gsKey)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return gsKey;
    }

    /**
     * 获得Facebook friend key.
     *
     * @return String
     */
    public static String getFbFriendKey() {
        if (TextUtils.isEmpty(fbFriendKey)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return fbFriendKey;
    }

    /**
     * 判断是否有模拟器.
     *
     * @return Integer 1为模拟器
     */
    public static Integer getSimulateFlag() {
        try {
            // CPU_ABI is read through reflection. An ABI such as "x86_64" also contains "x86" and
            // gives 1. If the field value is null, simulateFlag stays null and null is returned.
            // An exception returns 0 without caching it, so the next call tries again.
            if(simulateFlag == null){
                Field field = Build.class.getDeclaredField("CPU_ABI"); // 得到当前手机的CPU架构
                if(field != null){
                    Object object = field.get(null);
                    if(object != null){
                        String cpuabiValue = object.toString();
                        System.out.println("Jaltevia-getcpuabi:" + cpuabiValue);
                        if(cpuabiValue.contains("x86") || cpuabiValue.contains("X86")){ // 是模拟器
                            simulateFlag = 1;
                        }else{
                            simulateFlag = 0;
                        }
                        LogUtils.logError("getIsSimulate----1:"+simulateFlag);
                        return simulateFlag;
                    }
                }
            }
            return simulateFlag;
        } catch (Exception ex) {
            LogUtils.logError("getIsSimulate:" + ex.toString());
            return 0;
        }
    }

    /**
     * 获得RAM size level（以G为单位）.
     *
     * @return String
     */
    public static String getMemoryLevel() {
        // The level is computed once. A failure result of "unknown" is cached too and is not
        // retried.
        if (memoryLevel == null) {
            memoryLevel = getMemorySize(true);
        }
        return memoryLevel;
    }

    /**
     * 获得总内存.
     *
     * @return String
     */
    public static String getTotalMemory() {
        // The raw total-memory byte count is cached on first use, or "unknown" if the lookup
        // failed.
        if (totalMemory == null) {
            totalMemory = getMemorySize(false);
        }
        return totalMemory;
    }

    /**
     * 获得RAM size level（以G为单位）.
     *
     * @param isLevel Boolean
     * @return String
     */
    public static String getMemorySize(boolean isLevel) {
        // Uses KarmaSDK's context, not a passed one. totalMem is in bytes and the levels use GiB
        // (1024^3). For example 4,000,000,000 bytes is about 3.73 GiB, which falls in (3.3, 5.03],
        // giving "4GB". Without isLevel the raw byte count string is returned, such as
        // "4000000000". Any exception returns "unknown".
        try {
            String memoryLevel = "unknown";
            ActivityManager am = (ActivityManager) KarmaSDK.getInstance()
                    .getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long totalMemory = mi.totalMem;
            String result = String.valueOf(totalMemory);
            if (isLevel) {
                // The ranges follow one after another with no gap from 0 upward, so every computed
                // size gets one of the labels below.
                double totalMemoryGb = totalMemory / (1024D * 1024D * 1024D);
                if (totalMemoryGb <= 0.6) {
                    memoryLevel = "0.5GB";
                } else if (totalMemoryGb <= 1.3 && totalMemoryGb > 0.6) {
                    memoryLevel = "1GB";
                } else if (totalMemoryGb <= 1.7 && totalMemoryGb > 1.3) {
                    memoryLevel = "1.5GB";
                } else if (totalMemoryGb <= 2.3 && totalMemoryGb > 1.7) {
                    memoryLevel = "2GB";
                } else if (totalMemoryGb <= 2.7 && totalMemoryGb > 2.3) {
                    memoryLevel = "2.5GB";
                } else if (totalMemoryGb <= 3.3 && totalMemoryGb > 2.7) {
                    memoryLevel = "3GB";
                }else if (totalMemoryGb <= 5.03 && totalMemoryGb > 3.3) {
                    memoryLevel = "4GB";
                }else if (totalMemoryGb <= 6.3 && totalMemoryGb > 5.03) {
                    memoryLevel = "6GB";
                }else if (totalMemoryGb <= 8.3 && totalMemoryGb > 6.3) {
                    memoryLevel = "8GB";
                }else if (totalMemoryGb <= 10.3 && totalMemoryGb > 8.3) {
                    memoryLevel = "10GB";
                }else if (totalMemoryGb <= 12.5 && totalMemoryGb > 10.3) {
                    memoryLevel = "12GB";
                }else if (totalMemoryGb > 12.5) {
                    memoryLevel = "12GB+";
                }
                result = memoryLevel;
            }
            return result;
        } catch (Exception e) {
            LogUtils.logError(e.toString());
            return "unknown";
        }
    }

    /**
     * 加载配置文件UltraGameSDK.bin中的属性.
     *
     * @return String
     */
    public static String loadProperties(Context context) {
        try {
            // propertiesLoaded is set only at the end of a complete read. A null context or an
            // exception, such as a missing asset, leaves it false, so the next lazy getter tries
            // again. A field is written only while it is empty, so values kept from a partly
            // finished earlier run are not overwritten.
            if (!propertiesLoaded) {
                Properties p = new Properties();
                if (context != null) {
                    // Manifest meta-data "KarmaGame_PreRegist_Good" is split on commas, and each
                    // part is added once: "a,b,a" adds "a" and "b". Parts are not trimmed, so "a,
                    // b" gives "a" and " b". This runs before the asset read, and on a retry
                    // contains() keeps the list free of duplicates.
                    Object object = PrefsUtil.getMetaDataValue(context,
                            "KarmaGame_PreRegist_Good");
                    if (object != null) {
                        String China = object.toString();
                        String[] array = China.split(",");
                        for (int i = 0; i < array.length; i++) {
                            String SimCity = array[i];
                            if (!preRegistGoods.contains(SimCity)) {
                                preRegistGoods.add(SimCity);
                            }
                        }
                    }
                    // The asset is read in java.util.Properties format, with key=value lines. Keys
                    // are case-sensitive, so "GSUrl" and "gsImpl" must match exactly.
                    java.io.InputStream in = context.getAssets().open("UltraGameSDK.bin");
                    p.load(in);
                    in.close();
                    String userUrlResult = p.getProperty("UserUrl");
                    if (TextUtils.isEmpty(userUrl) && (userUrlResult != null)) {
                        userUrl = userUrlResult;
                    }
                    String userKeyResult = p.getProperty("UserKey");
                    if (TextUtils.isEmpty(userKey) && (userKeyResult != null)) {
                        userKey = userKeyResult;
                    }
                    String xsollaUrlResult = p.getProperty("XsollaUrl");
                    if (TextUtils.isEmpty(xsollaUrl)
                            && (xsollaUrlResult != null)) {
                        xsollaUrl = xsollaUrlResult;
                    }
                    // The "CpName" key fills cpName; the "CpId" key fills cpId further down.
                    String cpIdStr = p.getProperty("CpName");
                    if (TextUtils.isEmpty(cpName) && (cpIdStr != null)) {
                        cpName = cpIdStr;
                    }
                    String appIdStr = p.getProperty("AppId");
                    if (TextUtils.isEmpty(appId) && (appIdStr != null)) {
                        appId = appIdStr;
                    }
                    String channelIdStr = p.getProperty("ChannelId");
                    if (TextUtils.isEmpty(channelId) && (channelIdStr != null)) {
                        channelId = channelIdStr;
                    }
                    String channelNameStr = p.getProperty("ChannelName");
                    if (TextUtils.isEmpty(channelName)
                            && (channelNameStr != null)) {
                        channelName = channelNameStr;
                    }
                    String cpIdResult = p.getProperty("CpId");
                    if (TextUtils.isEmpty(cpId) && (cpIdResult != null)) {
                        cpId = cpIdResult;
                    }
                    // The "SdkUrl" key fills sdkUrl.
                    String loginUrlResult = p.getProperty("SdkUrl");
                    if (TextUtils.isEmpty(sdkUrl) && (loginUrlResult != null)) {
                        sdkUrl = loginUrlResult;
                    }
                    String gsUrlResult = p.getProperty("GSUrl");
                    if (TextUtils.isEmpty(gsUrl) && (gsUrlResult != null)) {
                        gsUrl = gsUrlResult;
                    }
                    String uploadUrlResult = p.getProperty("UploadUrl");
                    if (TextUtils.isEmpty(uploadUrl)
                            && (uploadUrlResult != null)) {
                        uploadUrl = uploadUrlResult;
                    }
                    String countryNameResult = p.getProperty("CountryName");
                    if (TextUtils.isEmpty(countryName)
                            && (countryNameResult != null)) {
                        countryName = countryNameResult;
                    }
                    String logUrlResult = p.getProperty("LogUrl");
                    if (TextUtils.isEmpty(logUrl) && (logUrlResult != null)) {
                        logUrl = logUrlResult;
                    }
                    String isNetworkGameResult = p
                            .getProperty("IsNetworkGame");
                    // Any value present other than exactly "true" (for example "True" or "1") sets
                    // isNetworkGame to false. An absent key keeps the default true, and nothing
                    // here sets it back to true.
                    if ((isNetworkGameResult != null)
                            && (!"true".equals(isNetworkGameResult))) {
                        isNetworkGame = false;
                    }
                    String channelAdResult = p.getProperty("ChannelAd");
                    if (TextUtils.isEmpty(channelAd)
                            && (channelAdResult != null)) {
                        channelAd = channelAdResult;
                    }
                    String loginImplResult = p.getProperty("LoginImpl");
                    if (TextUtils.isEmpty(loginImpl)
                            && (loginImplResult != null)) {
                        loginImpl = loginImplResult;
                    }
                    String implNameResult = p.getProperty("gsImpl");
                    if (TextUtils.isEmpty(gsImplName)
                            && (implNameResult != null)) {
                        gsImplName = implNameResult;
                    }
                    String payImplResult = p.getProperty("PayImpl");
                    if (TextUtils.isEmpty(payImpl) && (payImplResult != null)) {
                        payImpl = payImplResult;
                    }
                    String thirdPluginResult = p.getProperty("ThirdPlugin");
                    if (TextUtils.isEmpty(thirdPlugin)
                            && (thirdPluginResult != null)) {
                        thirdPlugin = thirdPluginResult;
                    }
                    String gsKeyResult = p.getProperty("GSKey");
                    if (TextUtils.isEmpty(gsKey) && (gsKeyResult != null)) {
                        gsKey = gsKeyResult;
                    }
                    String fbFriendKeyResult = p.getProperty("FBFriendKey");
                    if (TextUtils.isEmpty(fbFriendKey)
                            && (fbFriendKeyResult != null)) {
                        fbFriendKey = fbFriendKeyResult;
                    }
                    String faqUrlResult = p.getProperty("FaqUrl");
                    if (TextUtils.isEmpty(faqUrl) && (faqUrlResult != null)) {
                        faqUrl = faqUrlResult;
                    }
                    // Reached only after every key has been handled, so all lazy getters stop
                    // reloading from this point on.
                    propertiesLoaded = true;
                } else {
                    System.out.println("Jaltevia GameHelp context is null");
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameHelp-getPropertiesValue:" + e.toString());
        }
        // Always returns ""; callers rely only on the fields it fills.
        return "";
    }

    /**
     * 获取登陆类.
     *
     * @return {@link String}
     */
    public static String getLoginImpl() {
        // Filled from the "LoginImpl" key on first use.
        if (TextUtils.isEmpty(loginImpl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return loginImpl;
    }

    /**
     * 获取支付类.
     *
     * @return String
     */
    public static String getPayImpl() {
        // Filled from the "PayImpl" key on first use.
        if (TextUtils.isEmpty(payImpl)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return payImpl;
    }

    /**
     * 获取GS实现类.
     *
     * @return String
     */
    public static String getGsImplName() {
        // Filled from the "gsImpl" key, in lower case, on first use.
        if (TextUtils.isEmpty(gsImplName)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return gsImplName;
    }

    /**
     * 获取第三方插件.
     *
     * @return String
     */
    public static String getThirdPlugin() {
        // Filled from the "ThirdPlugin" key on first use.
        if (TextUtils.isEmpty(thirdPlugin)) {
            loadProperties(KarmaSDK.getInstance().getContext());
        }
        return thirdPlugin;
    }

    /**
     * Returns the shared list itself, so callers see later additions and any change they make. It
     * stays empty until loadProperties has run with a non-null context.
     */
    public static List<String> getPreRegistGoods() {
        return preRegistGoods;
    }
}
