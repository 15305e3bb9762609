/*
 * Carries one short-code event: the short code, a result code, and a message that constructors
 * taking a msg store after Hasher.hash.
 */
package com.jaltevia.bean;

import com.jaltevia.core.Hasher;

public class ShortCodeEventBean {
    private String code;

    private String shortCode;

    private String msg = "";

    public ShortCodeEventBean(String code, String msg, String type) {
        super();
        this.shortCode = "";
        this.code = code;
        this.msg = Hasher.hash(msg);
    }

    public ShortCodeEventBean(String shortCode, String code, String msg, String type) {
        super();
        this.shortCode = shortCode;
        this.code = code;
        this.msg = Hasher.hash(msg);
    }

    /**
     * Leaves msg at its "" default, unhashed, and sets code to "".
     */
    public ShortCodeEventBean(String shortCode) {
        super();
        this.code = "";
        this.shortCode = shortCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns shortCode; setShortCode is the matching setter.
     */
    public String getInviteCode() {
        return shortCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores msg as given, without Hasher.hash.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setShortCode(String code) {
        this.shortCode = code;
    }
}
