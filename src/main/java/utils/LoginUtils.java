/*
 * Sends an account-unbind request on a background thread and turns the server's reply into success
 * or failure callbacks on SdkDispatcher. unbindAccount builds a JSON body from device, channel,
 * stored-preference and caller values, and posts it through ConnectionNet.postEncrypterJson. It
 * then tags the reply with the caller's uid and hands it to handleGuestLoginResult. That handler
 * reads a two-level reply: an outer code and message, where the message is itself JSON holding an
 * inner state code and text.
 */
package utils;

import android.app.Activity;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import app.sdk.PluginManager;
import app.sdk.SdkDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * Returns at once, because the request and handleGuestLoginResult both run on a new thread, so
     * dispatcher callbacks happen off the caller's thread.
     */
    public static void unbindAccount(final String uid, final String loginId) {
        System.out.println("Gamesdk开始解绑");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    // With no current activity nothing is sent; passing null makes the handler
                    // report failure with code 400.
                    if (activity == null) {
                        LoginUtils.handleGuestLoginResult(null);
                        return;
                    }
                    String url = new StringBuilder(String.valueOf(ChannelUtil.getUserUrl())).append(StringTable.interfaces[18]).toString();
                    String deviceInfo = ChannelUtil.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    jsonObject.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    jsonObject.put(StringTable.strings[31], ChannelUtil.getAppId(PluginManager.getInstance().getActivity()));
                    jsonObject.put(StringTable.strings[45], deviceInfo);
                    jsonObject.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    jsonObject.put(StringTable.strings[56], uid);
                    jsonObject.put(StringTable.strings[60], loginId);
                    jsonObject.put(StringTable.strings[102], PrefsUtil.getPrefString(PluginManager.getInstance().getActivity(), StringTable.strings[12]));
                    jsonObject.put(StringTable.strings[41], ChannelUtil.getCpId(activity));
                    jsonObject.put(StringTable.strings[36], ChannelUtil.getChannelId(activity));
                    JSONObject result = ConnectionNet.postEncrypterJson(url, jsonObject, PluginManager.getInstance().getActivity());
                    // The reply is given uid under the same key the request used, because
                    // handleGuestLoginResult receives only this object and reads uid from it.
                    result.put(StringTable.strings[56], uid);
                    LoginUtils.handleGuestLoginResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginUtils.handleGuestLoginResult(null);
                }
            }
        }.start();
    }

    /**
     * Example outcomes: outer code 200 with inner state 200 calls notifyUnbindSuccess; outer 200
     * with no inner state calls notifyUnbindFail(0, ""); outer 500 calls notifyUnbindFail(500,
     * message).
     */
    public static void handleGuestLoginResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            int code = jsonObject.optInt(StringTable.strings[26]);
            String message = jsonObject.optString(StringTable.strings[27]);
            if (code == 200) {
                try {
                    // If the outer message does not parse as JSON, failure is reported with outer
                    // code 200 and the raw message text.
                    JSONObject data = new JSONObject(message);
                    int stateCode = data.optInt(StringTable.strings[213], 0);
                    String stateMessage = data.optString(StringTable.strings[214], "");
                    if (stateCode == 200) {
                        SdkDispatcher.getInstance().notifyUnbindSuccess();
                        // The type is read from the outer response, where the caller stored it
                        String thirdType = jsonObject.optString(StringTable.strings[56], "");
                        // After success, a uid equal to one of two table strings clears the
                        // matching stored id, and any other value leaves both ids unchanged.
                        if (thirdType.equals(StringTable.strings[73])) {
                            SdkDispatcher.getInstance().setGoogleId("");
                            return;
                        } else if (thirdType.equals(StringTable.strings[131])) {
                            SdkDispatcher.getInstance().setFacebookId("");
                            return;
                        } else {
                            return;
                        }
                    }
                    SdkDispatcher.getInstance().notifyUnbindFail(stateCode, stateMessage);
                } catch (JSONException e) {
                    SdkDispatcher.getInstance().notifyUnbindFail(code, message);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyUnbindFail(code, message);
            }
        } else {
            SdkDispatcher.getInstance().notifyUnbindFail(400, StringTable.strings[24]);
        }
    }
}
