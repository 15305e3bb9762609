/*
 * Collects device, app and channel details once, at construction, into fields that other code then
 * reads or overrides through getters and setters. The constructor takes every value it sets from
 * ChannelUtil, except num, which comes from StringTable. The remaining fields keep their defaults
 * until a setter runs. Most defaults are empty strings, so an unset string field reads "" rather
 * than null, while createTime starts null and id starts at 0.
 */
package com.jaltevia.bean;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.StringTable;

import java.util.Date;

public class DataSDK {
    /**
     * String fields default to "", so the only null strings come from a ChannelUtil result or a
     * setter argument.
     */
    private String androidId = "";
    private String appId = "";
    private String channelId = "";
    private String channelVersion = "";
    private String cpId = "";
    /**
     * createTime has no default and the constructor does not set it, so it is null until
     * setCreateTime.
     */
    private Date createTime;
    private String dataTime = "";
    private String deviceId = "";// 手机的唯一标识符
    private String encryptedData = "";
    private String eventId = "";
    private String goodsName = "";
    /**
     * id is a boxed Integer starting at 0. setId accepts null, and unboxing a null returned by
     * getId would throw NullPointerException.
     */
    private Integer id = 0;
    private String imei = "";// 设备唯一标识ID
    private String imsi = "";// 移动设备用户识别码
    private String ip = "";// 接入IP
    /**
     * language starts at a fixed non-empty value rather than "", and the constructor leaves it
     * unchanged.
     */
    private String language = "\u9ed8\u8ba4";
    private String mac = "";
    private String model = "";// 手机产品类型
    private String num = "";
    private String openGLVersion = "";// 渲染版本
    private String os = "";// 操作系统
    private String osVersion = "";// android系统版本
    private String region = "";// 接入地区
    private String resolution = "";//分辨率
    private String serverId = "";
    private String serverName = "";
    private String signedData = "";
    private String token = "";//接口验证token
    private String transId = "";// 交易流水号
    private String userId = "";

    /**
     * The context must be an Activity, because it is cast to Activity for getScreenSize; an
     * application or service context makes that cast throw ClassCastException. No call is wrapped
     * in try, so an exception from any ChannelUtil method or the StringTable lookup leaves the
     * constructor and no object is made.
     */
    public DataSDK(Context context) {
        this.imei = ChannelUtil.getDeviceSerial(context);
        this.imsi = ChannelUtil.getNetworkOperator(context);
        this.os = ChannelUtil.getSystemName();
        // deviceId takes ChannelUtil.getLaunchId, the same value that LoginResult.setExtInfo appends
        // to extInfo, so both carry one identifier.
        this.deviceId = ChannelUtil.getLaunchId();
        this.resolution = ChannelUtil.getScreenSize((Activity) context);
        this.osVersion = ChannelUtil.getOsVersion(context);
        this.model = ChannelUtil.getDeviceModel(context);
        this.ip = ChannelUtil.getWifiIp(context);
        this.androidId = ChannelUtil.getAndroidId(context);
        this.appId = ChannelUtil.getAppId(context);
        this.cpId = ChannelUtil.getCpId(context);
        this.channelId = ChannelUtil.getChannelId(context);
        // num is read from index 76 of StringTable.strings, which must exist in that array or the
        // constructor throws ArrayIndexOutOfBoundsException.
        this.num = StringTable.strings[76];
        this.mac = ChannelUtil.getDefaultDeviceId(context);
        // region comes from ChannelUtil.getCountryCode, the one lookup here that takes no context.
        this.region = ChannelUtil.getCountryCode();
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public String getCpId() {
        return cpId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDataTime() {
        return dataTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public String getEventId() {
        return eventId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public Integer getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getIp() {
        return ip;
    }

    public String getLanguage() {
        return language;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getNum() {
        return num;
    }

    public String getOpenGLVersion() {
        return openGLVersion;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRegion() {
        return region;
    }

    public String getResolution() {
        return resolution;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getToken() {
        return token;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The constructor never sets channelVersion, dataTime, encryptedData, eventId, goodsName,
     * openGLVersion, serverId, serverName, signedData, token, transId or userId. They stay ""
     * until these setters are called.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOpenGLVersion(String openGLVersion) {
        this.openGLVersion = openGLVersion;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
