/*
 * A two-way init outcome with no data; FirebaseAbtest.fetchAndActivate reports its fetch through
 * it.
 */
package com.jaltevia.callback;

public interface InitCB {
    void onInitFailed();

    void onInitSuccess();
}
