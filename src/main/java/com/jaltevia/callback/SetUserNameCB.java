/*
 * Outcome of setting a user name: the name that was set, or an error code and a message.
 */
package com.jaltevia.callback;

public interface SetUserNameCB {
    void SetUserNameFail(int code, String msg);

    void setUserNameSucc(String userName);
}
