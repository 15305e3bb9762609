package com.jaltevia.gs.offical;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import distribute.GSSDK;
import distribute.ReportData;
import distribute.SdkPlugin;

import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtil;
import com.jaltevia.core.StringTable;
import com.jaltevia.gs.bean.GSBean;

/**
 * Turns game and lifecycle events into tracked records. Each handler sets an event id from
 * StringTable on the caller's bean and passes it to uploadData, so the bean is changed in place.
 */
public class ImplementClass extends SdkPlugin  {
    public static Context context;
    /**
     * A Handler built with no Looper binds to the thread that first loads this class, and that
     * thread must have a Looper.
     */
    private static final Handler handler = new Handler();
    private static String TAG = "KarmaGS- ";

    public static String getAppId(Context context) {
        return GameHelp.readAppId(context);
    }

    public static String getChannelId(Context context) {
        return GameHelp.readChannelId(context);
    }


    /**
     * Both timestamps are set before the insert, so the stored row and the uploaded bean carry the
     * same times. The bean is stored locally first, then handed to ReportData.
     */
    private void uploadData(Context context, GSBean bean) {
        LogUtil.debug(TAG, "current threadid:" + android.os.Process.myTid());
        bean.setEventTime(GameHelp.formatTime(StringTable.values[202]));
        bean.setThirteenTime(GameHelp.thirteenDigitTime());
        KarmaSDK.getInstance().getDatabase(context).insert(bean);
        ReportData.upload(handler, context, bean);
    }

    @Override
    public void onCreate(Context context, GSBean splunkBean) {
        
    }

    @Override
    public void onStart(Context context, GSBean splunkBean) {

    }

    @Override
    public void onResume(Context context, GSBean bean) {
        // Only resume and pause produce events; the other lifecycle hooks are empty.
        bean.setEventId(StringTable.values[87]);
        uploadData(context, bean);
    }

    @Override
    public void onPause(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[86]);
        uploadData(context, bean);
    }

    @Override
    public void onStop(Context context, GSBean splunkBean) {

    }


    @Override
    public void onRestart(Context context, GSBean splunkBean) {

    }

    @Override
    public void onDestroy(Context context, GSBean splunkBean) {
       
    }
    @Override
    public void initSDK(Context context, GSBean splunkBean) {
        LogUtil.debug("KARMAGS", "init start!!");
        // Kept static so it can be reached without an instance; each initSDK call replaces it.
        ImplementClass.context = context;
        GSSDK.channelId = getChannelId(context);
        // sdkVersion receives the app id read here, and the next lines reuse it as the bean's app
        // id.
        GSSDK.sdkVersion = getAppId(context);
        GSSDK.gsBean.setChannelId(GSSDK.channelId);
        GSSDK.gsBean.setAppId(GSSDK.sdkVersion);
        // Channel and app id must be written to GSSDK.gsBean before the copy, so the init event
        // carries them.
        GSBean baseBean = GSBean.getBaseBean(context);
        GSBean.copyValue(GSSDK.gsBean,baseBean);
        baseBean.setEventId(StringTable.values[79]);
        uploadData(context, baseBean);
    }

    @Override
    public void createRole(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[92]);
        uploadData(context, bean);
    }

    @Override
    public void loginGame(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[77]);
        uploadData(context, bean);
    }

    @Override
    public void logout(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[88]);
        uploadData(context, bean);
    }

    @Override
    public void sceneComplete(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[91]);
        uploadData(context, bean);
    }

    @Override
    public void levelUp(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[90]);
        uploadData(context, bean);
    }

    @Override
    public  void exit(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[89]);
        uploadData(context, bean);
    }

    @Override
    public void pay(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[78]);
        uploadData(context, bean);
    }

    @Override
    public void moneyChange(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[83]);
        uploadData(context, bean);
    }

    @Override
    public void registAccount(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[82]);
        uploadData(context, bean);
    }

    @Override
    public void userDefinedEvent(Context context, GSBean bean) {
        bean.setEventId(StringTable.values[147]);
        uploadData(context, bean);
    }


    @Override
    public void onActivityResult(Context context, int requestCode, Intent data, GSBean bean) {

    }

    @Override
    public void onNewIntent(Context context, GSBean bean) {

    }
}
