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
 * initApplication2, so that call must come first. No method here checks for a missing
 * implementation.
 */
public class GameFacade {

	/**
	 * 切换账号
	 * @param activity
	 * @param swCB
	 * @param loginProvider
	 */
	public void switchThirdUser2(Activity activity,SwitchUserCB swCB,int loginProvider) {
		// Delegates to switchThirdUser. switchThirdUserV22 below uses the separate
		// switchThirdUserV2 entry point with the same arguments.
		KarmaSDK.getInstance().getGameImplement().switchThirdUser(activity, swCB, loginProvider);;
	}
	/**
	 * 切换账号2
	 * @param activity
	 * @param swCB
	 * @param loginProvider
	 */
	public void switchThirdUserV22(Activity activity,SwitchUserCB swCB,int loginProvider) {
		KarmaSDK.getInstance().getGameImplement().switchThirdUserV2(activity, swCB, loginProvider);
	}
	
	/**
	 * 生命周期-onStart()
	 */
	public void onStart4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onStart(activity);;
	}

	/**
	 * 生命周期-onStop()
	 */
	public void onStop4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onStop(activity);;
	}

	/**
	 * 生命周期-onResume()
	 */
	public void onResume4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onResume(activity);;
	}

	/**
	 * 生命周期-onPause()
	 */
	public void onPause4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onPause(activity);;
	}

	/**
	 * 生命周期-onCreate()
	 */
	public void onCreate4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onCreate(activity);;
	}
	
	/**
	 * 生命周期-onDestroy()
	 */
	public void onDestroy4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onDestroy(activity);;
	}

	/**
	 * 生命周期-onRestart()
	 */
	public void onRestart4(Activity activity) {
		KarmaSDK.getInstance().getGameImplement().onRestart(activity);
	}

	/**
	 * 生命周期-onActivityResult()
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult4(Activity activity,int requestCode, int resultCode, Intent data) {
		KarmaSDK.getInstance().getGameImplement().onActivityResult(activity,requestCode, resultCode, data);;
	}

	/**
	 * 生命周期-onNewIntent()
	 * @param data
	 */	
	public void onNewIntent4(Intent data) {
		// Unlike the other lifecycle forwards, this one takes no Activity; only the Intent is
		// passed on.
		KarmaSDK.getInstance().getGameImplement().onNewIntent(data);
	}

	/**
	 * 初始化SDK
	 */
	public void initApplication2(Context context) {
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
	 * @param InitCB
	 */
	public void initActivity2(Activity activity,InitCB InitCB) {
		// Depends on initApplication2 having already installed the implementation.
		KarmaSDK.getInstance().getGameImplement().initActivity(activity,InitCB);;
	}
	
	
	
	/**
	 * 设备登陆
	 * @param activity
	 * @param loginCB
	 */
	public void deviceLogin2(Activity activity,LoginCB loginCB) {
		KarmaSDK.getInstance().getGameImplement().deviceLogin(activity,loginCB);
	}
	/**
	 * 设备登陆 2
	 * @param activity
	 * @param loginCB
	 */
	public void deviceLoginV22(Activity activity,LoginCB loginCB) {
		KarmaSDK.getInstance().getGameImplement().deviceLoginV2(activity,loginCB);
	}
	
	/**
	 * 获取邀请码
	 * @param activity
	 * @param InviteCB
	 */
	public void getInviteFriendCode2(Activity activity,InviteCB InviteCB) {
		KarmaSDK.getInstance().getGameImplement().getInviteFriendCode(activity,InviteCB);
	}
	
	/**
	 * Verse获取邀请码
	 * @param activity
	 * @param InviteCB
	 */
	public void getVerseInviteFriendCode2(Activity activity, InviteCB InviteCB) {
		KarmaSDK.getInstance().getGameImplement().getVerseInviteFriendCode(activity,InviteCB);
	}
	
	/**
	 * check邀请码
	 * @param activity
	 * @param code
	 * @param checkInviteCB
	 */
	public void checkInviteCode2(Activity activity,String code,CheckInviteCB checkInviteCB) {
		KarmaSDK.getInstance().getGameImplement().checkInviteCode(activity,code,checkInviteCB);
	}
	
	/**
	 * check邀请码
	 * @param activity
	 * @param code
	 * @param checkInviteCB
	 */
	public void checkVerseInviteCode2(Activity activity,String code,CheckInviteCB checkInviteCB) {
		KarmaSDK.getInstance().getGameImplement().checkVerseInviteCode(activity,code,checkInviteCB);
	}
	
	/**
	 * 请求支付
	 */
	public void pay4(Activity activity,UserOrder userOrder,PayCB payCB) {
		// pay and payXsolla take the same UserOrder and PayCB types; only the implementation
		// method called differs.
		KarmaSDK.getInstance().getGameImplement().pay(activity,userOrder,payCB);
	}
	
	/**
	 * 请求Xsolla支付
	 */
	public void payXsolla2(Activity activity,UserOrder userOrder,PayCB payCB) {
		KarmaSDK.getInstance().getGameImplement().payXsolla(activity,userOrder,payCB);
	}
	
	/**
	 * 被动数据统计
	 */
	public void submitData2(DataBean dataBean,int type) {
		KarmaSDK.getInstance().getGameImplement().submitData(dataBean, type);
	}
	
	/**
	 * 绑定账号
	 * @param activity
	 * @param bindThirdCB
	 * @param loginProvider
	 */
	public void bindThirdUser2(Activity activity,BindThirdCB bindThirdCB,int loginProvider) {
		KarmaSDK.getInstance().getGameImplement().bindThirdUser(activity,bindThirdCB,loginProvider); 
	}
	
	/**
	 * 解绑账号
	 * @param activity
	 * @param unbindThirdCB
	 * @param loginProvider
	 */
	public void unbindThirdUser2(Activity activity,UnbindThirdCB unbindThirdCB,int loginProvider) {
		KarmaSDK.getInstance().getGameImplement().unbindThirdUser(activity,unbindThirdCB,loginProvider); 
	}
	
	/**
	 * check支付服务
	 * @param context
	 * @param checkPayCB
	 */
	public void checkPayService2(Context context,CheckPayCB checkPayCB) {
		KarmaSDK.getInstance().getGameImplement().checkPayService(context,checkPayCB);
	}
	
	/**
	 * 根据当前时间开始触发
	 * @param context
	 * @param string 标题 
	 * @param string_1 内容
	 * @param long_1 时间
	 * @param int_1 传递定时器ID
	 * @param type 标识类型
	 */
	public void localPushDelay2(int context,String string,String string_1,long long_1,int int_1,int type) {
		// The arguments are positional and several share a type, so a swapped pair still compiles.
		// The order must match the interface's parameters: title, content, time, timer ID, then
		// type.
		KarmaSDK.getInstance().getGameImplement().localPushDelay(context,string,string_1,long_1,int_1,type);
	}
	
	/**
	 * 按时间触发
	 * @param int_1 时
	 * @param int_2 分
	 * @param int_3 秒
	 * @param string 标题 
	 * @param string_1 内容
	 * @param int_4 传递定时器ID
	 * @param int_5 标识类型
	 */
	public void localPushTiming2(int int_1,int int_2,int int_3,String string,String string_1,int int_4,int int_5) {
		// Five of the seven parameters are ints: hour, minute, second, timer ID and type. Keep
		// this order in line with localPushTiming, because the compiler cannot catch a swap.
		KarmaSDK.getInstance().getGameImplement().localPushTiming(int_1,int_2,int_3,string,string_1,int_4,int_5);
	}
	
	/**
	 * 取消消息推送
	 * @param context
	 */
	public void cancelLocalPush2(int context) {
		// The int named context is passed straight through as cancelLocalPush's only argument.
		KarmaSDK.getInstance().getGameImplement().cancelLocalPush(context);
	}
	
	/**
	 * 取消所有推送
	 */
	public void cancelAllPush2() {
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
	public void verseLogin2(Activity activity,String account,String password,VerseLoginCB verseLoginCB) {
		// account and password are both Strings, so swapping them compiles silently. They must
		// stay in this order.
		KarmaSDK.getInstance().getGameImplement().verseLogin(activity, account, password,verseLoginCB);
	}
	
	/**
	 * KarmaVerse 未成年登录
	 * @param activity
	 * @param verseLoginCB
	 */
	public void verseMinorLogin2(Activity activity,String identity,String account,VerseLoginCB verseLoginCB) {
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
	 * @param PayCB
	 */
	public void versePay2(Activity activity,UserOrder verseOrder,VersePayCB PayCB) {
		// KarmaVerse payment reuses UserOrder but reports through VersePayCB rather than PayCB.
		KarmaSDK.getInstance().getGameImplement().versePay(activity, verseOrder, PayCB);
	}
	
	/**
	 * KarmaAccount 注册
	 * @param activity
	 * @param account
	 * @param password
	 * @param RegisterCB
	 */
	public void registerAccount(Activity activity,String account,String password,RegisterCB RegisterCB) {
		KarmaSDK.getInstance().getGameImplement().register(activity, account, password, RegisterCB);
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
	public void verseBind2(Activity activity,String account,String password,VerseBindCB verseBindCB) {
		KarmaSDK.getInstance().getGameImplement().verseBind(activity, account, password, verseBindCB);
	}
	
	/**
	 * KarmaVerse  设置昵称
	 * @param activity
	 * @param userName
	 * @param usercb
	 */
	public void verseSetUserName2(Activity activity,String userName,SetUserNameCB usercb) {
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
	public void getShortCode2(Activity activity, String phone, GetShortCodeCB cb) {
		// The phone value is passed as the interface's initUrl argument.
		KarmaSDK.getInstance().getGameImplement().getShortCode(activity, phone, cb);
	}

	/**
	 * KarmaVerse  verify短链接
	 * @param activity
	 * @param initUrl 注册的短链接
	 * @param cb
	 */
	public void verifyShortCode2(Activity activity, String initUrl, VerifyShortCodeCB cb) {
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
	public void slgLogin2(Activity activity, SlgLoginCB loginCB) {
		KarmaSDK.getInstance().getGameImplement().slgLogin(activity, loginCB);
	}
}
