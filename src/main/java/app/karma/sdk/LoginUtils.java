/*
 * Runs the SDK's account flows against the user server: each public entry method starts a worker
 * thread, gathers device and channel values from ChannelUtil, JniInterface and KarmaSDK, sends the
 * request through ConnectionNet and passes the response to a matching handle...Result method.
 * Every handler reads the same two-layer reply: an outer status int and message string, then the
 * message parsed as JSON with an error code, error text and data field, and success needs 200 in
 * both layers. Results leave through SdkDispatcher notify callbacks, while tokens are written to
 * preferences with PrefsUtil against the activity held by PluginManager. After a guest or token
 * login, remote switch entries go through applyRemoteSwitches, which can enable the Mopub
 * integration through syncMopubSwitch and initMopubSdk by reflection.
 */
package app.karma.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.ShortCodeEventBean;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.DigestUtils;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import base.BaseActivity;
import events.EventDispatcher;
import support.FaqManager;
import app.sdk.PluginManager;
import app.sdk.SdkDispatcher;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own; shared state lives in SdkDispatcher, KarmaSDK, PluginManager and
 * preferences. When a handler is reached from one of the entry methods here, its callbacks fire on
 * that method's worker thread, not the UI thread.
 */
public class LoginUtils {

    /**
     * Handles the reply of loginAsGuest and loginByToken. The data field is passed through
     * ConnectionNet.decodeResponse, then holds a nested token JSON string. A non-empty token is
     * stored, the user id is set, and SdkDispatcher.handleLoginResponse gets the token set. Each
     * failure path goes to notifyLoginFail.
     */
    public static void handleGuestLoginResult(JSONObject result){
        // A null result means the request never produced a reply (no activity, a JSON error while
        // building it, or a null from ConnectionNet) and is reported as 400 with the fixed text
        // StringTable.strings[24].
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            // The message is the server body as a string and is parsed again below; a body that is
            // not JSON throws and lands in the catch, which reports the outer status (200 there)
            // and the raw message.
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Defaulting to 0 means a reply without the error field never equals 200 and
                    // counts as a failure.
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    // Decoding runs for every parsed reply, failures included, but only the
                    // success branch below reads decodedData.
                    String decodedData = ConnectionNet.decodeResponse(data);
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(decodedData);
                        // The token entry is itself a JSON string inside the decoded data, so it
                        // gets its own parse below; a missing entry gives "" and takes the failure
                        // branch.
                        String tokenJson = dataObject.optString(StringTable.strings[19], "");
                        String refreshToken = dataObject.optString(StringTable.strings[219],"");
                        // In this branch errorCode is always 200, so the failure callback carries
                        // 200 along with whatever error text the server sent.
                        if (tokenJson.equals("")) {
                            SdkDispatcher.getInstance().notifyLoginFail(errorCode, errorMsg);
                        } else {
                            JSONObject tokenObject = new JSONObject(tokenJson);
                            String token = tokenObject.optString(StringTable.strings[102], "");
                            String appUserId = tokenObject.optString(StringTable.strings[21], "");
                            String timestamp = tokenObject.optString("timestamp","");
                            String sign = tokenObject.optString("sign","");
                            // The pt entry is optional: when it is absent or empty, ptUserId stays
                            // "" and is still passed to handleLoginResponse.
                            String ptJson = dataObject.optString(StringTable.strings[20], "");
                            String ptUserId = "";
                            if (!TextUtils.isEmpty(ptJson)){
                                JSONObject ptObject = new JSONObject(ptJson);
                                ptUserId= ptObject.optString("ptUserId","");
                            }
                            // A parsed token object with an empty token value is also a failure,
                            // even though both layers said 200.
                            if (token.equals("")) {
                                SdkDispatcher.getInstance().notifyLoginFail(errorCode, errorMsg);
                            } else {
                                // The ad block is optional and its two flags are independent: each
                                // true flag dispatches one EventBean with an empty payload, first
                                // before second, and both fire before the token is saved or the
                                // login is reported.
                                String adData = dataObject.optString(StringTable.strings[311], "");
                                if (!adData.isEmpty()) {
                                    JSONObject adJson = new JSONObject(adData);
                                    boolean requestFirstAd = adJson.optBoolean(StringTable.strings[312], false);
                                    if (requestFirstAd) {
                                        EventBean jEventBean = new EventBean(StringTable.strings[136], "");
                                        EventDispatcher.getInstance().dispatch(jEventBean);
                                    }
                                    boolean requestSecondAd = adJson.optBoolean(StringTable.strings[313], false);
                                    if (requestSecondAd) {
                                        EventBean jEventBean = new EventBean(StringTable.strings[137], "");
                                        EventDispatcher.getInstance().dispatch(jEventBean);
                                    }
                                }
                                // The token is saved under the StringTable.strings[12] key, with
                                // StringTable.strings[4] joined between key and value.
                                // switchAccountLogin reads this key back and sends it with its
                                // request.
                                PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), StringTable.strings[12] + StringTable.strings[4] + token);
                                // The user id is set before handleLoginResponse, so anything that
                                // runs inside that call sees the new id; handleTokenLoginResult
                                // later compares against this value.
                                SdkDispatcher.getInstance().setAppUserId(appUserId);
                                // Passes StringTable.strings[6] as the first argument, while the
                                // switch-account path passes StringTable.strings[10] at this
                                // point.
                                SdkDispatcher.getInstance().handleLoginResponse(StringTable.strings[6], token,appUserId, refreshToken, sign, timestamp, ptUserId);

                                // 处理 abTest
                                String abTest = dataObject.optString("abtestInfo", "[]");
                                // A reply without an abtestInfo entry yields "[]", an empty list,
                                // so applyRemoteSwitches sets every switch it tracks to its
                                // default instead of leaving it unset.
                                applyRemoteSwitches(abTest);
                            }
                        }

                    } else {
                        SdkDispatcher.getInstance().notifyLoginFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    // Any JSON error in the chain (outer message, decoded data, token or pt
                    // object, ad block) ends here, reported with the outer status and raw message
                    // rather than the server's error fields.
                    SdkDispatcher.getInstance().notifyLoginFail(statusCode, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyLoginFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyLoginFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Handles the reply of registerByEmail and reports through the register callbacks. Unlike the
     * guest handler, the data field is parsed directly with no decode step and no nested token
     * object. Eight preference entries are written before success is reported.
     */
    public static void handleRefreshTokenResult(JSONObject result){
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(data);
                        // The local names cross over: cpToken holds the reply's token field and
                        // openId holds its cpToken field. Each is still stored under the
                        // preference key that matches its reply field, so the "token" key gets
                        // token and "cpToken" gets cpToken.
                        String cpToken = dataObject.optString("token", "");
                        String refreshToken = dataObject.optString("refreshToken", "");
                        String tokenHead = dataObject.optString("tokenHead", "");
                        String expiresIn = dataObject.optString("expiresIn", "");
                        String openId = dataObject.optString("cpToken", "");
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "cpToken" + StringTable.strings[4] + openId);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "token" + StringTable.strings[4] + cpToken);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "refreshToken" + StringTable.strings[4] + refreshToken);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "tokenHead" + StringTable.strings[4] + tokenHead);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "expiresIn" + StringTable.strings[4] + expiresIn);
                        // The "time" key gets the same expiresIn string, and "loginTime" gets the
                        // current time in milliseconds when the reply was handled.
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "time" + StringTable.strings[4] + expiresIn);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "loginTime" + StringTable.strings[4] + System.currentTimeMillis());
                        // The token is also mirrored under the StringTable.strings[12] key, the
                        // same key the guest and token login paths write, so switchAccountLogin
                        // reads whichever login stored last.
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), StringTable.strings[12] + StringTable.strings[4] + cpToken);
                        // No empty-token check exists here: a 200/200 reply with no token still
                        // stores empty strings and reports success with the raw data string.
                        SdkDispatcher.getInstance().notifyRegisterSuccess(data);
                    } else {
                        SdkDispatcher.getInstance().notifyRegisterFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyRegisterFail(statusCode, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyRegisterFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyRegisterFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Handles the reply of loginAsBdVisitor and reports through the Slg login callbacks. The
     * reply's sign field is stored as the cpToken preference and its token under both "token" and
     * the StringTable.strings[12] key.
     */
    public static void handleTokenSignResult(JSONObject result){
        if (result != null) {
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(data);
                        String token = dataObject.optString("token", "");
                        String openId = dataObject.optString("sign", "");
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "cpToken" + StringTable.strings[4] + openId);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "token" + StringTable.strings[4] + token);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), StringTable.strings[12] + StringTable.strings[4] + token);
                        // Preferences are overwritten and ConfigReset.reset() runs before the
                        // token is checked. An empty token therefore clears the stored values and
                        // returns with no callback at all, so callers waiting on success or
                        // failure get neither.
                        ConfigReset.reset();
                        if (token.equals("")) {
                            return;
                        }
                        SdkDispatcher.getInstance().notifySlgLoginSuccess(data);
                    } else {
                        SdkDispatcher.getInstance().notifySlgLoginFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifySlgLoginFail(statusCode, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifySlgLoginFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifySlgLoginFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Handles the reply of verifyShortCode; the caller's shortCode is passed back in every
     * callback, success or failure, so the listener can tell which code the answer belongs to.
     * Success needs a non-empty token in data, and cpInfo is forwarded as "" when absent.
     */
    public static void handleVerifyShortCodeResult(JSONObject result, String shortCode) {
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(data);
                        String token = dataObject.optString("token", "");
                        String cpInfo = dataObject.optString("cpInfo", "");
                        if (token.equals("")) {
                            SdkDispatcher.getInstance().notifyVerifyShortCodeFail(errorCode, shortCode, errorMsg);
                        } else {
                            SdkDispatcher.getInstance().notifyVerifyShortCodeSuccess(token, shortCode, cpInfo);
                        }
                    } else {
                        SdkDispatcher.getInstance().notifyVerifyShortCodeFail(errorCode, shortCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyVerifyShortCodeFail(statusCode, shortCode, message);
                    LogUtils.logError("LoginUtils" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyVerifyShortCodeFail(statusCode, shortCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyVerifyShortCodeFail(400, shortCode, StringTable.strings[24]);
        }
    }

    /**
     * Handles the reply of createShortCode. The generated code must be non-empty for success, and
     * expire is forwarded as a raw string, "" when the reply has none.
     */
    public static void handleShortCodeResult(JSONObject result) {
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(data);
                        String shortCode = dataObject.optString("code", "");
                        String expire = dataObject.optString("expire", "");
                        if (shortCode.equals("")) {
                            SdkDispatcher.getInstance().notifyGetShortCodeFail(errorCode, errorMsg);
                        } else {
                            SdkDispatcher.getInstance().notifyGetShortCodeSuccess(shortCode, expire);
                        }
                    } else {
                        SdkDispatcher.getInstance().notifyGetShortCodeFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyGetShortCodeFail(statusCode, message);
                    LogUtils.logError("LoginUtils" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyGetShortCodeFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyGetShortCodeFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Applies a JSON array of {key, value} entries to SDK-wide settings. Two settings get an
     * explicit default when no entry sets them: the Mopub switch goes through syncMopubSwitch("")
     * and local push is set to false. ConfigReset.resetSwitches runs at the end of every exit
     * path.
     */
    public static void applyRemoteSwitches(String abData) {
        JSONArray abTestList;
        // set once an AndMopub or AndMax switch has been applied
        boolean bParamSuccess = false;
        // Records whether an AndNewPush entry was seen, whatever its value, so that an explicit
        // entry is not overridden by the default afterwards.
        boolean pushSuccess = false;
        try {
            // A string that is not a JSON array, such as "" or "{}", throws and takes the catch
            // below with nothing applied.
            abTestList = new JSONArray(abData);
            LogUtils.logErrorWithTag("LoginUtils", "优化开关个数" + abTestList.length());
        } catch (Exception e) {
            LogUtils.logError(e.toString());
            // Nothing has been applied at this point, so both flags are still false and both
            // defaults always run here.
            if (!bParamSuccess) {
                syncMopubSwitch("");
            }
            if (!pushSuccess) {
                KarmaSDK.getInstance().setbYLocalPush(false);
            }
            ConfigReset.resetSwitches();
            return;
        }
        try {
            int i = 0;
            // Entries are applied in array order, so for a key that sets both on and off, such as
            // AndNewPush, the last entry wins.
            while (i < abTestList.length()) {
                JSONObject abTestObject = abTestList.getJSONObject(i);
                // Entries without a key get "", which matches no case and is skipped, as is any
                // unknown key.
                String key = abTestObject.optString("key", "");
                String value = abTestObject.optString("value", "");
                // Each case constant is compared against key.hashCode() and then confirmed with
                // equals, so a different key with a colliding hash falls through to break without
                // touching anything.
                switch (key.hashCode()) {
                    case -902843740:
                        if (!key.equals("AndMopub")) {
                            break;
                        } else {
                            syncMopubSwitch(value);
                            bParamSuccess = true;
                            break;
                        }
                    case -447866242:
                        if (!key.equals("AndGPRetryTimes")) {
                            break;
                        }
                        // Integer.valueOf throws NumberFormatException for a non-integer such as
                        // "3x" or "". That jumps to the second catch, which skips every later
                        // entry but keeps those already applied.
                        int GPRetryTimes = Integer.valueOf(value);
                        KarmaSDK.getInstance().setGPRetryTimes(GPRetryTimes);
                        break;
                    case 247282987:
                        if (!key.equals("AndGPRealProfile")) {
                            break;
                        }
                        // Only the exact string "true" turns this on; "false" or any other value
                        // leaves the current setting as it was, so this method never turns
                        // AndGPRealProfile, AndFBShare, AndMessengerShare, AndFBList or AndFaq
                        // off.
                        if (value.equals("true")) {
                            KarmaSDK.getInstance().setGPRealProfile(true);
                        }
                        break;
                    case 432170637:
                        if (!key.equals("AndGPRetryInterval")) {
                            break;
                        }
                        int GPRetryInterval = Integer.valueOf(value);
                        KarmaSDK.getInstance().setGPRetryInterval(GPRetryInterval);
                        break;
                    case 557156131:
                        if (!key.equals("AndNewPush")) {
                            break;
                        }
                        // Set before the value is checked, so an explicit "false" also counts as
                        // seen and the false default below is not applied a second time.
                        pushSuccess = true;
                        if (value.equals("true")) {
                            KarmaSDK.getInstance().setbYLocalPush(true);
                        } else {
                            KarmaSDK.getInstance().setbYLocalPush(false);
                        }
                        LogUtils.logErrorWithTag("LoginUtils", "优化开关新推送设置为" + KarmaSDK.getInstance().isbYLocalPush());
                        break;
                    case 1012489964:
                        if (!key.equals("AndFBShare")) {
                            break;
                        }
                        if (value.equals("true")) {
                            KarmaSDK.getInstance().setFbShareSwitch(true);
                        }
                        break;
                    case 1787796003:
                        if (!key.equals("AndMessengerShare")) {
                            break;
                        }
                        if (value.equals("true")) {
                            KarmaSDK.getInstance().setMessengerShareSwitch(true);
                        }
                        break;
                    case 1833569265:
                        if (!key.equals("AndFBList")) {
                            break;
                        }
                        if (value.equals("true")) {
                            KarmaSDK.getInstance().setFbListSwitch(true);
                        }
                        break;
                    case 1965531615:
                        if (!key.equals("AndFaq")) {
                            break;
                        }
                        if (value.equals("true")) {
                            LogUtils.logErrorWithTag("LoginUtils", "设置FAq开关为开");
                            FaqManager.getInstance().setEnabled(true);
                            LogUtils.logErrorWithTag("LoginUtils", "设置FAq开关为开" + FaqManager.getInstance().isEnabled());
                        }
                        break;
                    // AndMax drives the same syncMopubSwitch as AndMopub; with both in the list,
                    // each is sent in turn and the later entry's value is the one last sent to the
                    // listener.
                    case 1965538349:
                        if (!key.equals("AndMax")) {
                            break;
                        }
                        syncMopubSwitch(value);
                        bParamSuccess = true;
                        break;
                }
                ++i;
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
            if (!bParamSuccess) {
                syncMopubSwitch("");
            }
            if (!pushSuccess) {
                KarmaSDK.getInstance().setbYLocalPush(false);
            }
            ConfigReset.resetSwitches();
            return;
        }
        // Example: [{"key":"AndMax","value":"true"}] sends "true" to syncMopubSwitch and sets
        // bParamSuccess, so only the push default runs here and local push becomes false.
        if (!bParamSuccess) {
            syncMopubSwitch("");
        }
        if (!pushSuccess) {
            KarmaSDK.getInstance().setbYLocalPush(false);
        }
        // Runs after every path through this method, whether the list parsed, failed midway or
        // failed to parse at all.
        ConfigReset.resetSwitches();
    }

    /**
     * Handles the response of switchAccountLogin. It follows the same decode and nested-token
     * steps as handleGuestLoginResult, but reports failures through the switch callback and only
     * changes the active user when the account differs.
     */
    public static void handleTokenLoginResult(JSONObject result){
        // A null result is reported through notifySwitchFail as 400 with StringTable.strings[24],
        // mirroring the other handlers.
        if (result != null) {
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    String decodedData = ConnectionNet.decodeResponse(data);
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(decodedData);
                        String tokenJson = dataObject.optString(StringTable.strings[19], "");
                        String refreshToken = dataObject.optString(StringTable.strings[219],"");
                        if (tokenJson.equals("")) {
                            SdkDispatcher.getInstance().notifySwitchFail(errorCode, errorMsg);
                        } else {
                            JSONObject tokenObject = new JSONObject(tokenJson);
                            String token = tokenObject.optString(StringTable.strings[102], "");
                            String appUserId = tokenObject.optString(StringTable.strings[21], "");
                            String timestamp = tokenObject.optString("timestamp","");
                            String sign = tokenObject.optString("sign","");
                            String ptJson = dataObject.optString(StringTable.strings[20], "");
                            String ptUserId = "";
                            if (!TextUtils.isEmpty(ptJson)){
                                JSONObject ptObject = new JSONObject(ptJson);
                                ptUserId= ptObject.optString("ptUserId","");
                            }
                            // An empty token inside a parsed token object is reported with the
                            // outer status and raw message, whereas an empty token entry above
                            // uses the server's error code and text.
                            if (token.equals("")) {
                                SdkDispatcher.getInstance().notifySwitchFail(statusCode, message);
                            } else {
                                //向上请求时的用户和当前用户不同情况下才切换
                                PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), StringTable.strings[12] + StringTable.strings[4] + token);
                                // The new token has already been saved by this point even when the
                                // account turns out to be the current one. In that case no user
                                // change happens and the switch fails with 1099 and the server's
                                // error text. getAppUserId() must not be null for this comparison.
                                if(!SdkDispatcher.getInstance().getAppUserId().equals(appUserId)){
                                    String adData = dataObject.optString(StringTable.strings[311], "");
                                    if (!adData.isEmpty()) {
                                        JSONObject adJson = new JSONObject(adData);
                                        boolean requestFirstAd = adJson.optBoolean(StringTable.strings[312], false);
                                        if (requestFirstAd) {
                                            EventBean jEventBean = new EventBean(StringTable.strings[136], "");
                                            EventDispatcher.getInstance().dispatch(jEventBean);
                                        }
                                        boolean requestSecondAd = adJson.optBoolean(StringTable.strings[313], false);
                                        if (requestSecondAd) {
                                            EventBean jEventBean = new EventBean(StringTable.strings[137], "");
                                            EventDispatcher.getInstance().dispatch(jEventBean);
                                        }
                                    }
                                    SdkDispatcher.getInstance().setAppUserId(appUserId);
                                    // Tagged with StringTable.strings[10], where the guest handler
                                    // passes StringTable.strings[6]; the remaining arguments
                                    // follow the same order.
                                    SdkDispatcher.getInstance().handleLoginResponse(StringTable.strings[10], token, appUserId, refreshToken, sign, timestamp, ptUserId);
                                } else {
                                    SdkDispatcher.getInstance().notifySwitchFail(1099, errorMsg);
                                }
                            }
                        }
                    } else {
                        SdkDispatcher.getInstance().notifySwitchFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    // Any JSON error in the nested parses lands here and is reported with the
                    // outer status and raw message.
                    LogUtils.logError("LoginUtils-TaskTokenLogin" + e.toString());
                    SdkDispatcher.getInstance().notifySwitchFail(statusCode, message);
                }
            } else {
                SdkDispatcher.getInstance().notifySwitchFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifySwitchFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Logs in with a caller-supplied token on a worker thread and returns at once. The request is
     * built from device, channel and app values, sent encrypted to the StringTable.interfaces[10]
     * endpoint, and the reply is handled by handleGuestLoginResult.
     */
    public static void loginByToken(String token){
        System.out.println("Karmasgame开始Token登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Context context = PluginManager.getInstance().getActivity();
                    // With no current activity the request cannot be built, so the failure goes to
                    // handleGuestLoginResult(null), which reports 400 through notifyLoginFail.
                    if (context == null) {
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + StringTable.interfaces[10];
                    // The launch id is read once so the same value is both sent in the body and
                    // attached to the reply under StringTable.strings[13].
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    jsonObject.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    jsonObject.put(StringTable.strings[31], ChannelUtil.getAppId(context));
                    jsonObject.put(StringTable.strings[45], launchId);
                    jsonObject.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    // The caller's token goes under StringTable.strings[19], the same key the
                    // guest handler reads the nested token JSON from in the reply data.
                    jsonObject.put(StringTable.strings[19], token);
                    jsonObject.put(StringTable.strings[41], ChannelUtil.getCpId(context));
                    jsonObject.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
                    jsonObject.put(StringTable.strings[211], ChannelUtil.getCountryCode());
                    jsonObject.put(StringTable.strings[65], context.getPackageName());
                    jsonObject.put(StringTable.strings[67], ChannelUtil.getLanguage());
                    jsonObject.put(StringTable.strings[66], ChannelUtil.getDeviceManufacturer());
                    jsonObject.put(StringTable.strings[50], ChannelUtil.getDeviceModel(context));
                    jsonObject.put(StringTable.strings[48], ChannelUtil.getDefaultDeviceId(context));
                    jsonObject.put(StringTable.strings[105], ChannelUtil.getDeviceSerial(context));
                    jsonObject.put(StringTable.strings[64], ChannelUtil.getSdkVersionString());
                    jsonObject.put(StringTable.strings[68], ChannelUtil.getHardware());
                    jsonObject.put(StringTable.strings[110], ChannelUtil.getAndroidId(context));
                    jsonObject.put(StringTable.strings[50], ChannelUtil.getDeviceModel(context));
                    jsonObject.put(StringTable.strings[123], ChannelUtil.getSystemName());
                    jsonObject.put("osVersion", ChannelUtil.getOsVersion(context));
                    jsonObject.put("adjustId", ChannelUtil.getStoredValue(context));
                    jsonObject.put("projectVersion", ChannelUtil.getVersionName(context, false));
                    String gameversion = KarmaSDK.getInstance().getGameVersion();
                    // An empty or null game version from KarmaSDK falls back to the app's version
                    // name, so the field is always sent.
                    jsonObject.put("gameVersion", TextUtils.isEmpty(gameversion) ? ChannelUtil.getVersionName(context, false) : gameversion);
                    LogUtils.logErrorWithTag("LoginUtils", "游客登录isLoginV2:" + SdkDispatcher.getInstance().isLoginV2());
                    // The isNew flag is added only in V2 login mode; otherwise the field is left
                    // out, not sent as 0.
                    if (SdkDispatcher.getInstance().isLoginV2()) {
                        jsonObject.put("isNew", 1);
                    }
                    // A null reply from ConnectionNet skips the launch id step and reaches the
                    // handler as null, so it is reported as a 400 failure.
                    JSONObject response = ConnectionNet.postEncrypterJson(url, jsonObject, context);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    handleGuestLoginResult(response);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskTokenLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Signs in a visitor on a worker thread with a device-info GET to the bd-portal endpoint and
     * returns at once. Replies go to handleTokenSignResult and the Slg callbacks, but a missing
     * activity or a JSON error is reported through handleGuestLoginResult(null), that is
     * notifyLoginFail.
     */
    public static void loginAsBdVisitor() {
        System.out.println("Karmasgame开始游客登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity context = PluginManager.getInstance().getActivity();

                    if (context == null) {
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "bd-portal/sdk/api/v1/visitor/login";
                    String launchId = ChannelUtil.getLaunchId();
                    // No request body is built here; ConnectionNet.getWithDeviceInfo supplies the
                    // device values itself.
                    JSONObject jsonObject = ConnectionNet.getWithDeviceInfo(url, context);
                    if (jsonObject != null) {
                        jsonObject.put(StringTable.strings[13], launchId);
                    }
                    handleTokenSignResult(jsonObject);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Starts a guest login on a worker thread and returns at once. The body matches loginByToken's
     * except that it carries no token and adds StringTable.strings[134] under
     * StringTable.strings[39]. The encrypted reply goes to handleGuestLoginResult.
     */
    public static void loginAsGuest(){
        System.out.println("Karmasgame开始游客登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Context context = PluginManager.getInstance().getActivity();

                    if (context == null) {
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + StringTable.interfaces[11];
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    jsonObject.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    jsonObject.put(StringTable.strings[31], ChannelUtil.getAppId(context));
                    jsonObject.put(StringTable.strings[45], launchId);
                    jsonObject.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    jsonObject.put(StringTable.strings[41], ChannelUtil.getCpId(context));
                    jsonObject.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
                    jsonObject.put(StringTable.strings[48], ChannelUtil.getDefaultDeviceId(context));
                    jsonObject.put(StringTable.strings[50], ChannelUtil.getDeviceModel(context));
                    jsonObject.put(StringTable.strings[105], ChannelUtil.getDeviceSerial(context));
                    jsonObject.put(StringTable.strings[65], context.getPackageName());
                    jsonObject.put(StringTable.strings[68], ChannelUtil.getHardware());
                    jsonObject.put(StringTable.strings[66], ChannelUtil.getDeviceManufacturer());
                    jsonObject.put(StringTable.strings[67], ChannelUtil.getLanguage());
                    jsonObject.put(StringTable.strings[211], ChannelUtil.getCountryCode());
                    jsonObject.put(StringTable.strings[64], ChannelUtil.getSdkVersionString());
                    // A fixed table value is sent under this key; loginByToken omits this field.
                    jsonObject.put(StringTable.strings[39], StringTable.strings[134]);
                    jsonObject.put(StringTable.strings[110], ChannelUtil.getAndroidId(context));
                    jsonObject.put(StringTable.strings[50], ChannelUtil.getDeviceModel(context));
                    jsonObject.put(StringTable.strings[123], ChannelUtil.getSystemName());
                    jsonObject.put("osVersion", ChannelUtil.getOsVersion(context));
                    jsonObject.put("adjustId", ChannelUtil.getStoredValue(context));


                    //增加游戏版本号、项目版本号
                    jsonObject.put("projectVersion", ChannelUtil.getVersionName(context,false));
                    String gameversion = KarmaSDK.getInstance().getGameVersion();
                    jsonObject.put("gameVersion", TextUtils.isEmpty(gameversion) ? ChannelUtil.getVersionName(context,false): gameversion);

                    LogUtils.logErrorWithTag("LoginUtils","Token登录isLoginV2:"+SdkDispatcher.getInstance().isLoginV2());
                    // The same V2 check as loginByToken; without V2 the isNew field is not sent.
                    if (SdkDispatcher.getInstance().isLoginV2()) {
                        jsonObject.put("isNew", 1);
                    }
                    // The request object is replaced by the reply here, so from this point on
                    // jsonObject is the server response, or null when the request failed.
                    jsonObject = ConnectionNet.postEncrypterJson(url, jsonObject, context);
                    if (jsonObject != null) {
                        jsonObject.put(StringTable.strings[13], launchId);
                    }
                    handleGuestLoginResult(jsonObject);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Signs in a visitor through the nft-portal endpoint with a device-info GET and routes the
     * reply to handleAccountLoginResult, so results arrive through the Verse login callbacks. A
     * missing activity or a JSON error is instead reported through notifyLoginFail via
     * handleGuestLoginResult(null).
     */
    public static void loginAsVisitor(){
        System.out.println("Karmasgame开始游客登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity context = PluginManager.getInstance().getActivity();
                    if (context == null) {
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/visitor/login";
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = ConnectionNet.getWithDeviceInfo(url, context);
                    if (jsonObject != null) {
                        jsonObject.put(StringTable.strings[13], launchId);
                    }
                    handleAccountLoginResult(jsonObject);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Switches to another account on a worker thread, sending email, code, username and password
     * together with device values and the token currently stored in preferences. The encrypted
     * reply goes to handleTokenLoginResult and every outcome is reported through the switch
     * callbacks. The baseActivity argument is not read.
     */
    public static void switchAccountLogin(String email, String code, String username, String password, final BaseActivity baseActivity){
        System.out.println("Karmasgame开始切换登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity context = PluginManager.getInstance().getActivity();
                    // Without an activity the failure is reported as 400 through notifySwitchFail.
                    if(context == null){
                        handleTokenLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + StringTable.interfaces[13];
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    jsonObject.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    jsonObject.put(StringTable.strings[31], ChannelUtil.getAppId(context));
                    jsonObject.put(StringTable.strings[45], ChannelUtil.getLaunchId());
                    jsonObject.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    jsonObject.put(StringTable.strings[61], email);
                    jsonObject.put(StringTable.strings[60], code);
                    jsonObject.put(StringTable.strings[56], username);
                    jsonObject.put(StringTable.strings[59], password);
                    jsonObject.put(StringTable.strings[41], ChannelUtil.getCpId(context));
                    jsonObject.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
                    jsonObject.put(StringTable.strings[64], ChannelUtil.getSdkVersionString());
                    jsonObject.put(StringTable.strings[39], StringTable.strings[134]);
                    jsonObject.put(StringTable.strings[105], ChannelUtil.getDeviceSerial(context));
                    jsonObject.put(StringTable.strings[110], ChannelUtil.getAndroidId(context));
                    jsonObject.put(StringTable.strings[50], ChannelUtil.getDeviceModel(context));
                    jsonObject.put(StringTable.strings[123], ChannelUtil.getSystemName());
                    // Sends the token stored under the StringTable.strings[12] key, the one the
                    // login handlers last wrote; if no login has stored one, PrefsUtil supplies
                    // whatever it returns for a missing key.
                    jsonObject.put(StringTable.strings[102], PrefsUtil.getPrefString(context, StringTable.strings[12]));
                    jsonObject.put("osVersion", ChannelUtil.getOsVersion(context));
                    jsonObject.put("adjustId", ChannelUtil.getStoredValue(context));

                    LogUtils.logErrorWithTag("LoginUtils","切换登录isLoginV2:"+SdkDispatcher.getInstance().isLoginV2());
                    String gameversion = KarmaSDK.getInstance().getGameVersion();
                    jsonObject.put("gameVersion", TextUtils.isEmpty(gameversion) ? ChannelUtil.getVersionName(context,false): gameversion);
                    // Here isNew depends on isSwitchV2(), not on the V2 login flag the guest
                    // paths use.
                    if(SdkDispatcher.getInstance().isSwitchV2()){
                        jsonObject.put("isNew",1);
                    }
                    // Unlike the guest paths, no launch id is attached to this reply;
                    // handleTokenLoginResult does not read it.
                    jsonObject = ConnectionNet.postEncrypterJson(url, jsonObject, context);
                    handleTokenLoginResult(jsonObject);
                } catch (JSONException e) {
                    LogUtils.logError(e.toString());
                    handleTokenLoginResult(null);
                }
            }
        }.start();
    }

    /**
     * True only when the whole string is one or more ASCII digits: "123456" gives true, while "",
     * "12a", " 12" and "-1" give false. str must not be null, since matches is called on it.
     */
    public static boolean isNumeric(String str){
        String numStr = "[0-9]+";
        if(!str.matches(numStr)){
            return false;
        }
        return true;
    }

    /**
     * Asks the server on a worker thread to email a verification code; the scene type is sent
     * unchanged as sceneType. The reply, with the launch id attached, goes to
     * handleEmailCodeResult and the send-code callbacks.
     */
    public static void requestEmailCode(String email, int type){
        System.out.println("Karmasgame获取验证码");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if(activity == null){
                        // Without an activity the send-code failure is reported as 400 and nothing
                        // is sent.
                        handleEmailCodeResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/email/code";
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    jsonObject.put("sceneType", type);
                    JSONObject response = ConnectionNet.postJsonWithDeviceInfo(url, jsonObject,activity);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    Log.d("Jaltevia", String.valueOf(response));
                    handleEmailCodeResult(response);
                } catch (JSONException e) {
                    handleEmailCodeResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Registers an email account on a worker thread. codeOrPwd is sent as the code field exactly
     * as given, with no hashing, and the reply goes to handleRefreshTokenResult and the register
     * callbacks.
     */
    public static void registerByEmail(String email, String codeOrPwd){
        System.out.println("Karmasgame开始账号注册");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        handleRefreshTokenResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/email/registry";
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    jsonObject.put("code", codeOrPwd);
                    JSONObject response = ConnectionNet.postJsonWithDeviceInfo(url, jsonObject,activity);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    handleRefreshTokenResult(response);
                } catch (JSONException e) {
                    handleRefreshTokenResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Logs in a minor account with username and password sent as given. The reply is handled by
     * handleAccountLoginResult (Verse login callbacks), while a missing activity or JSON error is
     * reported through notifyLoginFail.
     */
    public static void loginMinorAccount(String username, String password){
        System.out.println("Karmasgame开始子账号验证码登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if(activity == null){
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/minor/user/login";
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", username);
                    jsonObject.put("password", password);
                    JSONObject response = ConnectionNet.postJsonWithDeviceInfo(url, jsonObject,activity);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    handleAccountLoginResult(response);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Logs in by email with either a verification code or a password, choosing the endpoint from
     * the shape of codeOrPwd. The reply goes to handleAccountLoginResult; early failures go to the
     * guest login callbacks.
     */
    public static void loginByEmailCode(String email, String codeOrPwd){
        System.out.println("Karmasgame开始账号验证码登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if(activity == null){
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url;
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    // a 6-digit value is a verification code, anything else a password
                    if(codeOrPwd.length() == 6 && isNumeric(codeOrPwd)){
                        url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/email/login";
                        jsonObject.put("code", codeOrPwd);
                    }else {
                        url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/email/loginWithPwd";
                        // Example: "654321" takes the code branch above and is sent unchanged,
                        // while "65432", "abcdef" or "secret123" land here and are sent as
                        // DigestUtils.hashHex of the value with a fixed suffix appended. A
                        // six-digit numeric password therefore can never take this branch.
                        jsonObject.put("code", DigestUtils.hashHex(codeOrPwd+"YOUR_PASSWORD_SALT"));
                    }
                    JSONObject response = ConnectionNet.postJsonWithDeviceInfo(url, jsonObject,activity);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    handleAccountLoginResult(response);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Logs in with a scanned QR code, sending the code and the current time in milliseconds as a
     * decimal string. The reply goes to handleAccountLoginResult, so results arrive through the
     * Verse login callbacks.
     */
    public static void loginByQrCode(String code){
        System.out.println("Karmasgame开始二维码登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if(activity == null){
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/qrcode/login";
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);
                    jsonObject.put("timestamp",System.currentTimeMillis()+"");
                    JSONObject response = ConnectionNet.postJsonWithDeviceInfo(url, jsonObject,activity);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    handleAccountLoginResult(response);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskTokenLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Handles the reply of requestEmailCode. On 200/200 the raw data string is passed to
     * notifySendCodeSuccess without being parsed, so an empty or missing data field still counts
     * as success.
     */
    public static void handleEmailCodeResult(JSONObject result){
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        SdkDispatcher.getInstance().notifySendCodeSuccess(data);
                    } else {
                        SdkDispatcher.getInstance().notifySendCodeFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifySendCodeFail(statusCode, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifySendCodeFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifySendCodeFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Requests a short code on a worker thread using a signed form post. The reply goes to
     * handleShortCodeResult; any exception, including a null user data bean in KarmaSDK, is
     * reported as a 400 get-short-code failure.
     */
    public static void createShortCode(String cpInfo, String cpToken) {
        System.out.println("Karmasgame获取短码");
        new Thread() {
            @Override
            public void run() {
                try {
                    Context context = PluginManager.getInstance().getActivity();
                    // The event is reported before the context is checked, so it is sent even on
                    // the path that stops right below.
                    PrefsUtil.reportEvent(context,"get_short_code", "500007","ShortCode",null);

                    // A null activity ends the thread with no callback, so a caller waiting on the
                    // short-code result hears nothing.
                    if(context == null){
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "api/v1/short/code/create.json";
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    HashMap<String, String> paras = new HashMap<>();
                    paras.put("token", cpToken);
                    paras.put(StringTable.strings[21], KarmaSDK.mDataBean.getUserId());
                    paras.put("cpInfo", cpInfo);
                    // The signature input joins six values with hyphens in a fixed order: app id,
                    // channel id, launch id, token, timestamp and user key. For example "10", "2",
                    // "L", "T", "123", "K" give "10-2-L-T-123-K", which is then hashed. The
                    // timestamp sent below must be this same string or the two will not match.
                    String signContent = String.format("%s-%s-%s-%s-%s-%s", ChannelUtil.getAppId(context), ChannelUtil.getChannelId(context), ChannelUtil.getLaunchId(), cpToken, timestamp, ChannelUtil.getUserKey());
                    paras.put("sign", DigestUtils.hashHex(signContent));
                    paras.put("timestamp", timestamp);
                    paras.put(StringTable.strings[65], context.getPackageName());
                    paras.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    paras.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    paras.put(StringTable.strings[31], ChannelUtil.getAppId(context));
                    paras.put(StringTable.strings[45], ChannelUtil.getLaunchId());
                    paras.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    paras.put(StringTable.strings[41], ChannelUtil.getCpId(context));
                    paras.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
                    // Sent as form fields rather than JSON; the launch id is sent but, unlike the
                    // login paths, not attached to the reply.
                    JSONObject jsonObject = ConnectionNet.postForm(url, paras, context);
                    handleShortCodeResult(jsonObject);
                } catch (Exception e) {
                    handleShortCodeResult(null);
                    LogUtils.logError("InviteUtils-getInviteCode:" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Verifies a short code on a worker thread: a local format check runs first, then an event is
     * reported and a signed form post goes to the verify endpoint. Every outcome reaches the
     * caller through the verify-short-code callbacks carrying the same code.
     */
    public static void verifyShortCode(String cpToken, String code) {
        System.out.println("Karmasgame验证短码");
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null code throws inside isValidShortCode and is caught below, so it is
                    // reported as a 400 failure, not as 494.
                    boolean isPass = isValidShortCode(code);
                    if(!isPass){
                        // A code that fails the local check is rejected with 494 without
                        // contacting the server or reporting the event.
                        SdkDispatcher.getInstance().notifyVerifyShortCodeFail(494, code, "Parameters error");
                        return;
                    }

                    Context context = PluginManager.getInstance().getActivity();
                    ShortCodeEventBean shortCodeEventBean = new ShortCodeEventBean(code);
                    PrefsUtil.reportEvent(context,"verify_short_code", "500010","ShortCode",new Gson().toJson(shortCodeEventBean));

                    // As in createShortCode, a missing activity stops here after the event is
                    // reported and leaves the caller without a callback.
                    if(context == null){
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "api/v1/short/code/verify.json";
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    HashMap<String, String> paras = new HashMap<>();
                    paras.put("token", cpToken);
                    paras.put("code", code);
                    paras.put(StringTable.strings[21], KarmaSDK.mDataBean.getUserId());
                    // Same signature recipe as createShortCode; the short code itself is not part
                    // of the signed string.
                    String signContent = String.format("%s-%s-%s-%s-%s-%s", ChannelUtil.getAppId(context), ChannelUtil.getChannelId(context), ChannelUtil.getLaunchId(), cpToken, timestamp, ChannelUtil.getUserKey());
                    paras.put("sign", DigestUtils.hashHex(signContent));
                    paras.put("timestamp", timestamp);
                    paras.put(StringTable.strings[65], context.getPackageName());
                    paras.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    paras.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    paras.put(StringTable.strings[31], ChannelUtil.getAppId(context));
                    paras.put(StringTable.strings[45], ChannelUtil.getLaunchId());
                    paras.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    paras.put(StringTable.strings[41], ChannelUtil.getCpId(context));
                    paras.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
                    JSONObject jsonObject = ConnectionNet.postForm(url, paras, context);
                    handleVerifyShortCodeResult(jsonObject, code);
                } catch (Exception e) {
                    handleVerifyShortCodeResult(null, code);
                    LogUtils.logError("InviteUtils-getInviteCode:" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Accepts 6 to 12 characters with no lowercase letter. Digits, uppercase and any symbols pass:
     * "AB12CD" gives true, "ab12cd" gives false at its first character, "ABCDE" gives false for
     * length and "ABCDEFGHIJKLM" (13 characters) gives false. An empty string skips the loop and
     * fails the length check.
     */
    public static boolean isValidShortCode(String shortCode) {
        for (int i = 0; i < shortCode.length(); i++) {
            char c = shortCode.charAt(i);
            if (Character.isLowerCase(c)) {
                return false;
            }
        }

        return shortCode.length() >= 6 && shortCode.length() <= 12;
    }

    /**
     * Handles the reply of bindEmail. On 200/200 the data string is passed to
     * notifyVerseBindSuccess without being parsed; every failure goes to notifyVerseBindFail.
     */
    public static void handleBindResult(JSONObject result){
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        SdkDispatcher.getInstance().notifyVerseBindSuccess(data);
                    } else {
                        SdkDispatcher.getInstance().notifyVerseBindFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyVerseBindFail(statusCode, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyVerseBindFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyVerseBindFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Handles the replies of loginAsVisitor, loginMinorAccount, loginByEmailCode and loginByQrCode
     * and reports through the Verse login callbacks. It writes the same eight preference entries
     * as the register handler and also calls ConfigReset.reset() before the token is checked.
     */
    public static void handleAccountLoginResult(JSONObject result){
        if (result != null) {
            // 判断网络结果是否成功
            int statusCode = result.optInt(StringTable.strings[26]);
            String message = result.optString(StringTable.strings[27]);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 判断业务结果是否成功
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int errorCode = jsonObject.optInt(StringTable.strings[213], 0);
                    String errorMsg = jsonObject.optString(StringTable.strings[214], "");
                    String data = jsonObject.optString(StringTable.strings[157], "");
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        JSONObject dataObject = new JSONObject(data);
                        String token = dataObject.optString("token", "");
                        String refreshToken = dataObject.optString("refreshToken", "");
                        String tokenHead = dataObject.optString("tokenHead", "");
                        String expiresIn = dataObject.optString("expiresIn", "");
                        // Stored under the "cpToken" preference key; bindEmail does not read this
                        // one, only "token" and "tokenHead".
                        String cpToken = dataObject.optString("cpToken", "");
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "cpToken" + StringTable.strings[4] + cpToken);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "token" + StringTable.strings[4] + token);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "refreshToken" + StringTable.strings[4] + refreshToken);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "tokenHead" + StringTable.strings[4] + tokenHead);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "expiresIn" + StringTable.strings[4] + expiresIn);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "time" + StringTable.strings[4] + expiresIn);
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), "loginTime" + StringTable.strings[4] + System.currentTimeMillis());
                        // The token is mirrored under the StringTable.strings[12] key, the key
                        // switchAccountLogin sends, so any later switch uses the token from this
                        // login.
                        PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(), StringTable.strings[12] + StringTable.strings[4] + token);
                        // Runs before the empty check, so a reply without a token still clears the
                        // stored tokens and resets config, then returns with no callback.
                        ConfigReset.reset();
                        if (token.equals("")) {
                            return;
                        }
                        // The success callback gets the raw data string, so listeners parse the
                        // same fields that were just stored.
                        SdkDispatcher.getInstance().notifyVerseLoginSuccess(data);
                    } else {
                        SdkDispatcher.getInstance().notifyVerseLoginFail(errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyVerseLoginFail(statusCode, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyVerseLoginFail(statusCode, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyVerseLoginFail(400, StringTable.strings[24]);
        }
    }

    /**
     * Binds an email to the logged-in account with an authorized JSON post. The reply goes to
     * handleBindResult, but a missing activity or a JSON error is reported through notifyLoginFail
     * via handleGuestLoginResult(null).
     */
    public static void bindEmail(String email, String code){
        System.out.println("Karmasgame开始邮箱绑定");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        handleGuestLoginResult(null);
                        return;
                    }
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/email/bind";
                    String launchId = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    jsonObject.put("code", code);
                    // Both values come from the preferences written by handleAccountLoginResult or
                    // handleRefreshTokenResult, so a successful account login or registration must
                    // have happened first for them to hold anything.
                    String token = PrefsUtil.getPrefString(PluginManager.getInstance().getActivity(), "token");
                    String tokenHead = PrefsUtil.getPrefString(PluginManager.getInstance().getActivity(), "tokenHead");
                    // The auth value is tokenHead and token joined with nothing between them, e.g.
                    // "H" and "T" give "HT"; any separator must already be part of tokenHead.
                    JSONObject response = ConnectionNet.postJsonWithAuth(url, jsonObject,tokenHead+token, activity);
                    if (response != null) {
                        response.put(StringTable.strings[13], launchId);
                    }
                    Log.d("Jaltevia", String.valueOf(response));
                    handleBindResult(response);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Starts the Mopub integration by reflection: the class is looked up by name and its static
     * initMopub(Activity) is called on the UI thread. A null activity, a class that cannot be
     * loaded or a failing call all end quietly, with only a log line in the last case.
     */
    public static void initMopubSdk(Activity appContext){
        if(appContext != null)
        {
            // Posted to the UI thread, so initMopub runs there even when called from
            // applyRemoteSwitches on a login worker thread; the call happens later, not before
            // this method returns.
            appContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try{
                        Class<?> KLS = PrefsUtil.loadClassByName("com.jaltevia.ad.imply.Mopub");
                        // A null from loadClassByName skips the call entirely, so the SDK still
                        // works when the Mopub module is absent.
                        if (KLS != null) {
                            Method getRemoteImplyRet = KLS.getMethod("initMopub", Activity.class);
                            if (getRemoteImplyRet != null) {
                                // The receiver is null, so initMopub must be static; an instance
                                // method would throw here and only be logged.
                                getRemoteImplyRet.invoke(null, appContext);
                            }
                        }
                    }catch (Exception e){
                        LogUtils.logError("initMopubSDK()"+e.toString());
                    }
                }
            });
        }
    }

    /**
     * Forwards the remote Mopub switch to the registered SDKSwitchListener as "1" or "0". On
     * switch-on it starts initMopubSdk; on switch-off it tells any registered Mopub init callback
     * "-1" and reports an init event.
     */
    public static void syncMopubSwitch(String switchStatus) {
        try {
            SDKSwitchListener switchListener = KarmaSDK.getInstance().getSDKSwitchListener();
            // With no listener registered the switch is dropped entirely: no "0" or "1" is sent
            // and Mopub is not started even for "true".
            if (switchListener==null){
                return;
            }
            // Only the exact string "true" switches on; "", "false", "TRUE" or "1" all take the
            // off branch. A null value throws and is caught below, so nothing is sent.
            if (switchStatus.equals("true")) {
                System.out.println("LoginUtilsmopub开关为开");
                switchListener.mopubSwitch("1");
                Activity activity = PluginManager.getInstance().getActivity();
                if (activity != null) {
                    initMopubSdk(activity);
                }
            } else {
                System.out.println("LoginUtilsmopub开关为关");
                switchListener.mopubSwitch("0");
                // The failure notice and event are sent only when an init callback is registered;
                // otherwise switching off just sends "0".
                if(KarmaSDK.getInstance().getMopubInitCB() != null){
                    KarmaSDK.getInstance().getMopubInitCB().onInitResult("-1");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("sdkver",ChannelUtil.getSdkVersionString());
                    jsonObject.addProperty("result","-1");
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity != null) {
                        // The event payload carries the SDK version and the result "-1", and is
                        // skipped when no activity is available.
                        PrefsUtil.reportEvent(activity,"reward_video_mopub_init","460010","mopubVideoAD",jsonObject.toString());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("syncMopubSwitch-"+e.toString());
        }
    }
}
