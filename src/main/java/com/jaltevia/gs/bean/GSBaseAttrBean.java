/*
 * Holds the base attributes of an event: package name, language, country, Android id and app
 * version are read once in the constructor, while game version, user attribution, failure reason,
 * ad device ids and experiment data stay null until their setters are called.
 */
package com.jaltevia.gs.bean;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltevia.core.ChannelUtil;

/**
 * 基础属性
 */
public class GSBaseAttrBean {

	/**
	 * 游戏版本号
	 */
	private String gameVer;
	/**
	 * 用户渠道归因
	 */
	private String userSource;
	/**
	 * 失败原因
	 */
	private String failReason;

	/**
	 * Stored by reference: setAdDeviceId keeps the caller's JsonObject itself, so later changes to
	 * that object show up here.
	 */
	private JsonObject adDevIdList;
	/**
	 * 实验属性
	 */
	private JsonArray abTest;
	/**
	 * 包名
	 */
	private String bundleId;
	/**
	 * 安卓设备id
	 */
	private String androidId;
	/**
	 * 语言
	 */
	private String language;
	/**
	 * 国家
	 */
	private String country;

	private String appVer;

	public GSBaseAttrBean(Context context)
	{
		// context must be non-null, since getPackageName is called on it directly; nothing else in
		// this class reads the context afterwards.
		bundleId = context.getPackageName();
		language = ChannelUtil.getLanguage();
		country = ChannelUtil.getCountryCode();
		androidId = ChannelUtil.getAndroidId(context);
		appVer = ChannelUtil.getVersionName(context,true);

	}

	public JsonArray getAbTest() {
		return abTest;
	}

	public JsonObject getAdDeviceId() {
		return adDevIdList;
	}

	public String getFailReason() {
		return failReason;
	}

	public String getGameVersion() {
		return gameVer;
	}

	public String getUserSourceAttr() {
		return userSource;
	}

	public void setAbTest(JsonArray abTest) {
		this.abTest = abTest;
	}

	public void setAdDeviceId(JsonObject jsonArray) {
		this.adDevIdList = jsonArray;
	}

	public void setFailReason(String reason) {
		this.failReason = reason;
	}

	public void setGameVersion(String version) {
		this.gameVer = version;
	}

	public void setUserSourceAttr(String userSource) {
		this.userSource = userSource;
	}

}
