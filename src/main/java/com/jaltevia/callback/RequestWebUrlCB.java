/*
 * Outcome of a web address request: the address, or an error code and a message.
 */
package com.jaltevia.callback;

public interface RequestWebUrlCB {
    void getRequestWebUrlFail(int code, String msg);

    void getRequestWebUrlSucc(String url);
}
