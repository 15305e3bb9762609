/*
 * Result of a pay check: success without data, or a code and a message.
 */
package com.jaltevia.callback;

public interface CheckPayCB {
    void onFailed(int code, String msg);

    void onSuccess();
}
