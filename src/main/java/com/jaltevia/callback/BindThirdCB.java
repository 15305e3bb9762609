/*
 * Result of binding a third-party account: a name on success, or a code and a message.
 */
package com.jaltevia.callback;

public interface BindThirdCB {
    void onBindFailed(int code, String msg);

    void onBindSuccess(String name);
}
