// Stand-in for Google Play Games' players client: the current player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        // Always succeeds from the signed-in account; no Games profile is queried.
        return Task.<Player>forResult(new Player() {
            @Override
            public String getDisplayName() {
                return account.getDisplayName();
            }

            @Override
            public String getPlayerId() {
                return account.getId();
            }
        });
    }
}
