/*
 * Exposes a single shared entry point through which a game drives login and account binding,
 * payment, local notifications, ads, remote A/B values, customer-service screens and Activity
 * lifecycle events. Most methods pass their arguments to one delegate, which is the GameFacade in
 * mGame, GSSDK, EventDispatcher or FaqManager, inside a try/catch that only logs, so most failures
 * are logged rather than thrown to the game. Optional modules for ad networks, A/B config, topic
 * subscription and application setup are reached by loading a class by name and invoking a static
 * method on it reflectively. Flags, listeners, callback lists and pay maps live on the one
 * instance and are shared with other code through getters and setters. initApplication sets up the
 * activity counter and the dispatchers at process level, initActivity or initActivityV2 runs per
 * activity, and the on* methods forward each lifecycle step.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.LaunchBean;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.AdmobInitCB;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.MaxInitCB;
import com.jaltevia.callback.MopubInitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.callback.SafeInsetsCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;

import events.EventDispatcher;
import support.FaqManager;
import lifecycle.ActivityEventHelper;
import distribute.GSSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 游戏sdk对外接口
 */
public class KarmaSDK {

    /**
     * Public static flag; nothing in this class reads or writes it after this default.
     */
    public static boolean isLog = false;

    /**
     * Created eagerly when the class loads. Because the constructor is private, this is the one
     * instance getInstance hands out, so every field below is process-wide state shared by all
     * callers.
     */
    private static KarmaSDK mGameSDK = new KarmaSDK();
    /**
     * Zero means not yet recorded. initApplication sets it once from
     * ChannelUtil.getCurrentTimeMillis and leaves it alone on later calls; the Long is unboxed for
     * that zero test.
     */
    private Long FirstLoginTime = 0L;
    /**
     * Receives most account, payment, invite, push and lifecycle calls; it is created with the
     * instance and never reassigned here.
     */
    private GameFacade mGame = new GameFacade();

    /**
     * Stays null until setContext is called, the only place that writes it.
     */
    private Context mContext = null;

    private LaunchBean mLaunchBean = new LaunchBean();

    /**
     * Built lazily by getDatabase from the first context passed to it.
     */
    private GameDatabaseHelper mDatabase = null;

    private GameImplement mImplement = null;

    /**
     * Keys are single digit characters and values are their position 0 to 9 as a string.
     * initSmallLanguageNumber fills it, and getSmallLanguageMap hands out this same map.
     */
    private HashMap<String, String> mSmallLanguageMap = new HashMap<String, String>();

    /**
     * Copy-on-write, so readers on other threads can iterate while the list is changed;
     * getGooglePriceList returns this live list.
     */
    private List<SkuDetails> mGooglePriceList = new CopyOnWriteArrayList<SkuDetails>();

    /**
     * Net count of started minus stopped activities, kept by the lifecycle callbacks that
     * initApplication registers; zero means no activity is between onStart and onStop.
     */
    public int mActivityCount = 0;

    /**
     * Static and public; this class never assigns or reads it.
     */
    public static DataBean mDataBean = null;
    private boolean mUseBranchAddPayFunnel = true;
    /**
     * Returned live by getCPPayCBList; this class does not add to or read from it itself.
     */
    private List<PayCB> mCpPayCbList = new CopyOnWriteArrayList<PayCB>();

    /**
     * Same arrangement as the pay callback list, for versePay callbacks, returned by
     * getVerseCPPayCBList.
     */
    private List<VersePayCB> mVerseCpPayCbList = new CopyOnWriteArrayList<VersePayCB>();

    /**
     * Held only through setUserOrder and getUserOrder; pay and the other payment methods do not
     * store the order they receive here.
     */
    private UserOrder mUserOrder = null;

    private boolean bIsCheckLoginSuc = false;//记录CheckLogin是否成功
    /**
     * Only initActivityV2 sets this, and only when it runs the real init; nothing here resets it
     * to false.
     */
    private boolean bIsNewGS = false;//是否启动新的gssdk

    /**
     * When true, both initActivity variants call onInitSuccess at once instead of going through
     * mGame.initActivity.
     */
    private boolean bSdkInit = false;

    /**
     * Empty string rather than null, so getGameVersion returns a non-null value unless
     * setGameVersion is given null.
     */
    private String mGameVersion = "";

    /**
     * Read by syncMopubSwitch, which tells it the switch is on with "1"; while null, nobody is
     * told.
     */
    private SDKSwitchListener mSDKSwitchListener = null;

    private MopubInitCB mMopubInitCb = null;

    private MaxInitCB mMaxInitCB = null;

    private AdmobInitCB mAdmobInitCB = null;

    private boolean bFbListSwitch = false;//FB好友列表开关

    private boolean bFbShareSwitch = false;//Fb分享开关

    private boolean bMessengerShareSwitch = false;//Messenger分享开关

    private boolean bGPRealProfile = false;

    /**
     * Concurrent maps keyed by string, exposed by getPayCallMap and getPayTransIdMap; nothing in
     * this class puts entries in them.
     */
    private ConcurrentHashMap<String, Boolean> mPayEventMap = new ConcurrentHashMap<String, Boolean>();
    private ConcurrentHashMap<String, Boolean> mPayTransIdMap = new ConcurrentHashMap<String, Boolean>();

    private KarmaSDK() {
    }

    /**
     * Retry count and interval in seconds, defaulting to 3 and 2; this class only stores them for
     * its getters.
     */
    private int mGPRetryTimes = 3;
    private int mGPRetryIntervalSecond = 2;

    /**
     * Selects the local push path: true sends localPush and startLocalPushEveryDay to mGame's
     * scheduling calls, while false, the default, uses a background thread with preference records
     * and LocalNotificationManager.
     */
    private boolean bYLocalPush = false;

    /**
     * 获取KarmaSDK实例
     */
    public static KarmaSDK getInstance() {
        return mGameSDK;
    }

    //路径已存在返回true，否则创建目录
    public static boolean fileIsExist(String strFile) {
        // Returns true for any existing path, whether file or directory; otherwise it tries mkdirs
        // and returns its result, which is false when the directories cannot be created.
        File file = new File(strFile);
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 通过反射在UI线程初始化Admob
     */
    public static void initAdMobSDK(final Activity activity) {
        // A null activity schedules nothing. runOnUiThread runs the block at once when already on
        // the UI thread and posts it otherwise, so callers on other threads return before the init
        // runs.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A null class from loadClassByName skips the call; lookup and invoke
                        // errors are logged inside the runnable, not thrown to the caller.
                        Class<?> admobClass = PrefsUtil.loadClassByName(
                                "com.jaltevia.ad.imply.Admob");
                        if (admobClass != null) {
                            Method initAdmob = admobClass.getMethod("initAdmob",
                                    Activity.class);
                            if (initAdmob != null) {
                                // The receiver is null, so initAdmob must be a static method
                                // taking an Activity; otherwise invoke throws and the error is
                                // logged.
                                initAdmob.invoke(null, activity);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError("initAdSDK()" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * 通过反射在UI线程初始化Max
     */
    public static void initMaxMobSDK(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Class<?> maxClass = PrefsUtil.loadClassByName(
                                "com.jaltevia.ad.imply.Maxmob");
                        if (maxClass != null) {
                            // Same reflective pattern as the Admob init: a static
                            // initMax(Activity) is looked up and called with a null receiver.
                            Method initMax = maxClass.getMethod("initMax",
                                    Activity.class);
                            if (initMax != null) {
                                initMax.invoke(null, activity);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError("initMaxSDK()" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * 通过反射在UI线程初始化Mopub
     */
    public static void initMopubSDK(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Class<?> mopubClass = PrefsUtil.loadClassByName(
                                "com.jaltevia.ad.imply.Mopub");
                        if (mopubClass != null) {
                            // The lookup needs an exact public initMopub(Activity) signature; a
                            // NoSuchMethodException lands in the catch below.
                            Method initMopub = mopubClass
                                    .getMethod("initMopub", Activity.class);
                            if (initMopub != null) {
                                initMopub.invoke(null, activity);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError("initMopubSDK()" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Posts the three ad initializations in the order Mopub, Max, Admob. Each does its work inside
     * its own runnable with its own catch, so this catch only sees errors from scheduling, not
     * from the inits themselves.
     */
    public static void initRewardVideo(Activity activity) {
        try {
            initMopubSDK(activity);
            initMaxMobSDK(activity);
            initAdMobSDK(activity);
        } catch (Exception e) {
            LogUtils.logError("syncMaxSwitch-" + e.toString());
        }
    }

    /**
     * Posts a check-login form and returns the parsed JSON response, or null when userId or
     * sessionId is null or any step throws. The result is returned directly, so the calling thread
     * waits on ConnectionNet.postForm.
     */
    public static JSONObject simulateCheckLogin(final Activity activity,
                                                final String userId, final String sessionId, final String ext, String channelId) {
        String strUrl = "";
        if (userId != null && sessionId != null) {
            try {
                String userUrl = ChannelUtil.getUserUrl();
                // A channel id equal to StringTable entry 164 uses the fixed test path; a null
                // channel id from getChannelId makes equals throw, and the method then returns
                // null.
                if (ChannelUtil.getChannelId(activity).equals(StringTable.strings[164])) {
                    strUrl = userUrl + "channel/test/checkLogin.json";
                } else {
                    // Otherwise the channelId argument is placed between the first two pieces of
                    // the path split on StringTable.strings[165]. A split with fewer than two
                    // pieces throws, and null is returned. The form's channel field still uses
                    // ChannelUtil.getChannelId(activity), not this argument.
                    String[] strings = "channel/test/checkLogin.json".split(StringTable.strings[165]);
                    strUrl = userUrl + strings[0] + channelId + strings[1];
                }
                // Form keys come from StringTable entries; ext is put as given, even when null.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(StringTable.strings[21], userId);
                params.put(StringTable.strings[102], sessionId);
                params.put(StringTable.strings[41], ChannelUtil.getCpId(activity));
                params.put(StringTable.strings[31], ChannelUtil.getAppId(activity));
                params.put(StringTable.strings[36], ChannelUtil.getChannelId(activity));
                params.put(StringTable.strings[156], ext);
                return ConnectionNet.postForm(strUrl, params, activity);
            } catch (Exception e) {
                LogUtils.logError("KarmaSDK-simulateCheckLogin" + ":" + e.toString());

            }
        }
        return null;
    }

    /**
     * 初始化广告SDK，并通知Mopub开关为开
     */
    public static void syncMopubSwitch(Activity activity) {
        try {
            initMopubSDK(activity);
            initMaxMobSDK(activity);
            initAdMobSDK(activity);
            // The listener is told "1" right after the three inits are scheduled; when this runs
            // off the UI thread, it is told before those inits have run.
            SDKSwitchListener listener = KarmaSDK.getInstance().getSDKSwitchListener();
            if (listener != null) {
                System.out.println("mopub开关为开");
                listener.mopubSwitch("1");
            }
        } catch (Exception e) {
            LogUtils.logError("syncMopubSwitch-" + e.toString());
        }
    }

    /**
     * 游戏application的oncreate方法 调用此接口
     */
    public void applicationOnCreate(Application application) {
        // Calls a static initGameApplication(Application) reflectively, and does nothing when
        // loadClassByName gives null. Each catch only logs, so an init failure never reaches the
        // game's Application.onCreate.
        try {
            Class<?> GCMClass = PrefsUtil
                    .loadClassByName("com.jaltevia.core.implement.GameApplication");
            if (GCMClass != null) {
                Method method = GCMClass.getMethod("initGameApplication", Application.class);
                if (method != null) {
                    method.invoke(null, application);
                }
            }
        } catch (IllegalAccessException ex) {
            LogUtils.logError(ex.toString());
        } catch (IllegalArgumentException ex) {
            LogUtils.logError(ex.toString());
        } catch (InvocationTargetException ex) {
            LogUtils.logError(ex.toString());
        } catch (NoSuchMethodException ex) {
            LogUtils.logError(ex.toString());
        } catch (Exception ex) {
            LogUtils.logError(ex.toString());
        }
    }

    /**
     * 第三方绑定账号
     *
     * @param activity 当前游戏activity
     * @param bindcb   绑定接口
     * @param platType 绑定平台id
     */
    public synchronized void bindThirdUser(Activity activity,
                                           BindThirdCB bindcb, int platType) {
        try {
            // synchronized locks the singleton, so this and the other synchronized entry points
            // run one at a time, but only for as long as the mGame call takes to return.
            mGame.bindThirdUser(activity, bindcb, platType);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Writes the bitmap as PNG to path and returns true once the stream is flushed and closed; any
     * exception, such as a parent directory that does not exist or a null bitmap, is printed and
     * gives false. The quality of 80 has no effect on PNG output, which Android encodes
     * losslessly.
     */
    public synchronized boolean bitmapPath(Context context, Bitmap bmpSrc, String path) {
        LogUtils.logErrorWithTag("Save Bitmap", "Save Path" + "=" + path);

        File file = new File(path);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmpSrc.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
            LogUtils.logErrorWithTag("Save Bitmap", "The picture is save to your phone!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取消所有每日重复本地推送
     */
    public synchronized void cancelAllLocalPushEveryDay(final Context context) {
        try {
            // Both cancel-all variants make the same cancelAllPush call; only the background
            // cleanup differs. That cleanup runs on a new thread, so this returns before it
            // completes.
            mGame.cancelAllPush();
            new Thread() {
                public void run() {
                    // Clears the records that startLocalPushEveryDay stores through
                    // recordRepeatPush.
                    PrefsUtil.cancelAllRepeatPush(context);
                }

                ;
            }.start();
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 取消所有单次本地推送
     */
    public synchronized void cancelAllLocalPushOnce(final Context context) {
        try {
            mGame.cancelAllPush();
            new Thread() {
                public void run() {
                    // Clears the records that localPush stores through recordOncePush for non-zero
                    // delays.
                    PrefsUtil.cancelAllOncePush(context);
                }

                ;
            }.start();
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 取消某个每日重复本地推送
     *
     * @param pushTypeId 本地推送标识
     */
    public synchronized void cancelLocalPushEveryDay(final Context context, final String pushTypeId) {
        try {
            // Integer.valueOf throws for a null or non-numeric id; the catch then logs it, and
            // neither the mGame cancel nor the preference cleanup runs, because the thread is
            // started after this call.
            mGame.cancelLocalPush(Integer.valueOf(pushTypeId));
            new Thread() {
                public void run() {
                    // Runs whether or not mGame found a push with that id.
                    PrefsUtil.cancelRepeatPush(context, pushTypeId);
                }

                ;
            }.start();
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 取消某个单次本地推送
     *
     * @param pushTypeId 本地推送标识
     */
    public synchronized void cancelLocalPushOnce(final Context context, final String pushTypeId) {
        try {
            // Same parsing rule as the every-day cancel: "7" cancels id 7, while "a7" throws and
            // cancels nothing.
            mGame.cancelLocalPush(Integer.valueOf(pushTypeId));
            new Thread() {
                public void run() {
                    PrefsUtil.cancelOncePush(context, pushTypeId);
                }

                ;
            }.start();
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 查询邀请信息 调用接口， 邀请好友领取奖励活动
     *
     * @param inviteCode 输入的邀请码
     */
    public void checkInviteInfo(Activity activity, String inviteCode,
                                CheckInviteCB checkCB) {
        try {
            // Codes failing isAlphanumericCode never reach mGame; the callback gets error 638 at
            // once on the caller's thread. A null checkCB at that point throws, and the exception
            // is only logged.
            if (PrefsUtil.isAlphanumericCode(inviteCode)) {
                mGame.checkInviteCode(activity, inviteCode, checkCB);
            } else {
                checkCB.onFail(638, "code is invalid");
            }

        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 查询支付是否成功
     *
     * @param context 必须的参数
     * @param cb      返回支付结果的回调接口
     */
    public void checkPayService(Context context, CheckPayCB cb) {
        try {
            mGame.checkPayService(context, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * verse查询邀请信息 调用接口， 邀请好友领取奖励活动
     *
     * @param inviteCode 输入的邀请码
     */
    public void checkVerseInviteInfo(Activity activity, String inviteCode,
                                     CheckInviteCB checkCB) {
        try {
            // Same validation and 638 failure as checkInviteInfo, routed to the verse invite check
            // instead.
            if (PrefsUtil.isAlphanumericCode(inviteCode)) {
                mGame.checkVerseInviteCode(activity, inviteCode, checkCB);
            } else {
                checkCB.onFail(638, "code is invalid");
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /***** 二维码生成*************/
    public boolean createQRCodeBitmap(Context context, String content, int heightInPX, String path) {
        // Null or empty content returns false before any encoding.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Only negative sizes are rejected here; the same value serves as both width and height,
        // giving a square image.
        if (heightInPX < 0) {
            return false;
        }
        try {
            final int IMAGE_WIDTH = heightInPX;
            final int IMAGE_HEIGHT = heightInPX;

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 内容所使用字符集编码
            hints.put(EncodeHintType.ERROR_CORRECTION, "H"); // 二维码的纠错级别(排错率),4个级别：L (7%)、M (15%)、Q (25%)、H (30%)
            hints.put(EncodeHintType.MARGIN, "1"); //设置图片的边距
            // 生成二维码
            QRCodeWriter writer = new QRCodeWriter();
            // The hints ask for UTF-8 content, the highest error-correction level and a one-module
            // quiet zone.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE,
                    IMAGE_WIDTH, IMAGE_HEIGHT, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[IMAGE_WIDTH * IMAGE_HEIGHT];
            for (int y = 0; y < IMAGE_HEIGHT; y++) {
                for (int x = 0; x < IMAGE_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row: in a 200-pixel image, module (x=3, y=2)
                        // lands at index 2*200+3 = 403. Set modules become opaque black and the
                        // rest opaque white.
                        pixels[y * IMAGE_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * IMAGE_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT,
                    Bitmap.Config.ARGB_8888);

            // The stride equals the width because the rows in pixels are packed with no padding.
            bitmap.setPixels(pixels, 0, IMAGE_WIDTH, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
            // The result is bitmapPath's own: false when the file cannot be written.
            if (bitmapPath(context, bitmap, path)) {
                return true;
            } else {
                return false;
            }
        } catch (WriterException e) {
            // Only ZXing's WriterException is handled here; bitmapPath catches its own errors
            // while writing the file.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 道具与币变化信息上报
     */
    public void currencyChange(Activity activity, String itemId,
                               String itemCount, String itemType) {
        try {
            // moneyChange takes itemType before itemCount, the reverse of this method's
            // parameters.
            GSSDK.moneyChange(itemId, itemType, itemCount, activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 使用设备号登录游戏
     *
     * @param activity 当前activity界面
     * @param cb       设备号登录回调
     */
    public synchronized void deviceLogin(Activity activity, LoginCB cb) {
        try {
            // As with the other delegating entry points, an exception thrown by mGame is only
            // logged, and cb hears nothing about it from this method.
            mGame.deviceLogin(activity, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 使用设备号登录游戏
     *
     * @param activity 当前activity界面
     * @param cb       设备号登录回调
     */
    public synchronized void deviceLoginV2(Activity activity, LoginCB cb) {
        try {
            // Same as deviceLogin but routed to mGame.deviceLoginV2.
            mGame.deviceLoginV2(activity, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * firebase获取ab test配置值
     */
    public boolean getABTestConfigBooleanValue(String key) {
        // Looks up the static getRemoteConfigBoolean(String) reflectively and parses the text of
        // its result: Boolean.valueOf gives true only for "true" in any letter case, so "1" or
        // "yes" read as false. An unusable class or method and a null result also give false, so
        // false cannot tell an off value from an unavailable one.
        try {
            Class<?> abTestClass = PrefsUtil
                    .loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (abTestClass != null) {
                Method get = abTestClass.getMethod("getRemoteConfigBoolean",
                        String.class);
                if (get != null) {
                    Object value = get.invoke(null, key);
                    if (value != null) {
                        return Boolean.valueOf(String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("deleteFirebaseInstall()" + e.toString());
        }
        return false;
    }

    /**
     * firebase获取ab test配置值
     */
    public double getABTestConfigDoubleValue(String key) {
        // Parses the text of the returned object, so 0.25 gives 0.25; a non-numeric string throws
        // NumberFormatException, which is caught, and 0 is returned, as it is when the class or
        // method cannot be used.
        try {
            Class<?> abTestClass = PrefsUtil
                    .loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (abTestClass != null) {
                Method get = abTestClass.getMethod("getRemoteConfigDouble",
                        String.class);
                if (get != null) {
                    Object value = get.invoke(null, key);
                    if (value != null) {
                        return Double.valueOf(String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("deleteFirebaseInstall()" + e.toString());
        }
        return 0;
    }

    /**
     * firebase获取ab test配置值
     */
    public long getABTestConfigLongValue(String key) {
        // The text is parsed with Long.valueOf, so a value printed with a fraction, such as "3.0",
        // fails to parse and yields 0, the same result as when the config cannot be reached.
        try {
            Class<?> abTestClass = PrefsUtil
                    .loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (abTestClass != null) {
                Method get = abTestClass.getMethod("getRemoteConfigLong",
                        String.class);
                if (get != null) {
                    Object value = get.invoke(null, key);
                    if (value != null) {
                        return Long.valueOf(String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("deleteFirebaseInstall()" + e.toString());
        }
        return 0;
    }

    /**
     * firebase获取ab test配置值
     */
    public String getABTestConfigStringValue(String key) {
        // Returns the result's toString(); an unusable config and a null result both give the
        // empty string.
        try {
            Class<?> abTestClass = PrefsUtil
                    .loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (abTestClass != null) {
                Method get = abTestClass.getMethod("getRemoteConfigString",
                        String.class);
                if (get != null) {
                    Object value = get.invoke(null, key);
                    if (value != null) {
                        return value.toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("deleteFirebaseInstall()" + e.toString());
        }
        return "";
    }

    public AdmobInitCB getAdmobInitCB() {
        return mAdmobInitCB;
    }

    /**
     * Hands out the live list, not a copy; a change one caller makes is seen by every other
     * holder.
     */
    public List<PayCB> getCPPayCBList() {
        return mCpPayCbList;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取本地数据库
     *
     * @return 数据库对象
     */
    public GameDatabaseHelper getDatabase(Context context) {
        // Only the first call's context is used; later calls return the cached helper and ignore
        // their argument.
        if (mDatabase == null) {
            mDatabase = new GameDatabaseHelper(context);
        }
        return mDatabase;
    }

    /**
     * Reads the stored token from preferences under StringTable entry 295; if reading throws, the
     * empty string is returned.
     */
    public String getFCMToken(Context context) {
        String fcmToken = "";
        try {
            fcmToken = PrefsUtil.getPrefString(context, StringTable.strings[295]);
            System.out.println("FCMTOKEN:" + fcmToken);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
        return fcmToken;
    }

    public boolean getFbListSwitch() {
        return bFbListSwitch;
    }

    public boolean getFbShareSwitch() {
        return bFbShareSwitch;
    }

    public Long getFirstLoginTime() {
        return FirstLoginTime;
    }

    public boolean getGPRealProfile() {
        return bGPRealProfile;
    }

    public int getGPRetryInterval() {
        return mGPRetryIntervalSecond;
    }

    public int getGPRetryTimes() {
        return mGPRetryTimes;
    }

    public GameImplement getGameImplement() {
        return mImplement;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    /**
     * The lock covers only reading the field; the list itself is returned live.
     */
    public synchronized List<SkuDetails> getGooglePriceList() {
        return mGooglePriceList;
    }

    /**
     * Errors from mGame are logged and cb is not told about them here.
     */
    public void getInviteCode(Activity activity, InviteCB cb) {
        try {
            mGame.getInviteFriendCode(activity, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 获取启动信息类
     *
     * @return 启动信息类
     */
    public LaunchBean getLaunchBean() {
        return mLaunchBean;
    }

    public MaxInitCB getMaxInitCB() {
        return mMaxInitCB;
    }

    public boolean getMessengerShareSwitch() {
        return bMessengerShareSwitch;
    }

    public MopubInitCB getMopubInitCB() {
        return mMopubInitCb;
    }

    /**
     * Returns the pay event map, although the getter has a different name.
     */
    public ConcurrentHashMap<String, Boolean> getPayCallMap() {
        return mPayEventMap;
    }

    public ConcurrentHashMap<String, Boolean> getPayTransIdMap() {
        return mPayTransIdMap;
    }

    public SDKSwitchListener getSDKSwitchListener() {
        return mSDKSwitchListener;
    }

    /**
     * 获取短信验证码
     */
    public synchronized void getShortCode(Activity activity, String phoneNumber,
                                          GetShortCodeCB cb) {
        try {
            mGame.getShortCode(activity, phoneNumber, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public HashMap<String, String> getSmallLanguageMap() {
        return mSmallLanguageMap;
    }

    /**
     * Goes straight to FaqManager, bypassing mGame.
     */
    public void getUnreadMessageCount(Activity activity, CSUnReadCountCB cb) {
        try {
            FaqManager.getInstance().getUnreadMessageCount(activity, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public boolean getUseBranchAddPayFunnel() {
        return mUseBranchAddPayFunnel;
    }

    /**
     * 获取保存的订单
     */
    public UserOrder getUserOrder() {
        return mUserOrder;
    }

    public List<VersePayCB> getVerseCPPayCBList() {
        return mVerseCpPayCbList;
    }

    public void getVerseInviteCode(Activity activity, InviteCB cb) {
        try {
            mGame.getVerseInviteFriendCode(activity, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void goMarket(Activity activity) {
        try {
            // Tries the store app's market: link first; if no activity resolves it, the https web
            // page is tried, and if neither resolves, nothing opens and no error is reported.
            String uri = "market://details?id=" + activity.getPackageName();
            String url = "https://play.google.com/store/apps/details?id="
                    + activity.getPackageName();

            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(uri));
            if (it.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(it);
            } else {
                it.setData(Uri.parse(url));
                if (it.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(it);
                }
            }

        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 旧版GS初始化
     */
    public synchronized void initActivity(Activity activity, InitCB initCB) {
        try {
            System.out.println("Jaltevia-OldGS版本");
            // bSdkInit changes only through setbSdkInit, so until that is called every call goes
            // to initActivity again. The ad sync below runs on every call, even when init is
            // skipped.
            if (bSdkInit) {
                initCB.onInitSuccess();
            } else {
                mGame.initActivity(activity, initCB);
            }
            syncMopubSwitch(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Differs from initActivity in two ways: it marks bIsNewGS before running the init, and it
     * skips the ad sync when ChannelUtil.getAppId(null) equals "10020". If getAppId returns null,
     * equals throws, the error is logged and the ad sync is skipped.
     */
    public synchronized void initActivityV2(Activity activity, InitCB initCB) {
        try {
            System.out.println("Jaltevia-NewGS版本");
            System.out.println("2222");
            if (bSdkInit) {
                initCB.onInitSuccess();
            } else {
                // Set before mGame.initActivity, so anything reading isNewGS during that init
                // already sees true.
                bIsNewGS = true;
                mGame.initActivity(activity, initCB);
            }
            if (!ChannelUtil.getAppId(null).equals("10020")) {
                syncMopubSwitch(activity);
            }
        } catch (Exception e) {
            System.out.println("111111");
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 手动初始化KarmaSDK
     *
     * @param applicationContext Application
     */
    public void initApplication(Context applicationContext, Application application) {
        try {
            // Only the first call records the start time; later calls keep it.
            if (FirstLoginTime == 0) {
                FirstLoginTime = ChannelUtil.getCurrentTimeMillis();
                System.out.println("Karmasgame启动时间点FirstLoginTime:" + FirstLoginTime);
            }
            // Unlike the timestamp, this registration runs on every call, and each registered set
            // moves mActivityCount, so calling initApplication twice counts each start and each
            // stop twice.
            application
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity,
                                                      Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            // Start and stop pair up per activity: A starts (1), B starts (2), A
                            // stops (1), B stops (0). Android runs these callbacks on the main
                            // thread.
                            mActivityCount++;
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            mActivityCount--;
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity,
                                                                Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    });
            System.out.println("KarmaSDK initApplication call");
            // The remaining inits share this try, so if mGame.initApplication throws,
            // EventDispatcher, FaqManager and ActivityEventHelper are never initialized.
            mGame.initApplication(applicationContext);
            System.out.println("KarmaSDK initApplication call2");
            EventDispatcher.getInstance().init(applicationContext);
            System.out.println("KaramsSDK 初始化Application完毕");
            // FaqManager gets null as its second argument here; initCSSDK is the separate call
            // that passes an activity and a game user id to FaqManager.initCS.
            FaqManager.getInstance().init(applicationContext, null, application);
            ActivityEventHelper.getInstance().init(applicationContext, application);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void initCSSDK(Activity activity, String gameUid) {
        try {
            FaqManager.getInstance().initCS(activity, gameUid);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void initSmallLanguageNumber() {
        try {
            // Cleared first so the map holds exactly what the table below produces.
            mSmallLanguageMap.clear();
            // Each string holds ten digit characters, and the character at position i maps to
            // String.valueOf(i). The fifth and eighth strings are identical, so the second pass
            // over them just rewrites the same keys.
            String strings[] = {"0123456789", "\u1040\u1041\u1042\u1043\u1044\u1045\u1046\u1047\u1048\u1049",
                    "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669",
                    "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9",
                    "\u0966\u0967\u0968\u0969\u096a\u096b\u096c\u096d\u096e\u096f",
                    "\u09e6\u09e7\u09e8\u09e9\u09ea\u09eb\u09ec\u09ed\u09ee\u09ef",
                    "\u0ae6\u0ae7\u0ae8\u0ae9\u0aea\u0aeb\u0aec\u0aed\u0aee\u0aef",
                    "\u0966\u0967\u0968\u0969\u096a\u096b\u096c\u096d\u096e\u096f",
                    "\u0a66\u0a67\u0a68\u0a69\u0a6a\u0a6b\u0a6c\u0a6d\u0a6e\u0a6f",
                    "\u0ce6\u0ce7\u0ce8\u0ce9\u0cea\u0ceb\u0cec\u0ced\u0cee\u0cef",
                    "\u0d66\u0d67\u0d68\u0d69\u0d6a\u0d6b\u0d6c\u0d6d\u0d6e\u0d6f",
                    "\u0b66\u0b67\u0b68\u0b69\u0b6a\u0b6b\u0b6c\u0b6d\u0b6e\u0b6f",
                    "\u0be6\u0be7\u0be8\u0be9\u0bea\u0beb\u0bec\u0bed\u0bee\u0bef",
                    "\u0c66\u0c67\u0c68\u0c69\u0c6a\u0c6b\u0c6c\u0c6d\u0c6e\u0c6f"};
            // The bound 14 is written out rather than taken from strings.length: a fifteenth
            // string would be ignored, and removing one would throw out of bounds into the catch
            // after the earlier strings were already mapped.
            for (int j = 0, total = 14; j < total; j++) {
                String input = strings[j];
                for (int i = 0, count = input.length(); i < count; i++) {
                    char c = input.charAt(i);
                    // The character at position 3 of any string maps to "3", and ASCII "7" maps to
                    // "7", so Western digits pass through unchanged.
                    mSmallLanguageMap.put(String.valueOf(c), String.valueOf(i));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 判断广告位是否存在
     *
     * @param type   类型
     * @param adCode 广告位
     */
    public boolean isAdValid(int type, String adCode) {
        boolean result = false;

        try {
            // An exception gives false, the same as an ad unit that is not valid.
            result = EventDispatcher.getInstance().isValid(type, adCode);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }

        return result;
    }

    /**
     * Only setCheckLoginSuc changes this flag; it starts false.
     */
    public boolean isCheckLoginSuc() {
        return bIsCheckLoginSuc;
    }

    public boolean isNewGS() {
        return bIsNewGS;
    }

    public boolean isbSdkInit() {
        return bSdkInit;
    }

    public boolean isbYLocalPush() {
        return bYLocalPush;
    }

    /**
     * 调用系统分享
     *
     * @param activity 当前游戏activity
     * @param title    分享标题
     * @param url      分享的URL，和分享内容
     */
    public void jumpSystemShare(Activity activity, String title, String url) {
        // The title serves as both the subject extra and the chooser heading; url is sent as the
        // plain-text body.
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void loadAd(Activity activity, ADCB adcb, String adUnitName, int type, int adSource) {
        try {
            EventDispatcher.getInstance().loadAd(activity, adcb, adUnitName, type, adSource);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 设置一次性本地推送
     *
     * @param notifyType  推送类型
     * @param notifyTitle 推送标题
     * @param notifyText  推送内容
     * @param delayTime   推送时间
     * @param pushTypeId  本地推送标识
     * @param iconResId   推送图标
     */
    public synchronized void localPush(Context context, int notifyType, String notifyTitle, String notifyText, long delayTime,
                                       String pushTypeId, int iconResId) {
        try {
            // The new path needs a numeric pushTypeId; Integer.valueOf on anything else throws,
            // the error is logged and nothing is scheduled.
            if (bYLocalPush) {
                mGame.localPushDelay(notifyType, notifyTitle, notifyText, delayTime, Integer.valueOf(pushTypeId), iconResId);
                LogUtils.logErrorWithTag("PUSH", "new push logic");
            } else {
                LogUtils.logErrorWithTag("PUSH", "old push logic");
                // The old path returns at once; creating the id, writing the record and scheduling
                // the push happen on a new thread, in that order.
                new Thread() {
                    public void run() {
                        int pushFlag = ChannelUtil.createLocalPushId(context, new LocalNotifyBean(-1, true, delayTime,
                                String.valueOf(notifyType), notifyTitle, notifyText, "", pushTypeId));
                        // Zero-delay pushes are not recorded, so the preference cleanup in the
                        // once-push cancel methods will not find them.
                        if (delayTime != 0) {
                            PrefsUtil.recordOncePush(context, pushTypeId, pushFlag);
                        }

                        // The last two arguments are "" then pushTypeId, the same order as in the
                        // LocalNotifyBean above; startLocalPushEveryDay passes them the other way
                        // round.
                        LocalNotificationManager.getInstance().addPush(context, pushFlag,
                                String.valueOf(notifyType), notifyTitle, notifyText, delayTime, "", pushTypeId);
                    }

                    ;
                }.start();
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }

    }

    /**
     * Unlike the other delegating entry points, this has no try/catch, so an exception from
     * GSSDK.logout reaches the caller.
     */
    public void logout(Activity activity) {
        GSSDK.logout(activity);
    }

    /**
     * verse未成年人账号登录接口
     */
    public synchronized void minorAccountLogin(Activity activity, String username, String password,
                                               VerseLoginCB verselogincb) {
        try {
            mGame.verseMinorLogin(activity, username, password, verselogincb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * mGame sees the result first; if it throws, GSSDK.onActivityResult is skipped.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        try {
            mGame.onActivityResult(activity, requestCode, resultCode, data);
            GSSDK.onActivityResult(requestCode, resultCode, data, activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void onAttachedToWindow(Activity activity, SafeInsetsCB cb) {
        try {
            // The callback runs synchronously on the caller's thread with the insets from
            // ChannelUtil; if either call throws, cb is not called.
            cb.onSuccess(ChannelUtil.getSafeInsets(activity));
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Creation order is mGame, EventDispatcher, GSSDK; an exception in one stops the later ones.
     */
    public synchronized void onCreate(Activity activity) {
        try {
            System.out.println("调用oncreate");
            mGame.onCreate(activity);
            EventDispatcher.getInstance().onCreate(activity);
            GSSDK.onCreate(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Teardown runs in the reverse order of onCreate, with GSSDK.exit before GSSDK.onDestroy and
     * mGame last; a throw in an earlier step skips mGame.onDestroy.
     */
    public void onDestroy(Activity activity) {
        try {
            LogUtils.logErrorWithTag("KarmaSDK-", "onDestroy called");
            EventDispatcher.getInstance().onDestroy(activity);
            GSSDK.exit(activity);
            GSSDK.onDestroy(activity);
            mGame.onDestroy(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void onNewIntent(Activity activity, Intent intent) {
        try {
            // mGame gets only the intent, while GSSDK also gets the activity.
            mGame.onNewIntent(intent);
            GSSDK.onNewIntent(intent, activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void onPause(Activity activity) {
        try {
            mGame.onPause(activity);
            EventDispatcher.getInstance().onPause(activity);
            GSSDK.onPause(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }

    }

    public void onRestart(Activity activity) {
        try {
            mGame.onRestart(activity);
            GSSDK.onRestart(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void onResume(Activity activity) {
        try {
            mGame.onResume(activity);
            EventDispatcher.getInstance().onResume(activity);

            GSSDK.onResume(activity);
            // On every resume, all notifications this app is showing are dismissed, including any
            // local push that appeared while the game was in the background. cancelAll removes
            // only notifications already posted; pushes still waiting to fire are not affected by
            // it.
            NotificationManager notificationManager = (NotificationManager) activity
                    .getSystemService(activity.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void onStart(Activity activity) {
        try {
            mGame.onStart(activity);
            EventDispatcher.getInstance().onStart(activity);
            GSSDK.onStart(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void onStop(Activity activity) {
        try {
            System.out.println("Jaltevia-Onstop");
            mGame.onStop(activity);
            EventDispatcher.getInstance().onStop(activity);
            GSSDK.onStop(activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 使用验签接口进行支付接口
     *
     * @param activity 当前游戏activity
     * @param order    包含游戏传递过来的订单信息
     * @param payCB    支付接口回调
     */
    public synchronized void pay(Activity activity, UserOrder order, PayCB payCB) {
        // An exception before the order reaches the plugin (a null order or notice URL) fails
        // payCB.
        try {
            System.out.println("Karmasgame游戏调用支付");
            // The funnel event is reported only for a non-null order with a payId, and before the
            // amount is normalized, so it is sent even when a later step fails.
            if (order != null) {
                String payId = order.getPayId();
                if (payId != null) {
                    PayEventBean pbean = new PayEventBean(payId);
                    PrefsUtil.reportPayEvent(activity, StringTable.strings[320], "330003",
                            "SdkPayFunnel", new Gson().toJson(pbean));
                }
            }
            // prefixNoticeUrl returns the order used from here on.
            order = PrefsUtil.prefixNoticeUrl(order);
            // The amount goes through new BigDecimal(double), which keeps the exact binary value
            // before HALF_UP rounding to two places: 4.567 becomes 4.57, but 2.675, stored as
            // 2.67499999..., becomes 2.67.
            BigDecimal b = new BigDecimal(
                    Double.parseDouble(order.getAmount() + ""));
            order.setAmount(Double.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + ""));
            mGame.pay(activity, order, payCB);
        } catch (Exception e) {
            e.printStackTrace();
            payCB.onPayFail();
        }

    }

    /**
     * 使用验签接口进行支付接口
     *
     * @param activity 当前游戏activity
     * @param order    包含游戏传递过来的订单信息
     * @param payCB    支付接口回调
     */
    public synchronized void payXsolla(Activity activity, UserOrder order, PayCB payCB) {
        // Same steps as pay up to the hand-off, which goes to mGame.payXsolla; here an exception
        // is only printed and payCB is never told.
        try {
            System.out.println("Karmasgame游戏调用支付");
            if (order != null) {
                String payId = order.getPayId();
                if (payId != null) {
                    PayEventBean pbean = new PayEventBean(payId);
                    PrefsUtil.reportPayEvent(activity, StringTable.strings[320], "330003",
                            "SdkPayFunnel", new Gson().toJson(pbean));
                }
            }
            order = PrefsUtil.prefixNoticeUrl(order);
            BigDecimal b = new BigDecimal(
                    Double.parseDouble(order.getAmount() + ""));
            order.setAmount(Double.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + ""));
            mGame.payXsolla(activity, order, payCB);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * verse 二维码登录接口
     */
    public synchronized void qrCodeLogin(Activity activity, VerseLoginCB verselogincb) {
        try {
            mGame.loginWithQrCode(activity, verselogincb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 查询facebook好友列表
     */
    public void queryFacebookFriendsList(Activity activity, FacebookFriendsCB cb) {
        try {
            mGame.queryFacebookFriends(activity, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    @Deprecated
    public void queryMopubInit(InitCB initCB) {
        try {
            Class<?> mopubClass = PrefsUtil.loadClassByName(
                    "com.jaltevia.ad.imply.Mopub");
            if (mopubClass != null) {
                Method initQuery = mopubClass
                        .getMethod("initQuery", InitCB.class);
                if (initQuery != null) {
                    initQuery.invoke(null, initCB);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("queryMopubInit()" + e.toString());
        }
    }

    /**
     * 注册账号
     *
     * @param activity 当前activity
     * @param userName 注册的用户名
     * @param password 注册的密码
     * @param cb       注册回调
     */
    public synchronized void register(Activity activity, String userName,
                                      String password, RegisterCB cb) {
        try {
            // Username and password are passed through without any checks in this method.
            mGame.registerAccount(activity, userName, password, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void requestWebURL(Activity activity, RequestWebUrlCB webCb) {
        try {
            mGame.requestWebUrl(activity, webCb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 关卡完成上报
     */
    public void sceneComplete(Activity activity, String level) {
        try {
            // GSSDK takes the level before the activity.
            GSSDK.sceneComplete(level, activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 发送验证码
     *
     * @param activity 当前游戏activity
     * @param account  账号
     * @param type     验证码类型
     * @param cb       发送验证码回调
     */
    public synchronized void sendCode(Activity activity, String account,
                                      int type, SendCodeCB cb) {
        try {
            mGame.sendVerificationCode(activity, account, type, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void sendGameEvent(Context context, UploadDataBean uploadBean) {
        try {
            GSSDK.uploadEvent(context, uploadBean);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * firebase拉取并激活ab test配置
     */
    public void setABTestConfig(Activity activity, long cachetime, InitCB initCB) {
        try {
            Class<?> abTestClass = PrefsUtil
                    .loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (abTestClass != null) {
                // getMethod needs exact parameter types, so the lookup names the boxed Long and
                // invoke boxes cachetime to match; a method declared with a primitive long would
                // not be found.
                Method fetch = abTestClass
                        .getMethod("fetchAndActivate", Activity.class, Long.class, InitCB.class);
                if (fetch != null) {
                    fetch.invoke(null, activity, cachetime, initCB);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("deleteFirebaseInstall()" + e.toString());
        }
    }

    /**
     * firebase设置ab test默认配置值
     */
    public void setABTestDefaultValues(HashMap<String, Object> map) {
        try {
            Class<?> abTestClass = PrefsUtil
                    .loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (abTestClass != null) {
                // The lookup uses the map's runtime class, so it matches only a setRemoteConfig
                // declared with exactly that class; a null map throws before the lookup, and both
                // cases are only logged.
                Method set = abTestClass.getMethod("setRemoteConfig", map.getClass());
                if (set != null) {
                    set.invoke(null, map);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("deleteFirebaseInstall()" + e.toString());
        }
    }

    public void setAdmobInitListener(
            AdmobInitCB admobCB) {
        mAdmobInitCB = admobCB;
    }

    public void setCheckLoginSuc(boolean bSuc) {
        bIsCheckLoginSuc = bSuc;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setFbListSwitch(boolean mFbListSwitch) {
        this.bFbListSwitch = mFbListSwitch;
    }

    public void setFbShareSwitch(boolean mFbShareSwitch) {
        this.bFbShareSwitch = mFbShareSwitch;
    }

    public void setGPRealProfile(boolean bGPRealProfile) {
        this.bGPRealProfile = bGPRealProfile;
    }

    public void setGPRetryInterval(int second) {
        mGPRetryIntervalSecond = second;
    }

    public void setGPRetryTimes(int retryTime) {
        mGPRetryTimes = retryTime;
    }

    public void setGameImplement(GameImplement implement) {
        mImplement = implement;
    }

    public void setGameVersion(String version) {
        try {
            this.mGameVersion = version;
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void setMaxInitListener(MaxInitCB maxCB) {
        mMaxInitCB = maxCB;
    }

    public void setMessengerShareSwitch(boolean messengerShareSwitch) {
        bMessengerShareSwitch = messengerShareSwitch;
    }

    public void setMopubInitListener(MopubInitCB mopubCB) {
        mMopubInitCb = mopubCB;
    }

    public void setSDKSwitchListener(SDKSwitchListener switchListener) {
        this.mSDKSwitchListener = switchListener;
    }

    public void setUseBranchAddPayFunnel(boolean isUse) {
        mUseBranchAddPayFunnel = isUse;
    }

    public void setUserOrder(UserOrder order) {
        mUserOrder = order;
    }

    public void setbSdkInit(boolean bSdkInit) {
        this.bSdkInit = bSdkInit;
    }

    public void setbYLocalPush(boolean bYLocalPush) {
        this.bYLocalPush = bYLocalPush;
    }

    /**
     * 调用自定义分享接口
     *
     * @param activity  当前游戏activity
     * @param shareType 分享类型
     * @param content   分享的URL，和分享内容
     * @param shareCB   分享结果回调
     */
    public void shareURL(Activity activity, int shareType, final String content, ShareCB shareCB) {
        try {
            mGame.shareUrl(activity, shareType, content, shareCB);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void showAd(int type, String adUnitName, String sceneId) {
        try {
            EventDispatcher.getInstance().showAd(type, adUnitName, sceneId);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void showCSAllFaqs(Activity activity, DataBean dataBean) {
        try {
            FaqManager.getInstance().showAllFaqs(activity, dataBean);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void showCSConversation(Activity activity, DataBean dataBean) {
        System.out.println("KarmaSDk showCSConversation   1");
        try {
            System.out.println("KarmaSDk showCSConversation   2");
            FaqManager.getInstance().showConversation(activity, dataBean);
        } catch (Exception e) {
            System.out.println("KarmaSDk showCSConversation   3");
            LogUtils.logError(e.toString());
        }
    }

    public void showCSFaqSection(Activity activity, int sectionId, DataBean dataBean) {
        try {
            FaqManager.getInstance().showFaqSection(activity, sectionId, dataBean);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public void showCSSingleFaq(Activity activity, String faqId, DataBean dataBean) {
        try {
            FaqManager.getInstance().showSingleFaq(activity, faqId, dataBean);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * slg登录
     *
     * @param activity      当前activity
     * @param slgLoginCB 登录回调
     */
    public synchronized void slgLogin(Activity activity, SlgLoginCB slgLoginCB) {
        try {
            mGame.slgLogin(activity, slgLoginCB);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 设置每日重复本地推送
     *
     * @param hour       小时
     * @param minute     分钟
     * @param notifyType  推送类型
     * @param notifyTitle 推送标题
     * @param notifyText  推送内容
     * @param pushTypeId  本地推送标识
     * @param iconResId   推送图标
     */
    public synchronized void startLocalPushEveryDay(final Context context, final int hour, final int minute,
                                                    int notifyType, final String notifyTitle, final String notifyText, final String pushTypeId, int iconResId) {
        try {
            if (bYLocalPush) {
                mGame.localPushTiming(hour, minute, notifyType, notifyTitle, notifyText, Integer.valueOf(pushTypeId), iconResId);
            } else {
                new Thread() {
                    @SuppressWarnings({"unused"})
                    public void run() {
                        // The formatted local time is read by position: characters 8-9 as the
                        // hour, 10-11 as the minute and the first eight as the date part, so the
                        // format from StringTable entry 172 must yield at least those twelve
                        // characters.
                        String curLocalTime = ChannelUtil.formatLocalTime(StringTable.strings[172]);
                        int curHour = Integer.valueOf(curLocalTime.substring(8, 10));
                        int curMinute = Integer.valueOf(curLocalTime.substring(10, 12));
                        long curSecond = ChannelUtil.getCurrentTimeSeconds();
                        //当天的第一次推送
                        String tmpTime = curLocalTime.substring(0, 8)
                                + String.format("%02d%02d", hour, minute) + "00";
                        // Today's slot is the date part followed by the two-digit hour, minute and
                        // "00" seconds; for hour 9 and minute 5 that appends "090500". It is
                        // parsed back with the same format into seconds.
                        long setTime = ChannelUtil.parseDateToSeconds(StringTable.strings[172], tmpTime);

                        // The same slot one day later, 86400 seconds on.
                        long nextTime = setTime + 24 * 3600;
                        // Preference keys are the slot's seconds, StringTable entry 297 and
                        // pushTypeId. With no record for today's slot, this branch schedules one
                        // push; if today is recorded but tomorrow is not, the next branch
                        // schedules tomorrow; if both are recorded, nothing is added.
                        if (TextUtils.isEmpty(PrefsUtil.getPrefString(context, setTime + StringTable.strings[297] + pushTypeId))) {
                            LocalNotifyBean lBean = new LocalNotifyBean(-1, true, 0,
                                    String.valueOf(notifyType), notifyTitle, notifyText, pushTypeId, "");
                            lBean.setHours(hour);
                            lBean.setMinutes(minute);
                            // createLocalPushId gives the notification id, and recordRepeatPush
                            // stores it under pushTypeId for the every-day cancel methods.
                            int pushFlag = ChannelUtil.createLocalPushId(context, lBean);
                            PrefsUtil.recordRepeatPush(context, pushTypeId, pushFlag);
                            long time;
                            // When the current hour and minute equal the slot, time 0 is passed
                            // and no record is written for today, so another call within that
                            // minute takes this branch again.
                            if (curHour == hour && curMinute == minute) {//当前时间正好是推送时间
                                time = 0;
                            } else if (curSecond > setTime) {
                                time = nextTime * 1000;
                                // Today's passed slot is marked too, so a later call today finds
                                // tomorrow's marked and adds nothing.
                                PrefsUtil.putPrefValues(context, setTime + StringTable.strings[297] + pushTypeId + StringTable.strings[4] + StringTable.strings[222],
                                        nextTime + StringTable.strings[297] + pushTypeId + StringTable.strings[4] + StringTable.strings[222]);
                            } else {
                                time = setTime * 1000;
                                // Only today's slot is recorded, so a later call today still finds
                                // tomorrow unrecorded and schedules it through the next branch.
                                PrefsUtil.putPrefValues(context, setTime + StringTable.strings[297] + pushTypeId + StringTable.strings[4] + StringTable.strings[222]);
                            }
                            LocalNotificationManager.getInstance().addPush(context, pushFlag, String.valueOf(notifyType), notifyTitle, notifyText,
                                    time, pushTypeId, "");
                        } else if (TextUtils.isEmpty(PrefsUtil.getPrefString(context, nextTime + StringTable.strings[297] + pushTypeId))) {
                            LocalNotifyBean lBean = new LocalNotifyBean(-1, true, 0,
                                    String.valueOf(notifyType), notifyTitle, notifyText, pushTypeId, "");
                            lBean.setHours(hour);
                            lBean.setMinutes(minute);
                            int pushFlag = ChannelUtil.createLocalPushId(context, lBean);
                            PrefsUtil.recordRepeatPush(context, pushTypeId, pushFlag);
                            // Tomorrow's slot is recorded before scheduling, so repeat calls do
                            // not add it again.
                            PrefsUtil.putPrefValues(context, nextTime + StringTable.strings[297]
                                    + pushTypeId + StringTable.strings[4] + StringTable.strings[222]);
                            LocalNotificationManager.getInstance().addPush(context, pushFlag, String.valueOf(notifyType), notifyTitle, notifyText,
                                    nextTime * 1000, pushTypeId, "");
                        }
                    }

                    ;
                }.start();
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 用户数据上报
     *
     * @param data     用户数据实例
     * @param dataType 上报类型
     */
    public void submitData(DataBean data, int dataType) {
        try {
            // The data type is passed through as given; this method applies no range check to it.
            mGame.submitData(data, dataType);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void subscriptToTopic(String topic) {
        try {
            // The class and method names come from StringTable entries 306 and 309, and
            // unsubscripteFromTopic uses entry 310 on the same class; the topic is the static
            // call's only argument.
            Class<?> googleClass = PrefsUtil.loadClassByName(StringTable.strings[306]);
            if (googleClass != null) {
                Method method = googleClass.getMethod(StringTable.strings[309], String.class);
                if (method != null) {
                    method.invoke(null, topic);
                }
            }
        }catch (IllegalAccessException e) {
            LogUtils.logError(e.toString());
        } catch (IllegalArgumentException ex) {
            LogUtils.logError(ex.toString());
        } catch (InvocationTargetException ex) {
            LogUtils.logError(ex.toString());
        } catch (NoSuchMethodException ex) {
            LogUtils.logError(ex.toString());
        } catch (Exception ex) {
            LogUtils.logError(ex.toString());
        }
    }

    public synchronized void switchShortCode(Activity activity, String sign,
                                             LoginCB loginCB) {
        try {
            mGame.switchToShortCode(activity, sign, loginCB);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 第三方绑定账号切换
     *
     * @param activity 当前游戏activity
     * @param switchcb 切换接口
     * @param platType 绑定平台id
     */
    public synchronized void switchThirdUser(Activity activity, SwitchUserCB switchcb, int platType) {
        try {
            mGame.switchThirdUser(activity, switchcb, platType);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void switchThirdUserV2(Activity activity, SwitchUserCB switchcb, int platType) {
        try {
            mGame.switchThirdUserV2(activity, switchcb, platType);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * verse token登录接口
     */
    public synchronized void tokenLogin(Activity activity, VerseLoginCB verselogincb) {
        try {
            mGame.loginWithToken(activity, verselogincb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 第三方绑定账号解绑
     *
     * @param activity 当前游戏activity
     * @param unbindcb 解绑接口
     * @param platType 绑定平台id
     */
    public synchronized void unbindThirdUser(Activity activity, UnbindThirdCB unbindcb, int platType) {
        try {
            mGame.unbindThirdUser(activity, unbindcb, platType);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 取消订阅消息
     */
    public synchronized void unsubscripteFromTopic(String topic) {
        try {
            Class<?> googleClass = PrefsUtil.loadClassByName(StringTable.strings[306]);
            if (googleClass != null) {
                Method method = googleClass.getMethod(StringTable.strings[310], String.class);
                if (method != null) {
                    method.invoke(null, topic);
                }
            }
        } catch (IllegalAccessException ex) {
            LogUtils.logError(ex.toString());
        } catch (IllegalArgumentException ex) {
            LogUtils.logError(ex.toString());
        } catch (InvocationTargetException ex) {
            LogUtils.logError(ex.toString());
        } catch (NoSuchMethodException ex) {
            LogUtils.logError(ex.toString());
        } catch (Exception ex) {
            LogUtils.logError(ex.toString());
        }
    }

    /**
     * 自定义事件上报
     */
    public void userDefineEvent(Activity activity, DataBean dataBean) {
        try {
            // GSSDK takes the bean before the activity.
            GSSDK.userDefinedEvent(dataBean, activity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 验证短信验证码
     */
    public synchronized void verifyShortCode(Activity activity, String code,
                                             VerifyShortCodeCB cb) {
        try {
            mGame.verifyShortCode(activity, code, cb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * verse绑定接口
     */
    public synchronized void verseBind(Activity activity, String username, String pwd, VerseBindCB verseLogincb) {
        try {
            mGame.verseBind(activity, username, pwd, verseLogincb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void verseGetCpToken(Activity activity, CPTokenCB vercb) {
        try {
            mGame.getVerseCpToken(activity, vercb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    public synchronized void verseGetUserInfo(Activity activity, UserInfoCB vercb) {
        try {
            mGame.getVerseUserInfo(activity, vercb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * verse 游客登录接口
     */
    public synchronized void verseGuestLogin(Activity activity, VerseLoginCB verselogincb) {
        try {
            mGame.verseGuestLogin(activity, verselogincb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * verse帐号登录接口
     */
    public synchronized void verseLogin(Activity activity, String username, String pwd, VerseLoginCB verselogincb) {
        try {
            mGame.verseLogin(activity, username, pwd, verselogincb);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * verse支付
     *
     * @param mContext 游戏当前activity
     * @param order    UserOrder实例
     * @param cb       支付回调接口
     */
    public synchronized void versePay(Activity mContext, UserOrder order, VersePayCB cb) {
        // Here the parameter mContext is the activity and hides the field of the same name, so the
        // field is neither read nor set. The steps match pay, but an exception is only printed and
        // cb is not told.
        try {
            System.out.println("Karmasgame游戏调用支付");
            if (order != null) {
                String payId = order.getPayId();
                if (payId != null) {
                    PayEventBean pbean = new PayEventBean(payId);
                    PrefsUtil.reportPayEvent(mContext, StringTable.strings[320], "330003",
                            "SdkPayFunnel", new Gson().toJson(pbean));
                }
            }
            order = PrefsUtil.prefixNoticeUrl(order);
            BigDecimal b = new BigDecimal(
                    Double.parseDouble(order.getAmount() + ""));
            order.setAmount(Double.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + ""));
            mGame.versePay(mContext, order, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void verseSetUserName(Activity activity, String username, SetUserNameCB setusername) {
        try {
            // Errors are logged; setusername is not called from here when one occurs.
            mGame.verseSetUserName(activity, username, setusername);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }
}
