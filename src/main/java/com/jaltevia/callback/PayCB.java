/*
 * A pay outcome in three ways; only success carries data, the order information.
 */
package com.jaltevia.callback;

public interface PayCB {
    void onPayCancel();

    void onPayFail();

    void onPaySuccess(String orderInfo);
}
