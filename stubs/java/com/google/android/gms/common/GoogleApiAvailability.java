// Stand-in for Google Play services' availability check: services are present unless a test
// says they are missing.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private static volatile int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Test hook: the result the next checks give. */
    public static void setStatus(int connectionResult) {
        status = connectionResult;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    public boolean isUserResolvableError(int errorCode) {
        // Any non-success code counts as resolvable here; the real check accepts only some codes.
        return errorCode != ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services " + errorCode);
        return dialog;
    }
}
