/*
 * Receives the cutout insets; there is no failure method, so only success is reported.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.SafeInsetsBean;

public interface SafeInsetsCB {
    void onSuccess(SafeInsetsBean insets);
}
