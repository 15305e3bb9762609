/*
 * Result of a short-code request: the code and its expiry string, or a failure.
 */
package com.jaltevia.callback;

public interface GetShortCodeCB {
    void onGetShortCodeFailed(int code, String msg);

    void onGetShortCodeSuccess(String shortCode, String expire);
}
