/*
 * Manages referral invite codes against a remote user service. It fetches the caller's own code
 * and URL, and reports or checks a code someone arrived with. Each request runs on a new
 * background thread, posts a form of identifiers through ConnectionNet, and passes the JSON reply
 * to a handle*Response method that unwraps an outer code and message and then an inner JSON
 * payload. Results are logged as analytics events through PrefsUtil and delivered to callbacks on
 * the UI thread. A code that arrives before the SDK is initialised is held in static fields and
 * saved by a polling timer, with status kept in the KarmaInviteAdjust (ori 2) and KarmaInviteWeb
 * (ori 1) preference files.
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

import java.util.HashMap;

import org.json.JSONObject;

import events.EventDispatcher;

public class InviteHandler {

	/**
	 * Code and origin held until initialisation; each call to reportInviteWhenReady before then
	 * overwrites both, so the timer saves only the last pair it sees.
	 */
	private static String pendingInviteCode = "";
	private static int pendingOri;

	static String getPendingInviteCode() {
		return pendingInviteCode;
	}

	// Waits for SDK initialisation, then saves the pending invite status
	static CountDownTimer inviteTimer = new CountDownTimer(60000, 10) {

		// Runs every 10 ms for up to 60 s. On the first tick where initialisation is done, it
		// saves the pending pair and stops. Nulling the field afterwards makes
		// reportInviteWhenReady skip starting it again. If the context is not an Activity, the
		// cast throws into the catch and ticking continues.
		@Override
		public void onTick(long millisUntilFinished) {
			try {
				if (KarmaSDK.getInstance().isbSdkInit()) {
					System.out.println("Jaltevia :invite friend CountDownTimer is cancel");
					saveInviteStatus((Activity) KarmaSDK.getInstance().getContext(), new InviteStatusBean(getPendingInviteCode(), pendingOri));
					inviteTimer.cancel();
					inviteTimer = null;
				}
			} catch (Exception e) {
				LogUtils.logError(e.toString());
			}
		}

		// Reached only if initialisation never happened within 60 s; it only logs, and the field
		// stays non-null, so a later call can start it again.
		@Override
		public void onFinish() {
			System.out.println("Jaltevia :invite friend CountDownTimer is finish");
		}
	};

	/**
	 * Saves status for a received code and, when possible, reports it. Before initialisation it
	 * only stores the pair and starts the timer. Afterwards it saves immediately, then reports to
	 * the server.
	 */
	public static void reportInviteWhenReady(String inviteCode, Activity mActivity, int ori) {
		try {
			if (!KarmaSDK.getInstance().isbSdkInit()) {
				pendingInviteCode = inviteCode;
				pendingOri = ori;
				if (inviteTimer != null) {
					inviteTimer.start();
				}
				return;
			}
			saveInviteStatus(mActivity, new InviteStatusBean(inviteCode, ori));
			// Saving does not depend on login, but reporting needs a successful login check and a
			// non-null activity, because the activity feeds the form fields and the UI-thread
			// post.
			if (KarmaSDK.getInstance().isCheckLoginSuc() && null != mActivity) {
				reportInviteCode(mActivity, inviteCode, ori);
			}
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
	}

	/**
	 * @Title: getInviteCode
	 * @Description: 获取自己的邀请码
	 */
	public static void getInviteCode(final Activity mActivity, final InviteCB inviteCB) {
		// Sends start event 430001, then posts to getInviteCode.json on a new thread. Any
		// exception calls handleGetResponse with null, so the caller still gets onFailed with 400.
		LogUtils.logErrorWithTag("InviteUtils-", "开始获取邀请码");
		PrefsUtil.reportEvent(mActivity, "get_invite_code", "430001", "invite_friend", null);
		new Thread() {

			public void run() {
				try {
					String mURL = ChannelUtil.getUserUrl() + "api/v1/invite/getInviteCode.json";
					HashMap<String, String> map = new HashMap<>();
					// Keys are StringTable entries and values come from JniInterface, ChannelUtil,
					// a stored preference and the user id; checkInviteCode and reportInviteCode
					// send the same set plus the invite code.
					map.put(StringTable.strings[37], JniInterface.getInstance().getCId());
					map.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
					map.put(StringTable.strings[31], ChannelUtil.getAppId(mActivity));
					map.put(StringTable.strings[45], ChannelUtil.getLaunchId());
					map.put(StringTable.strings[18], ChannelUtil.getCountryName());
					map.put(StringTable.strings[41], ChannelUtil.getCpId(mActivity));
					map.put(StringTable.strings[102], PrefsUtil.getPrefString(mActivity, StringTable.strings[12]));
					map.put(StringTable.strings[21], KarmaSDK.mDataBean.getUserId());
					map.put(StringTable.strings[36], ChannelUtil.getChannelId(mActivity));
					// Blocks this worker thread until the reply; a null result is handled as a
					// failure.
					JSONObject jsonObject = ConnectionNet.postForm(mURL, map, mActivity);
					handleGetResponse(jsonObject, inviteCB, mActivity);

				} catch (Exception e) {
					handleGetResponse(null, inviteCB, mActivity);
					LogUtils.logError("InviteUtils-getInviteCode:" + e.toString());
				}
			}
		}.start();

	}

	/**
	 * The outer code must be 200; its message field is itself JSON whose inner code 200 means
	 * success, and whose body string is parsed again for inviteUrl and inviteCode. Example: outer
	 * 200 with inner 500 and message "x" gives onFailed(500, "x"); outer 503 gives onFailed(503,
	 * outer message); null data or unparseable JSON gives 400 with a fixed StringTable message.
	 */
	public static void handleGetResponse(JSONObject data, final InviteCB inviteCB, final Activity mActivity) {

		if (null != data) {
			int code = data.optInt(StringTable.strings[26]);
			String msg = data.optString(StringTable.strings[27]);
			if (code == 200) {
				try {
					JSONObject jsonObject = new JSONObject(msg);
					final int innerCode = jsonObject.optInt(StringTable.strings[213], 0);
					final String innerMsg = jsonObject.optString(StringTable.strings[214], "");
					final String bodyStr = jsonObject.optString(StringTable.strings[157], "");
					if (innerCode == 200) {//成功
						// An inner success with an empty body ends here with no event and no
						// callback.
						if (!TextUtils.isEmpty(bodyStr)) {
							JSONObject bodyObj = new JSONObject(bodyStr);
							final String inviteUrl = bodyObj.optString("inviteUrl", "");
							final String inviteCode = bodyObj.optString("inviteCode", "");

							// Missing fields default to "", so onSuccess may receive empty
							// strings.
							notifyGetResult(inviteCB, mActivity, true, inviteCode, inviteUrl, 0, null);
						}
					} else {//失败
						notifyGetResult(inviteCB, mActivity, false, null, null, innerCode, innerMsg);
					}
				} catch (Exception e) {
					notifyGetResult(inviteCB, mActivity, false, null, null, 400, StringTable.strings[24]);
				}
			} else {//服务器错误
				notifyGetResult(inviteCB, mActivity, false, null, null, code, msg);

			}
		} else {
			//返回为空
			notifyGetResult(inviteCB, mActivity, false, null, null, 400, StringTable.strings[24]);

		}
	}

	/**
	 * Runs on the worker thread. It logs event 430002 with a fixed "200"/"Success" or the given
	 * code and message, then posts the callback to the UI thread; mActivity and inviteCB must be
	 * non-null.
	 */
	private static void notifyGetResult(final InviteCB inviteCB, final Activity mActivity, final boolean isSuccess, final String inviteCode,
			final String inviteUrl, final int code, final String msg) {
		if (isSuccess) {
			InviteEventBean bean = new InviteEventBean(inviteCode, "200", "Success", null);
			PrefsUtil.reportEvent(mActivity, "get_invite_code_res", "430002", "invite_friend", new Gson().toJson(bean));
		} else {
			InviteEventBean bean = new InviteEventBean(inviteCode, String.valueOf(code), msg, null);
			PrefsUtil.reportEvent(mActivity, "get_invite_code_res", "430002", "invite_friend", new Gson().toJson(bean));
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (isSuccess) {
					inviteCB.onSuccess(inviteCode, inviteUrl);
				} else {
					inviteCB.onFailed(code, msg);
				}
			}
		});
	}

	/**
	 * @Title: checkInviteCode
	 * @Description: 校验邀请属主的邀请码
	 */
	public static void checkInviteCode(final Activity mActivity, final String inviteCode, final CheckInviteCB checkCB) {
		// Same request as reportInviteCode, but with origin fixed at 3 and a caller callback.
		// Origin 3 matches neither storage branch in handleCheckResponse, so nothing is written to
		// the preference files.
		LogUtils.logErrorWithTag("InviteUtils-", "开始校验邀请码");
		InviteEventBean bean = new InviteEventBean(inviteCode, null, null, "3");
		PrefsUtil.reportEvent(mActivity, "check_invite_code", "430003", "invite_friend", new Gson().toJson(bean));
		new Thread() {
			public void run() {
				try {
					String mURL = ChannelUtil.getUserUrl() + "api/v1/invite/reportInviteInfo.json";
					HashMap<String, String> map = new HashMap<>();
					map.put(StringTable.strings[37], JniInterface.getInstance().getCId());
					map.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
					map.put(StringTable.strings[31], ChannelUtil.getAppId(mActivity));
					map.put(StringTable.strings[45], ChannelUtil.getLaunchId());
					map.put(StringTable.strings[18], ChannelUtil.getCountryName());
					map.put(StringTable.strings[41], ChannelUtil.getCpId(mActivity));
					map.put(StringTable.strings[102], PrefsUtil.getPrefString(mActivity, StringTable.strings[12]));
					map.put(StringTable.strings[21], KarmaSDK.mDataBean.getUserId());
					map.put(StringTable.strings[213], inviteCode);
					map.put(StringTable.strings[36], ChannelUtil.getChannelId(mActivity));
					JSONObject jsonObject = ConnectionNet.postForm(mURL, map, mActivity);
					handleCheckResponse(jsonObject, checkCB, mActivity, inviteCode, 3);

				} catch (Exception e) {
					LogUtils.logError("InviteUtils-checkInviteCode:" + e.toString());
					notifyCheckResult(mActivity, false, 400, StringTable.strings[24], checkCB, inviteCode, 3);
				}
			}
		}.start();
	}

	/**
	 * Reports a code with its real origin and no callback, so the outcome shows only in event
	 * 430004 and, for ori 1 or 2, the stored preference.
	 */
	public static void reportInviteCode(final Activity mActivity, final String inviteCode, final int ori) {
		LogUtils.logErrorWithTag("InviteUtils-", "开始上报邀请码");
		InviteEventBean bean = new InviteEventBean(inviteCode, null, null, String.valueOf(ori));
		PrefsUtil.reportEvent(mActivity, "check_invite_code", "430003", "invite_friend", new Gson().toJson(bean));
		new Thread() {
			public void run() {
				try {
					String mURL = ChannelUtil.getUserUrl() + "api/v1/invite/reportInviteInfo.json";
					HashMap<String, String> map = new HashMap<>();
					map.put(StringTable.strings[37], JniInterface.getInstance().getCId());
					map.put(StringTable.strings[38], JniInterface.getInstance().getCSt());
					map.put(StringTable.strings[31], ChannelUtil.getAppId(mActivity));
					map.put(StringTable.strings[45], ChannelUtil.getLaunchId());
					map.put(StringTable.strings[18], ChannelUtil.getCountryName());
					map.put(StringTable.strings[41], ChannelUtil.getCpId(mActivity));
					map.put(StringTable.strings[102], PrefsUtil.getPrefString(mActivity, StringTable.strings[12]));
					map.put(StringTable.strings[21], KarmaSDK.mDataBean.getUserId());
					map.put(StringTable.strings[213], inviteCode);
					map.put(StringTable.strings[36], ChannelUtil.getChannelId(mActivity));
					JSONObject jsonObject = ConnectionNet.postForm(mURL, map, mActivity);
					// Passing a null callback makes notifyCheckResult skip the UI-thread dispatch.
					handleCheckResponse(jsonObject, null, mActivity, inviteCode, ori);

				} catch (Exception e) {
					LogUtils.logError("InviteUtils-checkInviteCode:" + e.toString());
					notifyCheckResult(mActivity, false, 400, StringTable.strings[24], null, inviteCode, ori);
				}
			}
		}.start();
	}

	/**
	 * Unwraps the reply like handleGetResponse but reads no body. An inner 200 first dispatches an
	 * EventBean through EventDispatcher, then notifies success; any other inner code is passed to
	 * onFail with its message.
	 */
	public static void handleCheckResponse(JSONObject data, final CheckInviteCB inviteCB, final Activity mActivity, final String inviteCode, final int ori) {
		if (null != data) {
			int code = data.optInt(StringTable.strings[26]);
			String msg = data.optString(StringTable.strings[27]);
			if (code == 200) {
				try {
					JSONObject jsonObject = new JSONObject(msg);
					final int innerCode = jsonObject.optInt(StringTable.strings[213], 0);

					final String innerMsg = jsonObject.optString(StringTable.strings[214], "");
					if (innerCode == 200) {//成功
						EventBean bean = new EventBean("AdjustInvite", "");
						EventDispatcher.getInstance().dispatch(bean);
						notifyCheckResult(mActivity, true, 0, null, inviteCB, inviteCode, ori);
					} else {//失败
						notifyCheckResult(mActivity, false, innerCode, innerMsg, inviteCB, inviteCode, ori);
					}
					// Inner codes 200, 638, 639 and 640 all mark the code as reported for its
					// origin, though only 200 counts as success for the callback. The value joins
					// two StringTable entries, the code, "&&" and the origin digit. Example: code
					// ABC via ori 1 with inner 639 gives a value ending "ABC&&1", where
					// saveInviteStatus writes "&&0".
					if (innerCode == 200 || innerCode == 638 || innerCode == 640 || innerCode == 639) {
						if (ori == 2) {//走深度链
							System.out.println("adjust deeplink has report");
							PrefsUtil.putWebPrefValuesInFile(mActivity, "KarmaInviteAdjust", StringTable.strings[323] + StringTable.strings[4] + inviteCode + "&&"
									+ 2);
						} else if (ori == 1) {//web link
							System.out.println("web has report");
							PrefsUtil.putWebPrefValuesInFile(mActivity, "KarmaInviteWeb", StringTable.strings[323] + StringTable.strings[4] + inviteCode + "&&" + 1);
						}
					}
				} catch (Exception e) {
					// Also reached when the outer message is not valid JSON.
					notifyCheckResult(mActivity, false, 400, StringTable.strings[24], inviteCB, inviteCode, ori);
				}
			} else {//服务器错误
				notifyCheckResult(mActivity, false, code, msg, inviteCB, inviteCode, ori);

			}
		} else {
			//返回为空
			notifyCheckResult(mActivity, false, 400, StringTable.strings[24], inviteCB, inviteCode, ori);

		}
	}

	/**
	 * Logs event 430004 with the code, message and origin, then calls back on the UI thread only
	 * when a callback was given.
	 */
	private static void notifyCheckResult(final Activity mActivity, final boolean isSuccess, final int code, final String msg, final CheckInviteCB inviteCB,
			final String inviteCode, final int ori) {
		if (isSuccess) {
			InviteEventBean bean = new InviteEventBean(inviteCode, "200", "Success", String.valueOf(ori));
			PrefsUtil.reportEvent(mActivity, "check_invite_code_res", "430004", "invite_friend", new Gson().toJson(bean));
		} else {
			InviteEventBean bean = new InviteEventBean(inviteCode, String.valueOf(code), msg, String.valueOf(ori));
			PrefsUtil.reportEvent(mActivity, "check_invite_code_res", "430004", "invite_friend", new Gson().toJson(bean));
		}
		if (null != inviteCB) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (isSuccess) {
						inviteCB.onSuccess();
					} else {
						inviteCB.onFail(code, msg);
					}
				}
			});
		}
	}

	/**
	 * Writes "INVITE_FRIEND-<code>&&0" to the file for the origin. Example: code ABC via ori 1
	 * gives "INVITE_FRIEND-ABC&&0". For ori 2 it writes only when the stored INVITE_FRIEND value
	 * is empty, so the first deep-link code is kept; for ori 1 it writes every time; other origins
	 * are ignored.
	 */
	private static void saveInviteStatus(Activity mActivity, InviteStatusBean inviteStatus) {
		try {
			int ori = inviteStatus.getOri();
			String invite_code = inviteStatus.getInviteCode();
			if (ori == 2) {//adjust deeplink
				System.out.println("Jaltevia:adjust deeplink has save");
				if (TextUtils.isEmpty(PrefsUtil.getPrefStringFromFile(mActivity, "KarmaInviteAdjust", "INVITE_FRIEND"))) {
					PrefsUtil.putWebPrefValuesInFile(mActivity, "KarmaInviteAdjust", "INVITE_FRIEND-" + invite_code + "&&0");
				}
			} else if (ori == 1) {//web link
				System.out.println("Jaltevia:web has save");
				PrefsUtil.putWebPrefValuesInFile(mActivity, "KarmaInviteWeb", "INVITE_FRIEND-" + invite_code + "&&0");
			}
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
	}
}
