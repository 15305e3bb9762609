/*
 * Hosts the Unity player inside an Android activity and acts as the bridge between the game and
 * KarmaSDK, Adjust and the Google consent manager. Public methods take plain strings and numbers
 * from the game, build SDK beans or orders, and call the KarmaSDK singleton; results come back
 * later through SDK callbacks that post strings or small JSON objects to the "SDKManager" object
 * with UnityPlayer.UnitySendMessage. Every lifecycle and input callback is forwarded to both the
 * UnityPlayer and the SDK. Consent gathering starts in onCreate and ends by sending Google DMA
 * flags to Adjust. The login fields token, userId and extInfo are written by login callbacks and
 * read back by GetUserId.
 */
package com.dravavia.mythwarspuzzles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.google.android.ump.FormError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.LoginResult;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.AdmobInitCB;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.MaxInitCB;
import com.jaltevia.callback.MopubInitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import events.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some entry points wrap their work in runOnUiThread (Pay, ShowAd, ShowToast, the login, bind,
 * switch and ad loading calls, initsdk), while the rest call the SDK directly on whatever thread
 * invoked them.
 */
public class UnityPlayerActivity extends Activity
{
    /**
     * Created in onCreate; every lifecycle, input and memory callback below dereferences it, so
     * they all rely on onCreate having run first.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * token, userId and extInfo are written only by the devicelogin success callback and by
     * simulateCheckLogin; SwitchShortCode and switchUser report new logins to the game but leave
     * these fields unchanged.
     */
    private String token;
    private String userId;
    private String extInfo;
    private String gameVersion;
    private Resources resource;
    private String roleId;
    private boolean isAdmob = false;
    /**
     * Assigned in ShowUMP during onCreate; isPrivacyOptionsRequired and showPrivacyOptionsForm
     * null-check it, while adjustDataToGoogle relies on being called from the consent callback
     * after assignment.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // Verifies the login result with the server on a background thread
    private void simulateCheckLogin(LoginResult loginResult) {
        // The fields are set before the thread starts, so GetUserId already returns the unverified
        // id while the server check is running; on success the id is overwritten below.
        token = loginResult.getToken();
        userId = loginResult.getUserId();
        extInfo = loginResult.getExtInfo();
        loginResult.getChannelAction();
        // The server request runs on a new thread that is not kept anywhere, so it cannot be
        // cancelled and its Unity messages are sent from that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = KarmaSDK.simulateCheckLogin(UnityPlayerActivity.this, userId,
                            token, extInfo, loginResult.getChannelAction());
                    if (jsonObject != null) {
                        // Success needs three checks in a row: statusCode 200, then the
                        // "statusInfor" string parsed again as JSON, then a "respCode" of "200"
                        // inside it, for example
                        // {"statusCode":200,"statusInfor":"{\"respCode\":\"200\",...}"}.
                        if (jsonObject.getInt("statusCode") == 200) {
                            String statusInfo = jsonObject.getString("statusInfor");
                            JSONObject infoObject = new JSONObject(statusInfo);
                            if (infoObject.has("respCode")) {
                                if (infoObject.getString("respCode").equals("200")) {
                                    // The verified id from the server response replaces the id
                                    // taken from loginResult.
                                    userId = infoObject.getString(StringTable.strings[21]);
                                    // Unlike devicelogin, which sends a JSON object, this success
                                    // message carries the bare userId string.
                                    UnityPlayer.UnitySendMessage("SDKManager","OnLoginSucess",
                                            userId);
                                    UnityPlayerActivity.this.UserDefinedEvent("sdk_loginSucess","5","1","登陆成功");
                                } else {
                                    // All four failure branches send the same "11" and the same
                                    // event, so the game cannot tell which check failed.
                                    UnityPlayer.UnitySendMessage("SDKManager","OnLoginFailed","11");
                                    UnityPlayerActivity.this.UserDefinedEvent("sdk_login_failed","4","1","登陆失败");
                                }
                            } else {
                                UnityPlayer.UnitySendMessage("SDKManager","OnLoginFailed","11");
                                UnityPlayerActivity.this.UserDefinedEvent("sdk_login_failed","4","1","登陆失败");
                            }
                        } else {
                            UnityPlayer.UnitySendMessage("SDKManager","OnLoginFailed","11");
                            UnityPlayerActivity.this.UserDefinedEvent("sdk_login_failed","4","1","登陆失败");
                        }
                    } else {
                        UnityPlayer.UnitySendMessage("SDKManager","OnLoginFailed","11");
                        UnityPlayerActivity.this.UserDefinedEvent("sdk_login_failed","4","1","登陆失败");
                    }
                } catch (JSONException e) {
                    // A JSONException, for example from a missing "statusInfor" key or text that
                    // is not JSON, is only printed; no success or failure message reaches the
                    // game.
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Android requires window features to be requested before any content is added, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus goes to the player view so key events reach it.
        mUnityPlayer.requestFocus();
        // Consent gathering starts before the SDK's onCreate; the manager field is assigned
        // synchronously inside ShowUMP, while its callback runs later.
        ShowUMP();
        KarmaSDK.getInstance().onCreate(this);
        //bugly初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * One shared callback used by GetServeceUnReadMsg; the count is sent as a decimal string, so 3
     * becomes "3".
     */
    CSUnReadCountCB mUnReadCB = new CSUnReadCountCB() {
        @Override
        public void onResult(int count) {
            UnityPlayer.UnitySendMessage("SDKManager","GetServiceUnReadCount",""+count);
        }
    };

    // Quit Unity
    @Override protected void onDestroy ()
    {
        super.onDestroy();
        // The SDK is torn down before the Unity player is destroyed.
        KarmaSDK.getInstance().onDestroy(this);
        mUnityPlayer.destroy();
    }

    public void CancelAllLocalPushEveryDay(int i){
        KarmaSDK.getInstance().cancelAllLocalPushEveryDay(UnityPlayerActivity.this);
    }

    public void CancelAllLocalPushOnce(){
        KarmaSDK.getInstance().cancelAllLocalPushOnce(UnityPlayerActivity.this);
    }

    /**
     * The int id is turned into a string, so 7 cancels "7"; this matches StartLocalPushEveryDay,
     * which registers notifyId+"".
     */
    public void CancelLocalPushEveryDay(int notifyId){
        KarmaSDK.getInstance().cancelLocalPushEveryDay(UnityPlayerActivity.this,notifyId+"");
    }

    /**
     * LocalPushOnce registers its id argument as the string id+"", so cancel with that same id and
     * not with its notifyid.
     */
    public void CancelLocalPushOnce(int id){
        KarmaSDK.getInstance().cancelLocalPushOnce(UnityPlayerActivity.this,id+"");
    }

    public void CheckInviteInfo(String codeInfo){
        // A null code is only printed; the game gets neither CheckInviteInfoFailed nor
        // CheckInviteInfoSuccess.
        if (codeInfo!=null){
            KarmaSDK.getInstance().checkInviteInfo(UnityPlayerActivity.this, codeInfo, new CheckInviteCB() {
                @Override
                public void onFail(int errorCode, String msg) {
                    UnityPlayer.UnitySendMessage("SDKManager","CheckInviteInfoFailed",errorCode+"");
                }

                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage("SDKManager","CheckInviteInfoSuccess","");
                }
            });
        }else {
            System.out.println("code==="+codeInfo);
        }
    }

    public void CurrencyChange(String currencyType, String eventItemAttr, String type){
        // The SDK receives the arguments as currencyType, type, eventItemAttr, so the second and
        // third parameters of this method swap places on the way through.
        KarmaSDK.getInstance().currencyChange(UnityPlayerActivity.this,currencyType,type,eventItemAttr);
    }

    //退出游戏
    public void ExitGame(){
        // The activity is finished, the SDK is told to clean up, and then the process is killed.
        this.finish();
        KarmaSDK.getInstance().onDestroy(UnityPlayerActivity.this);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public String GetAdjustAdid(){
        // Returns ChannelUtil's stored value rather than asking Adjust directly.
        return ChannelUtil.getStoredValue(UnityPlayerActivity.this);
    }

    public String GetAndroidId(){
        return ChannelUtil.getAndroidId(UnityPlayerActivity.this);
    }

    public String GetAppId(){
        return ChannelUtil.getAppId(UnityPlayerActivity.this);
    }

    public String GetCountry(){
        return ChannelUtil.getCountryCode();
    }

    public String GetCpId(){
        return ChannelUtil.getCpId(UnityPlayerActivity.this);
    }

    public String GetFCMToken(){
        return KarmaSDK.getInstance().getFCMToken(UnityPlayerActivity.this);
    }

    /**
     * Gson serializes the SKU list into a JSON array; a null list becomes the text "null".
     */
    public String GetGoodsPriceList(){
        List<SkuDetails> skuDetailsList = KarmaSDK.getInstance().getGooglePriceList();
        Gson gson = new Gson();
        String toJson = gson.toJson(skuDetailsList);
        return toJson;
    }

    public String GetGpsAdid(){
        // Same value that the login and switch callbacks send as "DeviceId".
        return ChannelUtil.getLaunchId();
    }

    public void GetInviteCode(){
        KarmaSDK.getInstance().getInviteCode(UnityPlayerActivity.this,new InviteCB(){

            @Override
            public void onFailed(int errorCode, String msg) {;
                // Only the error code reaches the game; the message text is dropped.
                UnityPlayer.UnitySendMessage("SDKManager","GetInviteCodeFailed",errorCode+"");
            }

            @Override
            public void onSuccess(String code,String inviteUrl)
            {
                // Success payload looks like {"InviteCode":"...","InviteUrl":"..."}.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("InviteCode", code);
                jsonObject.addProperty("InviteUrl",inviteUrl);
                UnityPlayer.UnitySendMessage("SDKManager","GetInviteCodeSuccess",jsonObject.toString());
            }

        });
    }

    public String GetLanguage(){
        return ChannelUtil.getLanguage();
    }

    public String GetModel(){
        return ChannelUtil.getDeviceModel(UnityPlayerActivity.this);
    }

    public String GetOs(){
        return ChannelUtil.getSystemName();
    }

    public String GetOsVersion(){
        return ChannelUtil.getOsVersion(UnityPlayerActivity.this);
    }

    public void GetServeceUnReadMsg() {
        KarmaSDK.getInstance().getUnreadMessageCount(UnityPlayerActivity.this,mUnReadCB);
    }

    //短码登录
    public void GetShortId(String code){
        // The failure callback's int code shadows the outer String code, so on failure "code" is
        // the numeric error, while on success it is the string returned by the SDK.
        KarmaSDK.getInstance().getShortCode(UnityPlayerActivity.this, code, new GetShortCodeCB() {
            @Override
            public void onGetShortCodeFailed(int code, String message) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code",code);
                jsonObject.addProperty("message",message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnGetShortCodeFailed", jsonObject.toString());
            }

            @Override
            public void onGetShortCodeSuccess(String code, String expire) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code",code);
                jsonObject.addProperty("expire",expire);
                UnityPlayer.UnitySendMessage("SDKManager", "OnGetShortCodeSuccess", jsonObject.toString());
            }
        });
    }

    public String GetUserId(){
        // Null until devicelogin succeeds or simulateCheckLogin runs.
        return userId;
    }

    public void LocalPushOnce(int id,int time,String title,String msgContent,int notifyid){
        // The SDK gets notifyid first and the id as a string near the end; for example
        // LocalPushOnce(5, 60, t, m, 9) passes notification id 9 with tag "5", and
        // CancelLocalPushOnce(5) targets that "5".
        KarmaSDK.getInstance().localPush(UnityPlayerActivity.this,notifyid,title,msgContent,time,id+"",R.mipmap.ic_launcher);
    }

    /**
     * The order is built and sent on the UI thread; each outcome reaches the game as OnPayFailed
     * or OnPayCancel with an empty string, or OnPaySuccess with the SDK's orderInfo unchanged.
     */
    public void Pay(String player, String symbol, String productName, String password, double payValue, String ip, String currency, String pcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserOrder userOrder = new UserOrder();
                userOrder.setUserId(player);             //购买用户id
                userOrder.setProductId(symbol);         //购买的商品symbol
                userOrder.setGoodsName(productName);       //购买物品名
                userOrder.setMarkMsg(password);
                userOrder.setAmount(payValue);          //购买价格
                userOrder.setNoticeUrl(ip);      //订单回调地址
                userOrder.setCurrency(currency);           //购买商品的币种
                userOrder.setPriceDesc(pcode);

                // pcode fills both the price description and the pay id.
                userOrder.setPayId(pcode);
                // The mark message is expected to be JSON such as
                // {"orderId":"A1","productSn":"P9"}; if it is not JSON or lacks a key, the error
                // is logged and the order still goes out, with orderId already set when only
                // productSn is missing.
                if (password != null && !TextUtils.isEmpty(password)) {
                    try {
                        JSONObject jsonObject = new JSONObject(password);
                        String cpOrderId = jsonObject.getString("orderId");
                        userOrder.setCpOrderId(cpOrderId);
                        String productSn = jsonObject.getString("productSn");
                        userOrder.setProductSn(productSn);
                    } catch (Exception e) {
                        LogUtils.logError("markMsg:" + password + e.toString());
                    }

                }

                // Gift type is always "1" for orders from this method.
                userOrder.setGiftType("1");
                KarmaSDK.getInstance().pay(UnityPlayerActivity.this, userOrder, new PayCB() {
                    @Override
                    public void onPayFail() {
                        UnityPlayer.UnitySendMessage("SDKManager", "OnPayFailed", "");
                    }

                    @Override
                    public void onPayCancel() {
                        UnityPlayer.UnitySendMessage("SDKManager", "OnPayCancel", "");
                    }

                    @Override
                    public void onPaySuccess(String orderInfo) {
                        UnityPlayer.UnitySendMessage("SDKManager", "OnPaySuccess", orderInfo);
                    }
                });
            }
        });
    }

    public void SetGameVersion(String version){
        // The version is kept in the field and passed to the SDK; the field is read back only for
        // the log line.
        gameVersion = version;
        KarmaSDK.getInstance().setGameVersion(gameVersion);
        Log.d("UnityPlayerActivity",gameVersion);
    }

    public void ShowAd(final String placementId,final String sceneId,final String index){
        UnityPlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "1" selects the MAX ad type and "2" the Admob type; any other index does nothing
                // and sends no message back.
                if (index.equals("1")){
                    Log.d("max","展示Max广告");
                    KarmaSDK.getInstance().showAd(EventDispatcher.TYPE_MAX, placementId, sceneId);
                }else if (index.equals("2")){
                    Log.d("max","展示Admob广告");
                    KarmaSDK.getInstance().showAd(EventDispatcher.TYPE_ADMOB, placementId, sceneId);
                }
            }
        });
    }

    public void ShowAllFaqs(String userId, String roleId, String roleLv, String roleName,String partyName, String power, String serverId, String vip) {

        // The bean is filled by position, so partyName goes into castle level, power into create
        // time and vip into total cost; the other three help-center methods below use the same
        // mapping.
        DataBean dataBean = new DataBean();
        dataBean.setUserId(userId);
        dataBean.setRoleId(roleId);
        dataBean.setRoleLevel(roleLv);
        dataBean.setRoleName(roleName);
        dataBean.setCastleLevel(partyName);
        dataBean.setCreateTime(power);
        dataBean.setZoneId(serverId);
        dataBean.setTotalCost(vip);
        KarmaSDK.getInstance().showCSAllFaqs(UnityPlayerActivity.this, dataBean);
    }

    public void ShowCSFaqSection(String userId, String roleId, String roleLv, String roleName, String partyName, String power, String serverId, String vip) {

        DataBean dataBean = new DataBean();
        dataBean.setUserId(userId);
        dataBean.setRoleId(roleId);
        dataBean.setRoleLevel(roleLv);
        dataBean.setRoleName(roleName);
        dataBean.setCastleLevel(partyName);
        dataBean.setCreateTime(power);
        dataBean.setZoneId(serverId);
        dataBean.setTotalCost(vip);
        // The section argument is fixed at 1.
        KarmaSDK.getInstance().showCSFaqSection(UnityPlayerActivity.this,1, dataBean);
    }

    public void ShowConversation(String userId, String roleId, String roleLv, String roleName,String partyName, String power, String serverId, String vip){
        DataBean dataBean = new DataBean();
        dataBean.setUserId(userId);
        dataBean.setRoleId(roleId);
        dataBean.setRoleLevel(roleLv);
        dataBean.setRoleName(roleName);
        dataBean.setCastleLevel(partyName);
        dataBean.setCreateTime(power);
        dataBean.setZoneId(serverId);
        dataBean.setTotalCost(vip);
        KarmaSDK.getInstance().showCSConversation(UnityPlayerActivity.this,dataBean);
    }

    public void ShowSingleFaq(String userId, String roleId, String roleLv, String roleName,String partyName, String power,String serverId, String id, String vip){
        DataBean dataBean = new DataBean();
        dataBean.setUserId(userId);
        dataBean.setRoleId(roleId);
        dataBean.setRoleLevel(roleLv);
        dataBean.setRoleName(roleName);
        dataBean.setCastleLevel(partyName);
        dataBean.setCreateTime(power);
        dataBean.setZoneId(serverId);
        dataBean.setTotalCost(vip);
        // The FAQ id travels as a separate argument, not inside the bean.
        KarmaSDK.getInstance().showCSSingleFaq(UnityPlayerActivity.this, id, dataBean);
    }

    public void ShowSysShare(String code,String content){
        // Both strings must be non-null; otherwise the call is only printed and no share is
        // started.
        if (content!=null&&code!=null){
            KarmaSDK.getInstance().jumpSystemShare(UnityPlayerActivity.this,code,content);
        }else {
            System.out.println("content==="+content);
        }
    }

    public void ShowToast(final String message){
        // Posted to the UI thread and shown with the application context, so it works from any
        // calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void ShowUMP(){
        // Consent runs asynchronously: the lambda fires after the form flow ends, whether or not
        // an error occurred.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        googleMobileAdsConsentManager.gatherConsent(
                this,
                consentError -> {
                    if (consentError != null) {
                        // A consent error is only logged; the steps below still run.
                        Log.w("SHOWUMP", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }

                    googleMobileAdsConsentManager.canRequestAds();

                    // Rebuilds the options menu so a privacy entry can appear when the form is
                    // required.
                    if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        invalidateOptionsMenu();
                    }

                    // Adjust gets the DMA flags only after consent gathering has completed, so
                    // they reflect the final consent state.
                    adjustDataToGoogle();
                });

        googleMobileAdsConsentManager.canRequestAds();
    }

    public void StartLocalPushEveryDay(int hour,int minute,int second,String title,String content,int notifyId){
        // The notification id is stored as a string, the same form CancelLocalPushEveryDay uses to
        // cancel it.
        KarmaSDK.getInstance().startLocalPushEveryDay(UnityPlayerActivity.this,hour,minute,second,title,content,notifyId+"", R.mipmap.ic_launcher);
    }

    public void SubScriptToTopic(String topic){
        KarmaSDK.getInstance().subscriptToTopic(topic);
    }

    public void SwitchShortCode(String token){
        // The new login is forwarded to the game but not stored in token, userId or extInfo.
        KarmaSDK.getInstance().switchShortCode(this, token, new LoginCB() {
            @Override
            public void onLoginFailed(int code, String message) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("errorCode",code);
                jsonObject.addProperty("msg",message);
                UnityPlayer.UnitySendMessage("SDKManager","OnSwitchShortCodeFailed",jsonObject.toString());
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Token",result.getToken());
                jsonObject.addProperty("UserId",result.getUserId());
                jsonObject.addProperty("ExtInfo",result.getExtInfo());
                jsonObject.addProperty("ChannelAction",result.getChannelAction());
                jsonObject.addProperty("ChannelId",result.getChannelId());
                jsonObject.addProperty("DeviceId",ChannelUtil.getLaunchId());
                // GPName and FBName are added only when that account is bound, so the game must
                // treat both keys as optional.
                if (result.isHasBindGoogle()) {
                    jsonObject.addProperty("GPName",result.getGoogleNickName());
                }

                if (result.isHasBindFacebook()) {
                    jsonObject.addProperty("FBName",result.getFacebookNickName());
                }

                UnityPlayer.UnitySendMessage("SDKManager","OnSwitchShortCodeSuccess",jsonObject.toString());
            }
        });
    }

    public void UnSubScriptToTopic(String topic){
        KarmaSDK.getInstance().unsubscripteFromTopic(topic);
    }

    public void UserDefinedEvent(String id,String eventItemId,String eventType,String eventItemAttr){
        // Event description is always empty and the action always "Success"; simulateCheckLogin
        // uses this with item id "5" or "4" and type "1".
        DataBean dataBean= new DataBean();
        dataBean.setUserDefinedEventId(id);
        dataBean.setEventType(eventType);
        dataBean.setEventDesc("");
        dataBean.setEventItemId(eventItemId);
        dataBean.setEventItemAttr(eventItemAttr);
        dataBean.setEventAction("Success");
        KarmaSDK.getInstance().userDefineEvent(UnityPlayerActivity.this,dataBean);
    }

    //短码校验
    public void VerifyShortCode(String code){
        // Success sends {"token":...,"cpInfo":...}; failure sends the numeric code and message,
        // with the callback's int code shadowing the outer String.
        KarmaSDK.getInstance().verifyShortCode(this, code, new VerifyShortCodeCB() {
            @Override
            public void onVerifyShortCodeFailed(int code, String message) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code",code);
                jsonObject.addProperty("message",message);
                UnityPlayer.UnitySendMessage("SDKManager","OnVerifyShortCodeFailed",jsonObject.toString());
            }

            @Override
            public void onVerifyShortCodeSuccess(String token, String cpInfo) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token",token);
                jsonObject.addProperty("cpInfo",cpInfo);
                UnityPlayer.UnitySendMessage("SDKManager","OnVerifyShortCodeSuccess",jsonObject.toString());
            }
        });
    }
    /**
     * Three cases: no privacy options needed gives eea 0 and both consents 1; options needed and
     * ads allowed gives 1,1,1; options needed but ads not allowed gives eea 1, personalization 0,
     * and user data 1 only if a consent form is available, so 1,0,1 or 1,0,0.
     */
    public void adjustDataToGoogle(){
        int eea;
        int ad_personalization;
        int ad_user_data;
        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()){
            if (googleMobileAdsConsentManager.canRequestAds()){
                eea=1;
                ad_personalization=1;
                ad_user_data=1;
            }else {
                eea=1;
                ad_personalization=0;
                if (googleMobileAdsConsentManager.isConsentFormAvailable()){
                    ad_user_data=1;
                }else {
                    ad_user_data=0;
                }
            }
        }else {
            eea=0 ;
            ad_personalization=1;
            ad_user_data=1;
        }

        System.out.println("UMP_Adjust"+"===eea==="+eea+"===ad_personalization==="+ad_personalization+"===ad_user_data==="+ad_user_data);
        // Each flag is sent as the string "0" or "1" under the "google_dma" partner key, then one
        // sharing event is tracked with Adjust.
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        //设置是否来自欧洲经济区和分享的数据
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", ""+eea+"");

        //设置是否允许分享个性化广告
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", ""+ad_personalization+"");

        //设置是否允许分享广告数据
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", ""+ad_user_data+"");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    public void bindThirdUser(int platform){
        // The bind runs on the UI thread; the platform int is echoed back as "Tag" in both the
        // success and failure JSON.
        UnityPlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KarmaSDK.getInstance().bindThirdUser(UnityPlayerActivity.this, new BindThirdCB() {
                    @Override
                    public void onBindFailed(int code, String message) {
                        JsonObject jsonObject = new JsonObject();
                        // Codes 635, 1088, 999 and 408 are passed through; any other code is
                        // reported as -100, so a bind failure with 500 on platform 2 sends
                        // {"Tag":2,"Code":-100}.
                        if (code == 635) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 1088) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 999) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 408) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",-100);
                        }
                        UnityPlayer.UnitySendMessage("SDKManager","OnBindThirdUserFailed",jsonObject.toString());
                    }

                    @Override
                    public void onBindSuccess(String bindName) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("Tag",platform);
                        jsonObject.addProperty("Name",bindName);
                        UnityPlayer.UnitySendMessage("SDKManager","OnBindThirdUserSuccess",jsonObject.toString());
                    }
                },platform);
            }
        });
    }


    public void devicelogin(){
        Log.d("UnityPlayerActivity","\u5f00\u59cb\u6e38\u5ba2\u767b\u9646\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
        //游客登陆
        UnityPlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KarmaSDK.getInstance().deviceLogin(UnityPlayerActivity.this, new LoginCB() {
                    @Override
                    public void onLoginFailed(int errorCode, String message) {
                        // Code and message are joined without a separator, so 408 with "timeout"
                        // arrives as "408timeout".
                        UnityPlayer.UnitySendMessage("SDKManager","OnLoginFailed",errorCode+message);
                    }

                    @Override
                    public void onLoginSuccess(LoginResult result) {
                        // The fields are stored before the JSON is built, so GetUserId returns the
                        // new id from here on.
                        token = result.getToken();
                        userId = result.getUserId();
                        extInfo = result.getExtInfo();

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("Token",token);
                        jsonObject.addProperty("UserId",userId);
                        jsonObject.addProperty("ExtInfo",extInfo);
                        jsonObject.addProperty("ChannelAction",result.getChannelAction());
                        jsonObject.addProperty("ChannelId",result.getChannelId());
                        jsonObject.addProperty("DeviceId",ChannelUtil.getLaunchId());
                        if (result.isHasBindGoogle()) {
                            jsonObject.addProperty("GPName",result.getGoogleNickName());
                        }

                        if (result.isHasBindFacebook()) {
                            jsonObject.addProperty("FBName",result.getFacebookNickName());
                        }

                        UnityPlayer.UnitySendMessage("SDKManager","OnLoginSucess",jsonObject.toString());
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-character key events go straight to Unity; all others take the normal path and
        // reach Unity through onKeyDown and onKeyUp.
        if (event.getAction () == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent (event);
        return super.dispatchKeyEvent (event);
    }

    public void goMarket(){
        KarmaSDK.getInstance().goMarket(UnityPlayerActivity.this);
    }

    //初始化
    public void initsdk(){
        // Starts SDK setup on the UI thread and registers the ad listeners in the same pass, right
        // after initActivity is called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KarmaSDK.getInstance().initActivity(UnityPlayerActivity.this, new InitCB() {
                    @Override
                    public void onInitFailed() {
                        UnityPlayer.UnitySendMessage("SDKManager","OnInitSdkFailed","初始化失败");
                        // After reporting the failure, the process is killed, so the game cannot
                        // retry initialization.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    @Override
                    public void onInitSuccess() {
                        Log.d("UnityPlayerActivity","\u521d\u59cb\u5316\u6210\u529f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                        UnityPlayer.UnitySendMessage("SDKManager","OnInitSdkSucess","初始化成功");
                    }
                });

                KarmaSDK.getInstance().setSDKSwitchListener(new SDKSwitchListener() {
                    @Override
                    public void mopubSwitch(String switchStatus) {
                        // Only "1" and "0" are forwarded; other switch values are ignored.
                        if (switchStatus.equals("1")){
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubEnable","1");
                        }else if (switchStatus.equals("0")){
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubEnable","0");
                        }
                    }
                });

                KarmaSDK.getInstance().setMopubInitListener(new MopubInitCB() {
                    @Override
                    public void onInitResult(String format) {
                        // "1" and "2" are forwarded as init success, "-1" is reported as
                        // OnMopubEnable "0", and anything else is ignored.
                        if (format.equals("1")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubInitSdkSuccess","1");
                        } else if (format.equals("2")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubInitSdkSuccess","2");
                        } else if (format.equals("-1")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubEnable","0");
                        }
                    }
                });

                KarmaSDK.getInstance().setMaxInitListener(new MaxInitCB() {
                    @Override
                    public void onInitResult(String format) {
                        // The MAX and Admob listeners send the same message names as the Mopub
                        // one, so the game cannot tell which ad network finished initializing.
                        if (format.equals("1")) {
                            Log.i("Unity","max 初始化成功");
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubInitSdkSuccess","1");
                        } else if (format.equals("2")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubInitSdkSuccess","2");
                        } else if (format.equals("-1")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubEnable","0");
                        }
                    }
                });

                KarmaSDK.getInstance().setAdmobInitListener(new AdmobInitCB() {
                    @Override
                    public void onInitResult(String format) {
                        if (format.equals("1")) {
                            Log.i("Unity","admob 初始化成功");
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubInitSdkSuccess","1");
                        } else if (format.equals("2")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubInitSdkSuccess","2");
                        } else if (format.equals("-1")) {
                            UnityPlayer.UnitySendMessage("SDKManager","OnMopubEnable","0");
                        }
                    }
                });
            }
        });
    }

    //广告是否就绪
    public boolean isAdValid(String placementId,String index){
        // Same index mapping as ShowAd; any other index returns false without asking the SDK.
        if (index.equals("1")) {
            return KarmaSDK.getInstance().isAdValid(EventDispatcher.TYPE_MAX, placementId);
        } else if (index.equals("2")) {
            return KarmaSDK.getInstance().isAdValid(EventDispatcher.TYPE_ADMOB, placementId);
        } else  {
            return false;
        }
    }

    //判断隐私条例是否可调用
    public boolean isPrivacyOptionsRequired(){
        // Returns false if ShowUMP has not yet assigned the manager.
        if (googleMobileAdsConsentManager != null) {
            return googleMobileAdsConsentManager.isPrivacyOptionsRequired();
        } else {
            return false;
        }
    }

    //加载广告
    public void loadAd(String placementId,int mopubOrAdmob){
        Log.d("loadAd","max");
        // Always loads with the MAX type; mopubOrAdmob is only passed on to the SDK.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KarmaSDK.getInstance().loadAd(UnityPlayerActivity.this, new ADCB() {
                    @Override
                    public void onAdClicked(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onAdClicked",adid);
                    }

                    @Override
                    public void onAdLoaded(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onAdLoaded",adid);
                    }

                    @Override
                    public void onError(int error, String message, String adid) {
                        // Load errors arrive as
                        // {"errorCode":...,"errorMsg":...,"placementId":...}.
                        JsonObject jsonObject=new JsonObject();
                        jsonObject.addProperty("errorCode",error);
                        jsonObject.addProperty("errorMsg",message);
                        jsonObject.addProperty("placementId",adid);
                        UnityPlayer.UnitySendMessage("SDKManager","onError",jsonObject.toString());
                    }

                    @Override
                    public void onLoggingImpression(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onLoggingImpression",adid);
                    }

                    @Override
                    public void onMopubError(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onMopubError",adid);
                    }

                    @Override
                    public void onRewardedVideoClosed(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onRewardedVideoClosed",adid);
                    }

                    @Override
                    public void onRewardedVideoCompleted(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onRewardedVideoCompleted",adid);
                    }
                },placementId, EventDispatcher.TYPE_MAX,mopubOrAdmob);
            }
        });
    }

    //加载Admob广告
    public void loadAdAdmob(String placementId,int mopubOrAdmob){
        Log.d("loadAd","Admob");
        // Same callbacks as loadAd but with the Admob type, so the game sees identical message
        // names from either network.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isAdmob is set here only and never cleared in this class.
                isAdmob = true;
                KarmaSDK.getInstance().loadAd(UnityPlayerActivity.this, new ADCB() {
                    @Override
                    public void onAdClicked(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onAdClicked",adid);
                    }

                    @Override
                    public void onAdLoaded(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onAdLoaded",adid);
                    }

                    @Override
                    public void onError(int error, String message, String adid) {
                        JsonObject jsonObject=new JsonObject();
                        jsonObject.addProperty("errorCode",error);
                        jsonObject.addProperty("errorMsg",message);
                        jsonObject.addProperty("placementId",adid);
                        UnityPlayer.UnitySendMessage("SDKManager","onError",jsonObject.toString());
                    }

                    @Override
                    public void onLoggingImpression(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onLoggingImpression",adid);
                    }

                    @Override
                    public void onMopubError(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onMopubError",adid);
                    }

                    @Override
                    public void onRewardedVideoClosed(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onRewardedVideoClosed",adid);
                    }

                    @Override
                    public void onRewardedVideoCompleted(String adid) {
                        UnityPlayer.UnitySendMessage("SDKManager","onRewardedVideoCompleted",adid);
                    }
                },placementId, EventDispatcher.TYPE_ADMOB,mopubOrAdmob);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees every activity result after the framework has handled it.
        KarmaSDK.getInstance().onActivityResult(UnityPlayerActivity.this,requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Unity must learn of rotation and other configuration changes because the activity
        // handles them itself.
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        // Unity is paused before the SDK is told, and on resume it is resumed first in the same
        // way.
        mUnityPlayer.pause();
        KarmaSDK.getInstance().onPause(UnityPlayerActivity.this);
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        KarmaSDK.getInstance().onResume(UnityPlayerActivity.this);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Unity uses focus changes to pause or resume audio and input.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KarmaSDK.getInstance().onRestart(UnityPlayerActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unity starts before the SDK on start and stops before it on stop.
        mUnityPlayer.start();
        KarmaSDK.getInstance().onStart(UnityPlayerActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        KarmaSDK.getInstance().onStop(UnityPlayerActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return this one.
        this.setIntent(intent);
        KarmaSDK.getInstance().onNewIntent(this,intent);
    }

    // Let Unity release memory when the system is critically low on it
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical level frees Unity memory; milder trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    // Let Unity release memory when the system is low on it
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)      { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)        { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

    public void sceneComplete(String level){
        // The level string is passed to the SDK unchanged.
        KarmaSDK.getInstance().sceneComplete(UnityPlayerActivity.this,level);
    }

    public void showPrivacyOptionsForm(){
        UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (googleMobileAdsConsentManager != null) {
                        // Form errors are ignored, and nothing is done when the manager is still
                        // null.
                        googleMobileAdsConsentManager.showPrivacyOptionsForm(UnityPlayerActivity.this, formError -> {

                        });
                    }
                }
            });


    }

    public void submitData(String gold,String lv,String time,String version,String factionName,String userId,String roleId,String roleName,String roleLevel,String userVip,String areaId,String areaName,String amount,String currency,String goodsName,String orderId,String totalCost,String city,String gender,int typeId){
        // Every argument is copied into one bean and typeId goes to the SDK separately.
        DataBean extData = new DataBean();
        extData.setBalance(gold);
        extData.setCastleLevel(lv);
        extData.setCreateTime(time);
        extData.setGameVersion(version);
        //游戏工会的名称
        extData.setPartyName(factionName);
        extData.setUserId(userId);
        // The ID of the role
        extData.setRoleId(roleId);
        // The name of the role
        extData.setRoleName(roleName);
        // Character level
        extData.setRoleLevel(roleLevel);
        extData.setVip(userVip);
        //Current service ID
        extData.setZoneId(areaId);
        //Current server name
        extData.setZoneName(areaName);
        // The amount of this transaction
        extData.setPayAmount(amount);
        // The currency of this transaction
        extData.setPayCurrency(currency);
        // The item name of this transaction
        extData.setPayGoodsName(goodsName);
        // The ID of this transaction in the CP system
        extData.setPayTransId(orderId);
        //Total user prepaid amount
        extData.setTotalCost(totalCost);
        // city is stored as complete season and gender as five-star hero.
        extData.setCompleteSeason(city);
        extData.setFivestarHero(gender);

        KarmaSDK.getInstance().submitData(extData, typeId);
    }

    //切换用户
    public void switchUser(int platform) {
        // Runs the account switch on the UI thread; as with SwitchShortCode, the result is
        // forwarded but the login fields are not updated.
        UnityPlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KarmaSDK.getInstance().switchThirdUser(UnityPlayerActivity.this, new SwitchUserCB() {
                    @Override
                    public void onSwitchFail(int code, String message) {
                        JsonObject jsonObject = new JsonObject();
                        // Codes 494, 1099, 999 and 408 are passed through; any other code becomes
                        // -100.
                        if (code == 494) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 1099) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 999) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 408) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",-100);
                        }
                        UnityPlayer.UnitySendMessage("SDKManager","OnSwitchThirdUserFailed",jsonObject.toString());
                    }

                    @Override
                    public void onSwitchSuccess(LoginResult result) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("Token", result.getToken());
                        jsonObject.addProperty("UserId", result.getUserId());
                        jsonObject.addProperty("ExtInfo", result.getExtInfo());
                        jsonObject.addProperty("ChannelAction", result.getChannelAction());
                        jsonObject.addProperty("ChannelId", result.getChannelId());
                        jsonObject.addProperty("DeviceId", ChannelUtil.getLaunchId());
                        if (result.isHasBindGoogle()) {
                            // "Google" and "Fackbook" are always present, empty when not bound,
                            // unlike devicelogin, where the name keys are left out.
                            jsonObject.addProperty("Google",result.getGoogleNickName());
                        } else {
                            jsonObject.addProperty("Google","");
                        }

                        if (result.isHasBindFacebook()) {
                            jsonObject.addProperty("Fackbook",result.getFacebookNickName());
                        } else {
                            jsonObject.addProperty("Fackbook","");
                        }

                        UnityPlayer.UnitySendMessage("SDKManager","OnSwitchThirdUserSuccess",jsonObject.toString());
                    }
                },platform);
            }
        });
    }
    private void unbindThirdUser(int platform) {
        UnityPlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KarmaSDK.getInstance().unbindThirdUser(UnityPlayerActivity.this, new UnbindThirdCB() {
                    @Override
                    public void onUnbindSuccess() {
                        // Success sends only the platform number as text, so platform 2 gives "2",
                        // not a JSON object as in bind success.
                        UnityPlayer.UnitySendMessage("SDKManager","OnUnBindThirdUserSuccess",platform+"");
                    }

                    @Override
                    public void onUnbindFailed(int code, String message) {
                        JsonObject jsonObject = new JsonObject();
                        // Codes 636, 637, 999 and 408 are passed through; any other code is
                        // reported as -100.
                        if (code == 636) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 637) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 999) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else if (code == 408) {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",code);
                        } else {
                            jsonObject.addProperty("Tag",platform);
                            jsonObject.addProperty("Code",-100);
                        }
                        UnityPlayer.UnitySendMessage("SDKManager","OnUnBindThirdUserFailed",jsonObject.toString());
                    }
                },platform);
            }
        });
    }
}
