/*
 * Result of a token request: the token string, or a code and a message.
 */
package com.jaltevia.callback;

public interface CPTokenCB {
    void getCpTokenFail(int code, String msg);

    void getCpTokenSucc(String token);
}
