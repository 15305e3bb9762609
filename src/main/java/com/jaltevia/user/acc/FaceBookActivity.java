/*
 * Runs a Facebook login for the SDK and hands the result on to account binding or account
 * switching. onCreate reads the client values and the action type from the intent extras,
 * registers a login callback, logs out, then starts a login with read permissions.
 * onActivityResult must forward to the shared CallbackManager for that callback to fire. On
 * success, fetchNickName asks the Graph API for the user's name and picture and caches them.
 * onLoginTokenReady then chooses the follow-up step from actionType. Every path that reaches a
 * callback finishes the activity.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import app.karma.sdk.AccountBinder;
import app.karma.sdk.LoginUtils;
import app.sdk.SdkDispatcher;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceBookActivity extends BaseActivity {
    private String logTag = "脸书Activity-";
    private String clientId;
    private String clientSecret;
    /**
     * Starts empty so that the follow-up call still gets a string when neither the Graph request
     * nor the cached Profile supplies a name.
     */
    private String nickName = "";
    /**
     * Read from the intent extras in onCreate; compared against StringTable entries to choose
     * between bind and switch.
     */
    private String actionType;
    /**
     * Set in onSuccess before fetchNickName runs; the Graph callback reads it again, so it must
     * not be cleared while the request is in flight.
     */
    private AccessToken accessToken = null;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Filled by initPermissions and passed unchanged to logInWithReadPermissions.
     */
    private List<String> permissions = new ArrayList<>();

    /**
     * Final step of a successful login. The action type alone decides the branch: strings[7] binds
     * the Facebook id to the current account, strings[10] switches login to it, and strings[6] or
     * any other value does nothing more. It relies on nickName having been set by fetchNickName
     * first.
     */
    private void onLoginTokenReady(AccessToken accessToken) {
        String token = accessToken.getToken();
        String userId = accessToken.getUserId();
        LogUtils.logErrorWithTag(logTag, "第三方fbid是" + userId);
        if (!this.actionType.equals(StringTable.strings[6])) {
            if (this.actionType.equals(StringTable.strings[7])) {
                // The bind call takes the token before the StringTable tag, while
                // switchAccountLogin below takes the tag before the token. Keep each order as it
                // stands when editing either call.
                AccountBinder.bindAccount(this.nickName, userId, token, StringTable.strings[131], this);
            } else if (this.actionType.equals(StringTable.strings[10])) {
                LoginUtils.switchAccountLogin(this.nickName, userId, StringTable.strings[131], token, this);
            }
        }

        // Reached on every branch, so the activity always closes once a token has been handled.
        finish();
    }


    /**
     * Sends an asynchronous Graph "me" request for id, name and picture. Every outcome of its
     * callback (success, Graph error or exception) ends in onLoginTokenReady, so login goes on
     * even when the name cannot be read.
     */
    private void fetchNickName() {
        try {
            Profile.fetchProfileForCurrentAccessToken();
            GraphRequest graphRequest = GraphRequest.newMeRequest(
                    this.accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                LogUtils.logErrorWithTag(logTag, "图表api完成graphresponse：" + response.toString());
                                LogUtils.logErrorWithTag(logTag, "图表api完成JSONObject：" + String.valueOf(object));
                                // A null error means the JSON object holds the requested fields;
                                // on error the name falls back to the cached Profile.
                                if (response.getError() == null) {
                                    nickName = object.optString("name", "");
                                    // If the response has no picture or data object, this line
                                    // throws a NullPointerException. The catch below then still
                                    // completes the login, but nothing is cached.
                                    String iconUrl = object.optJSONObject("picture").optJSONObject("data")
                                            .optString("url");
                                    // The cached entry joins the user id, name and icon URL with
                                    // StringTable separators. FaceBookUtils reads it back by user
                                    // id and splits on strings[291], expecting exactly two parts.
                                    PrefsUtil.putPrefValuesInFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", accessToken.getUserId() + StringTable.strings[4] + nickName + StringTable.strings[291] + iconUrl);
                                    LogUtils.logErrorWithTag(logTag, "图表api完成获取到的nickName：" + nickName);
                                    onLoginTokenReady(accessToken);
                                } else {
                                    // getCurrentProfile may still be null here, since the fetch
                                    // started above is asynchronous; nickName then keeps its
                                    // previous value.
                                    Profile profile = Profile.getCurrentProfile();
                                    if (profile != null) {
                                        nickName = profile.getName();
                                        LogUtils.logErrorWithTag(logTag, logTag + " onSuccess profile-name==" + nickName);
                                    }
                                    onLoginTokenReady(accessToken);
                                }
                            } catch (Exception e) {
                                onLoginTokenReady(accessToken);
                                LogUtils.logError("fb图谱api：" + e.toString());
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        } catch (Exception e) {
            LogUtils.logError("FaceBookActivity getNickName:" + e.toString());
        }
    }


    private void initPermissions() {
        // Fills the list only when it is empty, so a second call adds no duplicate entries. The
        // friends permission is requested only when the SDK's friend-list switch is on.
        if (this.permissions.size() == 0) {
            this.permissions.add("public_profile");
            if (KarmaSDK.getInstance().getFbListSwitch()) {
                this.permissions.add("user_friends");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("FacebookActivity收到回调onActivityResult");
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getIntent().getExtras();
            this.clientId = bundle.getString(StringTable.strings[37]);
            this.clientSecret = bundle.getString(StringTable.strings[38]);
            this.actionType = bundle.getString(StringTable.strings[11]);
            System.out.println("FacebookActivity开始Oncreate");
            this.callbackManager = CallbackManager.Factory.create();
            this.loginManager = LoginManager.getInstance();
            initPermissions();
            System.out.println("FacebookActivity开始注册registerCallback");
            // The callback must be registered before logInWithReadPermissions below, or the login
            // result has no receiver.
            this.loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    accessToken = loginResult.getAccessToken();
                    // Only the granted permissions are logged; the access token stays out of the log.
                    LogUtils.logErrorWithTag(logTag, logTag + " onSuccess loginResult==" + loginResult.getRecentlyGrantedPermissions());
                    fetchNickName();
                }

                @Override
                public void onCancel() {
                    LogUtils.logErrorWithTag(logTag, logTag + " onCancel");
                    // A cancelled login is reported as a failure with code 999 and the StringTable
                    // strings[25] message.
                    SdkDispatcher.getInstance().handleAuthResult(actionType, false, null, 999, StringTable.strings[25]);
                    finish();
                }

                @Override
                public void onError(FacebookException exception) {
                    LogUtils.logErrorWithTag(logTag, logTag + " onError ==" + exception.toString());
                    // Errors are reported with code 400 and the exception text appended to the
                    // strings[246] prefix.
                    SdkDispatcher.getInstance().handleAuthResult(actionType, false, null, 400, StringTable.strings[246] + exception.toString());
                    finish();
                }
            });
            LogUtils.logErrorWithTag(this.logTag, "权限列表:" + permissions.toString());
            // Logging out first clears any earlier Facebook session, so the login below always
            // goes through a fresh sign-in.
            this.loginManager.logOut();
            this.loginManager.logInWithReadPermissions(this, permissions);
        } catch (Exception e) {
            // A missing extras bundle or a setup failure ends here, reported with the same 999
            // code as a cancel; the activity is not finished on this path.
            SdkDispatcher.getInstance().handleAuthResult(actionType, false, null, 999, StringTable.strings[25]);
        }
    }

}
