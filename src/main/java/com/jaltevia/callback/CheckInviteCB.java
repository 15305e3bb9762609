/*
 * Result of an invite check: success without data, or a code and a message.
 */
package com.jaltevia.callback;

public interface CheckInviteCB {
    void onFail(int code, String msg);

    void onSuccess();
}
