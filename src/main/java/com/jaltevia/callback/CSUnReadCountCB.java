/*
 * Receives the count of unread customer-service messages; CSProviderBase's default reports zero.
 */
package com.jaltevia.callback;

public interface CSUnReadCountCB {
    void onResult(int count);
}
