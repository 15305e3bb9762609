/*
 * Receives the state of the mopub switch as a string.
 */
package com.jaltevia.callback;

public interface SDKSwitchListener {
    void mopubSwitch(String status);
}
