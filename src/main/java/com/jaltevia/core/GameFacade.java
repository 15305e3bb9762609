package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;

/**
 * A thin facade: every method forwards its arguments unchanged to
 * KarmaSDK.getInstance().getGameImplement(). The implementation is installed only by
 * initApplication, so that call must come first. No method here checks for a missing
 * implementation.
 */
public class GameFacade {

	/**
	 * 切换账号
	 * @param activity
	 * @param swCB
	 * @param loginProvider
	 */
	public void switchThirdUser(Activity activity,SwitchUserCB swCB,int loginProvider) {
		// Delegates to switchThirdUser. switchThirdUserV2 below forwards to the separate V2 entry point
		// with the same arguments.
		KarmaSDK.getInstance().getGameImplement().switchThirdUser(activity, swCB, loginProvider);
	}
	/**
	 * 切换账号2
	 * @param activity
	 * @param swCB
	 * @param loginProvider
	 */
	public void switchThirdUserV2(Activity activity,SwitchUserCB swCB,int loginProvider) {
		KarmaSDK.getInstance().getGameImplement().switchThirdUserV2(activity, swCB, loginProvider);
	}
	
	/**
	 * 生命周期-onStart()
	 */
	public void onStart(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onStart(activity);
	}

	/**
	 * 生命周期-onStop()
	 */
	public void onStop(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onStop(activity);
	}

	/**
	 * 生命周期-onResume()
	 */
	public void onResume(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onResume(activity);
	}

	/**
	 * 生命周期-onPause()
	 */
	public void onPause(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onPause(activity);
	}

	/**
	 * 生命周期-onCreate()
	 */
	public void onCreate(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onCreate(activity);
	}
	
	/**
	 * 生命周期-onDestroy()
	 */
	public void onDestroy(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onDestroy(activity);
	}

	/**
	 * 生命周期-onRestart()
	 */
	public void onRestart(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onRestart(activity);
	}

	/**
	 * 生命周期-onActivityResult()
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
		KarmaSDK.getInstance().getGameImplement().onActivityResult(activity,requestCode, resultCode, data);
	}

	/**
	 * 生命周期-onNewIntent()
	 * @param data
	 */	
	public void onNewIntent(Intent data) {
		// Unlike the other lifecycle forwards, this one takes no Activity; only the Intent is
		// passed on.
		KarmaSDK.getInstance().getGameImplement().onNewIntent(data);
	}

	/**
	 * 初始化SDK
	 */
	public void initApplication(Context context) {
		try {
			// The concrete GameImplement class name comes from StringTable.strings[30] and is
			// loaded by reflection. That class needs a public no-argument constructor for
			// newInstance(), and it must implement GameImplement, otherwise the cast throws and is
			// only logged below.
			Class threadClazz = Class.forName(StringTable.strings[30]);
			GameImplement obj = (GameImplement) threadClazz.newInstance();
			// The implementation is stored before initApplication is called, because the next line
			// reads it back through KarmaSDK.getInstance() rather than using obj directly.
			KarmaSDK.getInstance().setGameImplement(obj);
		    KarmaSDK.getInstance().getGameImplement().initApplication(context);
		    // Runs only when initApplication returned without throwing.
		    PrefsUtil.setLogDebug(context);
		}catch (Exception e) {
			// Any failure here is only logged, and the caller gets no signal. This includes a
			// missing class, a failed instantiation, a failed cast, or an exception from
			// initApplication. If the failure happens after setGameImplement, the new instance
			// stays installed even though its initApplication did not finish, and setLogDebug is
			// skipped.
			LogUtils.logError("Game-initApplication:"+e.toString());
		}
	}
	
	/**
	 * 初始化Activity
	 * @param activity
	 * @param initCB
	 */
	public void initActivity(Activity activity,InitCB initCB) {
		// Depends on initApplication having already installed the implementation.
		KarmaSDK.getInstance().getGameImplement().initActivity(activity,initCB);
	}
	
	
	
	/**
	 * 设备登陆
	 * @param activity
	 * @param loginCB
	 */
	public void deviceLogin(Activity activity,LoginCB loginCB) {
		KarmaSDK.getInstance().getGameImplement().deviceLogin(activity,loginCB);
	}
	/**
	 * 设备登陆 2
	 * @param activity
	 * @param loginCB
	 */
	public void deviceLoginV2(Activity activity,LoginCB loginCB) {
		KarmaSDK.getInstance().getGameImplement().deviceLoginV2(activity,loginCB);
	}
	
	/**
	 * 获取邀请码
	 * @param activity
	 * @param inviteCB
	 */
	public void getInviteFriendCode(Activity activity,InviteCB inviteCB) {
		KarmaSDK.getInstance().getGameImplement().getInviteFriendCode(activity,inviteCB);
	}
	
	/**
	 * Verse获取邀请码
	 * @param activity
	 * @param inviteCB
	 */
	public void getVerseInviteFriendCode(Activity activity, InviteCB inviteCB) {
		KarmaSDK.getInstance().getGameImplement().getVerseInviteFriendCode(activity,inviteCB);
	}
	
	/**
	 * check邀请码
	 * @param activity
	 * @param code
	 * @param checkInviteCB
	 */
	public void checkInviteCode(Activity activity,String code,CheckInviteCB checkInviteCB) {
		KarmaSDK.getInstance().getGameImplement().checkInviteCode(activity,code,checkInviteCB);
	}
	
	/**
	 * check邀请码
	 * @param activity
	 * @param code
	 * @param checkInviteCB
	 */
	public void checkVerseInviteCode(Activity activity,String code,CheckInviteCB checkInviteCB) {
		KarmaSDK.getInstance().getGameImplement().checkVerseInviteCode(activity,code,checkInviteCB);
	}
	
	/**
	 * 请求支付
	 */
	public void pay(Activity activity,UserOrder userOrder,PayCB payCB) {
		// pay and payXsolla take the same UserOrder and PayCB types; only the implementation
		// method called differs.
		KarmaSDK.getInstance().getGameImplement().pay(activity,userOrder,payCB);
	}
	
	/**
	 * 请求Xsolla支付
	 */
	public void payXsolla(Activity activity,UserOrder userOrder,PayCB payCB) {
		KarmaSDK.getInstance().getGameImplement().payXsolla(activity,userOrder,payCB);
	}
	
	/**
	 * 被动数据统计
	 */
	public void submitData(DataBean dataBean,int type) {
		KarmaSDK.getInstance().getGameImplement().submitData(dataBean, type);
	}
	
	/**
	 * 绑定账号
	 * @param activity
	 * @param bindThirdCB
	 * @param loginProvider
	 */
	public void bindThirdUser(Activity activity,BindThirdCB bindThirdCB,int loginProvider) {
		KarmaSDK.getInstance().getGameImplement().bindThirdUser(activity,bindThirdCB,loginProvider); 
	}
	
	/**
	 * 解绑账号
	 * @param activity
	 * @param unbindThirdCB
	 * @param loginProvider
	 */
	public void unbindThirdUser(Activity activity,UnbindThirdCB unbindThirdCB,int loginProvider) {
		KarmaSDK.getInstance().getGameImplement().unbindThirdUser(activity,unbindThirdCB,loginProvider); 
	}
	
	/**
	 * check支付服务
	 * @param context
	 * @param checkPayCB
	 */
	public void checkPayService(Context context,CheckPayCB checkPayCB) {
		KarmaSDK.getInstance().getGameImplement().checkPayService(context,checkPayCB);
	}
	
	/**
	 * 根据当前时间开始触发
	 * @param notifyType 标识类型
	 * @param notifyTitle 标题
	 * @param notifyText 内容
	 * @param delayTime 时间
	 * @param messageId 传递定时器ID
	 * @param iconResId 图标
	 */
	public void localPushDelay(int notifyType,String notifyTitle,String notifyText,long delayTime,int messageId,int iconResId) {
		KarmaSDK.getInstance().getGameImplement().localPushDelay(notifyType,notifyTitle,notifyText,delayTime,messageId,iconResId);
	}
	
	/**
	 * 按时间触发
	 * @param hours 时
	 * @param minutes 分
	 * @param notifyType 标识类型
	 * @param notifyTitle 标题
	 * @param notifyText 内容
	 * @param messageId 传递定时器ID
	 * @param iconResId 图标
	 */
	public void localPushTiming(int hours,int minutes,int notifyType,String notifyTitle,String notifyText,int messageId,int iconResId) {
		KarmaSDK.getInstance().getGameImplement().localPushTiming(hours,minutes,notifyType,notifyTitle,notifyText,messageId,iconResId);
	}
	
	/**
	 * 取消消息推送
	 * @param messageId
	 */
	public void cancelLocalPush(int messageId) {
		KarmaSDK.getInstance().getGameImplement().cancelLocalPush(messageId);
	}
	
	/**
	 * 取消所有推送
	 */
	public void cancelAllPush() {
		KarmaSDK.getInstance().getGameImplement().cancelAllPush();
	}
	
	//----------------------------KarmaVerse SDK-----------------------------------
	/**
	 * KarmaVerse 设备登录（自动）
	 * @param activity
	 * @param verseLoginCB
	 */
	public void verseGuestLogin(Activity activity,VerseLoginCB verseLoginCB) {
		KarmaSDK.getInstance().getGameImplement().verseGuestLogin(activity, verseLoginCB);
	}
	
	/**
	 * KarmaVerse 登录
	 * @param activity
	 * @param verseLoginCB
	 */
	public void verseLogin(Activity activity,String account,String password,VerseLoginCB verseLoginCB) {
		// account and password are both Strings, so swapping them compiles silently. They must
		// stay in this order.
		KarmaSDK.getInstance().getGameImplement().verseLogin(activity, account, password,verseLoginCB);
	}
	
	/**
	 * KarmaVerse 未成年登录
	 * @param activity
	 * @param verseLoginCB
	 */
	public void verseMinorLogin(Activity activity,String identity,String account,VerseLoginCB verseLoginCB) {
		// identity comes before account; both are Strings, so the order is not checked by the
		// compiler.
		KarmaSDK.getInstance().getGameImplement().verseMinorLogin(activity, identity, account,verseLoginCB);
	}
	
	/**
	 * KarmaVerse 登录（token）
	 * @param activity
	 * @param verseLoginCB
	 */
	public void loginWithToken(Activity activity,VerseLoginCB verseLoginCB) {
		KarmaSDK.getInstance().getGameImplement().tokenLogin(activity, verseLoginCB);
	}
	
	/**
	 * KarmaVerse 登录（qrcode）
	 * @param activity
	 * @param verseLoginCB
	 */
	public void loginWithQrCode(Activity activity,VerseLoginCB verseLoginCB) {
		KarmaSDK.getInstance().getGameImplement().qrCodeLogin(activity, verseLoginCB);
	}
	
	/**
	 * KarmaVerse 用户信息
	 * @param activity
	 * @param usCB
	 */
	public void getVerseUserInfo(Activity activity,UserInfoCB usCB) {
		KarmaSDK.getInstance().getGameImplement().verseGetUserInfo(activity, usCB);
	}
	
	/**
	 * KarmaVerse 请求CP Token
	 * @param activity
	 * @param cpCB
	 */
	public void getVerseCpToken(Activity activity,CPTokenCB cpCB) {
		KarmaSDK.getInstance().getGameImplement().verseGetCpToken(activity, cpCB);
	}
	
	/**
	 * KarmaVerse 支付
	 * @param activity
	 * @param verseOrder
	 * @param versePayCB
	 */
	public void versePay(Activity activity,UserOrder verseOrder,VersePayCB versePayCB) {
		// KarmaVerse payment reuses UserOrder but reports through VersePayCB rather than PayCB.
		KarmaSDK.getInstance().getGameImplement().versePay(activity, verseOrder, versePayCB);
	}
	
	/**
	 * KarmaAccount 注册
	 * @param activity
	 * @param account
	 * @param password
	 * @param registerCB
	 */
	public void registerAccount(Activity activity,String account,String password,RegisterCB registerCB) {
		KarmaSDK.getInstance().getGameImplement().register(activity, account, password, registerCB);
	}
	
	/**
	 * KarmaAccount 发送短信验证码
	 * @param activity
	 * @param account
	 * @param countryCode  country code
	 * @param cb  sendCodeCB 
	 */
	public void sendVerificationCode(Activity activity, String account, int countryCode, SendCodeCB cb) {
		KarmaSDK.getInstance().getGameImplement().sendCode(activity, account, countryCode, cb);
	}
	
	/**
	 * KarmaVerse 绑定账号
	 * @param activity
	 * @param account
	 * @param password
	 * @param verseBindCB
	 */
	public void verseBind(Activity activity,String account,String password,VerseBindCB verseBindCB) {
		KarmaSDK.getInstance().getGameImplement().verseBind(activity, account, password, verseBindCB);
	}
	
	/**
	 * KarmaVerse  设置昵称
	 * @param activity
	 * @param userName
	 * @param usercb
	 */
	public void verseSetUserName(Activity activity,String userName,SetUserNameCB usercb) {
		KarmaSDK.getInstance().getGameImplement().verseSetUserName(activity, userName,usercb);
	}
	
	/**
	 * KarmaVerse  facebook 分享链接
	 * @param activity
	 * @param shareType 分享的类型
	 * @param url 分享的链接
	 * @param cb
	 */
	public void shareUrl(Activity activity, int shareType, String url, ShareCB cb) {
		KarmaSDK.getInstance().getGameImplement().shareURL(activity, shareType, url, cb);
	}
	
	/**
	 * KarmaVerse  facebook好友列表(名称和头像)
	 * @param activity
	 * @param cb
	 */
	public void queryFacebookFriends(Activity activity, FacebookFriendsCB cb) {
		KarmaSDK.getInstance().getGameImplement().queryFacebookFriendsList(activity, cb);
	}

	/**
	 * KarmaVerse  获取短链接用户数据
	 * @param activity
	 * @param phone 注册的手机号
	 * @param cb
	 */
	public void getShortCode(Activity activity, String phone, GetShortCodeCB cb) {
		// The phone value is passed as the interface's initUrl argument.
		KarmaSDK.getInstance().getGameImplement().getShortCode(activity, phone, cb);
	}

	/**
	 * KarmaVerse  verify短链接
	 * @param activity
	 * @param initUrl 注册的短链接
	 * @param cb
	 */
	public void verifyShortCode(Activity activity, String initUrl, VerifyShortCodeCB cb) {
		KarmaSDK.getInstance().getGameImplement().verifyShortCode(activity, initUrl, cb);
	}
	/**
	 * KarmaVerse 根据短链接登录
	 * @param activity
	 * @param shortCode 短链接
	 * @param loginCB
	 */
	public void switchToShortCode(Activity activity,String shortCode,LoginCB loginCB){
		KarmaSDK.getInstance().getGameImplement().switchShortCode(activity, shortCode, loginCB);
	}
	
	/**
	 * KarmaVerse 获取WebUrl
	 * @param activity
	 * @param webUrlCB
	 */
	public void requestWebUrl(Activity activity, RequestWebUrlCB webUrlCB) {
		KarmaSDK.getInstance().getGameImplement().requestWebURL(activity, webUrlCB);
	}

	/**
	 * Forwards the SLG login to the implementation's slgLogin with the given callback.
	 */
	public void slgLogin(Activity activity, SlgLoginCB loginCB) {
		KarmaSDK.getInstance().getGameImplement().slgLogin(activity, loginCB);
	}
}
