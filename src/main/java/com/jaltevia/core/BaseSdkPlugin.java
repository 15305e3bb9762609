/*
 * Base game-SDK plugin: it records the activity and screen orientation, tracks play time across
 * lifecycle callbacks, and forwards game data reports to analytics. initActivity must run before
 * the others, because it stores the activity in the static mActivity and hands it to KarmaSDK.
 * onResume, onPause and onDestroy share the static time counters. submitData maps numeric report
 * codes to EventDispatcher events and matching GSSDK calls. Most other interface methods are empty
 * hooks that subclasses override.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.VersePayCB;

import distribute.GSSDK;
import events.EventDispatcher;

public abstract class BaseSdkPlugin implements GameImplement {
    /**
     * Sum of play spans in seconds, added to by onPause and onDestroy; it is static, so it is
     * shared by all plugin instances.
     */
    public static long gameTotalTimeLength = 0;
    /**
     * Length of the most recent span, set only by onPause.
     */
    public static long gameCurrentTimeLength = 0;
    private boolean isFirstUpload = true;
    /**
     * Start of the current span in seconds; it is reset on resume, on pause and on destroy.
     */
    public static long countBeginTime;
    /**
     * Static, so it holds whichever activity last called initActivity or onCreate.
     */
    public static Activity mActivity;
    protected UploadUtils uploadUtils;

    @Override
    public void initActivity(Activity activity, InitCB initCB) {

        mActivity = activity;
        // The requested orientation is read instead of the current one, so sensor and user
        // variants of landscape and portrait are grouped explicitly.
        int ori = mActivity.getRequestedOrientation();

        String landscapeOrPortrait = "";
        boolean landscape = ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                | ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                | ori == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                | ori == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        if (landscape)
            landscapeOrPortrait = StringTable.strings[2];

        boolean portrait = ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                | ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                | ori == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                | ori == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        if (portrait)
            landscapeOrPortrait = StringTable.strings[3];

        // Orientations that are neither landscape nor portrait, such as unspecified, store nothing
        // and keep any earlier value.
        if (!landscapeOrPortrait.equals("")) {
            PrefsUtil.putPrefValues(activity, StringTable.strings[154] + StringTable.strings[4] + landscapeOrPortrait);//存储横竖屏
        }

        // The database is obtained here once with the activity; onDestroy later closes the one
        // returned for its own activity.
        KarmaSDK.getInstance().setContext(activity);
        KarmaSDK.getInstance().getDatabase(activity);
    }

    @Override
    public void initApplication(Context context) { }

    public BaseSdkPlugin() {
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        // Example: resume at 100, pause at 160 gives gameCurrentTimeLength 60 and adds 60 to the
        // total, and the next span starts at 160.
        countBeginTime = ChannelUtil.getCurrentTimeSeconds();
        if (isFirstUpload) {
            isFirstUpload = false;
        }
    }

    @Override
    public void onPause(Activity activity) {
        out("onPause>---", "  run");
        long currentTimeSeconds = ChannelUtil.getCurrentTimeSeconds();
        gameCurrentTimeLength = currentTimeSeconds - countBeginTime;
        gameTotalTimeLength += gameCurrentTimeLength;
        countBeginTime = currentTimeSeconds;
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        KarmaSDK.getInstance().getDatabase(activity).close();
        long currentTimeSeconds = ChannelUtil.getCurrentTimeSeconds();
        // The span counted here runs from the last resume or pause, whichever came later, to now.
        gameTotalTimeLength += currentTimeSeconds - countBeginTime;
        countBeginTime = currentTimeSeconds;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Empty defaults below: a plugin without the feature accepts the call and does not invoke the
     * callback.
     */
    @Override
    public void versePay(Activity activity, UserOrder order, VersePayCB payCB) {}

    @Override
    public void bindThirdUser(Activity activity, BindThirdCB cb, int bindType) {}

    @Override
    public void unbindThirdUser(Activity activity, UnbindThirdCB cb, int bindType) {}

    @Override
    public void switchThirdUser(Activity activity, SwitchUserCB cb, int bindType) {}

    @Override
    public void deviceLogin(Activity activity, LoginCB cb) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void initHelpShiftPlugin(Activity activity, String userId) {}

    public void showHelpShiftConversation(Activity activity){}
    public void showHelpShiftFAQSection(Activity activity, String sectionId){}
    public void showHelpShiftSingleFAQ(Activity activity,String faqId){}
    public void showHelpShiftFAQs(Activity activity){}

    /**
     * Every plugin log goes through LogUtils at error level with the first argument as tag.
     */
    public void out(Object o, Object d) {
        LogUtils.logErrorWithTag(o, d);
    }

    @Override
    public void pay(Activity activity, UserOrder order, PayCB cb) {

    }

    @Override
    public void submitData(DataBean dataBean, int method) {
        // The latest report is kept globally on KarmaSDK before any dispatch, so it is updated
        // even for unknown codes.
        KarmaSDK.mDataBean = dataBean;
        dataBean.out(method);

        String userId = dataBean.getUserId();
        String roleName = dataBean.getRoleName();
        String roleLevel = dataBean.getRoleLevel();
        String zoneId = dataBean.getZoneId();
        dataBean.getZoneName();
        dataBean.getBalance();
        String vip = dataBean.getVip();
        dataBean.getPartyName();
        dataBean.getCreateTime();
        String payTransId = dataBean.getPayTransId();
        String payAmount = dataBean.getPayAmount();
        String payGoodsName = dataBean.getPayGoodsName();
        String roleId = dataBean.getRoleId();
        String gameVersion = dataBean.getGameVersion();
        String castleLevel = dataBean.getCastleLevel();
        String completeSeason = dataBean.getCompleteSeason();
        String fivestarHero = dataBean.getFivestarHero();

        // Each code both dispatches an EventBean through EventDispatcher and calls GSSDK; codes
        // outside 1000 to 1008 are ignored apart from the logging and storing above.
        switch (method) {

            //创建角色
            case 1000:
                EventBean eventBean = new EventBean("AdjustCreateRole", "");
                EventDispatcher.getInstance().dispatch(eventBean);
                GSSDK.createRole(roleId, roleName, userId, zoneId, mActivity);
                break;

            //进入游戏
            case 1001:
                GSSDK.loginGame(userId, zoneId, vip, roleLevel, roleId, roleName, gameVersion, mActivity, castleLevel);
                break;

            //角色升级
            case 1002:
                EventBean eventBeanLevel = new EventBean("AdjustLevelList", roleLevel);
                EventDispatcher.getInstance().dispatch(eventBeanLevel);
                // This call uses the context stored in KarmaSDK, unlike the other branches, which
                // pass mActivity.
                GSSDK.levelUp(roleLevel, KarmaSDK.getInstance().getContext(), castleLevel);

                break;

            //支付
            case 1003:
                EventBean eventBeanPay = new EventBean(StringTable.strings[138], "");
                EventDispatcher.getInstance().dispatch(eventBeanPay);
                GSSDK.pay(payTransId, payAmount, roleLevel, payGoodsName, mActivity,castleLevel);
                break;

            //开始新手引导
            case 1004:
                EventBean startNewUserGuide = new EventBean("AdjustStartNewUserGuide", "");
                EventDispatcher.getInstance().dispatch(startNewUserGuide);
                // Codes 1004 to 1008 differ only in the event they dispatch; each then passes the
                // current castle level to GSSDK.setCastleLevel.
                GSSDK.setCastleLevel(castleLevel);
                break;

            //完成新手引导
            case 1005:
                EventBean finishNewUserGuide = new EventBean("AdjustFinishNewUserGuide", "");
                EventDispatcher.getInstance().dispatch(finishNewUserGuide);
                GSSDK.setCastleLevel(castleLevel);
                break;

            //城堡升级
            case 1006:
                EventBean castleLevelUpEvent = new EventBean("AdjustCastleLevelList", castleLevel);
                EventDispatcher.getInstance().dispatch(castleLevelUpEvent);
                GSSDK.setCastleLevel(castleLevel);
                break;

            //完成赛季
            case 1007:
                EventBean completeSeasonEvent = new EventBean("AdjustCompleteSeason", completeSeason);
                EventDispatcher.getInstance().dispatch(completeSeasonEvent);
                GSSDK.setCastleLevel(castleLevel);
                break;

            //五星英雄
            case 1008:
                EventBean fivestarHeroEvent = new EventBean("AdjustFivestarHero", fivestarHero);
                EventDispatcher.getInstance().dispatch(fivestarHeroEvent);
                GSSDK.setCastleLevel(castleLevel);
                break;

            default:
                break;

        }

    }

}
