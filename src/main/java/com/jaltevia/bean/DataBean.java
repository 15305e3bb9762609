/*
 * Holds one role's game-event and payment data as plain strings, with a getter and setter per
 * field and out() to write most fields into a single error-level log line. Every value is kept as
 * text, including numeric ones such as balance, roleLevel and payAmount, so callers format and
 * parse them themselves. The object implements Serializable and keeps no state beyond its fields.
 */
package com.jaltevia.bean;

import com.jaltevia.core.LogUtils;

import java.io.Serializable;

public class DataBean implements Serializable {
    /**
     * Only balance, payAmount, vip and partyName have defaults ("0", "0", "0" and ""). Every other
     * field is null until its setter runs.
     */
    private String roleName;
    private String balance = "0"; //角色游戏币余额
    private String castleLevel; //城堡等级
    private String createTime; //角色创建时间
    private String eventAction; //角色行为
    private String eventDesc; //角色行为描述
    private String eventItemAttr; //道具属性
    private String eventItemId;// 物品id
    private String eventType; //物品类型
    private String gameVersion; //游戏版本号
    private String partyName = "";
    /**
     * payAmount and balance are strings such as "0", and nothing in this class checks that they
     * hold numbers, so a caller reading them as numbers must handle text that does not parse.
     */
    private String payAmount = "0"; //玩家充值订单金额
    private String payChannel;
    private String payCurrency;
    private String payGoodsName;
    private String payTransId; //玩家充值第三方订单号
    private String roleId; //角色ID
    private String roleLevel;
    private String totalCost;
    private String userDefinedEventId; //自定义事件ID
    private String userId; //角色的登录账号ID
    private String vip = "0"; //角色VIP
    private String zoneId; //serverId
    private String zoneName; //serverName 区服
    private String completeSeason; //赛季名称
    private String fivestarHero; //拥有五星英雄数量

    public String getBalance() {
        return balance;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public String getCompleteSeason() {
        return completeSeason;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEventAction() {
        return eventAction;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getEventItemAttr() {
        return eventItemAttr;
    }

    public String getEventItemId() {
        return eventItemId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getFivestarHero() {
        return fivestarHero;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public String getPayGoodsName() {
        return payGoodsName;
    }

    public String getPayTransId() {
        return payTransId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getUserDefinedEventId() {
        return userDefinedEventId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVip() {
        return vip;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    /**
     * Logs through LogUtils.logErrorWithTag with the tag "DataBean:[" followed by i, so several
     * dumps can be told apart; for example, out(2) uses the tag "DataBean:[2". The message is
     * key:value pairs joined by commas and closed with "]", and its opening bracket sits in the
     * tag. payChannel, totalCost, completeSeason and fivestarHero are not in the message, so a new
     * field only appears if it is added here.
     */
    public void out(int i) {
        // String concatenation prints an unset field as the text null and an empty one as nothing
        // after the colon. For example, roleName null gives ",roleName:null" and roleName "" gives
        // ",roleName:".
        LogUtils.logErrorWithTag("DataBean:[" + i,
                "balance:" + balance +
                        ",createTime:" + createTime +
                        ",castleLevel:" + castleLevel +
                        ",eventAction:" + eventAction +
                        ",eventDesc:" + eventDesc +
                        ",eventItemAttr:" + eventItemAttr +
                        ",eventType:" + eventType +
                        ",gameVersion:" + gameVersion +
                        ",eventItemId:" + eventItemId +
                        ",partyName:" + partyName +
                        ",payAmount:" + payAmount +
                        ",payCurrency:" + payCurrency +
                        ",payGoodsName:" + payGoodsName +
                        ",payTransId:" + payTransId +
                        ",roleId:" + roleId +
                        ",roleName:" + roleName +
                        ",roleLevel:" + roleLevel +
                        ",userDefinedEventId:" + userDefinedEventId +
                        ",userId:" + userId +
                        ",vip:" + vip +
                        ",zoneId:" + zoneId +
                        ",zoneName:" + zoneName + "]");
    }

    /**
     * Setters store the value as given, with no parsing or check. Passing null replaces a "0" or
     * "" default with null, which out() then prints as null.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public void setCompleteSeason(String completeSeason) {
        this.completeSeason = completeSeason;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setEventItemAttr(String eventItemAttr) {
        this.eventItemAttr = eventItemAttr;
    }

    public void setEventItemId(String eventItemId) {
        this.eventItemId = eventItemId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFivestarHero(String fivestarHero) {
        this.fivestarHero = fivestarHero;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public void setPayGoodsName(String payGoodsName) {
        this.payGoodsName = payGoodsName;
    }

    public void setPayTransId(String payTransId) {
        this.payTransId = payTransId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public void setUserDefinedEventId(String userDefinedEventId) {
        this.userDefinedEventId = userDefinedEventId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
