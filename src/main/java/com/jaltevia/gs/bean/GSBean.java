/*
 * Carries one event record. The private constructor fills device fields such as model, resolution,
 * OS, network and operator; identity and business fields come through setters; the source is a
 * JsonObject. Beans are built either by getBaseBean or by getGSBean, which builds a base bean and
 * then fills it from the current row of a database cursor, merging a stored failure reason into
 * the source JSON. copyValue moves identity and business fields from one bean to another and
 * leaves the target's own device fields and deviceId in place. getNum is the only getter that
 * changes state: it replaces an empty count with a default.
 */
package com.jaltevia.gs.bean;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

/**
 * 统一封装的业务数据结构
 */
public class GSBean {

    /**
     * 游戏ID
     */
    private String appId;
    /**
     * 设备id
     */
    private String deviceId = ChannelUtil.getLaunchId();
    /**
     * 渠道号
     */
    private String channelId;
    /**
     * 事件类型
     */
    private String eventType;
    /**
     * 事件描述字段
     */
    private String eventDesc;
    /**
     * 设备型号
     */
    private String model;
    /**
     * 事件ID
     */
    private String eventId;
    /**
     * 分辨率
     */
    private String resolution;
    /**
     * 服务器id
     */
    private String serverId;
    /**
     * 网络类型
     */
    private String network;
    /**
     * 游戏版本号
     */
    private String gameVer;
    /**
     * 操作系统及其版本
     */
    private String os;
    /**
     * 运营商
     */
    private String provider;
    /**
     * 地区
     */
    private String region;
    /**
     * 用户渠道归因
     */
    private JsonObject source;
    /**
     * 用户渠道归因
     */
    private String userSource;

    /**
     * Copies field by field from src into bean; each setter only assigns, so the order of the
     * calls has no effect. eventId, eventTime, thirteenTime, abTest, deviceId and the device
     * fields are not copied, so bean keeps the values from its own construction. JsonObject values
     * (source, ad device ids, item attributes, common info) are shared by reference, so a later
     * change to one of them shows in both beans.
     */
    public static void copyValue(GSBean src, GSBean bean) {
        bean.setAppId(src.getAppId());
        bean.setChannelId(src.getChannelId());
        bean.setAccountId(src.getAccountId());
        bean.setServerId(src.getServerId());
        bean.setRole(src.getRole());
        bean.setLevel(src.getLevel());
        bean.setVip(src.getVip());
        bean.setTransId(src.getTransId());
        bean.setSource(src.getSource());
        // getNum puts its default in place of an empty count, so an empty num in src arrives in
        // bean as that default rather than as empty.
        bean.setNum(src.getNum());
        bean.setGoodsName(src.getGoodsName());
        bean.setEventPayChannel(src.getEventPayChannel());
        // From here on, most string fields pass through PrefsUtil.nullIfEmpty; the fields above
        // are copied exactly as src returns them.
        bean.setGameVersion(PrefsUtil.nullIfEmpty(src.getGameVersion()));
        bean.setUserSourceAttr(PrefsUtil.nullIfEmpty(src.getUserSourceAttr()));
        bean.setAdDeviceId(src.getAdDeviceId());
        bean.setUserDefinedEventId(PrefsUtil.nullIfEmpty(src.getUserDefinedEventId()));
        bean.setEventType(PrefsUtil.nullIfEmpty(src.getEventType()));
        bean.setEventDesc(PrefsUtil.nullIfEmpty(src.getEventDesc()));
        bean.setEventItemId(PrefsUtil.nullIfEmpty(src.getEventItemId()));
        bean.setEventItemAttr(src.getEventItemAttr());
        bean.setEventAction(PrefsUtil.nullIfEmpty(src.getEventAction()));
        bean.setCommonInfo(src.getCommonInfo());
        bean.setCastleLevel(src.getCastleLevel());
        bean.setHumanId(src.getHumanId());
    }

    /**
     * The only route to the private constructor. context must be an Activity, because the
     * constructor casts it to read the screen size.
     */
    public static GSBean getBaseBean(Context context) {
        GSBean baseBean = new GSBean(context);
        return baseBean;
    }

    /**
     * 从数据库游标当前行读取一条记录
     */
    public static GSBean getGSBean(Context context, Cursor cursor) {
        // Built outside the try block, so a failure in the constructor propagates to the caller.
        // The cursor must already be on a valid row.
        GSBean baseBean = getBaseBean(context);
        // Every column is read before any setter runs. If a column is missing, getColumnIndex
        // returns -1 and getString then fails, so the outer catch logs the error and the bean
        // comes back with only its constructor-filled fields.
        try {
            String appId = cursor.getString(cursor.getColumnIndex(StringTable.strings[31]));
            String accountId = cursor.getString(cursor.getColumnIndex(StringTable.strings[116]));
            String channelId = cursor.getString(cursor.getColumnIndex(StringTable.strings[36]));
            String eventId = cursor.getString(cursor.getColumnIndex(StringTable.strings[103]));
            String serverId = cursor.getString(cursor.getColumnIndex(StringTable.strings[55]));
            String roleId = cursor.getString(cursor.getColumnIndex(StringTable.strings[117]));
            String level = cursor.getString(cursor.getColumnIndex(StringTable.strings[118]));
            String vip = cursor.getString(cursor.getColumnIndex(StringTable.strings[119]));
            String transId = cursor.getString(cursor.getColumnIndex(StringTable.strings[62]));
            String file__source = cursor.getString(cursor.getColumnIndex(StringTable.strings[234]));
            // A null or empty value in the primary source column falls back to a second column. If
            // that is null too, sourceStr stays null and no failure reason is merged.
            if (file__source == null || TextUtils.isEmpty(file__source)) {
                LogUtils.logErrorWithTag("GSBean", "getGSBean更新source字段适配，把源source字段拿过来");
                file__source = cursor.getString(cursor.getColumnIndex(StringTable.strings[58]));
            }
            String sourceStr = file__source;
            LogUtils.logErrorWithTag("GSBean", "source为" + sourceStr);
            //把历史失败原因合并到source中
            String failReason = cursor.getString(cursor.getColumnIndex(StringTable.strings[238]));
            if (failReason == null || TextUtils.isEmpty(failReason)) {
                LogUtils.logErrorWithTag("GSBean", "失败原因为空");
            } else {
                if (sourceStr != null) {
                    try {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // The source is a JSON object whose entry read into baseAttr is itself a
                        // JSON-encoded string, so that entry is parsed a second time and written
                        // back as a string after the update. If the entry is missing, is not a
                        // string, or does not parse as an object, the exception is caught below
                        // and sourceStr keeps its unmerged value.
                        JsonObject object = parser.parse(sourceStr).getAsJsonObject();
                        JsonElement element_baseAttr = object.get(StringTable.strings[216]);
                        String baseAttr = element_baseAttr.getAsString();
                        JsonParser baseAttrParser = new JsonParser();
                        JsonObject baseAttrObject = baseAttrParser.parse(baseAttr).getAsJsonObject();
                        if (baseAttrObject == null) {
                            LogUtils.logErrorWithTag("GSBean", "把历史失败原因插入baseAttr为空");
                        } else {
                            LogUtils.logErrorWithTag("GSBean", "把历史失败原因插入baseAttr不为空");
                            JsonElement element_failReason = baseAttrObject.get(StringTable.strings[241]);
                            // With no reason present yet, the stored reason is added as it is, and
                            // both levels are serialised again into sourceStr.
                            if (element_failReason == null) {
                                baseAttrObject.addProperty(StringTable.strings[241], failReason);
                                object.addProperty(StringTable.strings[216], baseAttrObject.toString());
                                sourceStr = object.toString();
                            } else {
                                String currentFailReason = element_failReason.getAsString();
                                // 已包含该失败原因时不重复追加
                                if (!currentFailReason.contains(failReason)) {
                                    currentFailReason += failReason;
                                    baseAttrObject.addProperty(StringTable.strings[241], currentFailReason);
                                    object.addProperty(StringTable.strings[216], baseAttrObject.toString());
                                    sourceStr = object.toString();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed merge is only logged; the bean is still built from the original
                        // sourceStr.
                        LogUtils.logError("GSBean-getGSBean-gson exception");
                    }
                }
            }

            String num = cursor.getString(cursor.getColumnIndex(StringTable.strings[120]));
            String eventTime = cursor.getString(cursor.getColumnIndex(StringTable.strings[121]));
            String thirteenTime = cursor.getString(cursor.getColumnIndex(StringTable.strings[125]));
            String goodsName = cursor.getString(cursor.getColumnIndex(StringTable.strings[236]));
            // These setters run only after every read has succeeded. eventTime and thirteenTime
            // are set here, but copyValue does not carry them.
            baseBean.setAppId(appId);
            baseBean.setAccountId(accountId);
            baseBean.setChannelId(channelId);
            baseBean.setEventId(eventId);
            baseBean.setServerId(serverId);
            baseBean.setRole(roleId);
            baseBean.setLevel(level);
            baseBean.setVip(vip);
            baseBean.setTransId(transId);
            baseBean.setNum(num);
            baseBean.setEventTime(eventTime);
            baseBean.setThirteenTime(thirteenTime);
            baseBean.setGoodsName(goodsName);
            // Gson returns null for a null sourceStr. Malformed JSON throws here, after all other
            // setters have run, so the outer catch leaves a bean that is complete except for
            // source.
            baseBean.setSource(new Gson().fromJson(sourceStr, JsonObject.class));
        } catch (Exception e) {
            // Any failure after the base bean is built is logged and swallowed; the caller gets a
            // bean that may be partly filled instead of an exception.
            LogUtils.logError(e.toString());
        }

        return baseBean;
    }

    /**
     * 设备id
     */
    private JsonObject adDevId;

    /**
     * 实验属性
     */
    private JsonArray abTest;

    /**
     * 用户Vip等级
     */
    private String vip;

    /**
     * 13位时间戳
     */
    private String thirteenTime;

    /**
     * 用户账户id
     */
    private String accountId;

    /**
     * 用户当前等级
     */
    private String level;
    /**
     * Role id; filled from the role column in getGSBean and copied by copyValue.
     */
    private String role;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 交易id
     */
    private String transId;
    /**
     * 支付渠道
     */
    private String payChannel;

    /**
     * The count is stored as a string; read it through getNum, which puts a default in place of an
     * empty value.
     */
    private String num;

    /**
     * Reached through the getUserDefinedEventId and setUserDefinedEventId pair; copyValue passes
     * it through nullIfEmpty.
     */
    private String defineEventId;

    private JsonObject commonInfo;

    /**
     * Reached through getEventAction and setEventAction, as itemId is reached through the
     * getEventItemId pair.
     */
    private String action;
    private String itemId;
    /**
     * humanId and castleLevel are carried by copyValue but are not read from the cursor in
     * getGSBean.
     */
    private String humanId;
    private String castleLevel;

    private JsonObject itemAttr;

    /**
     * Set only from the cursor in getGSBean; copyValue does not transfer it.
     */
    private String eventTime;

    public JsonArray getAbTest() {
        return abTest;
    }

    public String getAccountId() {
        return accountId;
    }

    public JsonObject getAdDeviceId() {
        return adDevId;
    }

    public String getAppId() {
        return appId;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public String getChannelId() {
        return channelId;
    }

    public JsonObject getCommonInfo() {
        return commonInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEventAction() {
        return action;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getEventId() {
        return eventId;
    }

    public JsonObject getEventItemAttr() {
        return itemAttr;
    }

    public String getEventItemId() {
        return itemId;
    }

    public String getEventPayChannel() {
        return payChannel;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventType() {
        return eventType;
    }

    public String getGameVersion() {
        return gameVer;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getHumanId() {
        return humanId;
    }

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getNetwork() {
        return network;
    }

    public String getNum() {
        // Replaces a null or empty num with a default from the string table and stores it, so
        // later reads return the default too. Until this is first called, toString may still print
        // the empty or null value.
        if (TextUtils.isEmpty(num)) {
            num = StringTable.strings[75];
        }
        return num;
    }

    public String getOs() {
        return os;
    }

    public String getProvider() {
        return provider;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRole() {
        return role;
    }

    public String getServerId() {
        return serverId;
    }

    public JsonObject getSource() {
        return source;
    }

    public String getThirteenTime() {
        return thirteenTime;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserDefinedEventId() {
        return defineEventId;
    }

    public String getUserSourceAttr() {
        return userSource;
    }

    public String getVip() {
        return vip;
    }

    public void setAbTest(JsonArray abTest) {
        this.abTest = abTest;
    }

    public void setAccountId(String id) {
        this.accountId = id;
    }

    public void setAdDeviceId(JsonObject adDevId) {
        this.adDevId = adDevId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCastleLevel(String level) {
        this.castleLevel = level;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCommonInfo(JsonObject commonInfo) {
        this.commonInfo = commonInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventAction(String action) {
        this.action = action;
    }

    public void setEventDesc(String desc) {
        this.eventDesc = desc;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventItemAttr(JsonObject attr) {
        this.itemAttr = attr;
    }

    public void setEventItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setEventPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventType(String type) {
        this.eventType = type;
    }

    public void setGameVersion(String gameVer) {
        this.gameVer = gameVer;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setHumanId(String id) {
        this.humanId = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSource(JsonObject source) {
        this.source = source;
    }

    public void setThirteenTime(String thirteenTime) {
        this.thirteenTime = thirteenTime;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserDefinedEventId(String eventId) {
        this.defineEventId = eventId;
    }

    public void setUserSourceAttr(String userSource) {
        this.userSource = userSource;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Log-style text, not valid JSON, because the values are unquoted. Many fields are left
        // out, such as eventType, payChannel, itemAttr, commonInfo, abTest and userSource. num is
        // read directly, so an empty count prints as it is rather than as getNum's default.
        return "{"
                + "appid:" + appId + ","
                + "accountId:" + accountId + ","
                + "channelId:" + channelId + ","
                + "eventId:" + eventId + ","
                + "serverId:" + serverId + ","
                + "deviceId:" + deviceId + ","
                + "model:" + model + ","
                + "role:" + role + ","
                + "level:" + level + ","
                + "vip:" + vip + ","
                + "transId:" + transId + ","
                + "source:" + source + ","
                + "num:" + num + ","
                + "eventTime:" + eventTime + ","
                + "resolution:" + resolution + ","
                + "network:" + network + ","
                + "os:" + os + ","
                + "provider:" + provider + ","
                + "thirteenTime:" + thirteenTime + ","
                + "goodsName:" + goodsName
                + "}";
    }

    /**
     * Field initialisers run first, so deviceId already holds ChannelUtil.getLaunchId(). The cast
     * on the resolution line throws ClassCastException unless context is an Activity.
     */
    private GSBean(Context context) {
        this.model = ChannelUtil.getDeviceModel(context); //系统参数
        this.resolution = ChannelUtil.getScreenSize((Activity) context); // 设备分辨率

        // os is the system name and the OS version joined with no separator between them.
        this.os = ChannelUtil.getSystemName() + ChannelUtil.getOsVersion(context); //系统参数
        this.network = ChannelUtil.getNetworkType(context);
        this.provider = ChannelUtil.getOperatorName(context);//系统参数
        this.region = ChannelUtil.getCountryCode();
    }
}
