/*
 * Wraps the Google Mobile Ads rewarded-video API behind the AdBase lifecycle. initAdmob or
 * initAdSDK starts the SDK, loadAd fetches a rewarded ad for a unit id, isAdValid checks it, and
 * showAd plays it. Each requested unit id gets an AdmobBean in mRewardADMap that holds the
 * caller's ADCB, but only one RewardedAd is kept at a time in mRewardedAd, so a later load
 * replaces an earlier one. showAd stores the shown id, scene and show id in static fields, and the
 * full-screen callbacks read them later. Each stage reports an analytics event through
 * PrefsUtil.reportEvent and notifies the caller's ADCB.
 */
package com.jaltevia.ad.imply;

import ads.AdBase;
import events.EventDispatcher;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.JsonObject;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Admob extends AdBase {
    private Activity mActivity;
    private boolean initSuccess = false;
    private InitCB sdkcb = null;
    private String TAG = "Admob";
    /**
     * Eager singleton; initAdmob and the SDK callbacks reach the shared state through mInstance,
     * so all callers must use getInstance for the init flag and activity to be seen.
     */
    private static Admob mInstance = new Admob();

    public static Admob getInstance() {
        return mInstance;
    }

    /**
     * One held ad shared by every unit id. onAdLoaded sets it, and it is cleared after a dismiss,
     * after a show failure, or after a failed load for the same unit id.
     */
    private RewardedAd mRewardedAd;    // 广告实例
    private AdRequest adRequest;       // 广告请求

    /**
     * Resolved on the first reward from the "AdjustViewVideo" resource string, then reused for
     * later rewards.
     */
    private String mAdjustViewViewId = null;


    // 保持的各个广告的信息
    Map<String, AdmobBean> mRewardADMap = new HashMap<String, AdmobBean>(); // 激励视频广告实例
    /**
     * Turns a load error code into the text used in the log and in the reason field of the
     * load-fail event. For example, ERROR_CODE_NO_FILL gives the no-inventory text, and any
     * unlisted code gives "Admob Other Error".
     */
    private String getErrorString(int code) {
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                return "Something happened internally";
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                return "The ad request was invalid";
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                return "The ad request was unsuccessful due to network connectivity";
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                return "The ad request was successful but no ad was returned due to lack of ad inventory";
            }
            default:
                return "Admob Other Error";
        }
    }
    /**
     * Turns a show failure code into text with the number put in front. For example, code 2 yields
     * "2The ad has not been successfully loaded", while the default text carries no number.
     */
    private String getShowFailReason(int code) {
        switch (code) {
            case 0: {
                return code +"Something happened internally";
            }
            case 1: {
                return code +"RewardedAd objects are onetime use objects and can only be shown once";
            }
            case 2: {
                return code +"The ad has not been successfully loaded";
            }
            case 3: {
                return code +"The ad can not be shown when the app is not in foreground";
            }
            default:
                return "Admob Other Error";
        }
    }

    /**
     * Static and written only by showAd. The full-screen callbacks read these instead of their own
     * load id, so close, start and fail events describe the most recent show call.
     */
    private static String mShowId = "";
    private static String mSceneId = "";
    private static String mPlacementId = "";
    /**
     * Resets the bean for this id but leaves it in mRewardADMap. Any pending countdown timer is
     * cancelled and logged, and any exception is only logged.
     */
    private void destroyAd(String id) {
        try {
            AdmobBean adBean = this.mRewardADMap.get(id);
            if (adBean == null)
                return;
            adBean.getRewardedAd();
            adBean.setRewardedAd(null);
            adBean.setShown(false);
            adBean.setLoaded(false);
            adBean.setCallback(null);
            CountDownTimer timer = adBean.getTimer();
            if (timer != null) {
                LogUtils.logErrorWithTag(TAG, id + "释放资源，加载倒计时主动取消");
                timer.cancel();
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    @Override
    public void initAdSDK(Activity activity) {
        mActivity = activity;
        LogUtils.logErrorWithTag(TAG,"initAdSDK");

        // The init callback and the reports read mInstance.mActivity, so the singleton's field is
        // set as well; when the call comes through initAdmob, this and mInstance are the same
        // object.
        Admob.mInstance.mActivity = activity;

        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // This flag gates loadAd; until it is set, every load fails at once with code 400.
                mInstance.initSuccess = true;
                if (mInstance.sdkcb != null) {
                    mInstance.sdkcb.onInitSuccess();
                }
                // Result "1" means a fresh initialization finished. It is reported only when
                // KarmaSDK has an init callback registered.
                if (KarmaSDK.getInstance().getAdmobInitCB() != null) {
                    KarmaSDK.getInstance().getAdmobInitCB().onInitResult("1");

                    JsonObject paramsMap = new JsonObject();
                    paramsMap.addProperty("sdkver", ChannelUtil.getSdkVersionString());
                    paramsMap.addProperty("result", "1");
                    PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_init","460031","AdmobVideoAD", paramsMap.toString());

                }
            }
        });
    }
    /**
     * Result "2" is reported without reinitializing only when the SDK is already up and a KarmaSDK
     * callback exists. In every other case, including initialized without a callback, initAdSDK
     * runs again.
     */
    public static void initAdmob(Activity activity)
    {
        // Both conditions are needed: without a registered callback there is nothing to tell
        // "already done", so the SDK initialization path is taken instead.
        if (mInstance.initSuccess && KarmaSDK.getInstance().getAdmobInitCB() != null) {
            KarmaSDK.getInstance().getAdmobInitCB().onInitResult("2");

            JsonObject paramsMap = new JsonObject();
            paramsMap.addProperty("sdkver", ChannelUtil.getSdkVersionString());
            paramsMap.addProperty("result", "2");
            PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_init","460031","AdmobVideoAD", paramsMap.toString());
        } else {
            mInstance.initAdSDK(activity);
        }
    }

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // destroyAd changes only bean fields and never the map, so walking the key set while
        // calling it leaves the set unchanged.
        Set<String> set = mRewardADMap.keySet();
        Iterator<String> iterator = set.iterator();
        LogUtils.logErrorWithTag(TAG,"退出游戏释放Admob资源");
        while(iterator.hasNext()) {
            destroyAd(iterator.next());
        }
    }


    // 加载各个广告
    @Override
    public void loadAd(Activity activity, ADCB adcallback, String id, int type) {
        try {
            LogUtils.logErrorWithTag(TAG, id + "ADMOB广告加载：" + id);
            JsonObject paramsMap = new JsonObject();
            paramsMap.addProperty("adid", id);
            // The request event is sent before the init check, so an uninitialized SDK produces a
            // request event followed by a fail event.
            PrefsUtil.reportEvent(mActivity, "reward_video_admob_get_sdk","460032","AdmobVideoAD",paramsMap.toString());

            // Without SDK initialization, no request is made. The caller hears code 400 through
            // onError, and the fail event carries the same reason text.
            if (!mInstance.initSuccess) {
                JsonObject paramsMap1 = new JsonObject();
                paramsMap1.addProperty("adid", id);
                paramsMap1.addProperty("reason", "admob sdk have not init");
                PrefsUtil.reportEvent(mActivity, "reward_video_admob_fail_sdk","460034","AdmobVideoAD",paramsMap1.toString());
                adcallback.onError(400, "admob sdk have not init", id);
                return;
            }

            // admob广告只有一种(激励视频广)的加载广告()
            // member init
            AdmobBean adBean = new AdmobBean(false, adcallback, id);
            // A new bean replaces any earlier one for the same id, so the previous callback for
            // that id is dropped. Loaded stays false until onAdLoaded.
            mInstance.mRewardADMap.put(id, adBean);

            // Create a new ad request.
            adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous. The callbacks capture id, so results are routed to the bean
            // for this exact unit id even if other loads are in flight.
            RewardedAd.load(mActivity, id, adRequest, new RewardedAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Handle the error. Only an ad held for this id is dropped.
                    if (mRewardedAd != null && mRewardedAd.getAdUnitId().equals(id)) {
                        mRewardedAd = null;
                    }
                    LogUtils.logErrorWithTag(TAG, id + "广告加载失败：" + getErrorString(adError.getCode()));

                    // The analytics reason uses the code-derived text, while the caller's onError
                    // receives the SDK's own message and code.
                    String adComeFrom = getErrorString(adError.getCode());
                    AdmobBean adBean = mRewardADMap.get(id);
                    // With no bean for this id there is no one to notify, so the failure is only
                    // logged.
                    if (adBean == null || id == null){
                        return;
                    }
                    ADCB callbackB = adBean.getCallback();
                    if (callbackB != null) {
                        JsonObject paramsMap = new JsonObject();
                        paramsMap.addProperty("adid", id);
                        paramsMap.addProperty("reason", adComeFrom);
                        PrefsUtil.reportEvent(mActivity, "reward_video_admob_fail_sdk","460034","AdmobVideoAD",paramsMap.toString());
                        callbackB.onError(adError.getCode(), adError.getMessage().toString(), id);
                    }
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    // Overwrites the shared held ad even if it belonged to another unit id, which
                    // makes isAdValid false for that other id from now on.
                    mRewardedAd = rewardedAd;
                    // The callbacks registered here read the static placement fields, not id.
                    // showAd replaces them before playing, so these matter only if the ad is shown
                    // without going through showAd.
                    mRewardedAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    LogUtils.logErrorWithTag(TAG, mPlacementId + "广告关闭");

                                    AdmobBean adBean = mInstance.mRewardADMap.get(mPlacementId);
                                    if (adBean == null || mPlacementId == null){
                                    }else{
                                        ADCB callbackB = adBean.getCallback();
                                        if (callbackB != null) {

                                            callbackB.onRewardedVideoClosed(mPlacementId);
                                            JsonObject paramsMap = new JsonObject();
                                            paramsMap.addProperty("adid", mPlacementId);
                                            paramsMap.addProperty("showid", mShowId);
                                            paramsMap.addProperty("sceneId", mSceneId);
                                            PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_close","460029","AdmobVideoAD", paramsMap.toString());
                                        }
                                    }
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    AdmobBean adBean = mInstance.mRewardADMap.get(mPlacementId);
                                    if (adBean == null || mPlacementId == null){
                                    }else{
                                        ADCB callbackB = adBean.getCallback();
                                        if (callbackB != null) {
                                            callbackB.onRewardedVideoClosed(mPlacementId);
                                            String adComeFrom = getShowFailReason(adError.getCode());
                                            LogUtils.logErrorWithTag(TAG, mPlacementId + "广告开始失败" + adError.getMessage());
                                            JsonObject paramsMap = new JsonObject();
                                            paramsMap.addProperty("adid", mPlacementId);
                                            paramsMap.addProperty("reason", adComeFrom);
                                            PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_play_fail","460027","AdmobVideoAD", paramsMap.toString());
                                        }
                                    }

                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    LogUtils.logErrorWithTag(TAG, mPlacementId + "广告开始播放");
                                    JsonObject paramsMap = new JsonObject();
                                    paramsMap.addProperty("adid", mPlacementId);
                                    paramsMap.addProperty("showid", mShowId);
                                    paramsMap.addProperty("sceneId", mSceneId);
                                    PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_play_start","460026","AdmobVideoAD",paramsMap.toString());
                                }
                            });
                    // Logs the mediation adapter class name from the response info, which shows
                    // which network filled the request.
                    LogUtils.logErrorWithTag(TAG, id + "广告加载成功" + mRewardedAd.getResponseInfo().getMediationAdapterClassName());
                    AdmobBean adBean = mRewardADMap.get(id);
                    if (adBean != null){
                        // The bean is marked loaded before the success event and before the
                        // caller's onAdLoaded. An id captured as null stops here after the flag is
                        // set.
                        adBean.setLoaded(true);
                        if (id == null)
                            return;
                        ADCB callbackB = adBean.getCallback();
                        if (callbackB != null) {
                            JsonObject paramsMap = new JsonObject();
                            paramsMap.addProperty("adid", id);
                            PrefsUtil.reportEvent(mActivity, "reward_video_admob_success_sdk","460033","AdmobVideoAD",paramsMap.toString());

                            callbackB.onAdLoaded(id);
                        }
                    }


                    return;
                }
            });
        }catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    // 判断各个广告是否加载
    @Override
    public boolean isAdValid(String id) {
        try {
            // Validity checks that the held ad was loaded for this id and that this id has a bean.
            if (mRewardedAd == null || !mRewardedAd.getAdUnitId().equals(id)) {
                LogUtils.logErrorWithTag(TAG, id + "判断广告无效，空mRewardedAd");
                return false;
            }
            AdmobBean adBean = mRewardADMap.get(id);
            if (adBean == null) {
                LogUtils.logErrorWithTag(TAG, id + "判断广告无效，空bean");
                return false;
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
        LogUtils.logErrorWithTag(TAG, id + "判断广告有效");
        return true;
    }

    // 展示各个广告
    @Override
    public void showAd(String id,String sceneId) {
        try {
            // If the ad is not valid or no activity is set, nothing is shown and no callback
            // fires, so the caller gets no failure notice from this path.
            boolean valid = isAdValid(id);
            if (valid && mActivity != null) {
                mPlacementId = id;
                AdmobBean adBean = mRewardADMap.get(id);
                if (adBean != null) {
                    mSceneId = sceneId;
                    // The show id joins the launch id and the current seconds; launch id 7 at 120
                    // seconds gives "7_120". The same value tags the show, start, close and reward
                    // events of this playback.
                    mShowId = ChannelUtil.getLaunchId() + "_" + ChannelUtil.getCurrentTimeSeconds();
                    JsonObject paramsMap = new JsonObject();
                    paramsMap.addProperty("adid", id);
                    paramsMap.addProperty("showid", mShowId);
                    paramsMap.addProperty("sceneId", mSceneId);
                    PrefsUtil.reportEvent(mActivity, "reward_video_admob_show","460025","AdmobVideoAD",paramsMap.toString());

                    LogUtils.logErrorWithTag(TAG, "sdk 展示广告ing" );
                }
                // Replaces the callback set at load time, so the close, fail and start handling is
                // tied to the placement, scene and show id recorded just above.
                mRewardedAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                LogUtils.logErrorWithTag(TAG, mPlacementId + "广告关闭");

                                AdmobBean adBean = mInstance.mRewardADMap.get(mPlacementId);
                                if (adBean == null || mPlacementId == null){
                                }else {
                                    ADCB callbackB = adBean.getCallback();
                                    if (callbackB != null) {
                                        // The caller is told the video closed before the close
                                        // event is reported. The dismiss comes after any reward
                                        // callback for the same playback.
                                        callbackB.onRewardedVideoClosed(mPlacementId);
                                        JsonObject paramsMap = new JsonObject();
                                        paramsMap.addProperty("adid", mPlacementId);
                                        paramsMap.addProperty("showid", mShowId);
                                        paramsMap.addProperty("sceneId", mSceneId);
                                        PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_close","460029","AdmobVideoAD", paramsMap.toString());
                                    }
                                }
                                // Clearing the held ad makes isAdValid return false until the next
                                // successful load, so the same RewardedAd cannot be shown twice.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                AdmobBean adBean = mInstance.mRewardADMap.get(mPlacementId);
                                if (adBean == null || mPlacementId == null){
                                }else {
                                    ADCB callbackB = adBean.getCallback();
                                    if (callbackB != null) {
                                        // A show failure is also reported to the caller as a
                                        // close, so callers waiting for a close are released
                                        // either way.
                                        callbackB.onRewardedVideoClosed(mPlacementId);

                                        String adComeFrom = getShowFailReason(adError.getCode());
                                        LogUtils.logErrorWithTag(TAG, mPlacementId + "广告开始失败" + adError.getMessage());
                                        JsonObject paramsMap = new JsonObject();
                                        paramsMap.addProperty("adid", mPlacementId);
                                        paramsMap.addProperty("reason", adComeFrom);
                                        PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_play_fail","460027","AdmobVideoAD", paramsMap.toString());
                                    }
                                }

                                // The held ad is dropped after a failed show too; a new loadAd is
                                // needed before another show.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                LogUtils.logErrorWithTag(TAG, mPlacementId + "广告开始播放");
                                JsonObject paramsMap = new JsonObject();
                                paramsMap.addProperty("adid", mPlacementId);
                                paramsMap.addProperty("showid", mShowId);
                                paramsMap.addProperty("sceneId", mSceneId);
                                PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_play_start","460026","AdmobVideoAD", paramsMap.toString());
                            }
                        });

                // Playback starts only when a bean exists and the held ad is still set; the reward
                // listener captures id rather than the static placement.
                if (adBean != null && mRewardedAd != null) {
                    mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            rewardItem.getAmount();
                            rewardItem.getType();
                            LogUtils.logErrorWithTag(TAG, id + "广告领取奖励");
                            LogUtils.logErrorWithTag(TAG, id + "广告关闭");
                            try {
                                {
                                    AdmobBean adBean = mRewardADMap.get(id);
                                    if (adBean == null){
                                        return;
                                    }
                                    ADCB callback = adBean.getCallback();
                                    if (callback != null) {
                                        // The resource lookup happens once, and the cached value
                                        // is reused for every later reward.
                                        if (mAdjustViewViewId == null) {
                                            mAdjustViewViewId = ResourceHelper.getInstance(mActivity).getString("AdjustViewVideo");
                                        }
                                        // The reward is tracked through EventDispatcher before the
                                        // play-end event and before the caller learns of
                                        // completion.
                                        EventDispatcher.getInstance().trackEvent(mAdjustViewViewId);

                                        if (id != null) {
                                            JsonObject paramsMap = new JsonObject();
                                            paramsMap.addProperty("adid", id);
                                            // adtype comes from the SDK's RewardItem type, so the
                                            // play-end event records the reward kind the SDK
                                            // granted.
                                            paramsMap.addProperty("adtype", rewardItem.getType());
                                            paramsMap.addProperty("showid", mShowId);
                                            paramsMap.addProperty("sceneId", mSceneId);
                                            PrefsUtil.reportEvent(Admob.mInstance.mActivity, "reward_video_admob_play_end","460028","AdmobVideoAD", paramsMap.toString());
                                        }

                                        // Completion is signalled here, on reward. Closing is
                                        // signalled separately by the dismiss callback, so callers
                                        // receive both in turn.
                                        callback.onRewardedVideoCompleted(id);
                                    }
                                }
                            } catch (Exception exception) {
                                // Exceptions in reward handling are logged with their own prefix
                                // and are not passed back to the SDK.
                                LogUtils.logError("Admob-onUserEarnedReward:" + exception.toString());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }
}
