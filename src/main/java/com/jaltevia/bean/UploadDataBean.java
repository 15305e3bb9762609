/*
 * Collects the fields of one event record: game-side values passed in by the caller, plus app,
 * device and system details gathered at construction. Both constructors call initSDKParam first,
 * so device data and the event timestamp are set before any game value. The long constructor then
 * replaces most null or "0" inputs with empty strings or fallbacks. After construction,
 * updateEventTime restamps the time, and updateDeviceId or the setters overwrite single values
 * without normalizing them.
 */
package com.jaltevia.bean;

import android.content.Context;
import android.text.TextUtils;

import distribute.GSSDK;

import com.google.gson.JsonObject;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;

public class UploadDataBean {
    private String gameVersion = "";//游戏版本

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    private String adid = "";//adjust Id
    private String accountId = "";//账号id
    private String humanId = "";//角色Id
    private String sessionId = "";//sessionId
    /**
     * With the short constructor the four int fields start at -1. The long constructor stores
     * whatever ints it is given.
     */
    private int serverId = -1;//服务器id
    private int userLevel = -1;//玩家等级
    private int castleLevel = -1;//城堡等级
    private int vip = -1;//vip等级
    private String allianceId = "";//联盟id
    private String eventId = "";//事件id
    private String gameAccountId = "";
    private String logType = "";
    private String shortId = "";

    private String appId;//游戏id
    private String channelId;//渠道id
    private String os;//操作系统类型
    private String osVersion;//操作系统版本
    private String language;//语言
    private String deviceId;//设备id
    private String karmaDeviceId;//设备id
    private String karmaSubDeviceId;//设备id
    private String phoneModel;//设备型号
    private int isSimulate;//安卓模拟器标识 0：非模拟器，1：模拟器
    private String totalRamGB;//总ram级别
    private String totalRamByte;//总ram Byte
    private String sdkVersion;
    private long eventTime;//发生事件，时间戳（毫秒）
    private JsonObject sdkParam;
    private int isServer;
    private JsonObject param;
    private String provider;
    private String packageName;
    private String network;
    private String openGLVersion;//opengl版本.

    /**
     * Only device and app data are filled here. Game fields keep their declared defaults, and
     * param stays null.
     */
    public UploadDataBean(Context context) {
        super();
        initSDKParam(context);
    }

    public UploadDataBean(Context context, String gameVersion, String adid, String accountId, String humanId,
                          int serverId, int userLevel, int castleLevel, int vip,
                          String allianceId, String eventId, JsonObject param, String gameAccountId,String sessionId,String logType,String shortId) {
        super();
        initSDKParam(context);
        this.sessionId= sessionId;
        if(sessionId == null){
            this.sessionId = "";
        }
        this.gameVersion = gameVersion;
        // Here both null and empty count as missing, while most other strings in this constructor
        // are checked only for null.
        if (gameVersion == null || TextUtils.isEmpty(gameVersion)) {
            this.gameVersion = ChannelUtil.getVersionName(context,false);
        }
        this.adid = adid;
        if (adid == null) {
            this.adid = "";
        }
        this.accountId = accountId;
        // A "0" id is handled like null and stored as "". humanId and gameAccountId follow the
        // same rule.
        if (accountId == null || "0".equals(accountId)) {
            this.accountId = "";
        }
        this.humanId = humanId;
        if (humanId == null || "0".equals(humanId)) {
            this.humanId = "";
        }
        this.serverId = serverId;
        this.userLevel = userLevel;
        this.castleLevel = castleLevel;
        this.vip = vip;
        this.allianceId = allianceId;
        if (allianceId == null) {
            this.allianceId = "";
        }
        // eventId is the only string stored without a null check, so it can stay null.
        this.eventId = eventId;
        this.param = param;
        // A null param is replaced by an empty JsonObject, so getParam returns non-null after this
        // constructor.
        if (param == null) {
            this.param = new JsonObject();
        }
        this.gameAccountId = gameAccountId;
        if(gameAccountId== null || "0".equals(gameAccountId)){
            this.gameAccountId ="";
        }
        this.logType = logType;
        if(logType == null){
            this.logType="";
        }
        this.shortId = shortId;
        if(shortId==null){
            this.shortId = "";
        }
    }

    /**
     * Fills the device and app fields. appId must be read before the deviceId fallback below,
     * because that fallback compares it.
     */
    private void initSDKParam(Context ctx) {
        // 先默认值
        //1. 渠道  appid  channel
        appId = ChannelUtil.getAppId(ctx);
        channelId = ChannelUtil.getChannelId(ctx);
        //2.操作系统类型 3.操作系统版本 4.语言     5. 设备id
        os = "ANDROID";
        osVersion = ChannelUtil.getOsVersion(ctx);
        language = ChannelUtil.getLanguage();
        karmaDeviceId = ChannelUtil.getLaunchId();
        phoneModel = ChannelUtil.getDeviceModel(ctx);
        isSimulate = ChannelUtil.getSimulateFlag();
        totalRamGB = ChannelUtil.getMemoryLevel();
        totalRamByte = ChannelUtil.getTotalMemory();
        sdkVersion = ChannelUtil.getSdkVersionString();
        // sdkParam is rebuilt on each call with two properties: the GL ES version, and
        // ChannelUtil's custom data under the key "adid".
        sdkParam = new JsonObject();
        sdkParam.addProperty("openGLVersion", ChannelUtil.getGlEsVersion(ctx));
        sdkParam.addProperty("adid", ChannelUtil.getCustomData());
        // Without a context, provider, packageName, network, karmaSubDeviceId and deviceId all
        // stay null.
        if (ctx != null) {
            provider = ChannelUtil.getOperatorName(ctx);
            packageName = ctx.getPackageName();
            network = ChannelUtil.getNetworkType(ctx);
            karmaSubDeviceId = ChannelUtil.getAndroidId(ctx);
            // deviceId prefers GSSDK.pendingData when it is non-null. Only otherwise is the launch
            // id used.
            String pendingData = GSSDK.pendingData;
            if (pendingData != null) {
                deviceId = pendingData;
            } else {
                deviceId = ChannelUtil.getLaunchId();
                // If the launch id starts with "NoGS" and appId is one of the two listed values,
                // deviceId is replaced by the PREF_GPID value read through PrefsUtil. Other apps
                // keep the launch id.
                if (deviceId.startsWith("NoGS") && (appId.equals("10003") || appId.equals("10007"))) {
                    deviceId = PrefsUtil.getPrefStringFromFile(ctx, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID");
                    System.out.println("examplegame 主动查看合作方文件" + deviceId);
                }
            }
        }
        // isServer is set to 2 here and has no setter.
        isServer = 2;
        // eventTime records when the object was built. Call updateEventTime to restamp it later.
        eventTime = ChannelUtil.getCurrentTimeMillis();
    }


    /**
     * Overwrites the id chosen in initSDKParam without a null check.
     */
    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void updateEventTime() {
        this.eventTime = ChannelUtil.getCurrentTimeMillis();
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Unlike the long constructor, this setter stores null or "0" as given.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getHumanId() {
        return humanId;
    }

    public void setHumanId(String humanId) {
        this.humanId = humanId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(int castleLevel) {
        this.castleLevel = castleLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public JsonObject getSdkParam() {
        return sdkParam;
    }

    /**
     * Replaces the whole object. The two properties added in initSDKParam are lost unless the new
     * object has them.
     */
    public void setSdkParam(JsonObject sdkParam) {
        this.sdkParam = sdkParam;
    }

    public JsonObject getParam() {
        return param;
    }

    public void setParam(JsonObject param) {
        this.param = param;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }
}
