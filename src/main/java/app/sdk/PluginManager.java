/*
 * Acts as a singleton front for an app's account, token and payment calls. Login and account
 * methods pass straight to LoginUtils, and the token methods read stored strings through the held
 * activity and pass them to ConnectionNet. The two pay methods register the caller's callback with
 * SdkDispatcher and send an "AdjustStartPay" event. They then either open GooglePlayActivity with
 * the order or cancel and report a failed funnel event. setActivity must run before any method
 * that reads preferences, because those reads use the stored activity, which starts as null.
 * Building the instance also reads the channel's plugin config into pluginMap.
 */
package app.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.pay.GooglePlayActivity;

import events.EventDispatcher;
import app.karma.sdk.ConnectionNet;
import app.karma.sdk.LoginUtils;
import utils.PayUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PluginManager instance;
    /**
     * Context for every preference read in this class; it stays null until setActivity is called.
     */
    private Activity activity = null;
    /**
     * Maps a fixed table string to the full name of the last configured plugin containing it. It
     * is filled only by initThirdSdk.
     */
    private HashMap<String, String> pluginMap;

    /**
     * The first call runs the constructor, and with it initThirdSdk.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void logout() {
        LoginUtils.loginAsVisitor();
    }

    public void loginByEmailCode(String email, String codeOrPwd) {
        LoginUtils.loginByEmailCode(email, codeOrPwd);
    }

    public void loginMinorAccount(String username, String password) {
        LoginUtils.loginMinorAccount(username, password);
    }

    /**
     * @param activity activity
     * @param callback CP回调
     * @param sdkOrder sdkOrder
     */
    public void payVerse(Activity activity, VersePayCB callback, UserOrder sdkOrder) {
        // The callback is stored first so that SdkDispatcher can reach it on either branch,
        // whether the purchase screen opens or the payment is cancelled.
        SdkDispatcher.getInstance().setVersePayCallback(callback);
        EventDispatcher.getInstance().dispatch(new EventBean("AdjustStartPay", ""));
        // If the check passes, the order goes to the billing activity and nothing is reported
        // here. The funnel event below belongs only to the other branch.
        if (ChannelUtil.checkGooglePlayServices(activity, true)) {
            PayUtils.openActivityAndLog(activity, GooglePlayActivity.class, null, null, sdkOrder);
        } else {
            // The cancel notice goes out before the null checks, so the caller is told even when a
            // missing order or payId means no event is reported.
            SdkDispatcher.getInstance().notifyVersePayCancel();
            if (sdkOrder == null) {
                return;
            }
            String payId = sdkOrder.getPayId();
            if (payId == null) {
                return;
            }
            String transId = sdkOrder.getTransId();
            if (transId == null) {
                // A missing transaction id falls back to the same table string that is used for
                // the third-party id below.
                transId = StringTable.strings[101];
            }
            PayEventBean bean = new PayEventBean(payId);
            bean.setPayStatus(StringTable.strings[25]);
            // This branch always reports fail code "31" and retry count "0", because no purchase
            // was attempted.
            bean.setFailCode("31");
            bean.setPlatformTransid(transId);
            bean.setThirdTransid(StringTable.strings[101]);
            bean.setStep(StringTable.strings[320]);
            bean.setProductSn(PayUtils.getProductSn(sdkOrder));
            bean.setIap(sdkOrder.getProductId());
            bean.setRetryTimes("0");
            // The bean is serialised with Gson and reported under a fixed event name, code and
            // funnel label.
            PrefsUtil.reportPayEvent(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(bean));
        }
    }

    //sdk初始化
    public void init(Activity activity, InitCB callback) {
        // Reports success at once; the activity argument is not used.
        callback.onInitSuccess();
    }

    public void exit(Activity activity) {
        // Billing is disposed before the process ends, because nothing runs after System.exit.
        PayUtils.disposeGoogleBilling();
        System.exit(0);
    }

    public void onStart(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Works like payVerse, but it stores a PayCB, opens the activity with openActivity and sends
     * notifyPayCancel on the fallback branch.
     */
    public void pay(Activity activity, PayCB callback, UserOrder sdkOrder) {
        SdkDispatcher.getInstance().setPayCallback(callback);
        EventDispatcher.getInstance().dispatch(new EventBean("AdjustStartPay", ""));
        if (ChannelUtil.checkGooglePlayServices(activity, true)) {
            PayUtils.openActivity(activity, GooglePlayActivity.class, null, null, sdkOrder);
        } else {
            SdkDispatcher.getInstance().notifyPayCancel();
            if (sdkOrder == null) {
                return;
            }
            String payId = sdkOrder.getPayId();
            if (payId == null) {
                return;
            }
            String transId = sdkOrder.getTransId();
            if (transId == null) {
                transId = StringTable.strings[101];
            }
            PayEventBean bean = new PayEventBean(payId);
            bean.setPayStatus(StringTable.strings[25]);
            bean.setFailCode("31");
            bean.setPlatformTransid(transId);
            bean.setThirdTransid(StringTable.strings[101]);
            bean.setStep(StringTable.strings[320]);
            bean.setProductSn(PayUtils.getProductSn(sdkOrder));
            bean.setIap(sdkOrder.getProductId());
            bean.setRetryTimes("0");
            PrefsUtil.reportPayEvent(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(bean));
        }
    }

    public void payDirect(Activity activity, PayCB callback, UserOrder sdkOrder) {
        SdkDispatcher.getInstance().setPayCallback(callback);
        EventDispatcher.getInstance().dispatch(new EventBean("AdjustStartPay",""));
        // Unlike pay, this skips the Play services check, so the cancel and report path never
        // runs.
        PayUtils.openActivity(activity, GooglePlayActivity.class, null, null, sdkOrder);
    }

    public void requestCpToken() {
        // The request sends header and token joined with no separator; a header "H" and a token
        // "T" go out as "HT".
        String cpToken = PrefsUtil.getPrefString(activity, "token");
        String tokenHeader = PrefsUtil.getPrefString(activity, "tokenHead");
        LogUtils.logErrorWithTag("Acme -----", "token::***");
        ConnectionNet.requestCpToken(tokenHeader + cpToken);
    }

    public void updateUsername(String userName) {
        String cpToken = PrefsUtil.getPrefString(activity, "token");
        String tokenHeader = PrefsUtil.getPrefString(activity, "tokenHead");
        LogUtils.logErrorWithTag("Acme -----", "token::***");
        ConnectionNet.updateUsername(userName,tokenHeader + cpToken);
    }

    public void refreshToken() {
        // The "cpToken" and "refreshToken" values are sent separately, while the header is joined
        // only to "token".
        String cpToken = PrefsUtil.getPrefString(activity, "cpToken");
        String token = PrefsUtil.getPrefString(activity, "token");
        String tokenHeader = PrefsUtil.getPrefString(activity, "tokenHead");
        String refreshToken = PrefsUtil.getPrefString(activity, "refreshToken");
        LogUtils.logErrorWithTag("Acme -----", "token::***");
        ConnectionNet.refreshToken(tokenHeader + token,cpToken,refreshToken);
    }

    public void fetchUserInfo() {
        String cpToken = PrefsUtil.getPrefString(activity, "token");
        String tokenHeader = PrefsUtil.getPrefString(activity, "tokenHead");
        LogUtils.logErrorWithTag("Acme -----", "token::***");
        ConnectionNet.fetchUserInfo(tokenHeader + cpToken);
    }

    public void fetchUiConfig() {
        String token = PrefsUtil.getPrefString(activity, "token");
        String tokenHeader = PrefsUtil.getPrefString(activity, "tokenHead");
        // Uses the same header-plus-token join as the other token requests.
        ConnectionNet.fetchUiConfig(tokenHeader + token);
    }


    public void loginAsBdVisitor() {
        LoginUtils.loginAsBdVisitor();
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void loginByQrCode(String code) {
        LoginUtils.loginByQrCode(code);
    }

    public void registerByEmail(String email, String codeOrPwd) {
        LoginUtils.registerByEmail(email, codeOrPwd);
    }

    /**
     * int accountType = 0;  google
     * int accountType = 1;  facebook
     */
    public void unbindAccount(int accountType) {

        // Any accountType other than 0 or 1 leaves tag and tokenId empty, and the unbind call
        // still goes out with them.
        String tag = "";
        String tokenId = "";
        System.out.println("Acmeplay解绑开始");
        if (accountType == 0) {
            //谷歌
            tag = StringTable.strings[73];
            tokenId = SdkDispatcher.getInstance().getGoogleId();
        } else if (accountType == 1) {
            //facebook
            tag = StringTable.strings[131];
            tokenId = SdkDispatcher.getInstance().getFacebookId();
        }

        // This calls utils.LoginUtils, a different class from the imported
        // app.karma.sdk.LoginUtils that the other login methods use.
        utils.LoginUtils.unbindAccount(tag, tokenId);
    }

    public void verifyShortCode(String code) {
        // Reads the same preference key as createShortCode and loginBySavedToken.
        String token = PrefsUtil.getPrefString(activity, StringTable.strings[12]);
        LoginUtils.verifyShortCode(token, code);
    }

    public void bindEmail(String email, String code) {
        LoginUtils.bindEmail(email, code);
    }

    public void createShortCode(String cpInfo) {
        String token = PrefsUtil.getPrefString(activity, StringTable.strings[12]);
        LoginUtils.createShortCode(cpInfo, token);
    }

    public void requestEmailCode(String email, int type) {
        LoginUtils.requestEmailCode(email, type);
    }


    public void loginBySavedToken() {
        String token = PrefsUtil.getPrefString(activity, StringTable.strings[12]);
        // If no token has been saved, this falls back to a guest login instead of a token login.
        if (TextUtils.isEmpty(token)) {
            //没有保存的id
            LoginUtils.loginAsGuest();
            return;
        }
        LoginUtils.loginByToken(token);
    }

    public void loginByToken(String token) {
        // An empty id is ignored here, with no fallback login, unlike loginBySavedToken().
        if (TextUtils.isEmpty(token)) {
            return;
        }
        LoginUtils.loginByToken(token);
    }

    private void initThirdSdk() {
        try {
            // The map is created before parsing, so it is never null after construction, even when
            // the config is empty or parsing fails.
            pluginMap = new HashMap<>();
            String configFile = ChannelUtil.getThirdPlugin();
            // An empty config leaves the map empty.
            if (TextUtils.isEmpty(configFile)) return;
            JSONArray rawArr = new JSONArray(configFile);
            int len = rawArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject pdt = rawArr.getJSONObject(i);
                // getString throws if an entry lacks the key. The catch below then ends the loop,
                // and entries added earlier stay in the map.
                String pluginName = pdt.getString(StringTable.strings[141]);
                LogUtils.logErrorWithTag("InitThirdSDK -", "pluginName::" + pluginName);
                // A name that contains the fixed substring is stored under that substring, so a
                // later matching entry replaces an earlier one.
                if (pluginName.contains(StringTable.strings[112])) {
                    pluginMap.put(StringTable.strings[112], pluginName);
                }
            }
        } catch (Exception e) {
            // Any parse error is logged and swallowed, so construction still finishes.
            LogUtils.logError("PluginManager-initThirdSDK:" + e.toString());
        }

    }

    /**
     * Because the constructor is public, a direct new call gives a separate instance with its own
     * map and a null activity, apart from the one getInstance returns.
     */
    public PluginManager() {
        initThirdSdk();
    }
}
