/*
 * Outcome of an account switch: a LoginResult, or an error code and a message.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.LoginResult;

public interface SwitchUserCB {
    void onSwitchFail(int code, String msg);

    void onSwitchSuccess(LoginResult result);
}
