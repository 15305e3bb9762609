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
 * 游戏接口
 */
public interface GameImplement {
	
	
	/**
	 * 初始化Application
	 * @param context 上下文
	 */
	void initApplication(Context context);
	
	/**
	 * 初始化Activity
	 * @param activity 上下文
	 * @param sdkCB 回调
	 */
	void initActivity(Activity activity, InitCB sdkCB);

	/**
	 * 生命周期-onStart()
	 */
	void onStart(Activity activity);

	/**
	 * 生命周期-onStop()
	 */
	void onStop(Activity activity);

	/**
	 * 生命周期-onResume()
	 */
	void onResume(Activity activity);

	/**
	 * 生命周期-onPause()
	 */
	void onPause(Activity activity);

	/**
	 * 生命周期-onCreate()
	 */
	void onCreate(Activity activity);

	/**
	 * 生命周期-onDestroy()
	 */
	void onDestroy(Activity activity);
	
	/**
	 * 生命周期-onActivityResult()
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);
	
	/**
	 * 生命周期-onNewIntent()
	 * @param data
	 */
	void onNewIntent(Intent data);

	/**
	 * 生命周期onRestart()
	 * @param activity
	 */
	void onRestart(Activity activity);
	
	/**
	 * 设备登陆
	 * @param activity
	 * @param loginCB 
	 */
	void deviceLogin(Activity activity,LoginCB loginCB);
	
	/**
	 * 设备登陆2
	 * @param activity
	 * @param loginCB 
	 */
	void deviceLoginV2(Activity activity,LoginCB loginCB);
	
	/**
	 * 获取邀请码
	 * @param activity
	 * @param inviteCB
	 */
	void getInviteFriendCode(Activity activity,InviteCB inviteCB);
	
	
	/**
	 * KarmaVerse获取邀请码
	 * @param activity
	 * @param inviteCB 
	 */
	void getVerseInviteFriendCode(Activity activity,InviteCB inviteCB);
	
	/**
	 * check邀请码
	 * @param activity
	 * @param inviteCode 邀请码
	 * @param checkInviteCB 回调
	 */
	void checkInviteCode(Activity activity,String inviteCode,CheckInviteCB checkInviteCB);
	
	/**
	 * check邀请码
	 * @param activity
	 * @param inviteCode 邀请码
	 * @param checkInviteCB 回调
	 */
	void checkVerseInviteCode(Activity activity,String inviteCode,CheckInviteCB checkInviteCB);
	
	/**
	 * 支付
	 * @param activity
	 * @param userOrder
	 * @param payCB
	 */
	void pay(Activity activity,UserOrder userOrder, PayCB payCB);

	/**
	 * Xsolla支付
	 * @param activity
	 * @param userOrder
	 * @param payCB
	 */
	void payXsolla(Activity activity, UserOrder userOrder, PayCB payCB);
	/**
	 * 被动数据统计
	 * @param dataBean 数据
	 * @param type 类型 
	 */
	void submitData(DataBean dataBean,int type);
	
	/**
	 * 绑定账号
	 * @param activity
	 * @param loginProvider
	 */
	void bindThirdUser(Activity activity, BindThirdCB bindThirdCB,int loginProvider);
	
	/**
	 * 解绑账号
	 * @param activity
	 * @param loginProvider
	 */
	void unbindThirdUser(Activity activity, UnbindThirdCB unbindThirdCB,int loginProvider);
	
	/**
	 * 切换账号
	 * @param activity
	 * @param loginProvider
	 * @param switchUserCB
	 */
	void switchThirdUser(Activity activity,SwitchUserCB switchUserCB,int loginProvider);
	
	/**
	 * 切换账号2
	 * @param activity
	 * @param loginProvider
	 * @param switchUserCB
	 */
	void switchThirdUserV2(Activity activity,SwitchUserCB switchUserCB,int loginProvider);
	/**
	 * check支付服务
	 * @param activity
	 * @param checkPayCB
	 */
	void checkPayService(Context context, CheckPayCB checkPayCB);
	
	/**
	 * 根据当前时间开始触发(与标题和内容一一对应)
	 * @param notifyType 标识类型
	 * @param notifyTitle 标题
	 * @param notifyText 内容
	 * @param delayTime 时间
	 * @param messageId 传递定时器ID
	 * @param iconResId 图标
	 */
	void localPushDelay(int notifyType,String notifyTitle,String notifyText,long delayTime,int messageId,int iconResId);
	
	/**
	 * 按时间触发(与标题和内容一一对应)
	 * @param hours 时
	 * @param minutes 分
	 * @param notifyType 标识类型
	 * @param notifyTitle 标题
	 * @param notifyText 内容
	 * @param messageId 传递定时器ID
	 * @param iconResId 图标
	 */
	void localPushTiming(int hours,int minutes,int notifyType,String notifyTitle,String notifyText,int messageId,int iconResId);
	
	/**
	 * 取消消息推送
	 * @param messageId
	 */
	void cancelLocalPush(int messageId);
	
	/**
	 * 取消所有推送
	 */
	void cancelAllPush();

	//----------------------------KarmaVerse SDK-----------------------------------
	/**
	 * KarmaVerse 设备登录（自动）
	 * @param activity
	 * @param verseLoginCB
	 */
	void verseGuestLogin(Activity activity,VerseLoginCB verseLoginCB);
	
	/**
	 * KarmaVerse 登录
	 * @param activity
	 * @param verseLoginCB
	 */
	void verseLogin(Activity activity,String account,String password,VerseLoginCB verseLoginCB);
	
	/**
	 * KarmaVerse 未成年登录
	 * @param activity
	 * @param verseLoginCB
	 */
	void verseMinorLogin(Activity activity,String identity,String account,VerseLoginCB verseLoginCB);
	
	/**
	 * KarmaVerse 登录（token）
	 * @param activity
	 * @param verseLoginCB
	 */
	void tokenLogin(Activity activity,VerseLoginCB verseLoginCB);
	
	/**
	 * KarmaVerse 登录（qrcode）
	 * @param activity
	 * @param verseLoginCB
	 */
	void qrCodeLogin(Activity activity,VerseLoginCB verseLoginCB);
	
	/**
	 * KarmaVerse 用户信息
	 * @param activity
	 * @param usCB
	 */
	void verseGetUserInfo(Activity activity,UserInfoCB usCB);
	
	/**
	 * KarmaVerse 请求CP Token
	 * @param activity
	 * @param cpCB
	 */
	void verseGetCpToken(Activity activity,CPTokenCB cpCB);
	
	/**
	 * KarmaVerse 支付
	 * @param activity
	 * @param verseOrder
	 * @param versePayCB
	 */
	void versePay(Activity activity,UserOrder verseOrder,VersePayCB versePayCB);
	
	/**
	 * KarmaAccount 注册
	 * @param activity
	 * @param account
	 * @param password
	 * @param registerCB
	 */
	void register(Activity activity,String account,String password,RegisterCB registerCB);
	
	/**
	 * KarmaAccount 发送短信验证码
	 * @param activity
	 * @param account
	 * @param countryCode  country code
	 * @param cb
	 */
	void sendCode(Activity activity,String account,int countryCode,SendCodeCB cb);
	
	/**
	 * KarmaVerse 绑定账号
	 * @param activity
	 * @param account
	 * @param password
	 * @param verseBindCB
	 */
	void verseBind(Activity activity,String account,String password,VerseBindCB verseBindCB);
	
	/**
	 * KarmaVerse  设置昵称
	 * @param activity
	 * @param userName
	 * @param usercb
	 */
	void verseSetUserName(Activity activity,String userName,SetUserNameCB usercb);
	
	/**
	 * KarmaVerse  facebook 分享链接
	 * @param activity
	 * @param shareType 分享的类型
	 * @param url 分享的链接
	 * @param cb
	 */
	void shareURL(Activity activity, int shareType, String url, ShareCB cb);
	
	/**
	 * KarmaVerse  facebook好友列表(名称和头像)
	 * @param activity
	 * @param cb
	 */
	void queryFacebookFriendsList(Activity activity, FacebookFriendsCB cb);

	/**
	 * KarmaVerse  获取短链接用户数据
	 * @param activity
	 * @param initUrl
	 * @param cb
	 */
	void getShortCode(Activity activity, String initUrl, GetShortCodeCB cb);

	/**
	 * KarmaVerse  verify短链接
	 * @param activity
	 * @param initUrl 注册的短链接
	 * @param cb
	 */
	void verifyShortCode(Activity activity, String initUrl, VerifyShortCodeCB cb);

	/**
	 * KarmaVerse 根据短链接登录
	 * @param activity
	 * @param shortCode 短链接
	 * @param loginCB
	 */
	void switchShortCode(Activity activity, String shortCode, LoginCB loginCB);

	/**
	 * KarmaVerse 获取WebUrl
	 * @param activity
	 * @param webUrlCB
	 */
	void requestWebURL(Activity activity, RequestWebUrlCB webUrlCB);

	/**
	 * SLG Verse login
	 * @param activity
	 */
	void slgLogin(Activity activity, SlgLoginCB loginCB);
}
