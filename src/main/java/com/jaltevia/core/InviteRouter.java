/*
 * Routes invite codes between the app, local preference files and the SDK's user server.
 * getInviteCode fetches the player's own code and link, while checkInviteCode and reportInviteCode
 * post a code to the report endpoint. Each of these starts a background thread and passes the JSON
 * reply to a shared handle method. That method ends in a send method, which logs an analytics
 * event and, when a callback exists, calls it on the UI thread. handleInviteCodeIntent takes codes
 * that arrive by intent: before KarmaSDK is initialised it parks the code and origin in static
 * fields and starts a timer that saves them once init is seen. Saved codes end in "&&0" and are
 * rewritten with their origin once the server has handled them.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.InviteEventBean;
import com.jaltevia.bean.InviteStatusBean;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InviteCB;

import org.json.JSONObject;

import events.EventDispatcher;

public class InviteRouter {

    /**
     * Code held while the SDK is not yet initialised, read back by the timer through
     * getPendingInviteCode; each pre-init intent overwrites it, so only the latest code is kept.
     */
    private static String pendingInviteCode = "";

    /**
     * Origin paired with pendingInviteCode; in saveInviteStatus 1 and 2 each select a prefs file,
     * and any other value saves nothing.
     */
    private static int pendingInviteOri = 0;

    //等待SDK初始化完成后保存暂存的邀请码
    static CountDownTimer inviteTimer = new CountDownTimer(1 * 60 * 1000, 10) {
        // Polls every 10 ms for up to 60 000 ms (1 * 60 * 1000), so about 6000 checks at most; the
        // first tick that finds the SDK initialised saves the parked code once and stops, without
        // reporting it.
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (KarmaSDK.getInstance().isbSdkInit()) {
                    System.out.println("Jaltevia :invite friend CountDownTimer is cancel");
                    // The cast requires the SDK context to be an Activity; a ClassCastException
                    // lands in the catch below before cancel() is reached, so the timer keeps
                    // ticking.
                    saveInviteStatus((Activity) KarmaSDK.getInstance().getContext(), new InviteStatusBean(getPendingInviteCode(), pendingInviteOri));
                    // Cancelling and nulling the timer stops further saves, and
                    // handleInviteCodeIntent skips start() on a null timer, so a later pre-init
                    // intent only updates the pending fields.
                    inviteTimer.cancel();
                    inviteTimer = null;
                }
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
        }

        // Reached only when the SDK never initialises within the minute, because a cancelled
        // CountDownTimer does not call onFinish; the pending code then stays unsaved.
        @Override
        public void onFinish() {
            System.out.println("Jaltevia :invite friend CountDownTimer is finish");
        }
    };

    static String getPendingInviteCode() {
        return pendingInviteCode;
    }

    /**
     * The request runs on a new thread because the network call blocks. Any exception, including
     * one from ConnectionNet, becomes the same 400 failure as a null response. The auth value is
     * tokenHead and token joined with no separator, both read from prefs on that thread.
     */
    public static void getInviteCode(final Activity activity, final InviteCB callback) {
        LogUtils.logErrorWithTag("InviteUtils-", "开始获取邀请码");
        // The start event is reported before the thread starts, so it is logged even when the
        // request fails.
        PrefsUtil.reportEvent(activity, "get_invite_code", "430001", "invite_friend", null);
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/invite/code";
                    String token = PrefsUtil.getPrefString(activity, "token");
                    String tokenHead = PrefsUtil.getPrefString(activity, "tokenHead");
                    JSONObject response = ConnectionNet.getWithAuth(url, tokenHead + token, activity);
                    handleGetInviteResponse(response, callback, activity);
                } catch (Exception e) {
                    handleGetInviteResponse(null, callback, activity);
                    LogUtils.logError("InviteUtils-getInviteCode:" + e.toString());
                }
            }
        }.start();
    }

    /**
     * The outer code must be 200. Its msg field is itself a JSON string whose inner result must
     * also be 200. If result is 200 but the data string is empty, it fails with 400, as a missing
     * response does.
     */
    public static void handleGetInviteResponse(JSONObject response, InviteCB callback, Activity activity) {
        if (response != null) {
            int code = response.optInt(StringTable.strings[26]);
            String msg = response.optString(StringTable.strings[27]);
            if (code == 200) {
                try {
                    // msg is parsed as a second JSON object; when it is not valid JSON the catch
                    // below reports 400 with StringTable.strings[24].
                    JSONObject msg_obj = new JSONObject(msg);
                    int result = msg_obj.optInt(StringTable.strings[213], 0);
                    String message = msg_obj.optString(StringTable.strings[214], "");
                    String dataStr = msg_obj.optString(StringTable.strings[157], "");
                    if (result == 200) {
                        if (!TextUtils.isEmpty(dataStr)) {
                            JSONObject data = new JSONObject(dataStr);
                            String inviteUrl = data.optString("inviteUrl", "");
                            String inviteCode2 = data.optString("inviteCode", "");
                            // Missing inviteUrl or inviteCode fields default to empty strings, so
                            // a success can still hand empty values to onSuccess.
                            sendGetInviteResult(callback, activity, true, inviteCode2, inviteUrl, 0, null);
                        } else {
                            sendGetInviteResult(callback, activity, false, null, null, 400, StringTable.strings[24]);
                        }
                    } else {
                        // A non-200 inner result passes through unchanged with its own message;
                        // for example, inner result 500 reaches onFailed(500, message).
                        sendGetInviteResult(callback, activity, false, null, null, result, message);
                    }
                } catch (Exception e) {
                    sendGetInviteResult(callback, activity, false, null, null, 400, StringTable.strings[24]);
                }
            } else {
                // Outer failures pass the raw msg text, not a parsed message.
                sendGetInviteResult(callback, activity, false, null, null, code, msg);
            }
        } else {
            sendGetInviteResult(callback, activity, false, null, null, 400, StringTable.strings[24]);
        }
    }

    /**
     * Logs the outcome first, then posts the callback to the UI thread; callback is not
     * null-checked here. A success reports the fixed strings "200" and "Success", so the 0 code
     * passed in for success never reaches the event.
     */
    private static void sendGetInviteResult(InviteCB callback, Activity activity, boolean isSuccess,
                                            String inviteCode2, String inviteUrl, int code, String message) {
        if (isSuccess) {
            InviteEventBean eventBean = new InviteEventBean(inviteCode2, "200", "Success", null);
            PrefsUtil.reportEvent(activity, "get_invite_code_res", "430002", "invite_friend", new Gson().toJson(eventBean));
        } else {
            InviteEventBean eventBean = new InviteEventBean(inviteCode2, String.valueOf(code), message, null);
            PrefsUtil.reportEvent(activity, "get_invite_code_res", "430002", "invite_friend", new Gson().toJson(eventBean));
        }
        // runOnUiThread called from the worker thread queues the Runnable, so onSuccess or
        // onFailed runs on the UI thread after this method has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    callback.onSuccess(inviteCode2, inviteUrl);
                } else {
                    callback.onFailed(code, message);
                }
            }
        });
    }

    /**
     * 校验邀请码
     *
     * @param inviteCode
     */
    public static void checkInviteCode(final Activity activity, final String inviteCode, final CheckInviteCB callback) {
        LogUtils.logErrorWithTag("InviteUtils-", "开始校验邀请码");
        // Origin 3 stands for this manual check, and handleCheckInviteResponse writes prefs only
        // for origins 1 and 2, so this path never marks the code as handled.
        InviteEventBean eventBean = new InviteEventBean(inviteCode, null, null, "3");
        PrefsUtil.reportEvent(activity, "check_invite_code", "430003", "invite_friend", new Gson().toJson(eventBean));
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/invite/report";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", inviteCode);
                    String token = PrefsUtil.getPrefString(activity, "token");
                    String tokenHead = PrefsUtil.getPrefString(activity, "tokenHead");
                    JSONObject response = ConnectionNet.postJsonWithAuth(url, jsonObject, tokenHead + token, activity);
                    handleCheckInviteResponse(response, callback, activity, inviteCode, 3);
                } catch (Exception e) {
                    LogUtils.logError("InviteUtils-checkInviteCode:" + e.toString());
                    // Exceptions from building the body or from the request give the same 400 as a
                    // null response.
                    sendCheckInviteResult(activity, false, 400, StringTable.strings[24], callback, inviteCode, 3);
                }
            }
        }.start();
    }

    /**
     * Uses the same two-level parse as handleGetInviteResponse: the outer code must be 200, and
     * msg must parse to an object whose result is 200. The callback is posted to the UI thread
     * while the prefs mark is written on this thread, so the order of the two is not fixed.
     */
    public static void handleCheckInviteResponse(JSONObject response, CheckInviteCB callback, Activity activity,
                                                 String inviteCode, int ori) {
        if (response != null) {
            int code = response.optInt(StringTable.strings[26]);
            String msg = response.optString(StringTable.strings[27]);
            if (code == 200) {
                try {
                    JSONObject msg_obj = new JSONObject(msg);
                    int result = msg_obj.optInt(StringTable.strings[213], 0);
                    String message = msg_obj.optString(StringTable.strings[214], "");
                    if (result == 200) {
                        // The event is dispatched on the calling thread before the result is sent.
                        EventBean eventBean = new EventBean("AdjustInvite", "");
                        EventDispatcher.getInstance().dispatch(eventBean);
                        sendCheckInviteResult(activity, true, 0, null, callback, inviteCode, ori);
                    } else {
                        sendCheckInviteResult(activity, false, result, message, callback, inviteCode, ori);
                    }
                    //标记，处理过邀请码的，不用在上报
                    if (result == 200 || result == 638 || result == 640 || result == 639) {
                        // Only origins 1 and 2 have a prefs file. The new value ends in "&&" plus
                        // the origin instead of "&&0", so code AB12 from origin 1 is stored ending
                        // in "AB12&&1". Results 638, 639 and 640 are marked in the same way as
                        // 200.
                        if (ori == 2) {
                            System.out.println("adjust deeplink has report");
                            PrefsUtil.putWebPrefValuesInFile(activity, "KarmaInviteAdjust", StringTable.strings[323] + StringTable.strings[4] + inviteCode + "&&" + "2");
                        } else if (ori == 1) {
                            System.out.println("web has report");
                            PrefsUtil.putWebPrefValuesInFile(activity, "KarmaInviteWeb", StringTable.strings[323] + StringTable.strings[4] + inviteCode + "&&" + "1");
                        }
                    }
                } catch (Exception e) {
                    // Reached when msg does not parse, among other exceptions; the result becomes
                    // 400 with the generic text.
                    sendCheckInviteResult(activity, false, 400, StringTable.strings[24], callback, inviteCode, ori);
                }
            } else {
                sendCheckInviteResult(activity, false, code, msg, callback, inviteCode, ori);
            }
        } else {
            sendCheckInviteResult(activity, false, 400, StringTable.strings[24], callback, inviteCode, ori);
        }
    }

    /**
     * Reports check_invite_code_res with the origin as a string, then calls back on the UI thread
     * only when a callback was given. reportInviteCode passes null, so its results only reach the
     * event log.
     */
    private static void sendCheckInviteResult(Activity activity, boolean isSuccess, int code, String message, CheckInviteCB callback, String inviteCode, int ori) {
        if (isSuccess) {
            InviteEventBean eventBean = new InviteEventBean(inviteCode, "200", "Success", String.valueOf(ori));
            PrefsUtil.reportEvent(activity, "check_invite_code_res", "430004", "invite_friend", new Gson().toJson(eventBean));
        } else {
            InviteEventBean eventBean = new InviteEventBean(inviteCode, String.valueOf(code), message, String.valueOf(ori));
            PrefsUtil.reportEvent(activity, "check_invite_code_res", "430004", "invite_friend", new Gson().toJson(eventBean));
        }
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(code, message);
                    }
                }
            });
        }

    }

    //SDK未初始化时暂存邀请码并启动计时器，否则直接保存，已登录时上报
    public static void handleInviteCodeIntent(String inviteCode, Activity activity, int ori) {
        try {
            // Returns early after parking the code, so nothing is saved or reported on this call;
            // the timer later saves the code but does not report it.
            if (!KarmaSDK.getInstance().isbSdkInit()) {
                pendingInviteCode = inviteCode;
                pendingInviteOri = ori;
                // This null check matters because onTick sets the timer to null after its first
                // save.
                if (inviteTimer != null) {
                    inviteTimer.start();
                }
                return;
            }

            System.out.println("Jaltevia onNewIntent invitecode2222:" + inviteCode);
            //保存inviteCode
            saveInviteStatus(activity, new InviteStatusBean(inviteCode, ori));
            System.out.println("Jaltevia onNewIntent invitecode3333:  " + KarmaSDK.getInstance().isCheckLoginSuc());
            // Reporting needs a successful login check and a non-null Activity; otherwise the code
            // stays saved with "&&0" until something reports it.
            if (KarmaSDK.getInstance().isCheckLoginSuc() && activity != null) {
                System.out.println("Jaltevia onNewIntent invitecode33333:" + inviteCode);
                reportInviteCode(activity, inviteCode, ori);
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Sends the same request as checkInviteCode, but with a caller-given origin and no callback.
     * On result 200, 638, 639 or 640 handleCheckInviteResponse can then mark the code in the
     * origin's prefs file.
     */
    public static void reportInviteCode(final Activity activity, final String inviteCode, final int ori) {
        LogUtils.logErrorWithTag("InviteUtils-", "开始上报邀请码");
        InviteEventBean eventBean = new InviteEventBean(inviteCode, null, null, String.valueOf(ori));
        PrefsUtil.reportEvent(activity, "check_invite_code", "430003", "invite_friend", new Gson().toJson(eventBean));
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/invite/report";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", inviteCode);
                    String token = PrefsUtil.getPrefString(activity, "token");
                    String tokenHead = PrefsUtil.getPrefString(activity, "tokenHead");
                    JSONObject response = ConnectionNet.postJsonWithAuth(url, jsonObject, tokenHead + token, activity);
                    handleCheckInviteResponse(response, null, activity, inviteCode, ori);
                } catch (Exception e) {
                    LogUtils.logError("InviteUtils-checkInviteCode:" + e.toString());
                    sendCheckInviteResult(activity, false, 400, StringTable.strings[24], null, inviteCode, ori);
                }
            }
        }.start();
    }


    /**
     * Writes an unreported mark of the form "INVITE_FRIEND-<code>&&0", for example
     * "INVITE_FRIEND-AB12&&0". Origin 2 writes only when nothing is stored under INVITE_FRIEND
     * yet, so its first code is kept; origin 1 overwrites each time; other origins are ignored.
     */
    private static void saveInviteStatus(Activity activity, InviteStatusBean inviteStatusBean) {
        try {
            int ori = inviteStatusBean.getOri();
            String inviteCode = inviteStatusBean.getInviteCode();
            if (ori == 2) {
                System.out.println("Jaltevia:adjust deeplink has save");
                String adjustSaveInviteCode = PrefsUtil.getPrefStringFromFile(activity, "KarmaInviteAdjust", "INVITE_FRIEND");
                if (TextUtils.isEmpty(adjustSaveInviteCode)) {
                    PrefsUtil.putWebPrefValuesInFile(activity, "KarmaInviteAdjust", "INVITE_FRIEND-" + inviteCode + "&&0");
                }
            } else if (ori == 1) {
                System.out.println("Jaltevia:web has save");
                PrefsUtil.putWebPrefValuesInFile(activity, "KarmaInviteWeb", "INVITE_FRIEND-" + inviteCode + "&&0");
                System.out.println("Jaltevia:web is OK");
            }
        } catch (Exception e) {
            // Exceptions are printed and logged, never rethrown, so callers such as onTick still
            // go on to cancel the timer.
            System.out.println("Jaltevia: exception");
            e.printStackTrace();
            LogUtils.logError(e.toString());
        }
    }


}
