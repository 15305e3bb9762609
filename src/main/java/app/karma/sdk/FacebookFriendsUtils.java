/*
 * Syncs a user's friend list from a third-party login to the server and queries the server's
 * version back for the game. The write path starts at startFriendsSync, which marks a per-user
 * state of 0 and starts an external friend query by reflection. parseFriendListJson reduces the
 * returned friend JSON, optionally saves it with state 1, and checkSubmitFriends adds the stored
 * name and icon before submitFriends posts it; state 2 is recorded when the server accepts it. The
 * read path, queryFriends, sends a signed GET, maps the reply to FacebookFriendsBean objects and
 * delivers them on the UI thread through a callback kept in static state. Both paths retry a
 * limited number of times using static counters.
 */
package app.karma.sdk;

import android.app.Activity;
import android.content.Context;

import app.sdk.PluginManager;
import app.sdk.SdkDispatcher;

import com.jaltevia.bean.FacebookFriendsBean;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.DigestUtils;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsUtils {

    private static FacebookFriendsUtils instance = new FacebookFriendsUtils();

    /**
     * Activity from the latest queryFriends call, reused for the GET request and by retryQuery, so
     * a retry runs with the same activity as the first attempt.
     */
    private static Activity activity;

    /**
     * Counts failed query attempts. retryQuery allows one retry, and notifyFriendsResult resets
     * the count to 0 whenever a callback is present.
     */
    private static int queryAttempts = 0;
    /**
     * Callback from the latest queryFriends call; a later call replaces it, so results of an
     * earlier query still running are delivered to the newer callback.
     */
    private static FacebookFriendsCB callback;

    /**
     * Posts the result to the current activity's UI thread, and drops it when there is no activity
     * or no callback. A non-null list goes to onSuccess; otherwise onFailed receives the code and
     * message.
     */
    public static void notifyFriendsResult(final String userId, final List<FacebookFriendsBean> friends, final int code,
                                           final String message) {
        try {
            if (PluginManager.getInstance().getActivity() != null) {
                PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (callback != null) {
                            queryAttempts = 0;
                            if (friends != null) {
                                callback.onSuccess(friends);
                            } else {
                                callback.onFailed(code, message);
                            }
                        }

                    }
                });

            }
        } catch (Exception ex) {
            LogUtils.logError( ex.toString());
        }
    }

    /**
     * A null friendIds means: load the saved friend JSON from the database and parse it without
     * saving again. parseFriendListJson always passes a non-null array back, so this recursion
     * ends after one round. A non-null array is submitted only when the pref entry for fbId splits
     * into exactly two parts, used as name and icon; an empty or malformed entry skips submission
     * silently.
     */
    public static void checkSubmitFriends(String appUserId, String fbId, JSONArray friendIds) {
        try {
            if (friendIds == null) {
                Context context = KarmaSDK.getInstance().getContext();
                String fbUserId = SdkDispatcher.getInstance().getFacebookId();
                if (context != null) {
                    String friendsInDb = KarmaSDK.getInstance().getDatabase(context).queryFriendsJson(appUserId, fbUserId);
                    LogUtils.logErrorWithTag("从数据库获取好友列表", fbUserId + "好友数据为" + friendsInDb);
                    parseFriendListJson(appUserId, fbId, friendsInDb, false);
                }
            } else {
                String prefString = PrefsUtil.getPrefStringFromFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", fbId);
                if (!prefString.equals("")) {
                    String[] split = prefString.split(StringTable.strings[291]);
                    if (split.length == 2) {
                        submitFriends(appUserId, fbId, split[0], split[1], friendIds);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logError("checkSubmitFriends:" + ex.toString());
        }
    }

    /**
     * Keeps only the id, picture url and name of each entry in the response's data array. A null
     * response yields an empty array, and with needSave set it stores an empty JSON object with
     * state 1, so an empty list is still submitted. For example, data holding two friends gives a
     * two-element array that is passed to checkSubmitFriends.
     */
    public static void parseFriendListJson(String appUserId, String fbId, String response, boolean needSave) {
        try {
            Context context = KarmaSDK.getInstance().getContext();
            if (context != null) {
                JSONArray friendIds = new JSONArray();
                if (response == null) {
                    LogUtils.logErrorWithTag("fb好友", "列表为空");
                    if (needSave) {
                        KarmaSDK.getInstance().getDatabase(context).saveFriendsJson(appUserId, fbId, "{}");
                        // The state key joins appUserId, strings[232], fbId and strings[4]; the
                        // trailing 1 marks friends as stored locally.
                        PrefsUtil.putPrefValuesInFile(context, "KarmaFb_Friends", appUserId + StringTable.strings[232] + fbId + StringTable.strings[4] + "1");
                    }
                    checkSubmitFriends(appUserId, fbId, friendIds);
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                JSONArray data = jsonObject.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject resultJSON = data.getJSONObject(i);
                    String fbFriendId = resultJSON.optString("id");
                    String fbFriendName = resultJSON.optString("name");
                    JSONObject picture = resultJSON.optJSONObject("picture");
                    // The picture is read through nested objects, so an entry with
                    // {"picture":{"data":{"url":"u"}}} yields u as the friend's picture.
                    JSONObject picData = picture.optJSONObject("data");
                    String fbFriendPic = picData.optString("url");

                    JSONObject jsonFriend = new JSONObject();
                    jsonFriend.put("id", fbFriendId);
                    jsonFriend.put("picture", fbFriendPic);
                    jsonFriend.put("name", fbFriendName);
                    friendIds.put(jsonFriend);
                }
                if (friendIds.length() == 0) {
                    LogUtils.logErrorWithTag("暂无fb好友玩游戏", "");
                }

                if (needSave) {
                    // The raw response is saved, not the reduced array, which is why a later
                    // database load parses it again.
                    KarmaSDK.getInstance().getDatabase(context).saveFriendsJson(appUserId, fbId, response);
                    PrefsUtil.putPrefValuesInFile(context, "KarmaFb_Friends", appUserId + StringTable.strings[232] + fbId + StringTable.strings[4] + "1");
                }
                checkSubmitFriends(appUserId, fbId, friendIds);
            }
        } catch (Exception ex) {
            LogUtils.logError("getFriendListFromJson:" + ex.toString());

        }

    }


    /**
     * Replies tagged with a user id other than the current app user are ignored, so a query that
     * finishes after a user switch notifies nobody. An outer code other than 200 counts as a
     * retryable failure. An inner code other than 200, or a parse error, fails at once without
     * retry.
     */
    public static void handleQueryResponse(JSONObject result) {
        if (result != null) {
            int ret = result.optInt(StringTable.strings[26]);
            String resultMsg = result.optString(StringTable.strings[27]);
            String appUserId = result.optString(StringTable.strings[21]);
            if (SdkDispatcher.getInstance().getAppUserId().equals(appUserId)) {
                if (ret == 200) {
                    try {
                        JSONObject respObject = new JSONObject(resultMsg);
                        int responseCode = respObject.optInt(StringTable.strings[213], 0);
                        String responseMsg = respObject.optString("msg", "");
                        if (responseCode == 200) {
                            String resultData = respObject.optString("data", "");
                            // data is read as a string and parsed again as an array, which accepts
                            // either a nested array or a string holding one.
                            JSONArray array = new JSONArray(resultData);
                            List<FacebookFriendsBean> friends = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String playerPuid = jsonObject.optString("platformUserId", "");
                                String playerIcon = jsonObject.optString("picture", "");
                                String fbName = jsonObject.optString("name", "");
                                String fbId = jsonObject.optString("thirdUserId", "");
                                String fbIcon = jsonObject.optString("thirdPicture", "");
                                String fbNickName = jsonObject.optString("thirdName", "");
                                String status = jsonObject.optString("status", "");
                                // Status "0" marks a friend as active; any other value, including
                                // a missing status, counts as inactive.
                                boolean active = status.equals("0");

                                FacebookFriendsBean bean = new FacebookFriendsBean(playerPuid, fbName, playerIcon,
                                        fbId, fbIcon, fbNickName,

                                        active);
                                friends.add(bean);

                            }

                            // Success delivers the list even when it is empty.
                            notifyFriendsResult(appUserId, friends, 200, "");


                            reportFriendsEvent("sdk_query_user_friends_end", 200, "Success");


                        } else {
                            notifyFriendsResult(null, null, responseCode, responseMsg);
                            reportFriendsEvent("sdk_query_user_friends_end", responseCode, responseMsg);

                        }

                    } catch (Exception ex) {
                        notifyFriendsResult(null, null, ret, resultMsg);
                        reportFriendsEvent("sdk_query_user_friends_end", ret, resultMsg);
                        LogUtils.logError("FacebookFriendsUtils-handleResponse:" + ex.toString());

                    }
                } else {
                    // The end event is reported for every failed attempt, including the one that
                    // triggers a retry.
                    reportFriendsEvent("sdk_query_user_friends_end", ret, resultMsg);
                    retryQuery(ret, resultMsg);
                }
            }
        } else {
            // Null means the request failed before any reply arrived; it is reported as 400 with
            // strings[24] and is not retried.
            notifyFriendsResult(null, null, 400, StringTable.strings[24]);
            reportFriendsEvent("sdk_query_user_friends_end", 400, StringTable.strings[24]);

        }

    }


    /**
     * Reads back the inputs that submitFriends copied onto the reply, so a retry resends the same
     * user, id, name, icon and friend array. Outer 200 with inner 200 records state 2. Any other
     * inner code retries unless it is one of the three excluded below, and any outer code other
     * than 200 always retries. The end event is reported in each of these branches.
     */
    public static void handleSubmitResponse(JSONObject result) {
        try {

            int ret = result.optInt(StringTable.strings[26]);
            String resultMsg = result.optString(StringTable.strings[27]);
            String appUserId = result.optString(StringTable.strings[21]);
            String fbId = result.optString("fbId");
            String fbIcon = result.optString("myIcon");
            String fbNickName = result.optString("myNickName");
            JSONArray friendIds = result.optJSONArray("friends");


            if (ret == 200) {
                JSONObject respObject = new JSONObject(resultMsg);
                int responseCode = respObject.optInt(StringTable.strings[213], 0);
                String responseMsg = respObject.optString("msg", "");
                if (responseCode == 200) {
                    LogUtils.logErrorWithTag("提交好友成功", "");
                    PrefsUtil.putPrefValuesInFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Friends", appUserId + StringTable.strings[232] + fbId + StringTable.strings[4] + "2");
                } else if (responseCode != 623 && responseCode != 500 && responseCode != 493) {
                    // These server codes are not retried
                    retrySubmit(appUserId, fbId, fbNickName, fbIcon, friendIds);
                }
                reportFriendsEvent("sdk_commit_friends_to_server_end", responseCode, responseMsg);
            } else {
                retrySubmit(appUserId, fbId, fbNickName, fbIcon, friendIds);
                reportFriendsEvent("sdk_commit_friends_to_server_end", ret, resultMsg);
            }


        } catch (Exception ex) {
            LogUtils.logError( "FacebookFriendsUtils-handleSubmitResponse:" + ex.toString());
        }
    }

    /**
     * Does nothing when the friend-list switch is off. Otherwise it resets the state to 0 before
     * the external query, so the marker stays at 0 until friend data is stored.
     */
    public static void startFriendsSync(Activity activity,String appUserId,String fbId) {
        if (KarmaSDK.getInstance().getFbListSwitch()) {
            PrefsUtil.putPrefValuesInFile(activity, "KarmaFb_Friends", appUserId + StringTable.strings[232] + fbId + StringTable.strings[4] + "0");
            startFbFriendQuery(appUserId, fbId);
        }

    }

    /**
     * The begin event is reported before any check, even when cb is null. A missing activity,
     * missing submitted game data (mDataBean) or an empty app user id is reported through
     * notifyFriendsResult with code 400.
     */
    public static void queryFriends(Activity activity, FacebookFriendsCB cb) {
        PrefsUtil.reportEvent(activity, "sdk_query_user_friends_begin", null,
                "sdk_user_friends", "");
        callback = cb;
        if (callback == null) {
            return;
        }
        FacebookFriendsUtils.activity = activity;
        if (activity == null) {
            notifyFriendsResult(null, null,
                    400, "Activity is null");
            return;
        }

        if (KarmaSDK.getInstance().mDataBean == null) {
            notifyFriendsResult(null, null, 400, "game not submitData");
            return;
        }
        final String appUserId = SdkDispatcher.getInstance().getAppUserId();

        if (!appUserId.equals("")) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String friendsUrl = ChannelUtil.getUserUrl() + "api/v1/third/getMyFriends?";
                        StringBuffer parameter = new StringBuffer();
                        String timeStamp = ChannelUtil.getCurrentTimeMillisString();
                        String appId = ChannelUtil.getAppId(null);
                        String channelId = ChannelUtil.getChannelId(null);
                        String cpId = ChannelUtil.getCpId(null);
                        parameter.append(StringTable.strings[31] + "=" + appId + "&");
                        parameter.append(StringTable.strings[36] + "=" + channelId + "&");
                        parameter.append(StringTable.strings[41] + "=" + cpId + "&");
                        parameter.append("pf=0" + "&");
                        parameter.append(StringTable.strings[109] + "=" + timeStamp + "&");
                        // The query sends the user id from the submitted game data. The reply is
                        // then tagged with the dispatcher's app user id, which handleQueryResponse
                        // compares with the current user.
                        parameter.append(StringTable.strings[21] + "=" + KarmaSDK.getInstance().mDataBean.getUserId() + "&");
                        // The signature hashes the timestamp, cp id, app id, channel id and friend
                        // key joined by underscores. For example, values 1000, 7, 3 and 9 with key
                        // k hash the text 1000_7_3_9_k; submitFriends signs the same way.
                        String signature = DigestUtils.hashHex(String.format("%s_%s_%s_%s_%s",
                                timeStamp, cpId, appId, channelId,ChannelUtil.getFbFriendKey()));
                        parameter.append(StringTable.strings[150] + "=" + signature);

                        JSONObject result = ConnectionNet.getJson(friendsUrl + parameter.toString(), FacebookFriendsUtils.activity);

                        result.put(StringTable.strings[21], appUserId);

                        handleQueryResponse(result);
                    } catch (Exception ex) {
                        // Any exception, including one from the network call, takes the null path:
                        // a 400 failure with no retry.
                        handleQueryResponse(null);
                        LogUtils.logError("queryFbList:" + ex.toString());
                    }


                }
            }.start();
        } else {
            notifyFriendsResult(null, null, 400, "not login");
        }


    }

    /**
     * Allows one retry per query cycle. The first failure raises the count to 1 and queries again
     * with the stored activity and callback; a second failure makes it 2, which exceeds 1, so the
     * error is reported and its delivery resets the count to 0.
     */
    public static void retryQuery(int code, String msg) {
        queryAttempts++;
        if (queryAttempts > 1) {
            notifyFriendsResult(null, null, code, msg);
        } else {
            queryFriends(activity, callback);
        }

    }

    /**
     * Shared by every submission; it counts resubmissions and returns to 0 only once the limit is
     * passed.
     */
    private static int submitRetries = 0;


    /**
     * Allows up to three resubmissions: counts 1, 2 and 3 resend the request, while count 4 logs,
     * resets to 0 and stops.
     */
    public static void retrySubmit(String appUserId, String fbId, String fbNickName, String fbIcon, JSONArray friendIds) {
        submitRetries++;
        if (submitRetries <= 3) {
            LogUtils.logErrorWithTag("重试提交", submitRetries);
            submitFriends(appUserId, fbId, fbNickName, fbIcon, friendIds);
        } else {
            LogUtils.logErrorWithTag("重试提交超限", "");
            submitRetries = 0;
        }


    }

    public static void startFbFriendQuery(String appUserId, String fbId) {
        try {
            // Loads a class by name at runtime and calls its static queryFriends(String, String).
            // If the class or method is absent, the exception is only logged and no sync happens.
            Class<?> aClass = PrefsUtil.loadClassByName("com.jaltevia.user.acc.FaceBookUtils");
            Method queryMethod = aClass.getMethod("queryFriends", String.class, String.class);
            queryMethod.invoke(null, appUserId, fbId);
        } catch (Exception ex) {
            LogUtils.logError("FacebookFriendsUtils-startQueryFBFriend:" + ex.toString());

        }


    }

    /**
     * Does nothing, without any notice, when there is no current activity or no submitted game
     * data. The body's user id comes from the game data, while accountId is only copied onto the
     * reply, along with the other inputs, for handleSubmitResponse and any retry. Exceptions from
     * the request are logged and not retried.
     */
    public static void submitFriends(final String accountId, final String dataAccountId, final String name, final String icon,
                                     final JSONArray friendIds) {
        final Context context = PluginManager.getInstance().getActivity();
        if (context != null) {
            if (KarmaSDK.getInstance().mDataBean != null) {
                new Thread() {
                    public void run() {
                        try {
                            PrefsUtil.reportEvent(context, "sdk_commit_friends_to_server_begin", null, "sdk_user_friends", "");

                            JSONObject jsonObject = new JSONObject();
                            String baseUrl = ChannelUtil.getUserUrl() + "api/v1/third/sync.json";

                            String encryptTs = ChannelUtil.getCurrentTimeMillisString();
                            String projectId = ChannelUtil.getAppId(null);
                            String channelId = ChannelUtil.getChannelId(null);
                            String cpId = ChannelUtil.getCpId(null);
                            String signature = DigestUtils.hashHex(String.format("%s_%s_%s_%s_%s", encryptTs, cpId, projectId, channelId,ChannelUtil.getFbFriendKey()));

                            jsonObject.put("pf", 0);
                            jsonObject.put(StringTable.strings[21], KarmaSDK.getInstance().mDataBean.getUserId());
                            jsonObject.put("name", name);
                            jsonObject.put("picture", icon);
                            jsonObject.put("thirdUserId", dataAccountId);
                            jsonObject.put("friends", friendIds);
                            jsonObject.put(StringTable.strings[31], projectId);
                            jsonObject.put(StringTable.strings[36], channelId);
                            jsonObject.put(StringTable.strings[41], cpId);
                            jsonObject.put(StringTable.strings[109], encryptTs);
                            jsonObject.put(StringTable.strings[150], signature);

                            JSONObject result = ConnectionNet.postJson(baseUrl, jsonObject.toString(), context);
                            result.put(StringTable.strings[21], accountId);
                            result.put("fbId", dataAccountId);
                            result.put("friends", friendIds);
                            result.put("myIcon", icon);
                            result.put("myNickName", name);

                            handleSubmitResponse(result);


                        } catch (Exception ex) {
                            LogUtils.logError("startSubmitFriends:" + ex.toString());
                        }
                    }
                }.start();
            }
        }


    }


    /**
     * The code is sent as a string inside a JSON extra; for example, 200 and Success give
     * {"code":"200","message":"Success"}.
     */
    public static void reportFriendsEvent(String event_name, int code, String msg) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("code", String.valueOf(code));
            extra.put("message", msg);
            PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), event_name, null,
                    "sdk_user_friends", extra.toString());
        } catch (Exception ex) {
            LogUtils.logError( ex.toString());
        }

    }

}
