// Stand-in for Google sign-in's options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games");

    final String scope;

    private GoogleSignInOptions(String scope) {
        this.scope = scope;
    }
}
