/*
 * Immutable. ori keeps the raw int it was given, so values other than 1 or 2 pass through
 * unchecked.
 */
package com.jaltevia.bean;

/**
 * An invite code waiting to be reported, with its origin: 1 a web link, 2 an Adjust deep link.
 */
public class InviteStatusBean {
    private String inviteCode;
    private int ori;

    public InviteStatusBean(String inviteCode, int ori) {
        this.inviteCode = inviteCode;
        this.ori = ori;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getOri() {
        return ori;
    }
}
