/*
 * Immutable. Nothing here ties transId to code, so a caller decides success from code before using
 * transId.
 */
package com.jaltevia.user.bean;

/**
 * The reply to an order-number request: the server's code and message, and the order number
 * (transId) on success.
 */
public class KarmaOrderBean {
    private int code;
    private String message;
    private String transId;

    public KarmaOrderBean(int code, String message, String transId) {
        this.code = code;
        this.message = message;
        this.transId = transId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTransId() {
        return transId;
    }
}
