/*
 * Fetches the Facebook friend list for a given user id and passes it on to
 * FacebookFriendsUtils.parseFriendListJson. queryFriends is the entry point. It checks a shared
 * QueryStatus and the current access token, then either runs queryMe first, which caches the
 * user's own name and icon, or goes straight to queryThirdFriends. The friends callback clears the
 * querying flag. On a Graph error it raises the retry count and calls queryFriends again, which
 * allows one retry. checkMe delivers the list only when the cached name and icon entry is
 * complete.
 */
package com.jaltevia.user.acc;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import app.karma.sdk.FacebookFriendsUtils;

import org.json.JSONObject;

public class FaceBookUtils {
    private static final String Tag = "FacebookUtils";
    /**
     * The single instance exists only to own mQueryStatus, which queryFriends also uses as its
     * lock.
     */
    private static FaceBookUtils mInstance = new FaceBookUtils();
    /**
     * Shared by every call: isQuerying blocks overlapping queries, and retryCount limits the
     * re-runs made after Graph errors.
     */
    private QueryStatus mQueryStatus = new QueryStatus(false, 0);

    /**
     * Final gate before delivery. The cached value for uid is split on strings[291] and must give
     * a non-empty name and icon URL. Otherwise the friend list is only logged about and not passed
     * on.
     */
    private static void checkMe(String callBackJson, String uid, String friendListJson, boolean isInit) {
        String prefStringFromFile = PrefsUtil.getPrefStringFromFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", uid);
        LogUtils.logErrorWithTag(Tag, "checkMe的fb信息：" + prefStringFromFile);
        // An empty string here means no entry is cached for this uid.
        if (!prefStringFromFile.equals("")) {
            String[] split = prefStringFromFile.split(StringTable.strings[291]);
            if (split.length == 2) {
                String nickName = split[0];
                String iconUrl = split[1];
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(iconUrl)) {
                    LogUtils.logErrorWithTag(Tag, "本人信息已查询完毕");
                    FacebookFriendsUtils.parseFriendListJson(callBackJson, uid, friendListJson, isInit);
                    return;
                }
                LogUtils.logErrorWithTag(Tag, "checkMe的fb信息昵称或icon为空");
            } else {
                LogUtils.logErrorWithTag(Tag, "checkMe的fb信息不是两端数据");
            }
        }
        LogUtils.logErrorWithTag(Tag, "本人信息仍在查询");
    }

    /**
     * Starts a friends query unless one is already in flight. The token must exist, be unexpired
     * and belong to uid; otherwise the flag is cleared and nothing is delivered. A missing or
     * incomplete cached entry for the user triggers queryMe first.
     */
    public static void queryFriends(final String callBackJson, final String uid) {
        synchronized (mInstance.mQueryStatus) {
            int retryCount = mInstance.mQueryStatus.getRetryCount();
            if (mInstance.mQueryStatus.isQuerying()) {
                LogUtils.logErrorWithTag(Tag, "正在查询，无需重复调用");
            } else {
                LogUtils.logErrorWithTag(Tag, "查询Fb好友列表：" + retryCount + ",线程" + Thread.currentThread().getId());
                // Example: the first call runs with count 0. A Graph error makes it 1 and
                // re-enters here, so one retry runs. A second error makes it 2, which skips the
                // query and resets the count to 0 for the next caller.
                if (retryCount <= 1) {
                    // Set before any asynchronous work. Each exit below must either clear it or
                    // hand off to a callback that clears it.
                    mInstance.mQueryStatus.setQuerying(true);
                    final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                    boolean tokenValid = (currentAccessToken == null || currentAccessToken.isExpired()) ? false : true;
                    if (tokenValid) {
                        // A token for another Facebook user would fetch the wrong friend list, so
                        // the query stops here.
                        if (currentAccessToken.getUserId().equals(uid)) {
                            String prefStringFromFile = PrefsUtil.getPrefStringFromFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", uid);
                            if (prefStringFromFile.equals("")) {
                                LogUtils.logErrorWithTag(Tag, "本人数据null，查me");
                                queryMe(callBackJson, uid, currentAccessToken);
                                return;
                            }
                            // Same two-part format that checkMe expects: name before the
                            // strings[291] separator, icon URL after it.
                            String[] split = prefStringFromFile.split(StringTable.strings[291]);
                            if (split.length == 2) {
                                String nickName = split[0];
                                String iconUrl = split[1];
                                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(iconUrl)) {
                                    LogUtils.logErrorWithTag(Tag, "本人数据已存在，无需重复调用");
                                    queryThirdFriends(callBackJson, uid, currentAccessToken);
                                    return;
                                }
                                LogUtils.logErrorWithTag(Tag, "本人数据昵称或icon为空，查me");
                                queryMe(callBackJson, uid, currentAccessToken);
                                return;
                            }
                            LogUtils.logErrorWithTag(Tag, "本人数据长度不为2，查me");
                            queryMe(callBackJson, uid, currentAccessToken);
                            return;
                        }
                        LogUtils.logErrorWithTag(Tag, "Fb AccesToken和当前记录的fbUserid不一致");
                        mInstance.mQueryStatus.setQuerying(false);
                        return;
                    }
                    mInstance.mQueryStatus.setQuerying(false);
                    return;
                }
                LogUtils.logErrorWithTag(Tag, "查询Fb好友列表重试超过1次");
                // The retry limit is reached: the count is reset and isQuerying stays false from
                // the failed callback, so a later call starts afresh.
                mInstance.mQueryStatus.setRetryCount(0);
            }
        }
    }

    /**
     * Asynchronously fetches the user's name and picture, caches them under uid, then goes on to
     * queryThirdFriends. Any Graph error or exception clears the querying flag and stops the
     * chain.
     */
    public static void queryMe(final String callBackJson, final String uid, final AccessToken accessToken) {
        GraphRequest newMeRequest = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        LogUtils.logErrorWithTag(Tag, "图表api完成graphresponse：" + response.toString());
                        LogUtils.logErrorWithTag(Tag, "图表api完成JSONObject：" + String.valueOf(object));
                        try {
                            if (response.getError() == null) {
                                String nickName = object.optString("name", "");
                                LogUtils.logErrorWithTag(Tag, "图表api完成获取到的nickName：" + nickName);
                                // A response without picture or data throws here, and the catch
                                // below clears the flag.
                                String iconUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                // Written in the same layout that FaceBookActivity uses, so
                                // checkMe can read either writer's entry.
                                PrefsUtil.putPrefValuesInFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", uid + StringTable.strings[4] + nickName + StringTable.strings[291] + iconUrl);
                                queryThirdFriends(callBackJson, uid, accessToken);
                            } else {
                                mInstance.mQueryStatus.setQuerying(false);
                            }
                        } catch (Exception e) {
                            mInstance.mQueryStatus.setQuerying(false);
                            LogUtils.logError("fb图谱api：" + e.toString());
                        }
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        newMeRequest.setParameters(parameters);
        newMeRequest.executeAsync();
    }


    /**
     * Requests the friends edge of the token's user with id, picture and name, and reports begin
     * and end events. A null token returns at once without touching the query flag.
     */
    private static void queryThirdFriends(final String callBackJson, final String uid, AccessToken accessToken) {
        if (accessToken != null) {
            try {
                String graphPath = "/" + accessToken.getUserId() + "/friends";
                LogUtils.logErrorWithTag(Tag, "图表路径：" + graphPath);
                PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_get_friends_from_facebook_begin", null, "sdk_user_friends", "");
                GraphRequest newGraphPathRequest = GraphRequest.newGraphPathRequest(
                        accessToken,
                        graphPath,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse graphResponse) {
                                try {
                                    // Cleared first so that the retry call to queryFriends below
                                    // is not rejected as a query already in progress.
                                    mInstance.mQueryStatus.setQuerying(false);
                                    if (graphResponse != null) {
                                        LogUtils.logErrorWithTag(Tag, "图表api完成：" + graphResponse.toString());
                                        FacebookRequestError error = graphResponse.getError();
                                        if (error == null) {
                                            // A successful response clears any earlier error
                                            // count.
                                            mInstance.mQueryStatus.setRetryCount(0);
                                            JSONObject responseJson = graphResponse.getJSONObject();
                                            if (responseJson == null) {
                                                LogUtils.logErrorWithTag(Tag, "图表apiJson为空");
                                                // A missing JSON body is still passed on, as a null
                                                // friend list.
                                                checkMe(callBackJson, uid, null, true);
                                            } else {
                                                LogUtils.logErrorWithTag(Tag, "图表apiJson不为空");
                                                checkMe(callBackJson, uid, responseJson.toString(), true);
                                            }
                                            JSONObject eventJson = new JSONObject();
                                            eventJson.put("code", "200");
                                            eventJson.put("message", "Success");
                                            PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_get_friends_from_facebook_end", null, "sdk_user_friends", eventJson.toString());
                                            return;
                                        }
                                        // The count goes up before queryFriends runs again, and
                                        // the retry limit there depends on that order.
                                        int retryCount = mInstance.mQueryStatus.getRetryCount();
                                        mInstance.mQueryStatus.setRetryCount(retryCount + 1);
                                        int errorCode = error.getErrorCode();
                                        String errorMessage = error.getErrorMessage();
                                        queryFriends(callBackJson, uid);
                                        JSONObject eventJson = new JSONObject();
                                        eventJson.put("code", errorCode);
                                        // The Graph error message goes through Hasher.sanitize
                                        // before it is added to the reported event.
                                        eventJson.put("message", Hasher.sanitize(errorMessage));
                                        PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_get_friends_from_facebook_end", null, "sdk_user_friends", eventJson.toString());
                                        return;
                                    }
                                    // A null response is only reported. There is no retry, and the
                                    // flag is already cleared.
                                    JSONObject eventJson = new JSONObject();
                                    eventJson.put("code", 400);
                                    eventJson.put("message", "GraphResponse is null object");
                                    PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_get_friends_from_facebook_end", null, "sdk_user_friends", eventJson.toString());
                                } catch (Exception e) {
                                    LogUtils.logError("GraphResponse" + e.toString());
                                }
                            }
                        }
                );
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,picture,name");
                newGraphPathRequest.setParameters(parameters);
                newGraphPathRequest.executeAsync();
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
        }
    }

    // Tracks whether a friends query is in flight and how often it has been retried.
    private class QueryStatus {
        /**
         * True from queryFriends until a Graph callback or an early exit clears it.
         */
        private boolean isQuerying;
        /**
         * Counts Graph errors from the friends request; queryFriends stops retrying once it
         * exceeds 1.
         */
        private int retryCount;

        QueryStatus(boolean isQuerying, int retryCount) {
            this.isQuerying = isQuerying;
            this.retryCount = retryCount;
        }

        public int getRetryCount() {
            return this.retryCount;
        }

        public boolean isQuerying() {
            return this.isQuerying;
        }

        public void setQuerying(boolean b) {
            this.isQuerying = b;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

    }

}
