/*
 * Outcome of this login: a data string, or an error code and a message.
 */
package com.jaltevia.callback;

public interface VerseLoginCB {
    void onVerseLoginFailed(int code, String msg);

    void onVerseLoginSuccess(String data);
}
