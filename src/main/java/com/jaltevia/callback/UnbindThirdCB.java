/*
 * Outcome of unbinding a third-party account: success without data, or a code and a message.
 */
package com.jaltevia.callback;

public interface UnbindThirdCB {
    void onUnbindFailed(int code, String msg);

    void onUnbindSuccess();
}
