/*
 * Collects device, app and game attributes. Most device values come from ChannelUtil in field
 * initialisers, which run on every instantiation before the constructor body. The constructor adds
 * the values that need a context. Game version, castle level, human id and experiment data are set
 * afterwards through setters.
 */
package com.jaltevia.gs.bean;

import android.content.Context;

import com.google.gson.JsonArray;
import com.jaltevia.core.ChannelUtil;

/**
 * 通用的属性，比如语言，模拟器等
 */
public class GSCommonInfoBean {

	/**
	 * 安卓设备id
	 */
	private String androidId;
	private String adid;
	private String appVer;
	/**
	 * 包名
	 */
	private String packageName;

	/**
	 * castleLevel and humanId hold "-1" until their setters are called.
	 */
	private String castleLevel = "-1";

	private String humanId = "-1";
	/**
	 * 游戏版本号
	 */
	private String gameVer;
	/**
	 * Starts at 2, and nothing in this class changes it.
	 */
	private int isServer = 2;
	private String gpsAdid = ChannelUtil.getLaunchId();
	// 国家
	private String country = ChannelUtil.getCountryCode();
	// 语言
	private String language = ChannelUtil.getLanguage();

	// 模拟器标志
	private int isSimulate = ChannelUtil.getSimulateFlag();
	private String openGLVersion;
	//总内存 单位Gb
	private String totalRamGB = ChannelUtil.getMemoryLevel();
	//总内存字节数
	private String totalRamByte = ChannelUtil.getTotalMemory();
	/**
	 * 实验属性
	 */
	private JsonArray abTest;

	public GSCommonInfoBean(Context context)
	{
		// Runs before the null check, so ChannelUtil.getGlEsVersion receives the context even when
		// it is null.
		this.openGLVersion = ChannelUtil.getGlEsVersion(context);
		// With a null context, appVer, androidId, packageName and adid stay null, while the fields
		// filled by initialisers are still set.
		if (context != null)
		{
			this.appVer = ChannelUtil.getVersionName(context, true);
			this.androidId = ChannelUtil.getAndroidId(context);
			this.packageName = context.getPackageName();
			this.adid = ChannelUtil.getStoredValue(context);
		}
	}

	public JsonArray getAbTest() {
		return abTest;
	}

	public String getCastleLevel() {
		return castleLevel;
	}

	public String getGameVer() {
		return gameVer;
	}

	public String getHumanId() {
		return humanId;
	}

	public String getOpenGLVersion() {
		return openGLVersion;
	}

	public void setAbTest(JsonArray abTest) {
		this.abTest = abTest;
	}

	public void setCastleLevel(String level) {
		this.castleLevel = level;
	}

	public void setGameVer(String ver) {
		this.gameVer = ver;
	}

	public void setHumanId(String humanId) {
		this.humanId = humanId;
	}

	public void setOpenGLVersion(String openGLVersion) {
		this.openGLVersion = openGLVersion;
	}
}
