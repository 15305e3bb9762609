/*
 * Result of an invite request: the code and its link, or a code and a message.
 */
package com.jaltevia.callback;

public interface InviteCB {
    void onFailed(int code, String msg);

    void onSuccess(String inviteCode, String inviteUrl);
}
