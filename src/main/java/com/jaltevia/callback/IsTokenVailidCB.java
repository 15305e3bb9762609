/*
 * Result of a token check: success without data, or a state number with a result string.
 */
package com.jaltevia.callback;

public interface IsTokenVailidCB {
    void tokenFail(int state, String result);

    void tokenSuccess();
}
