/*
 * Runs a Google Play Games sign-in and hands the player on to account switching or binding.
 * onCreate reads the intent extras into initParams, then signs out and starts the sign-in intent.
 * onActivityResult turns the result into an account. onSignedIn loads the current Player
 * asynchronously, and onPlayerLoaded picks the follow-up from actionType. Every failure reports
 * code 999 through SdkDispatcher, and each path ends in closePage.
 */
package com.jaltevia.user.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import app.karma.sdk.AccountBinder;
import app.karma.sdk.LoginUtils;
import app.sdk.SdkDispatcher;

import base.BaseActivity;

public class GoogleGameServiceActivity extends BaseActivity {
    private static String LOG_TAG = "GoogleGameService登录Activity";
    private Activity activity;
    /**
     * Starts empty, so comparisons with StringTable entries stay safe until initParams sets it; it
     * can become null if the extra is missing.
     */
    private String actionType = "";
    private String clientId;
    private String clientSecret;
    private String logPrefix = "谷歌游戏服务==";
    private String region;

    /**
     * Request code that ties the sign-in intent to its result in onActivityResult.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * type only changes the log line: 0 for silent sign-in, anything else for the UI flow. The
     * player lookup runs asynchronously; a null PlayersClient fails right away.
     */
    private void onSignedIn(GoogleSignInAccount account, int type) {
        if (type == 0) {
            LogUtils.logErrorWithTag(LOG_TAG, "gplogin silent suc");
        } else {
            LogUtils.logErrorWithTag(LOG_TAG, "gplogin ui suc");
        }
        PlayersClient playersClient = Games.getPlayersClient(this, account);
        if (playersClient != null) {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    try {
                        // getResult throws when the task failed, and the catch turns that into
                        // onLoginFailed.
                        Player player = task.getResult();
                        String displayName = player.getDisplayName();
                        String playerId = player.getPlayerId();
                        LogUtils.logErrorWithTag(LOG_TAG, "gplogin suc,displayName:" + displayName);
                        LogUtils.logErrorWithTag(LOG_TAG, "gplogin suc,playerId:" + playerId);
                        onPlayerLoaded(playerId, displayName);
                    } catch (Exception e) {
                        onLoginFailed();
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        onLoginFailed();
    }

    /**
     * Both the id and the display name must be non-empty, or the login is treated as failed.
     */
    private void onPlayerLoaded(String playerId, String playerName) {
        if (playerId == null || TextUtils.isEmpty(playerId) || playerName == null
                || TextUtils.isEmpty(playerName)) {
            onLoginFailed();
            return;
        }

        LogUtils.logErrorWithTag(LOG_TAG, this.logPrefix + "playerName ===" + playerName + "---" + "playerId ===" + playerId);
        LogUtils.logErrorWithTag(LOG_TAG, this.logPrefix + "onConnected --- region ===" + this.region);

        // strings[10] switches login and strings[7] binds the account. Both pass an empty token,
        // and the tag sits in a different argument position in each call. strings[6] or any other
        // value only closes the page.
        if (!this.actionType.equals(StringTable.strings[6])) {
            if (this.actionType.equals(StringTable.strings[10])) {
                LoginUtils.switchAccountLogin(playerName, playerId, StringTable.strings[73], "", this);
            } else if (this.actionType.equals(StringTable.strings[7])) {
                AccountBinder.bindAccount(playerName, playerId, "", StringTable.strings[73], this);
            }
        }
        closePage();
    }


    private void onLoginFailed() {
        SdkDispatcher.getInstance().handleAuthResult(GoogleGameServiceActivity.this.actionType, false, null, 999, StringTable.strings[25]);
        closePage();
    }


    /**
     * Uses the default games sign-in options; the result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void startSignInIntent() {
        startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Signing out first clears any cached Google account. The sign-in intent starts only after
     * sign-out completes, whatever its outcome.
     */
    private void signOutThenSignIn() {
        LogUtils.logErrorWithTag(LOG_TAG, "开始调用谷歌服务");
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        startSignInIntent();
                    }
                });
    }

    /**
     * Stores the values read from the intent and takes the region from ChannelUtil. In this class
     * the region is only used for logging.
     */
    public void initParams(String clientId, String clientSecret, Activity activity, String type) {
        // The client secret itself is kept out of the log.
        LogUtils.logErrorWithTag(LOG_TAG, this.logPrefix + "initParmeter--clientId = " + clientId + "--clientSecret = " + (clientSecret == null ? "null" : "***") + "--actionType = " + type);
        LogUtils.logErrorWithTag(LOG_TAG, this.logPrefix + "activity ====" + activity);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.activity = activity;
        this.actionType = type;
        this.region = ChannelUtil.getCountryName();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logErrorWithTag(LOG_TAG, "登录完成，从onActivityResult拿结果");
        // Any other request code counts as a failed login and closes the page.
        if (requestCode != RC_SIGN_IN) {
            onLoginFailed();
            return;
        }
        // Each missing piece (API, result or success flag) leads to onLoginFailed, so the caller
        // always gets a result.
        GoogleSignInApi googleSignInApi = Auth.GoogleSignInApi;
        if (googleSignInApi != null) {
            GoogleSignInResult signInResultFromIntent = googleSignInApi.getSignInResultFromIntent(data);
            if (signInResultFromIntent != null) {
                if (signInResultFromIntent.isSuccess()) {
                    LogUtils.logErrorWithTag(LOG_TAG, "gplogin ui suc");
                    onSignedIn(signInResultFromIntent.getSignInAccount(), 1);
                    return;
                }
                onLoginFailed();
                return;
            }
            onLoginFailed();
            return;
        }
        onLoginFailed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras bundle must be present: a null bundle throws here, since nothing catches it
        // in this method.
        Bundle bundle = getIntent().getExtras();
        initParams(
                bundle.getString(StringTable.strings[37]),
                bundle.getString(StringTable.strings[38]),
                this,
                bundle.getString(StringTable.strings[11])
        );
        initWindow();
        // Must run after initParams, because the failure and success paths read actionType.
        signOutThenSignIn();
    }
}
