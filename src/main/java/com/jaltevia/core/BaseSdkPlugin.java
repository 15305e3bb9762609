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
    public static long gameTotalTimeLength = 0;
    public static long gameCurrentTimeLength = 0;
    private boolean isFirstUpload = true;
    public static long countBeginTime;
    public static Activity mActivity;
    protected EmptyPlaceholder uploadUtils;

    @Override
    public void initActivity(Activity activity, InitCB initCB) {

        mActivity = activity;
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

        if (!landscapeOrPortrait.equals("")) {
            PrefsUtil.putPrefValues(activity, StringTable.strings[154] + StringTable.strings[4] + landscapeOrPortrait);//存储横竖屏
        }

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
        countBeginTime = ChannelUtil.getCurrentTimeSeconds();
        if (isFirstUpload) {
            isFirstUpload = false;
        }
    }

    @Override
    public void onPause(Activity activity) {
        out("onPause>---", "  run");
        long currentTimeMillis = ChannelUtil.getCurrentTimeSeconds();
        gameCurrentTimeLength = currentTimeMillis - countBeginTime;
        gameTotalTimeLength += gameCurrentTimeLength;
        countBeginTime = currentTimeMillis;
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        KarmaSDK.getInstance().getDatabase(activity).close();
        long currentTimeMillis = ChannelUtil.getCurrentTimeSeconds();
        long temp = currentTimeMillis - countBeginTime;
        gameTotalTimeLength += temp;
        countBeginTime = currentTimeMillis;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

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

    public void out(Object o, Object d) {
        LogUtils.logErrorWithTag(o, d);
    }

    @Override
    public void pay(Activity activity, UserOrder order, PayCB cb) {

    }

    @Override
    public void submitData(DataBean dataBean, int method) {
        KarmaSDK.mDataBean = dataBean;
        dataBean.out(method);

        String String_userID = dataBean.getUserId();
        String String_roleName = dataBean.getRoleName();
        String String_roleLevel = dataBean.getRoleLevel();
        String String_zoneId = dataBean.getZoneId();
        dataBean.getZoneName();
        dataBean.getBalance();
        String String_vip = dataBean.getVip();
        dataBean.getPartyName();
        dataBean.getCreateTime();
        String String_payUid = dataBean.getPayTransId();
        String String_payAmount = dataBean.getPayAmount();
        String String_mExtension = dataBean.getPayGoodsName();
        String String_roleId = dataBean.getRoleId();
        String String_game_version = dataBean.getGameVersion();
        String String_castle_level = dataBean.getCastleLevel();
        String String_complete_season = dataBean.getCompleteSeason();
        String String_fivestar_hero = dataBean.getFivestarHero();

        switch (method) {

            //创建角色
            case 1000:
                EventBean eventBean = new EventBean("AdjustCreateRole", "");
                EventDispatcher.getInstance().dispatch(eventBean);
                GSSDK.createRole3(String_roleId, String_roleName, String_userID, String_zoneId, mActivity);
                break;

            //进入游戏
            case 1001:
                GSSDK.loginGame3(String_userID, String_zoneId, String_vip, String_roleLevel, String_roleId, String_roleName, String_game_version, mActivity, String_castle_level);
                break;

            //角色升级
            case 1002:
                EventBean eventBeanLevel = new EventBean("AdjustLevelList", String_roleLevel);
                EventDispatcher.getInstance().dispatch(eventBeanLevel);
                GSSDK.levelUp3(String_roleLevel, KarmaSDK.getInstance().getContext(), String_castle_level);

                break;

            //支付
            case 1003:
                EventBean eventBeanPay = new EventBean(StringTable.strings[138], "");
                EventDispatcher.getInstance().dispatch(eventBeanPay);
                GSSDK.pay3(String_payUid, String_payAmount, String_roleLevel, String_mExtension, mActivity,String_castle_level);
                break;

            //开始新手引导
            case 1004:
                EventBean startNewUserGuide = new EventBean("AdjustStartNewUserGuide", "");
                EventDispatcher.getInstance().dispatch(startNewUserGuide);
                GSSDK.setCastleLevel(String_castle_level);
                break;

            //完成新手引导
            case 1005:
                EventBean finishNewUserGuide = new EventBean("AdjustFinishNewUserGuide", "");
                EventDispatcher.getInstance().dispatch(finishNewUserGuide);
                GSSDK.setCastleLevel(String_castle_level);
                break;

            //城堡升级
            case 1006:
                EventBean castle_level_up = new EventBean("AdjustCastleLevelList", String_castle_level);
                EventDispatcher.getInstance().dispatch(castle_level_up);
                GSSDK.setCastleLevel(String_castle_level);
                break;

            //完成赛季
            case 1007:
                EventBean complete_season = new EventBean("AdjustCompleteSeason", String_complete_season);
                EventDispatcher.getInstance().dispatch(complete_season);
                GSSDK.setCastleLevel(String_castle_level);
                break;

            //五星英雄
            case 1008:
                EventBean fivestar_hero = new EventBean("AdjustFivestarHero", String_fivestar_hero);
                EventDispatcher.getInstance().dispatch(fivestar_hero);
                GSSDK.setCastleLevel(String_castle_level);
                break;

            default:
                break;

        }

    }

}
