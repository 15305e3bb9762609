/*
 * Connects the game's SDK calls to PluginManager (mPlugin), SdkDispatcher callback slots and
 * helper classes for login, payment, local push, invites and lifecycle events. initActivity waits,
 * through a 300 ms polling timer if needed, until the native layer and launch data are ready. Then
 * init sets up the plugin on the UI thread and runs the remaining setup through handler. Login,
 * bind and code requests store a callback on SdkDispatcher and start one plugin request, and verse
 * requests first refresh an expired token. Payments let only one game callback wait at a time in
 * KarmaSDK's lists, answered by syncPayCallBack or syncVersePayCallBack, and checkMissOrder fails
 * that callback on destroy or on a new intent.
 */
package com.jaltevia.core.implement;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.KarmaPushBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.GetPriceCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.IsTokenVailidCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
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
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LocalPushService;
import com.jaltevia.core.BaseSdkPlugin;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.InviteHandler;
import com.jaltevia.core.InviteRouter;
import com.jaltevia.core.PushNotificationService;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.pay.util.PayUtils;

import app.sdk.SdkDispatcher;
import app.sdk.PluginManager;

import app.karma.sdk.FacebookFriendsUtils;
import app.karma.sdk.ConnectionNet;

import events.EventDispatcher;
import support.FaqManager;
import lifecycle.ActivityEventHelper;
import distribute.GSSDK;
import distribute.ReportData;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Karma插件
 */
public class Karma extends BaseSdkPlugin{
	
	/**
	 * Prefix for this class's log lines; it is also passed as the tag argument of logErrorWithTag,
	 * so all its messages share one tag.
	 */
	private String TAG = "Karma-";
    /**
     * The game's init callback, kept so that a startTimer retry, which runs long after
     * initActivity returns, can still start initialization with the callback the game supplied.
     */
    private InitCB cpInitCb;
    /**
     * Set only inside init's UI-thread runnable; until then it is null, and each login, bind and
     * code request that checks it returns without storing or calling its callback.
     */
    private PluginManager mPlugin = null;
    /**
     * Result codes passed to syncPayCallBack and syncVersePayCallBack; they pick which method of
     * the waiting game callback runs (0 cancel, -1 fail, 1 success).
     */
    private final int PAY_CANCEL = 0;
    private final int PAY_FAILED = -1;
    private final int PAY_SUC = 1;
    /**
     * Activity whose UI thread delivers pay results to the game. pay, payXsolla and versePay set
     * it before they take the callback slot, so it is set whenever a sync method finds a waiting
     * callback.
     */
    private Activity mPayActivity;
    private final String liqin = "SECRET_KEY_PLACEHOLDER";
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs Karma; onInitSuccess posts the remaining setup through it to that thread.
     */
    private Handler handler = new Handler();
    /**
     * The Timer of the current startTimer poll, or null when no poll is active; stopTimer cancels
     * it and clears it.
     */
    private Timer checkInitTime = null;
    /**
     * Turns true only inside onServiceConnected and false on disconnect or on unbind in onDestroy;
     * the push methods send only while it is true.
     */
    private boolean isBindPushService = false;
    /**
     * Wraps the push service's binder; it is null until the service connects and again after it
     * disconnects, and every push request is sent through it.
     */
    private Messenger mMessenger = null;  //用于发送消息


    // app异常、回前台、跳web回调未回调,回调
    private void checkMissOrder(int type) {
        // Only the PayCB list is checked, not the verse list; with no waiting callback, nothing is
        // reported and no failure is sent.
        if (KarmaSDK.getInstance().getCPPayCBList().size() == 0) {
            return;
        }
        // The order stored by pay, payXsolla or versePay. With no stored order or no pay id, the
        // event is skipped but the failure below is still delivered.
        UserOrder order = KarmaSDK.getInstance().getUserOrder();
        if(order != null){
            String payId = order.getPayId();
            if(payId != null){
                String platformTransId = order.getTransId();
                // Missing platform and channel transaction ids are filled with the same
                // StringTable entry the pay entry points use when an order fails before any
                // transaction exists.
                if(platformTransId == null){
                    platformTransId = StringTable.strings[101];
                }
                String thirdTransId = order.getChannelTransId();
                if(thirdTransId == null){
                    thirdTransId = StringTable.strings[101];
                }
                String status = "";
                String failCode = "";
                // A type other than 0 or 1 leaves both status and failCode empty, and the event is
                // still sent with those empty values.
                switch (type){
                    case 1: //app异常
                        status = "Kill Process";
                        failCode = "36";
                        break;
                    case 0: //回前台
                        status = "Icon GoBack Game";
                        failCode = "35";
                        break;
                }
                //        上报事件
                PayEventBean bean = new PayEventBean(payId);
                bean.setPayStatus(status);
                bean.setPlatformTransid(platformTransId);
                bean.setThirdTransid(thirdTransId);
                bean.setStep(order.getStep());
                // The status text doubles as the fail reason, so the event shows the same text in
                // both fields.
                bean.setFailReason(status);
                bean.setFailCode(failCode);
                bean.setProductSn(utils.PayUtils.getProductSn(order));
                bean.setIap(order.getProductId());
                bean.setRetryTimes(order.getRetryTimes());
                PrefsUtil.reportPayEvent(KarmaSDK.getInstance().getContext(), "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(bean));
            }
        }
        // Runs even when no event was reported; syncPayCallBack posts onPayFail to mPayActivity's
        // UI thread and empties the list, which lets a later pay take the slot.
        syncPayCallBack(PAY_FAILED, null);
    }

    //检查gp预注册订单逻辑
    private void checkGPPreRegist(Activity activity) {
        try {
            // An empty pre-registration goods list ends the method with a log line. Otherwise the
            // static no-argument onResume of the imported PayUtils (com.jaltevia.user.pay.util,
            // not the utils.PayUtils used elsewhere) is called by reflection.
            int size = ChannelUtil.getPreRegistGoods().size();
            if (size == 0) {
                LogUtils.logError("该游戏未配置预注册奖励");
                return;
            }
            int payMode = PayUtils.mode;
            //反射！
            Class<?> aClass = PayUtils.class;
            // getMethod throws NoSuchMethodException when the method is absent instead of
            // returning null. That exception, and any other one, including from the goods lookup,
            // lands in the catch block and is only logged.
            Method onResumeMethod = aClass.getMethod("onResume");
            if (onResumeMethod != null) {
                // Invoking with a null target works only because the method is static.
                onResumeMethod.invoke(null);
            }
        } catch (Exception e) {
            LogUtils.logError("checkGPPreRegist 该sdk未集成谷歌支付或者为v2版本支付:");
        }
    }


    /**
     * Sends a pay event JSON that is already built, under the same event name, code and funnel
     * that checkMissOrder uses, so both paths land in one pay funnel.
     */
    private void submitPayPunnel(final Activity activity,String orderId){
        PrefsUtil.reportPayEvent(activity, "sdk_pay_handleCallback",
                "330004", "SdkPayFunnel",
                orderId);
    }

	private void init(final Activity activity, final InitCB cb) {
        // The plugin is set up on the UI thread. mPlugin becomes non-null here, before the
        // plugin's init has finished, so requests sent in that window already reach the plugin.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlugin = PluginManager.getInstance();
                mPlugin.setActivity(activity);
                mPlugin.init(activity, new InitCB(){
                    @Override
                    public void onInitFailed() {
                        // On failure only the game's callback is told; no further setup runs and
                        // bSdkInit is left as it was.
                        cb.onInitFailed();
                    }
                    @Override
                    public void onInitSuccess() {
                        // The follow-up setup runs through handler on the thread it is bound to,
                        // not inside the plugin's callback, in the order shown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                GSSDK.init(activity);
                                //sdk初始化时调用
                                EventDispatcher.getInstance().onSdkInit(activity);
                                ChannelUtil.initNotifyChannel(activity);
                                //初始化推送服务
                                initPushService(activity);
                                //SDK ActivityEvent
                                ActivityEventHelper.getInstance().onInit(activity);
                                // The game is told of success before setbSdkInit(true) further
                                // down, so code run from onInitSuccess still sees the SDK as not
                                // initialized.
                                cb.onInitSuccess();
                                //sdk 版本号打印
                                String sdkVersion = ChannelUtil.getSdkVersionString();
                                System.out.println("Jaltevia SDKVersion:"+sdkVersion);

                                //启动线程定时向后台发送历史数据
                                new Thread() {
                                    public void run() {
                                        Timer timer = new Timer();
                                        //安排指定的任务在指定的时间开始进行重复的固定延迟执行。
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                ReportData.reportHistoryInfo();
                                            }
                                        }, 0, 2 * 60 * 1000);
                                    }

                                }.start();
                                KarmaSDK.getInstance().setbSdkInit(true);
                                // Writes the channel configuration values read from ChannelUtil in
                                // a single log message, one per line.
                                LogUtils.logErrorWithTag("马勒戈壁初始化完成了？","斯巴拉西\ngetChannelId:"+ChannelUtil.getChannelId(activity)
                                        +"\ngetChannelName:"+ChannelUtil.getChannelName(activity)+"\ngetAppId:"+ChannelUtil.getAppId(activity)+
                                        "\ngetCpId:"+ChannelUtil.getCpId(activity)+"\ngetCpName:"+ChannelUtil.getCpName()+"\ngetURp:"+ChannelUtil.getUrlParams()+
                                        "\ngetCountryName:"+ChannelUtil.getCountryName()+"\ngetCId:"+ChannelUtil.getClientId()+"\ngetCSt:"+ChannelUtil.getClientStatus()+
                                        "\ngetSDKUrl:"+ChannelUtil.getSdkUrl(activity)
                                        +"\ngetGRp:"+ChannelUtil.getGameParams()+"\ngetUploadUrl:"+ChannelUtil.getUploadUrl(activity)+"\ngetGSUrl:"+ChannelUtil.getGsUrl(activity)+
                                        "\ngetUserUrl:"+ChannelUtil.getUserUrl()+"\ngetADImply:"+ChannelUtil.getChannelAd()+"\ngetLoginImply:"+ChannelUtil.getLoginImpl()+"\ngetGSImply:"+
                                        ChannelUtil.getGsImplName()+"\ngetPayImply:"+ChannelUtil.getPayImpl()+"\ngetThirdPlugin:"+ChannelUtil.getThirdPlugin()+"\ngetNoticePrefix:"
                                        +ChannelUtil.getNoticePrefix()+"\ngetSpecialName:"+ChannelUtil.getSpecialName()+"\n");
                            }
                        });
                    }
                });
            }
        });
	}
	
	private void startInitSDK(final Activity activity, InitCB cb) {
        init(mActivity, cpInitCb);
    }

    private void startSwitchUser(final boolean isV2 ,final Activity activity,final SwitchUserCB cb,final int type) {
        try{
            SdkDispatcher.getInstance().setSwitchV2(isV2);
            SdkDispatcher.getInstance().setSwitchType(type);
            SdkDispatcher.getInstance().setSwitchUserCallback(cb);
            // switchThirdUser and switchThirdUserV2 differ only in isV2, which is stored as
            // the V2 switch flag. Type 0 opens the Google login and type 1 the Facebook login.
            boolean googleLogin = type == 0;  //type 0;Google   1:Facebook
            if (googleLogin) {
                // Class.forName throws when the class named in the table is not in the app; the
                // catch block then only logs, and the stored callback is not called here.
                Class<?> logInActivity = Class.forName(StringTable.strings[29]);
                // Without Google Play services, no activity opens; handleAuthResult gets a failure
                // with code 999 and the table strings instead.
                boolean check = ChannelUtil.checkGooglePlayServices(activity, true);
                if (!check) {
                    SdkDispatcher.getInstance().handleAuthResult(StringTable.strings[10], false, null, 999, StringTable.strings[25]);
                }else {
                    // The extras carry the client id, the client status and a third value. That
                    // value is StringTable.strings[10] for switching, where bindThirdUser passes
                    // strings[7].
                    String[] extraKeys =new String[] {StringTable.strings[37], StringTable.strings[38], StringTable.strings[11]};
                    utils.PayUtils.openActivity(activity, logInActivity, extraKeys, new String[] { ChannelUtil.getClientId(), ChannelUtil.getClientStatus(), StringTable.strings[10]},null);
                }
            }else if (type == 1) {
                Class<?> logInActivity = Class.forName(StringTable.strings[28]);
                String[] extraKeys =new String[] {StringTable.strings[37], StringTable.strings[38], StringTable.strings[11]};
                utils.PayUtils.openActivity(activity, logInActivity, extraKeys, new String[] { ChannelUtil.getClientId(), ChannelUtil.getClientStatus(), StringTable.strings[10]},null);
            }
        }catch(Exception e){
            LogUtils.logError(TAG + "switchThirdUser:" + e.toString());
        }
    }

    private void startDeviceLogin(boolean isV2, LoginCB cb) {
        // Each start helper stores the V2 flag and its own callback on SdkDispatcher and then
        // starts one mPlugin request. If mPlugin is still null, nothing is stored and the callback
        // is never called.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setLoginCallback(cb);
            // Device login uses the token the plugin saved earlier; no account data is passed.
            mPlugin.loginBySavedToken();
        }
    }

    private void startMinorLogin(boolean isV2,String appId, String appSr, VerseLoginCB cb) {
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setVerseLoginCallback(cb);
            // appId and appSr go to loginMinorAccount unchanged, and the result goes to the
            // VerseLoginCB slot.
            mPlugin.loginMinorAccount(appId,appSr);
        }
    }

    private void startSlgGuestLogin(boolean isV2,SlgLoginCB cb) {
        // Called by slgLogin with the V2 flag true; the result goes to its own SlgLoginCB slot.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setSlgLoginCallback(cb);
            mPlugin.loginAsBdVisitor();
        }
    }

    private void startTokenLogin(boolean isV2,VerseLoginCB cb) {
        // Called by tokenLogin; the request made here is mPlugin.refreshToken, not the static
        // refreshToken of this class.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setVerseLoginCallback(cb);
            mPlugin.refreshToken();
        }
    }

    private void startVerseLogin(boolean isV2,String account, String password, VerseLoginCB cb) {
        // verseLogin passes its url and authToken here as account and password, and they become
        // the two arguments of loginByEmailCode.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setVerseLoginCallback(cb);
            mPlugin.loginByEmailCode(account,password);
        }
    }

    private void startVerseBind(boolean isV2,String account, String password, VerseBindCB cb) {
        // verseBind reaches this only with a token that tokenIsValid accepts or after a refresh
        // that succeeded.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setVerseBindCallback(cb);
            mPlugin.bindEmail(account,password);
        }
    }

    private void startVerseGuestLogin(boolean isV2,VerseLoginCB cb) {
        // Called by verseGuestLogin with the V2 flag true; the result goes to the VerseLoginCB
        // slot.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setVerseLoginCallback(cb);
            mPlugin.logout();
        }
    }

    private void startQRCodeLogin(boolean isV2,String url, VerseLoginCB cb) {
        // url is the link data taken from the activity's intent in qrCodeLogin.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(isV2);
            SdkDispatcher.getInstance().setVerseLoginCallback(cb);
            mPlugin.loginByQrCode(url);
        }
    }

    private void startTimer() {
        // Each poll uses a new single-shot Timer. For example, if the native layer is ready at 500
        // ms and the launch data at 1000 ms, the runs near 300, 600 and 900 ms retry and the run
        // near 1200 ms starts init.
        stopTimer();
        checkInitTime = new Timer();
        checkInitTime.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!JniInterface.getInstance().init()) {
                    // Retrying cancels the Timer that is running this task; the task in progress
                    // still finishes, and its Timer thread then ends.
                    startTimer();
                }else if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()){
                    startTimer();
                }else{
                    // The Timer thread gets a Looper and then blocks in Looper.loop, so after
                    // startInitSDK returns it keeps running as a message-loop thread rather than
                    // ending.
                    Looper.prepare();
                    startInitSDK(mActivity, cpInitCb);
                    Looper.loop();
                }
            }
        }, 300);

    }

    private void stopTimer() {
        // Does nothing when no poll is active, so startTimer can call it on every run.
        if (checkInitTime != null) {
            checkInitTime.cancel();
            checkInitTime = null;
        }
    }




    /**
     * 同步支付回调
     */
    public synchronized void syncPayCallBack(final int what, final String message) {
        // Answers only when exactly one PayCB waits; otherwise it only logs the count. what picks
        // the method, message is read only for success, and a what other than the three PAY_ codes
        // calls nothing but still empties the list.
        if (KarmaSDK.getInstance().getCPPayCBList().size() == 1) {
            LogUtils.logErrorWithTag(TAG, "syncPayCallBack回调前个数" + 1);
            final PayCB payCb = KarmaSDK.getInstance().getCPPayCBList().get(0);
            // The callback runs later on mPayActivity's UI thread, but the list is cleared at once
            // on this thread. A new pay can therefore take the slot before the previous callback
            // has run.
            mPayActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (what == PAY_CANCEL) {
                        payCb.onPayCancel();
                    } else if (what == PAY_FAILED) {
                        payCb.onPayFail();
                    } else if (what == PAY_SUC) {
                        payCb.onPaySuccess(message);
                    }
                }
            });
            // All four slot methods synchronize on this instance, so a clear here never
            // interleaves with an add in checkCPPayCallBack.
            KarmaSDK.getInstance().getCPPayCBList().clear();
            LogUtils.logErrorWithTag(TAG, "syncPayCallBack回调后个数"
                    + KarmaSDK.getInstance().getCPPayCBList().size());
        } else {
            LogUtils.logErrorWithTag(TAG, "syncPayCallBack回调异常个数"
                    + KarmaSDK.getInstance().getCPPayCBList().size());
        }
    }
	
	/**
	 * Takes the single PayCB slot. It adds payCb and returns true only when the list is empty, and
	 * otherwise returns false and leaves the waiting callback in place, so this method alone never
	 * makes the list hold two.
	 */
	public synchronized boolean checkCPPayCallBack(PayCB payCb) {
        LogUtils.logErrorWithTag(TAG, "checkCPPayCallBack回调后个数"
                + KarmaSDK.getInstance().getCPPayCBList().size());
        if (KarmaSDK.getInstance().getCPPayCBList().size() > 0) {
            return false;
        }
		KarmaSDK.getInstance().getCPPayCBList().add(payCb);
        return true;
	}

    //同步支付回调
    public synchronized void syncVersePayCallBack(final int what,final String failReason,final String orderInfo) {
        // Does the same single-slot delivery as syncPayCallBack for VersePayCB. failReason reaches
        // only onPayFail and orderInfo only onPaySuccess; for example, PAY_FAILED with "0" calls
        // onPayFail("0").
        if (KarmaSDK.getInstance().getVerseCPPayCBList().size() == 1) {
            LogUtils.logErrorWithTag(TAG, "syncPayCallBack回调前个数" + 1);
            final VersePayCB payCb = KarmaSDK.getInstance().getVerseCPPayCBList().get(0);
            mPayActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (what == PAY_CANCEL) {
                        payCb.onPayCancel();
                    } else if (what == PAY_FAILED) {
                        payCb.onPayFail(failReason);
                    } else if (what == PAY_SUC) {
                        payCb.onPaySuccess(orderInfo);
                    }
                }
            });
            KarmaSDK.getInstance().getVerseCPPayCBList().clear();
            LogUtils.logErrorWithTag(TAG, "syncPayCallBack回调后个数"
                    + KarmaSDK.getInstance().getVerseCPPayCBList().size());
        } else {
            LogUtils.logErrorWithTag(TAG, "syncPayCallBack回调异常个数"
                    + KarmaSDK.getInstance().getVerseCPPayCBList().size());
        }
    }

    public synchronized boolean checkVerseCPPayCallBack(VersePayCB payCb) {
        LogUtils.logErrorWithTag(TAG, "checkCPPayCallBack回调后个数"
                + KarmaSDK.getInstance().getVerseCPPayCBList().size());
        // The same slot rule as checkCPPayCallBack but over the separate verse list, so one PayCB
        // and one VersePayCB can wait at the same time.
        if (KarmaSDK.getInstance().getVerseCPPayCBList().size() > 0) {
            return false;
        }
        KarmaSDK.getInstance().getVerseCPPayCBList().add(payCb);
        return true;
    }

    /**
     * 刷新token
     */
    public static void refreshToken(final String sessionToken,final String refreshToken, final String cpToken, final IsTokenVailidCB cb) {
        System.out.println("Karmasgame刷新Token");
        // The callback is stored before the thread starts. The result reaches it only through the
        // notifyTokenSuccess or notifyTokenFail calls made in handleRefreshTokenResponse.
        SdkDispatcher.getInstance().setTokenValidCallback(cb);
        // The network request runs on a new thread, so this method returns at once and the result
        // is handled on that thread.
        new Thread() {
            public void run() {
                try {
                    Activity context = PluginManager.getInstance().getActivity();
                    // Without a current activity no request is sent, and the null result fails.
                    if (context == null) {
                        handleRefreshTokenResponse(null);
                        return;
                    }
                    // sessionToken is sent with the request, and the body holds the refresh token
                    // and cpToken. The verse callers build sessionToken as tokenHead + token from
                    // prefs.
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/refresh/token";
                    String channelId = ChannelUtil.getLaunchId();
                    JSONObject obj = new JSONObject();
                    obj.put("freshToken", refreshToken);
                    obj.put("cpToken",cpToken);
                    JSONObject jsonObject = ConnectionNet.postRequest(url,  sessionToken, obj,context);
                    // The launch channel id is added to a non-null response under a StringTable
                    // key before it is parsed; a null response skips this and fails with code 400.
                    if (jsonObject != null) {
                        jsonObject.put(StringTable.strings[13], channelId);
                    }
                    handleRefreshTokenResponse(jsonObject);
                } catch (JSONException e) {
                    // Only JSONException is caught here; it reports the same 400 failure as a null
                    // response.
                    handleRefreshTokenResponse(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    //处理刷新token数据
    public static void handleRefreshTokenResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
             // There are two status levels. The outer code must be 200 and its message must be
             // JSON whose own state is also 200 before the payload is read. Otherwise
             // notifyTokenFail gets the inner state and msg, or, when the outer code differs or
             // parsing fails, the outer code and raw message.
             int code = jsonObject.optInt(StringTable.strings[26]);
             String message = jsonObject.optString(StringTable.strings[27]);
            if (code == 200) {
                try {
                    JSONObject data = new JSONObject(message);
                    int stateCode = data.optInt(StringTable.strings[213], 0);
                    String msg = data.optString(StringTable.strings[214], "");
                    String payload = data.optString(StringTable.strings[157], "");
                    if (stateCode == 200) {
                        // Payload fields are read with empty defaults, so a missing field is
                        // stored as an empty string rather than failing.
                        JSONObject tokenObject = new JSONObject(payload);
                        String token = tokenObject.optString("token", "");
                        String freshToken = tokenObject.optString("refreshToken", "");
                        String tokenHead = tokenObject.optString("tokenHead", "");
                        String time = tokenObject.optString("expiresIn", "");
                        String cpToken = tokenObject.optString("cpToken","");
                        // Each call passes key and value joined by StringTable.strings[4] in one
                        // string. tokenIsValid and the token-refresh callers read "time",
                        // "loginTime", "cpToken", "token", "tokenHead" and "refreshToken" back by
                        // these plain names.
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "cpToken" + StringTable.strings[4] + cpToken);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "token" + StringTable.strings[4] + token);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "refreshToken" + StringTable.strings[4] + freshToken);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "tokenHead" + StringTable.strings[4] + tokenHead);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "time" + StringTable.strings[4] + time);//时长
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "loginTime" + StringTable.strings[4] + System.currentTimeMillis());
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), StringTable.strings[12] + StringTable.strings[4] + token);

                        //获取谷歌商品列表
                        utils.PayUtils.initGooglePriceList();

                        // Prefs and the price list are updated before this check, so an empty
                        // token is stored too and is then reported as a failure with state 200.
                        if (token.equals("")) {
                            SdkDispatcher.getInstance().notifyTokenFail(stateCode, msg);
                        } else {
                            SdkDispatcher.getInstance().notifyTokenSuccess();
                        }
                    } else if (stateCode == 401) {
                        // A 401 state and any other non-200 state are reported the same way, with
                        // the inner state and msg.
                        SdkDispatcher.getInstance().notifyTokenFail(stateCode, msg);
                    } else {
                        SdkDispatcher.getInstance().notifyTokenFail(stateCode, msg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyTokenFail(code, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyTokenFail(code, message);
            }
        } else {
            // A null response maps to code 400 with the StringTable message, the same result as a
            // missing activity or a JSON error in refreshToken.
            SdkDispatcher.getInstance().notifyTokenFail(400, StringTable.strings[24]);
        }
    }

    //判断token是否失效
    public boolean tokenIsValid(){
        // Compares the seconds since the stored loginTime, saved in milliseconds, with the stored
        // expiry in seconds minus a 5-minute margin. Example: loginTime "1000000" gives 1000 s and
        // time "3600" gives 3300. At 4000 s the gap of 3000 is below 3300 and returns true; at
        // 4300 s the gap equals 3300 and returns false.
        long currentTime = System.currentTimeMillis() / 1000;
        String loginTimeStr = PrefsUtil.getPrefString(mActivity,"loginTime");
        // Long.parseLong throws NumberFormatException when a stored value is not a decimal number.
        // This method does not catch it, so it reaches the verse caller.
        long loginTime = Long.parseLong(loginTimeStr)/1000;
        String expiresInStr = PrefsUtil.getPrefString(mActivity,"time");
        long expiresIn = Long.parseLong(expiresInStr) - 5 * 60;
        LogUtils.logError(TAG + "token时间:---" + currentTime + "---" + loginTime);
        if(currentTime - loginTime < expiresIn){
            return true;
        }else{
            return false;
        }
    }

    //初始化推送服务
    private void initPushService(Activity context) {
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. The flag checked here
            // turns true only when onServiceConnected runs, and an exception from bindService is
            // only logged, which leaves push requests disabled.
            if (!isBindPushService) {
                Intent intent = new Intent(context, PushNotificationService.class);
                context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Keeps mMessenger and isBindPushService in step with the binding; the push senders and the
     * unbind in onDestroy both check them.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logErrorWithTag(TAG, "newlocalpush bind connected");
            //获取服务对象
            mMessenger = new Messenger(service);
            isBindPushService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logErrorWithTag(TAG, "newlocalpush bind disconnect");
            // Clearing both makes later push requests drop their messages until the service
            // connects again.
            mMessenger = null;
            isBindPushService = false;
        }
    };

    //SDK和游戏通信,启动单次推送
    @Override
    public void localPushDelay(int notifyType, String notifyTitle, String notifyText, long delayTime, int messageId, int iconResId) {
        try {
            // The four push methods use message codes 0 (one-shot after delayTime), 1 (daily
            // time), 2 (cancel one) and 3 (cancel all), with details in a KarmaPushBean under
            // "pushinfo". Requests made while the service is not connected are dropped without
            // notice, and a failed send is only logged.
            Message msg = Message.obtain(null, 0);
            Bundle bundle = new Bundle();
            KarmaPushBean pushInfo = new KarmaPushBean(notifyType, notifyTitle, notifyText, delayTime, messageId, iconResId);
            bundle.putSerializable("pushinfo",pushInfo);
            msg.setData(bundle);
            if (mMessenger != null && isBindPushService) {
                mMessenger.send(msg);
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    //启动循环推送
    @Override
    public void localPushTiming(int hours, int minutes, int notifyType, String notifyTitle, String notifyText, int messageId, int iconResId) {
        try {
            Message msg = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            // The daily variant passes a delay of 0 and adds hours and minutes to the bean.
            KarmaPushBean pushInfo = new KarmaPushBean(notifyType, notifyTitle, notifyText, 0, messageId, hours, minutes, iconResId);
            bundle.putSerializable("pushinfo",pushInfo);
            msg.setData(bundle);
            if (mMessenger != null && isBindPushService) {
                mMessenger.send(msg);
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    //清除所有推送
    @Override
    public void cancelAllPush(){
        try {
            // Cancel-all sends only its code and no bundle.
            Message msg = Message.obtain(null, 3);
            if (mMessenger != null && isBindPushService) {
                mMessenger.send(msg);
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    //清除特定推送
    @Override
    public void cancelLocalPush(int messageId) {
        try {
            Message msg = Message.obtain(null, 2);
            Bundle bundle = new Bundle();
            // Only the message id is needed to cancel one push.
            KarmaPushBean pushInfo = new KarmaPushBean(messageId);
            bundle.putSerializable("pushinfo",pushInfo);
            msg.setData(bundle);
            if (mMessenger != null && isBindPushService) {
                mMessenger.send(msg);
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    @Override
    public void initApplication(Context application) {
        super.initApplication(application);
    }

    @Override
    public void initActivity(Activity activity, InitCB cb) {
        super.initActivity(activity, cb);
        // The callback and activity are stored first, because startTimer's later runs read them
        // from the fields instead of from these arguments.
        this.cpInitCb = cb;
        mActivity = activity;
        // Initialization needs both JniInterface.init() to be true and the launch data to be
        // finished. If either is not ready, startTimer polls until both are; otherwise init starts
        // at once, and init itself moves the plugin setup onto the UI thread.
        if(!JniInterface.getInstance().init()){
            LogUtils.logErrorWithTag("init开始", "第一次so未初始化完");
            startTimer();
        }else if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()){
            LogUtils.logErrorWithTag("init开始", "第一次gAidBean未初始化完");
            startTimer();
        }else{
            LogUtils.logErrorWithTag("init开始", "一次成功");
            startInitSDK(mActivity, cpInitCb);
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if(mPlugin != null){
            mPlugin.onDestroy(activity);
            mPlugin.onPause(activity);
            // Pre-registration rewards are checked on every resume once init has created mPlugin.
            checkGPPreRegist(activity);
        }
        // ActivityEventHelper is told of the resume whether or not the plugin exists.
        ActivityEventHelper.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if(mPlugin != null){
            mPlugin.onStart(activity);
        }
        ActivityEventHelper.getInstance().onPause(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        ActivityEventHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
    	super.onDestroy(activity);
        // Runs first, so a waiting PayCB gets onPayFail and a funnel event is reported before the
        // push service and plugin are torn down.
        checkMissOrder(1);
        if(mPlugin != null){
            // Teardown runs only when init got far enough to create mPlugin.
            if (LocalPushService.serviceRunning){
                activity.stopService(new Intent(activity, LocalPushService.class));
            }
            if (LocalPushService.alarmReceiver != null){
                LogUtils.logErrorWithTag(TAG, "释放receive");
                activity.unregisterReceiver(LocalPushService.alarmReceiver);
            }
            if (isBindPushService && activity != null) {
                // Android does not call onServiceDisconnected for an unbind, so the flag is
                // cleared here by hand.
                activity.unbindService(mServiceConnection);
                isBindPushService = false;
            }
            // The plugin exits last, after the push service is stopped and unbound.
            mPlugin.exit(activity);
        }
    }
    
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logErrorWithTag(TAG, "Karma和onNewIntent调用");
        //h5 邀请解析
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                System.out.println("Jaltevia onNewIntent Uri:"+uri.toString());
                // An invitecode query parameter on the incoming link goes to the invite flow with
                // source 1. App id 10020 uses InviteUtils2 and all others use InviteUtils.
                // ChannelUtil.getAppId(null) must not return null here.
                String invite = uri.getQueryParameter("invitecode");
                if(invite != null && !TextUtils.isEmpty(invite)){
                    System.out.println("Jaltevia onNewIntent invitecode:"+invite);
                    String appId = ChannelUtil.getAppId(null);

                    if (appId.equals("10020")) {
                        System.out.println("Jaltevia onNewIntent invitecode1111:"+invite);
                        InviteRouter.handleInviteCodeIntent(invite,mActivity,1);
                    }else {
                        InviteHandler.reportInviteWhenReady(invite,mActivity,1);
                    }
                }
            }
        }
        // Every new intent, with or without an invite, fails a waiting PayCB through
        // checkMissOrder(0).
        checkMissOrder(0);

    }

    @Override
    public void onStop(Activity activity) {
    	super.onStop(activity);  	
    }
    
    @Override
    public void onCreate(Activity activity) {
    	super.onCreate(activity);
        // A/B testing is started before the link that launched the activity is read.
        initAbtest(activity);
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri =intent.getData();
            if (uri != null) {
                System.out.println("Jaltevia onCreate Uri:"+uri.toString());
                // Handles invitecode the same way as onNewIntent, here on the intent that created
                // the activity, but without failing waiting pay callbacks.
                String invite = uri.getQueryParameter("invitecode");
                if(invite != null && !TextUtils.isEmpty(invite)){
                    System.out.println("Jaltevia onCreate invitecode:"+invite);
                    String appId = ChannelUtil.getAppId(null);
                    if (appId.equals("10020")) {
                        System.out.println("Jaltevia onNewIntent invitecode66666"+ChannelUtil.getAppId(null));
                        InviteRouter.handleInviteCodeIntent(invite, mActivity,1);
                    }else {
                        System.out.println("Jaltevia onNewIntent invitecode77777"+ChannelUtil.getAppId(null));
                        InviteHandler.reportInviteWhenReady(invite, mActivity,1);
                    }
                }
            }
        }
    }

    /**
     * Loads the A/B test class by name and calls its static initABTest(Activity) by reflection. If
     * loadClassByName returns null the call is skipped, and any exception, such as a missing
     * method, is ignored without a log.
     */
    private void initAbtest(Activity activity) {
        try {
            Class<?> adImp = PrefsUtil.loadClassByName("com.jaltevia.abtest.FirebaseAbtest");
            if (adImp == null) {
                return;
            }
            Method adInit = adImp.getMethod("initABTest", Activity.class);
            if (adInit != null) {
                adInit.invoke(null,activity);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void verifyShortCode(final Activity activity,final String account, final VerifyShortCodeCB callBack) {
    	// Like the start helpers, this passes V2 false and does nothing before mPlugin exists,
    	// leaving callBack uncalled.
    	if (mPlugin != null) {
    		SdkDispatcher.getInstance().setLoginV2(false);
    		SdkDispatcher.getInstance().setVerifyShortCodeCallback(callBack);
    		mPlugin.verifyShortCode(account);
    	}
    }
    
    
    @Override
    public void checkPayService(Context context, CheckPayCB cb) {
        utils.PayUtils.checkPayService(context,cb);
    }
    
    @Override
    public void getShortCode(Activity activity,final String channelId, final GetShortCodeCB cb) {
    	// channelId goes to createShortCode unchanged, and the result goes to the GetShortCodeCB
    	// slot.
    	if (mPlugin != null) {
    		SdkDispatcher.getInstance().setLoginV2(false);
    		SdkDispatcher.getInstance().setGetShortCodeCallback(cb);
    		mPlugin.createShortCode(channelId);
        }
    }

    @Override
    public void deviceLoginV2(Activity activity, LoginCB cb) {
        // deviceLoginV2 and deviceLogin differ only in the V2 flag stored on SdkDispatcher.
        startDeviceLogin(true,cb);
    }

    @Override
    public void deviceLogin(Activity activity, LoginCB cb) {
        startDeviceLogin(false,cb);
    }


    @Override
    public void switchShortCode(Activity activity, String code, LoginCB cb) {
        // The code is sent to loginByToken, and the result goes to the same LoginCB slot that
        // device login uses.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(false);
            SdkDispatcher.getInstance().setLoginCallback(cb);
    		mPlugin.loginByToken(code);
        }
    }
    
    @Override
    public void register(Activity activity, String account, String password, RegisterCB cb) {
        // The email registration result goes to the RegisterCB slot; V2 is false.
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(false);
            SdkDispatcher.getInstance().setRegisterCallback(cb);
    		mPlugin.registerByEmail(account,password);
        }
    }

    @Override
    public void verseLogin(Activity activity, String url, String authToken, VerseLoginCB cb) {
        startVerseLogin(false,url,authToken,cb);
    }

    @Override
    public void verseMinorLogin(Activity activity,String appId, String appSr, VerseLoginCB cb) {
        startMinorLogin(false,appId,appSr,cb);
    }

    @Override
    public void verseBind(Activity activity,final String appId, final String appSr, final VerseBindCB cb) {
        // The pattern shared by verseSetUserName, versePay and the verse invite methods is to run
        // at once when tokenIsValid accepts the token, and otherwise to refresh with the stored
        // tokens and run only after tokenSuccess. Here a failed refresh goes to
        // notifyVerseLoginFail.
        if(tokenIsValid()){
            startVerseBind(false,appId,appSr,cb);
        }else{
            String cpToken = PrefsUtil.getPrefString(mActivity, "cpToken");
            String token = PrefsUtil.getPrefString(mActivity, "token");
            String tokenHead = PrefsUtil.getPrefString(mActivity, "tokenHead");
            String refreshToken = PrefsUtil.getPrefString(mActivity, "refreshToken");
            PrefsUtil.getPrefString(mActivity, "expiresIn");
            LogUtils.logErrorWithTag("Karmas -----", "token::" + tokenHead);
            // The session token is tokenHead and token joined with nothing between them; for
            // example, tokenHead "H" and token "T" give "HT".
            refreshToken(tokenHead + token, refreshToken, cpToken, new IsTokenVailidCB() {
                @Override
                public void tokenFail(int state, String result) {
                    SdkDispatcher.getInstance().notifyVerseLoginFail(state,result);
                }

                @Override
                public void tokenSuccess() {
                    startVerseBind(false, appId, appSr, cb);
                }
            });
        }
    }

    @Override
    public void verseGuestLogin(Activity activity, VerseLoginCB cb) {
        // Unlike the other verse calls, this one passes V2 true.
        startVerseGuestLogin(true,cb);
    }

    @Override
    public void tokenLogin(Activity activity, VerseLoginCB cb) {
        startTokenLogin(false,cb);
    }

    @Override
    public void qrCodeLogin(Activity activity, VerseLoginCB cb) {
        // The scanned QR code reaches the app as the link that opened the activity or last came
        // to it (onNewIntent sets it as the activity's intent).
        startQRCodeLogin(false, activity.getIntent().getDataString(), cb);
    }

    @Override
    public void verseGetCpToken(Activity activity, CPTokenCB cb) {
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(false);
            SdkDispatcher.getInstance().setCpTokenCallback(cb);
            // The cp token result goes to the CPTokenCB slot; nothing is sent before mPlugin
            // exists.
            mPlugin.requestCpToken();
        }
    }

    @Override
    public void verseGetUserInfo(Activity activity, UserInfoCB cb) {
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(false);
            SdkDispatcher.getInstance().setUserInfoCallback(cb);
            mPlugin.fetchUserInfo();
        }
    }

    @Override
    public void verseSetUserName(final Activity activity, final String name, final SetUserNameCB cb) {
        // A failed refresh goes to notifySetUserNameFail. On success the same three steps as the
        // valid-token branch run, again only if mPlugin exists.
        if(tokenIsValid()){
            if (mPlugin != null) {
                SdkDispatcher.getInstance().setLoginV2(false);
                SdkDispatcher.getInstance().setSetUserNameCallback(cb);
                mPlugin.updateUsername(name);
            }
        }else{
            String cpToken = PrefsUtil.getPrefString(mActivity, "cpToken");
            String token = PrefsUtil.getPrefString(mActivity, "token");
            String tokenHead = PrefsUtil.getPrefString(mActivity, "tokenHead");
            String refreshToken = PrefsUtil.getPrefString(mActivity, "refreshToken");
            PrefsUtil.getPrefString(mActivity, "expiresIn");
            LogUtils.logErrorWithTag("Karmas -----", "token::" + tokenHead);
            refreshToken(tokenHead + token, refreshToken, cpToken, new IsTokenVailidCB() {
                @Override
                public void tokenFail(int state, String result) {
                    SdkDispatcher.getInstance().notifySetUserNameFail(state,result);
                }
                @Override
                public void tokenSuccess() {
                    if (mPlugin != null) {
                        SdkDispatcher.getInstance().setLoginV2(false);
                        SdkDispatcher.getInstance().setSetUserNameCallback(cb);
                        mPlugin.updateUsername(name);
                    }
                }
            });
        }
    }

    @Override
    public void slgLogin(Activity activity, SlgLoginCB cb) {
        startSlgGuestLogin(true,cb);
    }

    @Override
    public void versePay(Activity activity, final UserOrder order, final VersePayCB payCb) {
        LogUtils.logErrorWithTag("Payimplay-", "notify:" + order.getNoticeUrl());
        super.versePay(activity, order, payCb);
        // Set before the callback slot is taken, so syncVersePayCallBack has an activity to post
        // to once payCb is waiting.
        mPayActivity = activity;
        String payId = order.getPayId();
        System.out.println("karmas"+payId);
        try {
            // The checks run in this order. An empty notice URL shows "29" and calls
            // onPayFail("0"), and a busy slot reports "30" and calls onPayCancel. Both return
            // before the order is stored and leave any waiting callback untouched.
            if (order.getNoticeUrl().isEmpty()) {
                Toast.makeText(activity, "29", Toast.LENGTH_SHORT).show();
                payCb.onPayFail("0");
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[17]);
                    bean.setFailCode("29");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                return;
            }
            // A refused payCb is cancelled directly, while the callback already waiting keeps its
            // slot for its own result.
            if (!checkVerseCPPayCallBack(payCb)) {
                System.out.println("暂时无法支付，等待上一次支付结果");
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[25]);
                    bean.setFailCode("30");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                payCb.onPayCancel();
                return;
            }
            // The order upload is signed with the payment key, as in pay.
            order.setRSA_PRIVATE(String.valueOf(PrefsUtil.getMetaDataValue(activity, StringTable.strings[130])));
            // Stored so checkMissOrder can report this order if the app is destroyed or receives a
            // new intent before the result arrives.
            KarmaSDK.getInstance().setUserOrder(order);
            KarmaSDK.getInstance().getUserOrder().setStep(StringTable.strings[320]);
            // With a valid token, payVerse starts on the UI thread and each plugin result is
            // forwarded to syncVersePayCallBack, which answers the callback in the verse slot.
            // Cancel and success pass "1" as failReason, which only onPayFail reads.
            if(tokenIsValid()){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlugin.payVerse(mActivity, new VersePayCB() {
                            @Override
                            public void onPayCancel() {
                                syncVersePayCallBack(PAY_CANCEL,"1", null);
                            }

                            @Override
                            public void onPayFail(String result) {
                                syncVersePayCallBack(PAY_FAILED,result, null);
                            }

                            @Override
                            public void onPaySuccess(String message) {
                                LogUtils.logErrorWithTag(TAG, "支付完成sdk返回订单:" + message);
                                syncVersePayCallBack(PAY_SUC,"1", message);
                            }
                        }, order);
                    }
                });
            }else{
                String cpToken = PrefsUtil.getPrefString(mActivity, "cpToken");
                String token = PrefsUtil.getPrefString(mActivity, "token");
                String tokenHead = PrefsUtil.getPrefString(mActivity, "tokenHead");
                String refreshToken = PrefsUtil.getPrefString(mActivity, "refreshToken");
                PrefsUtil.getPrefString(mActivity, "expiresIn");
                LogUtils.logErrorWithTag("Karmas -----", "token::" + tokenHead);
                refreshToken(tokenHead + token, refreshToken, cpToken, new IsTokenVailidCB() {
                    @Override
                    public void tokenFail(int state, String result) {
                        // A failed refresh becomes onPayFail with the refresh state as text; for
                        // example, state 401 gives "401".
                        syncVersePayCallBack(PAY_FAILED,String.valueOf(state), null);
                    }

                    @Override
                    public void tokenSuccess() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlugin.payVerse(mActivity, new VersePayCB() {
                                    @Override
                                    public void onPayCancel() {
                                        syncVersePayCallBack(PAY_CANCEL,"1", null);
                                    }

                                    @Override
                                    public void onPayFail(String result) {
                                        syncVersePayCallBack(PAY_FAILED,result, null);
                                    }

                                    @Override
                                    public void onPaySuccess(String message) {
                                        LogUtils.logErrorWithTag(TAG, "支付完成sdk返回订单:" + message);
                                        syncVersePayCallBack(PAY_SUC,"1", message);
                                    }
                                }, order);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // An exception thrown on this thread, before the UI-thread work runs, fails the
            // waiting verse callback with "0" if one is registered and reports code "34".
            syncVersePayCallBack(PAY_FAILED, "0", null);
            LogUtils.logError(TAG + "pay:" + e.toString());
            if (payId != null) {
                PayEventBean bean = new PayEventBean(payId);
                bean.setPayStatus(StringTable.strings[17]);
                bean.setFailCode("34");
                bean.setPlatformTransid(StringTable.strings[101]);
                bean.setThirdTransid(StringTable.strings[101]);
                bean.setStep(StringTable.strings[320]);
                bean.setProductSn(utils.PayUtils.getProductSn(order));
                bean.setIap(order.getProductId());
                bean.setRetryTimes("0");
                submitPayPunnel(activity,new Gson().toJson(bean));
            }
        }
    }

    /**
     * any pay method.
     */
    @Override
    public void pay(Activity activity, final UserOrder order, final PayCB payCb) {
        LogUtils.logErrorWithTag("Payimplay-", "notify:" + order.getNoticeUrl());
        super.pay(activity, order, payCb);
        mPayActivity = activity;
        String payId = order.getPayId();
        System.out.println("阙勒霍多"+payId);
        try {
            // The checks run in this order: missing signing key meta-data ("26"), empty notice URL
            // ("29"), busy slot ("30"). Each reports an event when the order has a pay id and
            // returns before the order is stored; the first two call onPayFail and the third
            // onPayCancel.
            Object RSAkey = PrefsUtil.getMetaDataValue(activity,StringTable.strings[130]);
            if (RSAkey == null) {
                Toast.makeText(activity, "26", Toast.LENGTH_SHORT).show();
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[17]);
                    bean.setFailCode("26");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                payCb.onPayFail();
                return;
            }else {
                // String.valueOf turns the meta-data value, whatever its type, into the text the
                // order carries.
                order.setRSA_PRIVATE(String.valueOf(RSAkey));
            }
            if (order.getNoticeUrl().isEmpty()) {
                Toast.makeText(activity, "29", Toast.LENGTH_SHORT).show();
                payCb.onPayFail();
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[17]);
                    bean.setFailCode("29");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                return;
            }
            if (!checkCPPayCallBack(payCb)) {
                System.out.println("暂时无法支付，等待上一次支付结果");
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[25]);
                    bean.setFailCode("30");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                payCb.onPayCancel();
                return;
            }
            // Stored so checkMissOrder can report this order if the app is destroyed or receives a
            // new intent before the result arrives.
            KarmaSDK.getInstance().setUserOrder(order);
            KarmaSDK.getInstance().getUserOrder().setStep(StringTable.strings[320]);
            // mPlugin.pay starts on the UI thread, and its results go through syncPayCallBack to
            // the PayCB in the slot. If checkMissOrder has already answered and cleared it, a late
            // result only logs the empty count.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlugin.pay(mActivity, new PayCB() {

                        @Override
                        public void onPayCancel() {
                            syncPayCallBack(PAY_CANCEL, null);
                        }

                        @Override
                        public void onPayFail() {
                            syncPayCallBack(PAY_FAILED, null);
                        }

                        @Override
                        public void onPaySuccess(String message) {
                            LogUtils.logErrorWithTag(TAG, "支付完成sdk返回订单:" + message);
                            syncPayCallBack(PAY_SUC, message);
                        }
                    },order);
                }
            });
        } catch (Exception e) {
            // An exception thrown on this thread fails the slot's PayCB, if any, and reports code
            // "34", the same as in versePay.
            syncPayCallBack(PAY_FAILED, null);
            LogUtils.logError(TAG + "pay:" + e.toString());
            if (payId != null) {
                PayEventBean bean = new PayEventBean(payId);
                bean.setPayStatus(StringTable.strings[17]);
                bean.setFailCode("34");
                bean.setPlatformTransid(StringTable.strings[101]);
                bean.setThirdTransid(StringTable.strings[101]);
                bean.setStep(StringTable.strings[320]);
                bean.setProductSn(utils.PayUtils.getProductSn(order));
                bean.setIap(order.getProductId());
                bean.setRetryTimes("0");
                submitPayPunnel(activity,new Gson().toJson(bean));
            }
        }
    }

    /**
     * Xsolla支付
     */
    @Override
    public void payXsolla(Activity activity, final UserOrder order, final PayCB payCb) {
        LogUtils.logErrorWithTag("Payimplay-", "notify:" + order.getNoticeUrl());
        super.pay(activity, order, payCb);
        mPayActivity = activity;
        String payId = order.getPayId();
        System.out.println("阙勒霍多"+payId);
        try {
            // Applies the same key and notice-URL checks, with the same codes, as pay.
            Object RSAkey = PrefsUtil.getMetaDataValue(activity,StringTable.strings[130]);
            if (RSAkey == null) {
                Toast.makeText(activity, "26", Toast.LENGTH_SHORT).show();
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[17]);
                    bean.setFailCode("26");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                payCb.onPayFail();
                return;
            }else {
                order.setRSA_PRIVATE(String.valueOf(RSAkey));
            }
            if (order.getNoticeUrl().isEmpty()) {
                Toast.makeText(activity, "29", Toast.LENGTH_SHORT).show();
                payCb.onPayFail();
                if (payId != null) {
                    PayEventBean bean = new PayEventBean(payId);
                    bean.setPayStatus(StringTable.strings[17]);
                    bean.setFailCode("29");
                    bean.setPlatformTransid(StringTable.strings[101]);
                    bean.setThirdTransid(StringTable.strings[101]);
                    bean.setStep(StringTable.strings[320]);
                    bean.setProductSn(utils.PayUtils.getProductSn(order));
                    bean.setIap(order.getProductId());
                    bean.setRetryTimes("0");
                    submitPayPunnel(activity,new Gson().toJson(bean));
                }
                return;
            }
            // Takes the slot that syncPayCallBack answers, without pay's refusal of a second order.
            checkCPPayCallBack(payCb);
            KarmaSDK.getInstance().setUserOrder(order);
            KarmaSDK.getInstance().getUserOrder().setStep(StringTable.strings[320]);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // payDirect is used instead of pay's plugin call; its results are forwarded
                    // through syncPayCallBack in the same way.
                    mPlugin.payDirect(mActivity, new PayCB() {

                        @Override
                        public void onPayCancel() {
                            syncPayCallBack(PAY_CANCEL, null);
                        }

                        @Override
                        public void onPayFail() {
                            syncPayCallBack(PAY_FAILED, null);
                        }

                        @Override
                        public void onPaySuccess(String message) {
                            LogUtils.logErrorWithTag(TAG, "支付完成sdk返回订单:" + message);
                            syncPayCallBack(PAY_SUC, message);
                        }
                    },order);
                }
            });
        } catch (Exception e) {
            syncPayCallBack(PAY_FAILED, null);
            LogUtils.logError(TAG + "pay:" + e.toString());
            if (payId != null) {
                PayEventBean bean = new PayEventBean(payId);
                bean.setPayStatus(StringTable.strings[17]);
                bean.setFailCode("34");
                bean.setPlatformTransid(StringTable.strings[101]);
                bean.setThirdTransid(StringTable.strings[101]);
                bean.setStep(StringTable.strings[320]);
                bean.setProductSn(utils.PayUtils.getProductSn(order));
                bean.setIap(order.getProductId());
                bean.setRetryTimes("0");
                submitPayPunnel(activity,new Gson().toJson(bean));
            }
        }
    }
    
    public void getGooglePriceList(final Activity activity, final GetPriceCB callBack){

    }


    @Override
    public void sendCode(final Activity activity, final String account, final int type, final SendCodeCB cb) {
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(false);
            SdkDispatcher.getInstance().setSendCodeCallback(cb);
            mPlugin.requestEmailCode(account,type);
        }
    }

    @Override
    public void unbindThirdUser(final Activity activity, final UnbindThirdCB cb, final int type) {
        // Unbinding needs an existing link: type 0 needs a non-empty Google id and type 1 a
        // non-empty Facebook id, or onUnbindFailed(636) is called with no request. Other types
        // skip the check.
        if (type == 0) {
            if (SdkDispatcher.getInstance().getGoogleId().equals("")) {
                cb.onUnbindFailed(636, StringTable.strings[24]);
                return;
            }
        } else if (type == 1) {
            if (SdkDispatcher.getInstance().getFacebookId().equals("")) {
                cb.onUnbindFailed(636, StringTable.strings[24]);
                return;
            }
        }
        // The callback is stored even when mPlugin is null, and in that case no request is made.
        SdkDispatcher.getInstance().setUnbindThirdCallback(cb);
        if (mPlugin != null) {
            mPlugin.unbindAccount(type);//0 google   1:facebook
        }
    }

    @Override
    public void bindThirdUser(final Activity activity, final BindThirdCB cb,final int type) {
        // This is the reverse check: an existing Google or Facebook id fails with 1088 before
        // anything is stored.
        if (type == 0) {
            if (!SdkDispatcher.getInstance().getGoogleId().equals("")) {
                cb.onBindFailed(1088, StringTable.strings[24]);
                return;
            }
        } else if (type == 1) {
            if (!SdkDispatcher.getInstance().getFacebookId().equals("")) {
                cb.onBindFailed(1088, StringTable.strings[24]);
                return;
            }
        }
        try{
            // Launches the same activities as startSwitchUser, but the third extra and the
            // Play-services failure pass StringTable.strings[7] where switching passes
            // strings[10]. No V2 flag or type is stored.
            SdkDispatcher.getInstance().setBindThirdCallback(cb);
            boolean googleLogin = type == 0;  //type 0;Google   1:Facebook
            if (googleLogin) {
                Class<?> logInActivity = Class.forName(StringTable.strings[29]);
                boolean check = ChannelUtil.checkGooglePlayServices(activity, true);
                if (!check) {
                    SdkDispatcher.getInstance().handleAuthResult(StringTable.strings[7], false, null, 999, StringTable.strings[25]);
                }else {
                    String[] extraKeys =new String[] {StringTable.strings[37], StringTable.strings[38], StringTable.strings[11]};
                    utils.PayUtils.openActivity(activity, logInActivity, extraKeys, new String[] { ChannelUtil.getClientId(), ChannelUtil.getClientStatus(), StringTable.strings[7]},null);
                }
            }else if (type == 1) {
                Class<?> logInActivity = Class.forName(StringTable.strings[28]);
                String[] extraKeys =new String[] {StringTable.strings[37], StringTable.strings[38], StringTable.strings[11]};
                utils.PayUtils.openActivity(activity, logInActivity, extraKeys, new String[] { ChannelUtil.getClientId(), ChannelUtil.getClientStatus(),StringTable.strings[7]},null);
            }
        }catch(Exception e){
            LogUtils.logError(TAG + "bindThirdUser:" + e.toString());
        }
    }

    @Override
    public void switchThirdUser(Activity activity, SwitchUserCB cb, int type) {
        startSwitchUser(false,activity,cb,type);
    }

    @Override
    public void switchThirdUserV2(Activity activity, SwitchUserCB cb, int type) {
        startSwitchUser(true,activity,cb,type);
    }

//    提交用户成功事件后，发送invitecode上报请求
    @Override
    public void submitData(DataBean data, int dataType) {
        super.submitData(data, dataType);
        // Only dataType 1001 runs the work after login below; every other type goes only to the
        // base class.
        if(dataType == 1001){
            try {
                KarmaSDK.getInstance().setCheckLoginSuc(true);
                Activity activity = BaseSdkPlugin.mActivity;
                if(activity != null) {
                    FaqManager.getInstance().onLoginSuccess(activity);
                    // The stored value has the form code&&flag. This code is reported with source
                    // 2 unless its flag is "2"; for example, "AB12&&0" reports AB12 and "AB12&&2"
                    // reports nothing. A value without exactly one && separator is ignored.
                    String readData = PrefsUtil.getPrefStringFromFile(activity, "KarmaInviteAdjust", StringTable.strings[323]);
                    if(readData != null && !TextUtils.isEmpty(readData) ){
                        String[] dataArr = readData.split("&&");
                        if(dataArr.length == 2 ){
                            if(!dataArr[1].equals("2")){
                                String appId = ChannelUtil.getAppId(null);
                                // App id 10020 routes to InviteRouter and every other app id to
                                // InviteHandler, matching the link handling in onCreate and
                                // onNewIntent.
                                if(appId.equals("10020")){
                                    System.out.println("Jaltevia valueAdjust invitecode66666"+ChannelUtil.getAppId(null));
                                    InviteRouter.reportInviteCode(activity,dataArr[0],2);
                                }else {
                                    System.out.println("Jaltevia valueAdjust invitecode77777"+ChannelUtil.getAppId(null));
                                    InviteHandler.reportInviteCode(activity,dataArr[0],2);
                                }
                            }
                        }
                    }

                    // The web-sourced code is reported with source 1 only when its flag is exactly
                    // "0".
                    String web = PrefsUtil.getPrefStringFromFile(activity, "KarmaInviteWeb", StringTable.strings[323]);
                    if(web != null && !TextUtils.isEmpty(web) ){
                        String[] dataArr = web.split("&&");
                        if(dataArr.length == 2 ){
                            if(dataArr[1].equals("0")){
                                String appId = ChannelUtil.getAppId(null);
                                if(appId.equals("10020")){
                                    System.out.println("Jaltevia valueWeb invitecode66666"+ChannelUtil.getAppId(null));
                                    InviteRouter.reportInviteCode(activity,dataArr[0],1);
                                }else {
                                    System.out.println("Jaltevia valueWeb invitecode77777"+ChannelUtil.getAppId(null));
                                    InviteHandler.reportInviteCode(activity,dataArr[0],1);
                                }
                            }
                        }
                    }
                    // The Facebook friend state is stored per user id and Facebook id pair: "0"
                    // starts a friend query, "1" checks and submits friends, and any other value
                    // does nothing. A null stored value throws on equals and is logged below,
                    // which skips checkGPPreRegist.
                    String kid = SdkDispatcher.getInstance().getAppUserId();
                    String gid = SdkDispatcher.getInstance().getFacebookId();
                    String queryData = PrefsUtil.getPrefStringFromFile(activity, "KarmaFb_Friends", kid + StringTable.strings[232] + gid);
                    if (queryData.equals("0")) {
                        FacebookFriendsUtils.startFbFriendQuery(kid, gid);
                    }else if (queryData.equals("1")) {
                        FacebookFriendsUtils.checkSubmitFriends(kid, gid, null);
                    }

                    // Pre-registration rewards are checked again after each successful login.
                    checkGPPreRegist(activity);
                }
            }catch (Exception e){
                LogUtils.logError(e.toString());
            }
        }
    }

    @Override
    public void shareURL(final Activity activity, int shareId, String url, ShareCB shareCB) {
        ActivityEventHelper.getInstance().share(activity, shareId, url, shareCB);
    }

    @Override
    public void requestWebURL(Activity activity, RequestWebUrlCB cb) {
        if (mPlugin != null) {
            SdkDispatcher.getInstance().setLoginV2(false);
            SdkDispatcher.getInstance().setRequestWebUrlCallback(cb);
            // The UI config result goes to the RequestWebUrlCB slot; nothing happens before
            // mPlugin exists.
            mPlugin.fetchUiConfig();
        }
    }

    @Override
    public void queryFacebookFriendsList(Activity activity, FacebookFriendsCB cb) {
        //开关关闭不查询facebook好友列表
        boolean fbListSwitch = KarmaSDK.getInstance().getFbListSwitch();
        if(fbListSwitch){
            FacebookFriendsUtils.queryFriends(activity, cb);
        }else  {
            // With the switch off, the callback fails at once with 400 and no query is made.
            cb.onFailed(400,"sdk switch closed");
        }

    }

    @Override
    public void getVerseInviteFriendCode(Activity activity, InviteCB callBack) {
        // Verse invite calls go through InviteRouter after the token check, and a failed refresh
        // is passed straight to the game's InviteCB.
        if(tokenIsValid()){
            InviteRouter.getInviteCode(activity,callBack);
        }else{
            String cpToken = PrefsUtil.getPrefString(mActivity, "cpToken");
            String token = PrefsUtil.getPrefString(mActivity, "token");
            String tokenHead = PrefsUtil.getPrefString(mActivity, "tokenHead");
            String refreshToken = PrefsUtil.getPrefString(mActivity, "refreshToken");
            PrefsUtil.getPrefString(mActivity, "expiresIn");
            LogUtils.logErrorWithTag("Karmas -----", "token::" + tokenHead);
            refreshToken(tokenHead + token, refreshToken, cpToken, new IsTokenVailidCB() {
                @Override
                public void tokenFail(int state, String result) {
                    callBack.onFailed(state,result);
                }

                @Override
                public void tokenSuccess() {
                    InviteRouter.getInviteCode(activity,callBack);
                }
            });
        }
    }

    @Override
    public void checkVerseInviteCode(Activity activity,String code, CheckInviteCB callBack) {
        // A failed refresh calls the CheckInviteCB's onFail with the refresh state and message,
        // and the code is not checked.
        if(tokenIsValid()){
            InviteRouter.checkInviteCode(activity,code,callBack);
        }else{
            String cpToken = PrefsUtil.getPrefString(mActivity, "cpToken");
            String token = PrefsUtil.getPrefString(mActivity, "token");
            String tokenHead = PrefsUtil.getPrefString(mActivity, "tokenHead");
            String refreshToken = PrefsUtil.getPrefString(mActivity, "refreshToken");
            PrefsUtil.getPrefString(mActivity, "expiresIn");
            LogUtils.logErrorWithTag("Karmas -----", "token::" + tokenHead);
            refreshToken(tokenHead + token, refreshToken, cpToken, new IsTokenVailidCB() {
                @Override
                public void tokenFail(int state, String result) {
                    callBack.onFail(state,result);
                }
                @Override
                public void tokenSuccess() {
                    InviteRouter.checkInviteCode(activity,code,callBack);
                }
            });
        }
    }

    //请求接口，获取邀请码
    @Override
    public void getInviteFriendCode(Activity activity,InviteCB callBack) {
        // Non-verse invite calls use InviteHandler and skip the token check and refresh.
        InviteHandler.getInviteCode(activity,callBack);
    }

    //inviteCode校验
    @Override
    public void checkInviteCode(Activity activity,String code, CheckInviteCB callBack) {
        InviteHandler.checkInviteCode(activity,code,callBack);
    }

}
