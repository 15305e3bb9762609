/*
 * Outcome of this bind: a user id, or an error code and a message.
 */
package com.jaltevia.callback;

public interface VerseBindCB {
    void onVerseBindFailed(int code, String msg);

    void onVerseBindSuccess(String userId);
}
