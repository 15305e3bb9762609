/*
 * Registration outcome: the user name on success, or an error code and a message.
 */
package com.jaltevia.callback;

public interface RegisterCB {
    void onRegisterFailed(int code, String msg);

    void onRegisterSuccess(String userName);
}
