// Stand-in for Google Play Games' entry point.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return account == null ? null : new PlayersClient(account);
    }
}
