/*
 * Receives the AdMob start result as a single string.
 */
package com.jaltevia.callback;

public interface AdmobInitCB {
    void onInitResult(String result);
}
