/*
 * Outcome of a user information request: a data string, or an error code and a message.
 */
package com.jaltevia.callback;

public interface UserInfoCB {
    void getUserInfoFail(int code, String msg);

    void getUserInfoSucc(String data);
}
