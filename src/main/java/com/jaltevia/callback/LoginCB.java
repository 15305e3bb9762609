/*
 * Login outcome: a LoginResult on success, or an error code and a message.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.LoginResult;

public interface LoginCB {
    void onLoginFailed(int code, String msg);

    void onLoginSuccess(LoginResult result);
}
