/*
 * Receives the MoPub start result as a single string.
 */
package com.jaltevia.callback;

public interface MopubInitCB {
    void onInitResult(String result);
}
