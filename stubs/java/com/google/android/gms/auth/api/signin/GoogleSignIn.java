// Stand-in for Google sign-in: its screen (SignInHubActivity) signs in the device's Google
// account, whose id comes from the app and the device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignIn {
    static final String EXTRA_ID = "googleSignInAccountId";
    static final String EXTRA_NAME = "googleSignInAccountName";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account signed in on this device for this app. */
    public static Intent signIn(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is "g" plus the hex hash of package name and ANDROID_ID, and the name is "Player
        // " plus that id, not the user's real Google account.
        String id = "g" + Integer.toHexString((context.getPackageName() + androidId).hashCode());
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, "Player " + id);
    }

    public static GoogleSignInApi signInApi() {
        return new GoogleSignInApi() {
            @Override
            public GoogleSignInResult getSignInResultFromIntent(Intent data) {
                if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                    return new GoogleSignInResult(null);
                }
                return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                        data.getStringExtra(EXTRA_NAME)));
            }
        };
    }

    static Intent signInIntent(Context context) {
        return new Intent(context, SignInHubActivity.class);
    }
}
