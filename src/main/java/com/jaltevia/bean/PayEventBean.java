/*
 * Groups the fields of one payment event under a pay id: status, token, product, platform and
 * third-party transaction ids, time, retry count, step, and failure code and reason. Every field
 * is a string, including retryTimes and transTime, and only payId is set by the constructor.
 */
package com.jaltevia.bean;

public class PayEventBean {
    private String failCode;
    private String failReason;

    private String iap;
    private String payId;
    /* 支付状态 */
    private String payStatus;
    /* 支付token */
    private String payToken;

    private String platformTransid;

    private String productSn;
    /**
     * retryTimes and step are text, and nothing here parses them or checks them as numbers, so any
     * counting is left to the caller.
     */
    private String retryTimes;
    private String step;

    private String thirdTransid;
    private String transTime;

    /**
     * Every field except payId stays null until its setter runs, so readers must handle null for
     * status, token, transaction ids and failure details.
     */
    public PayEventBean(String id) {
        super();
        this.payId = id;
    }

    public String getFailCode() {
        return failCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getIap() {
        return iap;
    }

    public String getPayId() {
        return payId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getPlatformTransid() {
        return platformTransid;
    }

    public String getProductSn() {
        return productSn;
    }

    public String getRetryTimes() {
        return retryTimes;
    }

    public String getStep() {
        return step;
    }

    public String getThirdTransid() {
        return thirdTransid;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public void setPlatformTransid(String platformTransid) {
        this.platformTransid = platformTransid;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setThirdTransid(String thirdTransid) {
        this.thirdTransid = thirdTransid;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
