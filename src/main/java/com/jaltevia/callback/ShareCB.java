/*
 * A share outcome in three ways; ActivityEventHelper calls onFail with 400 when the switch is off.
 */
package com.jaltevia.callback;

public interface ShareCB {
    void onSuccess();

    void onCancel();

    void onFail(int code, String msg);
}
