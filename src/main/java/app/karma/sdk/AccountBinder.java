/*
 * Binds the current account to a third-party identity on a background thread and routes the
 * outcome to SdkDispatcher's bind callbacks. bindAccount posts an encrypted JSON request built
 * from channel, device and caller values. It copies the caller's ids and bind type onto the reply
 * and hands it to handleLoginResponse, which decides success or failure from two nested status
 * codes. On success, two particular bind types also store the third-party id, and one of them
 * additionally dispatches an event and starts friend syncing in FacebookFriendsUtils.
 */
package app.karma.sdk;

import android.app.Activity;

import app.sdk.PluginManager;
import app.sdk.SdkDispatcher;

import events.EventDispatcher;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBinder {

    public static void bindAccount(final String accountId, final String thirdPartyId, final String credential, final String bindType, BaseActivity baseActivity) {
        System.out.println("DemoStudio开始绑定");
        (new Thread() {
            // Everything here runs on a fresh thread, so handleLoginResponse and the dispatcher's
            // bind callbacks fire on that worker thread, not the UI thread.
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    // Without a current activity there is no context for the preference read or
                    // the request, so the bind fails at once through the null path, which reports
                    // code 400.
                    if (activity == null) {
                        AccountBinder.handleLoginResponse((JSONObject)null);
                        return;
                    }

                    String url = ChannelUtil.getUserUrl() + StringTable.interfaces[12];
                    JSONObject params = new JSONObject();
                    params.put(StringTable.strings[37], JniInterface.getInstance().getCId());
                    params.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
                    params.put(StringTable.strings[31], ChannelUtil.getAppId(activity));
                    params.put(StringTable.strings[45], ChannelUtil.getLaunchId());
                    params.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    params.put(StringTable.strings[56], bindType);
                    params.put(StringTable.strings[61], accountId);
                    params.put(StringTable.strings[60], thirdPartyId);
                    params.put(StringTable.strings[102], PrefsUtil.getPrefString(activity, StringTable.strings[12]));
                    params.put(StringTable.strings[59], credential);
                    params.put(StringTable.strings[36], ChannelUtil.getChannelId(activity));
                    params.put(StringTable.strings[41], ChannelUtil.getCpId(activity));
                    JSONObject response = ConnectionNet.postEncrypterJson(url, params, activity);

                    // The ids sent in the request are copied onto the reply because
                    // handleLoginResponse reads accountId, thirdPartyId and bindType back from
                    // these same keys.
                    response.put(StringTable.strings[61], accountId);
                    response.put(StringTable.strings[60], thirdPartyId);
                    response.put(StringTable.strings[56], bindType);
                    response.put(StringTable.strings[41], ChannelUtil.getCpId(activity));
                    response.put(StringTable.strings[36], ChannelUtil.getChannelId(activity));
                    AccountBinder.handleLoginResponse(response);
                } catch (Exception ex) {
                    // Any exception, whether from building the request, the network call or the
                    // puts, ends in the same 400 failure as a missing activity.
                    AccountBinder.handleLoginResponse((JSONObject)null);
                    LogUtils.logError("GoogleGameServiceActivyt-BindTask:" + ex.toString());
                }

            }
        }).start();
    }

    /**
     * Success needs the outer code at strings[26] and the inner code at strings[213] both to equal
     * 200; the inner code is read from the JSON text held at strings[27]. For example, outer 200
     * with inner 403 reports 403 and the inner message, while outer 500 reports 500 with the raw
     * message text.
     */
    public static void handleLoginResponse(JSONObject response) {
        if (response != null) {
            int ret = response.optInt(StringTable.strings[26]);
            String resultMsg = response.optString(StringTable.strings[27]);
            if (ret == 200) {
                try {
                    JSONObject respObject = new JSONObject(resultMsg);
                    int responseCode = respObject.optInt(StringTable.strings[213], 0);
                    String responseMsg = respObject.optString(StringTable.strings[214], "");
                    if (responseCode == 200) {
                        String accountId = response.optString(StringTable.strings[61], "");
                        String bindType = response.optString(StringTable.strings[56], "");
                        // An empty bind type skips storing any id but still reports success. Any
                        // bind type other than the two matched below does the same.
                        if (!bindType.equals("")) {
                            if (bindType.equals(StringTable.strings[131])) {
                                EventDispatcher.getInstance().dispatch(new EventBean("AdjustBindFacebook", ""));
                                String thirdPartyId = response.optString(StringTable.strings[60], "");
                                SdkDispatcher.getInstance().setFacebookId(thirdPartyId);
                                Activity activity = PluginManager.getInstance().getActivity();
                                if (activity != null) {
                                    // Friend sync starts only when an activity exists, after the
                                    // id has been stored; the app user id comes from the
                                    // dispatcher, not from the reply.
                                    FacebookFriendsUtils.startFriendsSync(activity, SdkDispatcher.getInstance().getAppUserId(), thirdPartyId);
                                }
                            } else if (bindType.equals(StringTable.strings[73])) {
                                SdkDispatcher.getInstance().setGoogleId(response.optString(StringTable.strings[60], ""));
                            }
                        }

                        // accountId is the value copied onto the reply by bindAccount, or empty
                        // when it is absent.
                        SdkDispatcher.getInstance().notifyBindSuccess(accountId);
                    } else {
                        SdkDispatcher.getInstance().notifyBindFail(responseCode, responseMsg);
                    }
                } catch (JSONException ex) {
                    // A message body that is not valid JSON falls back to the outer code and the
                    // raw message text.
                    SdkDispatcher.getInstance().notifyBindFail(ret, resultMsg);
                    LogUtils.logError("LoginUtils-TaskGuestLogin" + ex.toString());
                }
            } else {
                SdkDispatcher.getInstance().notifyBindFail(ret, resultMsg);
            }
        } else {
            // Null means no usable reply reached here; it is reported as 400 with the fixed
            // message strings[24].
            SdkDispatcher.getInstance().notifyBindFail(400, StringTable.strings[24]);
        }

    }
}
