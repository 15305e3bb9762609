/*
 * A mutable holder that a rewarded-ad plug-in keeps per unit. Only the callback, the timer and the
 * ad have getters, and nothing in this class sets the timer, so getTimer returns null.
 */
package com.jaltevia.ad.imply;

import android.os.CountDownTimer;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jaltevia.callback.ADCB;

/**
 * Per-unit state for a rewarded ad: load flag, shown flag, timer and game callback.
 */
public class AdmobBean {
	private String unitId     = null;
	/**
	 * This stays null until setRewardedAd stores a loaded ad, so callers must check it before
	 * showing.
	 */
	private RewardedAd mRewardedAd = null;
	private boolean loaded    = false;
	private CountDownTimer timer = null;
	private boolean shown     = false;
	private ADCB    callback  = null;
	
	/**
	 * loaded is a Boolean that is unboxed on assignment, so passing null throws.
	 */
	public AdmobBean(Boolean loaded, ADCB callback, String uid) {
		super();
		this.loaded = loaded;
		this.callback = callback;
		this.unitId = uid;
	}

	public ADCB getCallback() {
		return callback;
	}

	public CountDownTimer getTimer() {
		return timer;
	}

	public RewardedAd getRewardedAd() {
		return mRewardedAd;
	}

	public void setCallback(ADCB callback) {
		this.callback = callback;
	}

	/**
	 * shown is stored but has no getter here.
	 */
	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setRewardedAd(RewardedAd rewardedAd) {
		this.mRewardedAd = rewardedAd;
	}
}
