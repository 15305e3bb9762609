/*
 * A pay outcome in three ways; unlike PayCB, failure carries a reason string.
 */
package com.jaltevia.callback;

public interface VersePayCB {
    void onPayCancel();

    void onPayFail(String reason);

    void onPaySuccess(String orderInfo);
}
