/*
 * Wraps AppLovin MAX rewarded video ads behind the AdBase interface, used through one shared
 * static instance. initMax starts the SDK, and until its listener sets initSuccess, loadAd fails
 * at once through the caller's callback. loadAd stores a MaxBean per unit id holding the caller's
 * callback, and the SDK listener methods below look that bean up by the event's unit id to forward
 * load, failure, close and completion to the game and to report events through PrefsUtil. A close
 * or display failure clears the bean with destroyAd, so later events for that unit reach no
 * callback until loadAd runs again. mShowId and mSceneId, set by showAd, tag the play events that
 * follow.
 */
package com.jaltevia.ad.imply;

import ads.AdBase;
import events.EventDispatcher;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.gson.JsonObject;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class Maxmob extends AdBase implements MaxRewardedAdListener{

	// 单例模式
	private static Maxmob  mInstance = new Maxmob();
	/**
	 * Last activity passed to initMaxsdk, initAdSDK or loadAd, used for SDK calls and event
	 * reports.
	 */
	private Activity       mActivity;
	private String         TAG = Maxmob.class.getSimpleName();
	/**
	 * Set to true only in the SDK initialization listener and never reset.
	 */
	private boolean        initSuccess = false;
	/**
	 * Keyed by ad unit id; each loadAd puts a fresh bean, and destroyAd empties a bean but leaves
	 * it in the map.
	 */
	private Map<String, MaxBean> mRewardADMap = new HashMap<String, MaxBean>();
	/**
	 * Ad from the most recent loadAd; isAdValid checks only that it is non-null, while readiness
	 * is checked per unit.
	 */
	private MaxRewardedAd rewardedAd;
	private InitCB sdkcb=null;//初始化回调

	/**
	 * Resolved on the first completed video and then reused for the life of the process.
	 */
	private static String mAdjustViewViewId = null;
	/**
	 * Shared by all units, so a second showAd before a close overwrites the ids that the first
	 * ad's later events report.
	 */
	private static String mShowId = "";
	private static String mSceneId = "";

	/**
	 * The stored callback is read inside the SDK init listener, so it must be set before initMax
	 * triggers initialization to be notified.
	 */
	public static void initQuery(InitCB sdkcb) {
		mInstance.sdkcb=sdkcb;
	}

	/**
	 * 销毁广告
	 */
	private void destroyAd(String unitId) {
		// The bean is cleared rather than removed: with its unitId null, the listener methods skip
		// the callback, and an unknown unit id is a no-op.
		try {
			MaxBean maxBean = mInstance.mRewardADMap.get(unitId);
			if (null != maxBean) {
				maxBean.setUnitId(null);
				maxBean.setLoaded(false);
				maxBean.setCallback(null);
			}
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
	}

	/////////////////////////////////////////////////////////////////////////
	///////////////////////外部初始化////////////////////////
	/////////////////////////////////////////////////////////////////////////
	/*
	 * 单例模式 实例化
	 */
	public static Maxmob getInstance(){
		return mInstance;
	}

	public static void initMax(Activity mActivity){
		// Reports result "2" at once only when init has succeeded and a MAX init callback is
		// registered; in every other case, including success without that callback, initMaxsdk
		// runs again.
		if (mInstance.initSuccess && KarmaSDK.getInstance().getMaxInitCB() != null){
			// 已经初始化
			KarmaSDK.getInstance().getMaxInitCB().onInitResult("2");
			JsonObject jsonobj = new JsonObject();
			jsonobj.addProperty("sdkver", ChannelUtil.getSdkVersionString());
			jsonobj.addProperty("result", "2");
			PrefsUtil.reportEvent(mInstance.mActivity, "reward_video_max_init", "460021", "maxVideoAD", jsonobj.toString());
		}else{
			mInstance.initMaxsdk(mActivity);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	///////////////////////////////内部初始化///////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	private void initMaxsdk(Activity mActivity){
		LogUtils.logErrorWithTag(TAG, "初始化Max2");
		try {
			if (null != mActivity)
				LogUtils.logErrorWithTag(TAG, "InitMax！");

			// Stored before initialization so the listener's report uses this activity.
			mInstance.mActivity = mActivity;
			// The mediation provider is set before initializeSdk so the SDK issues its ad requests
			// for MAX.
			AppLovinSdk.getInstance(mActivity).setMediationProvider("max");
			// 对AppLovin SDK进行初始化，并将其配置为代表 AppLovin MAX 进行广告请求。
			AppLovinSdk.initializeSdk(mActivity, new AppLovinSdk.SdkInitializationListener() {
				@Override
				public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
					// AppLovin SDK 已初始化，并且可以开始在线请求广告。
					mInstance.initSuccess = true;
					LogUtils.logErrorWithTag(TAG, "InitMaxSuccess！");
					if (null != mInstance.sdkcb)
						mInstance.sdkcb.onInitSuccess();
					// Result "1" is sent from a fresh initialization, while initMax sends "2" when
					// init had already succeeded.
					if (KarmaSDK.getInstance().getMaxInitCB() != null) {
						KarmaSDK.getInstance().getMaxInitCB().onInitResult("1");
						JsonObject jsonobj = new JsonObject();
						jsonobj.addProperty("sdkver", ChannelUtil.getSdkVersionString());
						jsonobj.addProperty("result", "1");
						PrefsUtil.reportEvent(mInstance.mActivity, "reward_video_max_init", "460021", "maxVideoAD", jsonobj.toString());
					}
				}
			});
		} catch (Exception e) {
			// On an exception here initSuccess stays false and neither callback fires; the error
			// is only logged.
			LogUtils.logError("Maxmob-initMaxmobsdk:"+e.toString());
		}
	}


	@Override
	public void onCreate(Activity mActivity){
		LogUtils.logErrorWithTag(TAG, "初始化Max1");
	}

	@Override
	public void initAdSDK(Activity mActivity) {
		// Only records the activity; the SDK itself is started by initMax.
		mInstance.mActivity = mActivity;
	}

	/*
	 * 广告是否有效
	 */
	@Override
	public boolean isAdValid(String unitId) {
		// An exception thrown by either check is logged, and the method then goes on to return
		// true.
		try {
			// Returns false when no ad has been loaded yet or this unit's ad is not ready.
			if (rewardedAd == null){
				LogUtils.logErrorWithTag(TAG, unitId+"判断广告无效，空rewardedAd");
				return false;
			}
			// Readiness comes from the SDK's instance for this unit id, not from rewardedAd, so
			// any loaded unit can pass once rewardedAd is set.
			if (!MaxRewardedAd.getInstance(unitId, mInstance.mActivity).isReady())
			{
				LogUtils.logErrorWithTag(TAG, unitId+"判断广告无效未被加载");
				return false;
			}
		}catch (Exception e){
			LogUtils.logError(e.toString());
		}

		LogUtils.logErrorWithTag(TAG, unitId+"判断广告有效");
		return true;
	}

	/*
	 * 加载广告
	 */
	@Override
	public void loadAd(Activity mActivity, ADCB cb, String unitId, int mAdType) {
		try {
			LogUtils.logErrorWithTag(TAG, unitId+"Max广告加载：" + unitId);
			
			JsonObject jsonobj = new JsonObject();
			jsonobj.addProperty("adid", unitId);
			// Reported before the init check with the activity from an earlier call, so every call
			// sends this event and a failed init check adds a failure event.
			PrefsUtil.reportEvent(this.mActivity, "reward_video_max_get_sdk", "460022", "maxVideoAD", jsonobj.toString());
			
			if (!mInstance.initSuccess){
				jsonobj = new JsonObject();
				jsonobj.addProperty("adid", unitId);
				jsonobj.addProperty("reason", "max sdk have not init");
				PrefsUtil.reportEvent(this.mActivity, "reward_video_max_fail_sdk", "460024", "maxVideoAD", jsonobj.toString());
				// Fails synchronously with code 400; no SDK request is made and no bean is stored.
				cb.onError(400, "max sdk have not init", unitId);
				return;
			}

			mInstance.mActivity = mActivity;
			// Clears the previous bean for this unit so events from an earlier load no longer
			// reach the old callback.
			destroyAd(unitId);

			rewardedAd = MaxRewardedAd.getInstance(unitId, this.mActivity);
			rewardedAd.setListener(this);

			// The bean is stored before loadAd is called so that onAdLoaded or onAdLoadFailed can
			// find it; loaded stays false until onAdLoaded.
			MaxBean maxBean = new MaxBean(false, cb, unitId);
			mInstance.mRewardADMap.put(unitId, maxBean);
			rewardedAd.loadAd();

			LogUtils.logErrorWithTag(TAG, "sdk 加载广告ing");
		} catch(Exception e) {
			LogUtils.logError(e.toString());
		}
		
	}

	/*
	 * 展示广告
	 */
	@Override
	public void showAd(String unitId, String sceneId) {
		try {
			// Each early return is silent: no callback fires when the ad is not ready, no activity
			// is set, or no bean exists.
			if (!isAdValid(unitId)) return;
			if (mInstance.mActivity == null) return;

			MaxBean maxBean = mInstance.mRewardADMap.get(unitId);
			if (null == maxBean) return;

			mSceneId = sceneId;
			// For example a launch id "L" at second 12345 gives the show id "L_12345".
			mShowId = ChannelUtil.getLaunchId() +
						"_" + ChannelUtil.getCurrentTimeSeconds();

			JsonObject jsonobj = new JsonObject();
			jsonobj.addProperty("adid", unitId);
			jsonobj.addProperty("showid", mShowId);
			jsonobj.addProperty("sceneId", mSceneId);
			PrefsUtil.reportEvent(mActivity, "reward_video_max_show", "460015", "maxVideoAD", jsonobj.toString());

			LogUtils.logErrorWithTag(TAG, "sdk 展示广告ing");
			MaxRewardedAd ad = MaxRewardedAd.getInstance(unitId, mInstance.mActivity);
			// Readiness is checked again on the ad used for display.
			if (ad.isReady())
				ad.showAd();
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
	}

	/**
	 * Lifecycle hooks need no work for this ad type.
	 */
	@Override
	public void onPause(Activity mActivity) {

	}

	@Override
	public void onResume(Activity mActivity) {
		
	}

	// 中间步骤
	@Override
	public void onAdLoaded(MaxAd maxAd) {
		LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告加载成功" + "类型:" + maxAd.getNetworkName());
		// One listener serves every unit, so the bean is chosen by the event's unit id.
		MaxBean maxBean = mInstance.mRewardADMap.get(maxAd.getAdUnitId());
		if (maxBean != null){
			maxBean.setLoaded(true);
			// A null unitId means destroyAd already cleared the bean, so no report or callback
			// follows.
			if (null != maxBean.getUnitId()) {
				ADCB cb = maxBean.getCallback();
				if (null != cb) {
					JsonObject jsonobj = new JsonObject();
					jsonobj.addProperty("adid", maxAd.getAdUnitId());
					PrefsUtil.reportEvent(mActivity, "reward_video_max_success_sdk", "460023", "maxVideoAD", jsonobj.toString());
					cb.onAdLoaded(maxAd.getAdUnitId());
				}
			}
		}
	}

	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error) {
		LogUtils.logErrorWithTag(TAG, adUnitId + "广告加载失败，" + error.getMessage().toString());
		
		MaxBean maxBean = mInstance.mRewardADMap.get(adUnitId);
		if (maxBean != null) {
			if (null != maxBean.getUnitId()) {
				ADCB cb = maxBean.getCallback();
				if (null != cb) {
					JsonObject jsonobj = new JsonObject();
					jsonobj.addProperty("adid", adUnitId);
					jsonobj.addProperty("reason", error.getMessage().toString());
					PrefsUtil.reportEvent(mActivity, "reward_video_max_fail_sdk", "460024", "maxVideoAD", jsonobj.toString());
					// Passes the SDK's own error code, unlike the fixed 400 used in loadAd.
					cb.onError(error.getCode(), error.getMessage().toString(), adUnitId);
				}
			}
		}
	}

	@Override
	public void onAdDisplayed(MaxAd maxAd) {
		LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告onAdDisplayed");
	}

	@Override
	public void onAdDisplayFailed(final MaxAd maxAd, MaxError error) {
		MaxBean maxBean = mInstance.mRewardADMap.get(maxAd.getAdUnitId());
		if ((maxBean != null) && (maxBean.getUnitId() != null)) {
			LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告开始失败"+error.getMessage());
			JsonObject jsonobj = new JsonObject();
			jsonobj.addProperty("adid", maxAd.getAdUnitId());
			jsonobj.addProperty("reason", error.getMessage().toString());
			PrefsUtil.reportEvent(mInstance.mActivity, "reward_video_max_play_fail", "460017", "maxVideoAD", jsonobj.toString());
			// As after a close: the game is told and the entry cleared.
			if (null != maxBean.getCallback())
				maxBean.getCallback().onRewardedVideoClosed(maxAd.getAdUnitId());
		}
		// Runs even when no bean was found; destroyAd ignores unknown units.
		destroyAd(maxAd.getAdUnitId());
	}

	@Override
	public void onAdClicked(MaxAd maxAd) {
		LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告onAdClicked");
	}

	@Override
	public void onAdHidden(MaxAd maxAd) {
		LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告关闭");
		
		MaxBean maxBean = mInstance.mRewardADMap.get(maxAd.getAdUnitId());
		if ((maxBean != null) && (maxBean.getUnitId() != null)) {
			ADCB cb = maxBean.getCallback();
			if (null != cb) {
				// The callback fires before the close event, which carries the show and scene ids
				// from the last showAd.
				cb.onRewardedVideoClosed(maxAd.getAdUnitId());
				JsonObject jsonobj = new JsonObject();
				jsonobj.addProperty("adid", maxAd.getAdUnitId());
				jsonobj.addProperty("showid", mShowId);
				jsonobj.addProperty("sceneId", mSceneId);
				PrefsUtil.reportEvent(mInstance.mActivity, "reward_video_max_close", "460019", "maxVideoAD", jsonobj.toString());
			}
		}
		destroyAd(maxAd.getAdUnitId());
	}

	/**
	 * No reward is handled here; the game is paid through onRewardedVideoCompleted.
	 */
	@Override
	public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
	}

	@Override
	public void onRewardedVideoStarted(MaxAd maxAd) {
		LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告onRewardedVideoStarted");
		MaxBean maxBean = mInstance.mRewardADMap.get(maxAd.getAdUnitId());
		if ((maxBean != null) && (maxBean.getUnitId() != null)) {
			LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告开始播放");			
			JsonObject jsonobj = new JsonObject();
			jsonobj.addProperty("adid", maxAd.getAdUnitId());
			jsonobj.addProperty("showid", mShowId);
			jsonobj.addProperty("sceneId", mSceneId);
			PrefsUtil.reportEvent(mInstance.mActivity, "reward_video_max_play_start", "460016", "maxVideoAD", jsonobj.toString());
		}
	}

	@Override
	public void onRewardedVideoCompleted(MaxAd maxAd) {
		LogUtils.logErrorWithTag(TAG, maxAd.getAdUnitId() + "广告观看完毕，领取奖励");
		
		MaxBean maxBean = mInstance.mRewardADMap.get(maxAd.getAdUnitId());
		if ((maxBean != null) && (maxBean.getUnitId() != null)) {
			ADCB cb = maxBean.getCallback();
			if (null != cb) {
				
				// The resource lookup runs once, and its result is kept in the static field.
				if (mAdjustViewViewId == null)
					mAdjustViewViewId = ResourceHelper.getInstance(mInstance.mActivity).getString("AdjustViewVideo");
				
				EventDispatcher.getInstance().trackEvent(mAdjustViewViewId);
				
				JsonObject jsonobj = new JsonObject();
				jsonobj.addProperty("adid", maxAd.getAdUnitId());
				jsonobj.addProperty("adtype", maxAd.getNetworkName());
				jsonobj.addProperty("showid", mShowId);
				jsonobj.addProperty("sceneId", mSceneId);
				PrefsUtil.reportEvent(mInstance.mActivity, "reward_video_max_play_end", "460018", "maxVideoAD", jsonobj.toString());
				
				// The bean is not cleared here, so the later onAdHidden still finds the callback
				// and reports the close.
				cb.onRewardedVideoCompleted(maxAd.getAdUnitId());
			}
		}
	}
}
