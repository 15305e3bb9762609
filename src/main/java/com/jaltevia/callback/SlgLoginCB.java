/*
 * Outcome of this login: a data string, or an error code and a message.
 */
package com.jaltevia.callback;

public interface SlgLoginCB {
    void onSlgLoginFailed(int code, String msg);

    void onSlgLoginSuccess(String data);
}
