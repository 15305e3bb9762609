/*
 * Holds one purchase order as a Serializable set of values: amount, product, player, server,
 * channel and transaction identifiers, plus upload and retry bookkeeping. The constructor fills
 * the app, channel, cp and language fields from ChannelUtil and assigns a new sdkId. Every other
 * field starts at its declared default, and the caller fills it through setters. No setter
 * validates or normalizes its argument, so any string field can become null after a set, even
 * though the declared defaults are non-null.
 */
package com.jaltevia.bean;

import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.SnowflakeIdGenerator;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping fields can make orders serialized earlier unreadable.
 */
public class UserOrder implements Serializable {
    /**
     * Amount is a double, and this class does no scaling or rounding of it.
     */
    private double amount = 0;//订单金额
    private String goodsName = "";//商品名称
    private String markMsg = "";
    private String noticeUrl = "";
    private String payId = "";//渠道号
    private String productId = "";//商品id
    private String userId = "";//游戏中用户id
    private String RSA_PRIVATE = "";
    private String currency = ""; //渠道货币
    private String payType = "inapp";//支付类型inapp，subs（订阅付费）默认为inapp
    private String cpOrderId = ""; //游戏publisher的订单号
    private String productSn = "";//游戏售卖的商品编号
    /**
     * serverId is text here, unlike the int serverId in UploadDataBean, so copying between the two
     * needs a conversion.
     */
    private String serverId = "";//服务器id
    private String transId = "";//本次交易的订单id，由渠道生成
    private boolean isNoPlatformOrder = false;//是否无平台订单标识
    private String sdkId = "";//KarmaSDK生成的订单号
    private String gameVersion = "";//游戏版本号
    private String roleId = "";//角色id
    /**
     * Role and castle levels are strings too, so numeric comparisons need parsing first.
     */
    private String roleLevel = "";//角色等级
    private String castleLevel = "";//城堡等级
    private String appId = "";//游戏接入系统生成的appid
    private String appName = "";//游戏接入系统生成的AppName
    private String channelId = "";//当前渠道id
    private String cpId = "";

    private String cpName = "";//cpName
    private String RSA_PUBLIC = "";
    private String giftType = "";
    /**
     * This is a string, so comparisons must use the texts "0", "1" and "2" rather than numbers.
     */
    private String uploadResult = "0";//0：服务器上报未处理，1：服务器上报成功，2：服务器上报失败
    private String priceDesc = "";
    private String channelTransId = "";//渠道订单id
    /**
     * deviceId is public, so it can be written directly as well as through setDeviceId.
     */
    public String deviceId = "";//设备Id
    private String gameCurrency = "";
    private String language = "";//语种
    private String pubChannel = "";//publisher的渠道id
    private String serverName = "";//game server name
    private String virtualCurrency = "";//元宝数量
    private String step = "";
    /**
     * retryTimes is a decimal string starting at "0". This class never increments it, so callers
     * must read it, convert it and set it back.
     */
    private String retryTimes = "0";

    /**
     * Each context-based lookup goes through KarmaSDK.getInstance().getContext(), so that
     * singleton should be set up before orders are created.
     */
    public UserOrder() {
        super();
        this.appId = ChannelUtil.getAppId(KarmaSDK.getInstance().getContext());
        this.appName = ChannelUtil.getAppName(KarmaSDK.getInstance().getContext());
        this.channelId = ChannelUtil.getChannelId(KarmaSDK.getInstance().getContext());
        this.cpId = ChannelUtil.getCpId(KarmaSDK.getInstance().getContext());
        this.cpName = ChannelUtil.getCpName();
        this.RSA_PUBLIC=ChannelUtil.getUrlParams();
        this.language=ChannelUtil.getLanguage();
        // The generator's next id is stored as decimal text, so each constructed order carries a
        // new sdkId before any setter runs.
        this.sdkId=String.valueOf(SnowflakeIdGenerator.getInstance().nextId());
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMarkMsg() {
        return markMsg;
    }

    public void setMarkMsg(String markMsg) {
        this.markMsg = markMsg;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    public void setRSA_PRIVATE(String RSA_PRIVATE) {
        this.RSA_PRIVATE = RSA_PRIVATE;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    /**
     * cpOrderId and sdkId are separate fields, and setting one does not change the other.
     */
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public boolean isNoPlatformOrder() {
        return isNoPlatformOrder;
    }

    public void setNoPlatformOrder(boolean noPlatformOrder) {
        isNoPlatformOrder = noPlatformOrder;
    }

    public String getSdkId() {
        return sdkId;
    }

    /**
     * Replaces the id generated in the constructor. No check keeps it non-empty.
     */
    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Overwrites the value looked up in the constructor, so a later setter wins over the lookup
     * made at construction.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * Overwrites the "inapp" default and accepts any string.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getRSA_PUBLIC() {
        return RSA_PUBLIC;
    }

    public void setRSA_PUBLIC(String RSA_PUBLIC) {
        this.RSA_PUBLIC = RSA_PUBLIC;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    /**
     * Any string is accepted, including values outside the three states listed on the field.
     */
    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getChannelTransId() {
        return channelTransId;
    }

    public void setChannelTransId(String channelTransId) {
        this.channelTransId = channelTransId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Writes the same public field that callers can also assign directly.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGameCurrency() {
        return gameCurrency;
    }

    public void setGameCurrency(String gameCurrency) {
        this.gameCurrency = gameCurrency;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPubChannel() {
        return pubChannel;
    }

    public void setPubChannel(String pubChannel) {
        this.pubChannel = pubChannel;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    /**
     * virtualCurrency is stored as text, so the caller must format any count.
     */
    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public String getStep() {
        return step;
    }

    /**
     * step is free text, and the class gives it no fixed set of values.
     */
    public void setStep(String step) {
        this.step = step;
    }

    public String getRetryTimes() {
        return retryTimes;
    }

    /**
     * Stores the count as given. Going from "0" to "1" means parsing and formatting the number
     * outside this class.
     */
    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }
}
