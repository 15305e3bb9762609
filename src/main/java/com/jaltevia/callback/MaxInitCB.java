/*
 * Receives the MAX start result as a single string.
 */
package com.jaltevia.callback;

public interface MaxInitCB {
    void onInitResult(String result);
}
