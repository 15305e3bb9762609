/*
 * Holds one shared set of listener callbacks and relays results of login, switch, bind, token,
 * short-code, web-url and payment operations to them on the UI thread of the activity that
 * PluginManager returns. Every notify method posts its callback only when that activity is
 * non-null; otherwise nothing is delivered. Most failure paths pass the message through
 * Hasher.convert, cut it to 500 characters and turn null into an empty string before delivery.
 * handleLoginResponse builds a LoginResult from a server response, records the bound Google and
 * Facebook ids, and routes success by a type string; handleAuthResult and dispatchLoginResult
 * route failures with the same type mapping. Payment results first finish the activities
 * registered through addActivity since the last payment callback was set.
 */
package app.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.LoginResult;
import com.jaltevia.bean.ShortCodeEventBean;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.IsTokenVailidCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import app.karma.sdk.FacebookFriendsUtils;
import utils.PayUtils;

import java.util.ArrayList;
import java.util.List;

public class SdkDispatcher {

	/**
	 * Created eagerly and shared by all callers, so each setter replaces the single listener for
	 * its operation and a later registration silently supersedes an earlier one.
	 */
	private static SdkDispatcher instance = new SdkDispatcher();

	private LoginCB loginCallback = null;
	private GetShortCodeCB getShortCodeCallback = null;
	private VerifyShortCodeCB verifyShortCodeCallback = null;
	private RequestWebUrlCB requestWebUrlCallback = null;
	private VerseLoginCB verseLoginCallback = null;
	private SlgLoginCB slgLoginCallback = null;
	private VerseBindCB verseBindCallback = null;
	private IsTokenVailidCB tokenValidCallback = null;
	private UserInfoCB userInfoCallback = null;
	private RegisterCB registerCallback = null;
	private CPTokenCB cpTokenCallback = null;
	private SetUserNameCB setUserNameCallback = null;
	private SendCodeCB sendCodeCallback = null;
	private BindThirdCB bindThirdCallback = null;
	private UnbindThirdCB unbindThirdCallback = null;
	private SwitchUserCB switchUserCallback = null;
	private VersePayCB versePayCallback = null;
	private PayCB payCallback = null;
	/**
	 * Activities opened during a payment flow; emptied by setPayCallback and setVersePayCallback
	 * without finishing them, and drained by finishAllActivities, which finishes them.
	 */
	private List<Activity> activityStack = new ArrayList<Activity>();
	// V2 登录与 V2 切换
	private boolean loginV2 = false;
	private boolean switchV2 = false;
	// 切换类型，1 为切换 FB 账号
	private int switchType = 0;
	/**
	 * Read only by handleLoginResponse, which passes it to the friend sync after a switch with
	 * switchType 1.
	 */
	private String appUserId = "";
	/**
	 * These two ids can be set directly, but handleLoginResponse overwrites them from the binding
	 * list and resets each one to an empty string when the response shows no such binding.
	 */
	private String googleId = "";
	private String facebookId = "";

	public static SdkDispatcher getInstance() {
		return instance;
	}

	public String getAppUserId() {
		return appUserId;
	}

	/**
	 * Like the other notify methods, this only posts to the UI thread; the callback runs later,
	 * and if no activity exists the result is dropped.
	 */
	public void notifyVerseBindSuccess(final String userId) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora绑定成功");
							verseBindCallback.onVerseBindSuccess(userId);
						}
					});
		}
	}

	/**
	 * Message normalisation: the converted text is capped at 500 characters, so a 620-character
	 * message arrives as its first 500, and a null result becomes "".
	 */
	public void notifySendCodeFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("发送验证码失败：" + errorCode + "," + errorMsg);
							String msg = Hasher.convert(errorMsg);
							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}
							sendCodeCallback.onSendCodeFailed(errorCode, msg);
						}
					});
		}
	}

	/**
	 * The event is reported before the activity check, so reportEvent is called even when
	 * getActivity() returns null and receives that null.
	 */
	public void notifyGetShortCodeFail(final int errorCode, final String errorMsg) {
		// The error code is stored as text, so 1003 becomes "1003"; the raw, unconverted message
		// goes into the event.
		ShortCodeEventBean eventBean = new ShortCodeEventBean(
				String.valueOf(errorCode), errorMsg, null);
		PrefsUtil.reportEvent(PluginManager.getInstance().getActivity(),
				"get_short_code_fail", "500009", "ShortCode",
				new Gson().toJson(eventBean));
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora获取失败：" + errorCode + "," + errorMsg);
							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}
							getShortCodeCallback.onGetShortCodeFailed(errorCode, msg);
						}
					});
		}

	}

	public void notifySendCodeSuccess(final String userId) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							System.out.println("Lumora验证码获取成功");
							sendCodeCallback.onSendCodeSuccess(userId);
						}
					});
		}
	}

	/**
	 * Only shortCode goes into the reported event; param is forwarded to the listener unchanged.
	 */
	public void notifyGetShortCodeSuccess(final String shortCode,
			final String param) {
		ShortCodeEventBean eventBean = new ShortCodeEventBean(shortCode);
		PrefsUtil.reportEvent(PluginManager.getInstance().getActivity(),
				"get_short_code_success", "500008", "ShortCode",
				new Gson().toJson(eventBean));
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora获取成功");
							getShortCodeCallback.onGetShortCodeSuccess(
									shortCode, param);
						}
					});
		}
	}

	public void notifyCpTokenFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora获取CPToken失败：" + errorCode
									+ "," + errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							cpTokenCallback.getCpTokenFail(errorCode, msg);
						}
					});
		}
	}

	/**
	 * Only a failed result is acted on: the converted message is routed by type through
	 * dispatchLoginResult; a successful call does nothing here.
	 */
	public void handleAuthResult(String type, boolean success, Bundle data,
			int errorCode, String errorMsg) {
		if (!success) {
			dispatchLoginResult(type, errorCode, Hasher.convert(errorMsg));
		}
	}

	public void notifyCpTokenSuccess(final String token) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora获取CPToken成功");

							cpTokenCallback.getCpTokenSucc(token);
						}
					});
		}
	}

	/**
	 * Mutates and returns the same object. When a Facebook binding exists but its nickname is null
	 * or empty, "." is stored so listeners always get a non-empty name; a result without a
	 * Facebook binding is left as it is.
	 */
	public LoginResult ensureFacebookNickName(LoginResult loginResult) {
		if (loginResult.isHasBindFacebook()
				&& TextUtils.isEmpty(loginResult.getFacebookNickName())) {
			loginResult.setFacebookNickName(".");
		}
		return loginResult;
	}

	public void notifyUserInfoFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora获取用户信息失败：" + errorCode
									+ "," + errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							userInfoCallback.getUserInfoFail(errorCode, msg);
						}
					});
		}
	}

	public boolean isLoginV2() {
		return loginV2;
	}

	public void notifyUserInfoSuccess(final String loginResult) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora获取用户信息成功");

							userInfoCallback.getUserInfoSucc(loginResult);
						}
					});
		}
	}

	public boolean isSwitchV2() {
		return switchV2;
	}

	public void notifyVerseLoginFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora登录失败：" + errorCode + ","
									+ errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							verseLoginCallback.onVerseLoginFailed(errorCode, msg);
						}
					});
		}
	}

	/**
	 * Reached directly or through dispatchLoginResult when the type matches the login entry.
	 */
	public void notifyLoginFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora登录失败：" + errorCode + ","
									+ errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							loginCallback.onLoginFailed(errorCode, msg);
						}
					});
		}
	}

	public void notifyVerseLoginSuccess(final String userId) {
        if (PluginManager.getInstance().getActivity() != null){
        PluginManager.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("Lumora登录成功");

				verseLoginCallback.onVerseLoginSuccess(userId);
			}
		});
        }
	}

	/**
	 * The nickname fix-up happens inside the posted runnable, on the UI thread, just before
	 * delivery.
	 */
	public void notifyLoginSuccess(final LoginResult loginResult) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora登录成功");

							loginCallback
									.onLoginSuccess(ensureFacebookNickName(loginResult));
						}
					});
		}
	}

	public void notifyRegisterFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora注册失败：" + errorCode + ","
									+ errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							registerCallback.onRegisterFailed(errorCode, msg);
						}
					});
		}
	}

	/**
	 * Pay activities are finished synchronously on the calling thread before anything is posted,
	 * so they close even when no activity is available to post the callback; the payment listener
	 * is null-checked here.
	 */
	public void notifyPayCancel() {
		finishAllActivities();
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (payCallback != null) {
								payCallback.onPayCancel();
							}
						}
					});
		}
	}

	public void notifyRegisterSuccess(final String userName) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora注册成功");
							registerCallback.onRegisterSuccess(userName);
						}
					});
		}
	}

	/**
	 * Same order as cancel: close tracked pay activities first, then post the failure if a
	 * listener is set.
	 */
	public void notifyPayFail() {
		finishAllActivities();
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (payCallback != null) {
								payCallback.onPayFail();
							}
						}
					});
		}
	}

	public void notifySetUserNameFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora设置用户名称失败：" + errorCode
									+ "," + errorMsg);
							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							setUserNameCallback.SetUserNameFail(errorCode, msg);
						}
					});
		}
	}

	/**
	 * orderInfo is forwarded unchanged after the tracked activities are finished.
	 */
	public void notifyPaySuccess(final String orderInfo) {
		finishAllActivities();
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (payCallback != null) {
								payCallback.onPaySuccess(orderInfo);
							}
						}
					});
		}
	}

	public void notifySetUserNameSuccess(final String userName) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora设置用户名称成功");

							setUserNameCallback.setUserNameSucc(userName);
						}
					});
		}
	}

	/**
	 * The Verse payment results follow the same order as the plain payment ones but report to the
	 * separate versePayCallback.
	 */
	public void notifyVersePayCancel() {
		finishAllActivities();
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (versePayCallback != null) {
								versePayCallback.onPayCancel();
							}
						}
					});
		}
	}

	public void notifyVersePaySuccess(final String orderInfo) {
		finishAllActivities();
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (versePayCallback != null) {
								versePayCallback.onPaySuccess(orderInfo);
							}
						}
					});
		}
	}

	/**
	 * The listener always receives the fixed string "0" here.
	 */
	public void notifyVersePayFail() {
		finishAllActivities();
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (versePayCallback != null) {
								versePayCallback.onPayFail("0");
							}
						}
					});
		}
	}

	public void setRegisterCallback(RegisterCB callback) {
		this.registerCallback = callback;
	}

	public void notifyRequestWebUrlFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = Hasher.convert(errorMsg);

							if (message != null) {
								if (message.length() > 500) {
									message = message.substring(0, 500);
								}
							} else {
								message = "";
							}

							requestWebUrlCallback
									.getRequestWebUrlFail(errorCode, message);
						}
					});
		}
	}

	public void notifyRequestWebUrlSuccess(final String url) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestWebUrlCallback.getRequestWebUrlSucc(url);
						}
					});
		}
	}

	public void setSendCodeCallback(SendCodeCB callback) {
		this.sendCodeCallback = callback;
	}

	public void setBindThirdCallback(BindThirdCB callback) {
		this.bindThirdCallback = callback;
	}

	public void setCpTokenCallback(CPTokenCB callback) {
		this.cpTokenCallback = callback;
	}

	public void setFacebookId(String fbId) {
		facebookId = fbId;
	}

	public void setGoogleId(String id) {
		this.googleId = id;
	}

	public void setSwitchType(int type) {
		this.switchType = type;
	}

	public void setAppUserId(String userId) {
		this.appUserId = userId;
	}

	public void setLoginV2(boolean isLoginV2) {
		loginV2 = isLoginV2;
	}

	public void setSwitchV2(boolean isSwitchV2) {
		switchV2 = isSwitchV2;
	}

	public void setLoginCallback(LoginCB callback) {
		loginCallback = callback;
	}

	/**
	 * Clearing the list starts tracking afresh for this payment flow; activities left from an
	 * earlier one are dropped from the list without being finished.
	 */
	public void setPayCallback(PayCB callback) {
		activityStack.clear();
		this.payCallback = callback;
	}

	public void setSlgLoginCallback(SlgLoginCB callback) {
		slgLoginCallback = callback;
	}

	public void setSwitchUserCallback(SwitchUserCB callback) {
		switchUserCallback = callback;
	}

	public void setTokenValidCallback(IsTokenVailidCB callback) {
		tokenValidCallback = callback;
	}

	public void setUnbindThirdCallback(UnbindThirdCB callback) {
		unbindThirdCallback = callback;
	}

	public void setUserInfoCallback(UserInfoCB callback) {
		userInfoCallback = callback;
	}

	public void setSetUserNameCallback(SetUserNameCB callback) {
		setUserNameCallback = callback;
	}

	public void setVerseBindCallback(VerseBindCB callback) {
		verseBindCallback = callback;
	}

	public void setVerseLoginCallback(VerseLoginCB callback) {
		verseLoginCallback = callback;
	}

	/**
	 * Shares the activity list with setPayCallback, so registering either payment listener clears
	 * the activities tracked for the other.
	 */
	public void setVersePayCallback(VersePayCB callback) {
		activityStack.clear();
		this.versePayCallback = callback;
	}

	public void setGetShortCodeCallback(GetShortCodeCB callback) {
		this.getShortCodeCallback = callback;
	}

	public void setRequestWebUrlCallback(RequestWebUrlCB callback) {
		this.requestWebUrlCallback = callback;
	}

	public void setVerifyShortCodeCallback(VerifyShortCodeCB callback) {
		this.verifyShortCodeCallback = callback;
	}

	/**
	 * Same normalisation as the login failure path, delivered to the Slg listener instead.
	 */
	public void notifySlgLoginFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora登录失败：" + errorCode + ","
									+ errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							slgLoginCallback.onSlgLoginFailed(errorCode, msg);
						}
					});
		}
	}

	public void notifySlgLoginSuccess(final String userId) {
	    if (PluginManager.getInstance().getActivity() != null){
        PluginManager.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("Lumora登录成功");

				slgLoginCallback.onSlgLoginSuccess(userId);
			}
		});
        }
	}

	/**
	 * Unlike most failure paths, the message is delivered raw, without conversion or the
	 * 500-character cap.
	 */
	public void notifySwitchFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora切换失败：" + errorCode + ","
									+ errorMsg);

							switchUserCallback.onSwitchFail(errorCode, errorMsg);
						}
					});
		}
	}

	/**
	 * No duplicate check: an activity added twice is removed twice by finishAllActivities, but
	 * finish() runs once because isFinishing() is true the second time.
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Reached from handleLoginResponse for the switch type; only posts, so code after the call in
	 * the caller runs before the listener does.
	 */
	public void notifySwitchSuccess(final LoginResult loginResult) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora切换成功");

							switchUserCallback
									.onSwitchSuccess(ensureFacebookNickName(loginResult));
						}
					});
		}
        
	}

	/**
	 * Bind failure messages are passed through unchanged.
	 */
	public void notifyBindFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora绑定失败：" + errorCode + ","
									+ errorMsg);
							bindThirdCallback.onBindFailed(errorCode, errorMsg);
						}
					});
		}
	}

	/**
	 * The error code and message go to the listener as received; only a fixed text is logged.
	 */
	public void notifyTokenFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora登录失败：");

							tokenValidCallback.tokenFail(errorCode, errorMsg);
						}
					});
		}
	}

	/**
	 * An empty or null id is replaced by "." before delivery, so the listener never receives an
	 * empty id.
	 */
	public void notifyBindSuccess(final String bindId) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora绑定成功");
							String id = bindId;
							if (TextUtils.isEmpty(bindId)) {
								id = ".";
							}
							bindThirdCallback.onBindSuccess(id);
						}
					});
		}
	}

	public void notifyTokenSuccess() {

		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora登录成功");

							tokenValidCallback.tokenSuccess();
						}
					});
		}
	}

	/**
	 * 分发登录返回结果
	 * 
	 * @param type
	 *            类型 区分登录、切换、绑定
	 * @param errorCode
	 */
	public void dispatchLoginResult(String type, int errorCode, String errorMsg) {
		// The type is matched against StringTable entries 6, 10 and 7, giving login, switch and
		// bind failure in that order; any other type is dropped without a callback, and a null
		// type throws.
		if (type.equals(StringTable.strings[6])) {
			notifyLoginFail(errorCode, errorMsg);
		} else if (type.equals(StringTable.strings[10])) {
			notifySwitchFail(errorCode, errorMsg);
		} else if (type.equals(StringTable.strings[7])) {
			notifyBindFail(errorCode, errorMsg);
		}
	}

	/**
	 * Unbind failure messages are delivered unconverted.
	 */
	public void notifyUnbindFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora解绑失败：" + errorCode + ","
									+ errorMsg);
							unbindThirdCallback.onUnbindFailed(errorCode, errorMsg);
						}
					});
		}
	}

	/**
	 * Builds a LoginResult from the response fields, reads the JSON binding list to set the Google
	 * and Facebook flags, nicknames and ids, refreshes payment state, then routes success by type
	 * using the same three StringTable entries as dispatchLoginResult.
	 */
	public void handleLoginResponse(String type, String token, String userId,
			String list, String sign, String timestamp, String ptUserId) {

		// Without an activity the method returns before anything is changed, so the stored ids
		// keep their old values and no PayUtils call is made.
		Activity activity = PluginManager.getInstance().getActivity();
		if (activity == null) {
			return;
		}

		String channelIdStr = ChannelUtil.getChannelId(PluginManager
				.getInstance().getActivity());
		LoginResult result = new LoginResult();
		// Plain concatenation: channel id "12" and user id "345" give "12345".
		result.setUserId(channelIdStr + userId);
		result.setToken(token);
		result.setChannelId(channelIdStr);

		result.setChannelAction(ChannelUtil.getSpecialName());

		String androidId = ChannelUtil.getAndroidId(PluginManager
				.getInstance().getActivity());
		result.setExtInfo(androidId);
		result.setPtUserId(ptUserId);
		result.setTimestamp(timestamp);
		result.setSign(sign);

		JsonParser jsonParser = new JsonParser();
		// list must be the text of a JSON array; malformed text makes Gson throw
		// JsonSyntaxException and a non-array value makes getAsJsonArray throw
		// IllegalStateException.
		JsonArray jsonArray = jsonParser.parse(list).getAsJsonArray();
		if (jsonArray != null) {
			// An empty array sets nothing, so both binding flags stay false and both ids are reset
			// below.
			if (jsonArray.size() == 0) {
			} else {
				LogUtils.logErrorWithTag("CallbackTrace", "已绑定第三方"
						+ jsonArray.size());
				for (int i = 0; i < jsonArray.size(); i++) {
					// Each element must be a JSON object, since getAsJsonObject throws on any
					// other element kind.
					JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
					if (jsonObject == null) {
						continue;
					}
					// Entries lacking the type key at StringTable index 56 are skipped and
					// contribute no binding.
					JsonElement type_ = jsonObject
							.get(StringTable.strings[56]);
					if (type_ == null) {
						continue;
					}
					String type___ = type_.getAsString();
					// The type value at index 73 marks a Google binding and the one at index 131 a
					// Facebook binding; when one kind appears twice, the later entry's nickname
					// and id overwrite the earlier ones.
					if (type___.equals(StringTable.strings[73])) {
						result.setHasBindGoogle(true);

						// 昵称
						JsonElement nickNamej = jsonObject
								.get(StringTable.strings[61]);
						if (nickNamej != null) {
							result.setGoogleNickName(nickNamej.getAsString());
						}

						// id
						JsonElement idj = jsonObject
								.get(StringTable.strings[60]);
						if (idj != null) {
							googleId = idj.getAsString();
							LogUtils.logErrorWithTag("CallbackTrace", "已绑定google:"
									+ googleId);
						}

					} else if (type___.equals(StringTable.strings[131])) {
						result.setHasBindFacebook(true);

						// 昵称
						JsonElement nickNamej = jsonObject
								.get(StringTable.strings[61]);
						if (nickNamej != null) {
							result.setFacebookNickName(nickNamej.getAsString());
						}

						// id
						JsonElement idj = jsonObject
								.get(StringTable.strings[60]);
						if (idj != null) {
							facebookId = idj.getAsString();
							LogUtils.logErrorWithTag("CallbackTrace", "已绑定fb:"
									+ facebookId);
						}

					}
				}
			}
		} else {
			LogUtils.logErrorWithTag("CallbackTrace", "未绑定第三方");
		}

		// Clearing ids the response does not list keeps getFacebookId and getGoogleId from
		// returning an id left over from an earlier response.
		if (!result.isHasBindFacebook()) {
			facebookId = "";
		}
		if (!result.isHasBindGoogle()) {
			googleId = "";
		}

		// The Google price list is refreshed, and purchases left unconsumed are checked, on every
		// successful response, before any callback is posted.
		PayUtils.initGooglePriceList();
		PayUtils.checkUnConsumeItems();

		// The same type entries as dispatchLoginResult; a type matching none of them still runs
		// the PayUtils calls above but posts no callback.
		if (type.equals(StringTable.strings[6])) {
			notifyLoginSuccess(result);
		} else if (type.equals(StringTable.strings[10])) {
			notifySwitchSuccess(result);
			// The friend sync starts right after the switch result is posted, with the facebookId
			// just parsed, which is empty when the new account has no Facebook binding.
			if (switchType == 1) {
				LogUtils.logErrorWithTag("CallbackTrace", "当前切换的是fb，即将处理好友列表");
				FacebookFriendsUtils.startFriendsSync(activity, appUserId,
						facebookId);
			} else {
				LogUtils.logErrorWithTag("CallbackTrace", "当前切换的不是fb，不用处理好友列表");
			}
		} else if (type.equals(StringTable.strings[7])) {
			// A fixed non-empty text is passed, so notifyBindSuccess never needs to substitute
			// ".".
			notifyBindSuccess("bind success");
		}
	}

	public void notifyUnbindSuccess() {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora解绑成功");
							unbindThirdCallback.onUnbindSuccess();
						}
					});
		}
	}

	/**
	 * Walks from the last index down, removing each entry so removals never shift the indices
	 * still to visit; the most recently added activity is finished first and the list is empty
	 * afterwards.
	 */
	public void finishAllActivities() {
		if (activityStack == null || activityStack.isEmpty()) {
			return;
		}
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.remove(i);
			// Skipping null entries and activities already finishing avoids calling finish() twice
			// on the same activity.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 验证失败-分发
	 * 
	 * @param errorCode
	 * @param code
	 * @param msg
	 */
	public void notifyVerifyShortCodeFail(final int errorCode,
			final String code, final String msg) {
		// The failure event carries the entered code, the error code as text and the raw message;
		// it is reported before the activity check, as with the other short-code events.
		ShortCodeEventBean eventBean = new ShortCodeEventBean(code,
				String.valueOf(errorCode), msg, null);
		PrefsUtil.reportEvent(PluginManager.getInstance().getActivity(),
				"verify_short_code_fail", "500012", "ShortCode",
				new Gson().toJson(eventBean));
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The normalised message, not the raw one, goes to the listener; the
							// raw one went into the event.
							System.out.println("Lumora验证失败：" + errorCode + ","
									+ msg);
							String msgStr = Hasher.convert(msg);

							if (msgStr != null) {
								if (msgStr.length() > 500) {
									msgStr = msgStr.substring(0, 500);
								}
							} else {
								msgStr = "";
							}

							verifyShortCodeCallback.onVerifyShortCodeFailed(
									errorCode, msgStr);
						}
					});
		}

	}

	public String getFacebookId() {
		return facebookId;
	}

	/**
	 * 验证成功-分发
	 * 
	 * @param code
	 * @param shortCode
	 * @param token
	 */
	public void notifyVerifyShortCodeSuccess(final String code,
			final String shortCode, final String token) {
		// Only shortCode is reported; code and token are handed to the listener on the UI thread.
		ShortCodeEventBean eventBean = new ShortCodeEventBean(shortCode);
		PrefsUtil.reportEvent(PluginManager.getInstance().getActivity(),
				"verify_short_code_success", "500011", "ShortCode",
				new Gson().toJson(eventBean));
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora验证成功");

							verifyShortCodeCallback.onVerifyShortCodeSuccess(
									code, token);
						}
					});
		}
	}

	public String getGoogleId() {
		return googleId;
	}

	/**
	 * Converted and capped at 500 characters like the login failures, then delivered to the Verse
	 * bind listener.
	 */
	public void notifyVerseBindFail(final int errorCode, final String errorMsg) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Lumora绑定失败：" + errorCode + ","
									+ errorMsg);

							String msg = Hasher.convert(errorMsg);

							if (msg != null) {
								if (msg.length() > 500) {
									msg = msg.substring(0, 500);
								}
							} else {
								msg = "";
							}

							verseBindCallback.onVerseBindFailed(errorCode, msg);
						}
					});
		}
	}

}
