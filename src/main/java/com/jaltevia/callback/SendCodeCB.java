/*
 * Outcome of sending a code: a data string, or an error code and a message.
 */
package com.jaltevia.callback;

public interface SendCodeCB {
    void onSendCodeFailed(int code, String msg);

    void onSendCodeSuccess(String data);
}
