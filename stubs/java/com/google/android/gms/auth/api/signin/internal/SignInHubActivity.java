// Stand-in for Google sign-in's screen: it returns the signed-in account at once.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Succeeds at once, with no account picker and no way to cancel.
        setResult(RESULT_OK, GoogleSignIn.signIn(this));
        finish();
    }
}
