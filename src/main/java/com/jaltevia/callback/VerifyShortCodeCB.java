/*
 * Outcome of a short-code check: a token with cpInfo, or an error code and a message.
 */
package com.jaltevia.callback;

public interface VerifyShortCodeCB {
    void onVerifyShortCodeFailed(int code, String msg);

    void onVerifyShortCodeSuccess(String token, String cpInfo);
}
