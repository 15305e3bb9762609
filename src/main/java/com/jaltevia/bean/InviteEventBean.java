/*
 * Carries one invite-code event: the invite code, a result code, a type and a message, where the
 * constructor stores msg only after passing it through Hasher.hash.
 */
package com.jaltevia.bean;

import com.jaltevia.core.Hasher;

public class InviteEventBean {
    private String code;

    private String inviteCode;

    private String msg = "";

    private String type;

    public InviteEventBean(String inviteCode, String code, String msg, String type) {
        super();
        this.inviteCode = inviteCode;
        this.code = code;
        this.msg = Hasher.hash(msg);
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Stores its argument as given, without Hasher.hash, so a value set here has a different form
     * from one set by the constructor.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(String type) {
        this.type = type;
    }

}
