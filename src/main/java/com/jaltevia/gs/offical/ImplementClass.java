/*
 * Turns game actions and some activity lifecycle callbacks into analytics events through two
 * paths. On the first path, a GSBean gets an event id from StringTable and two timestamps in
 * uploadData, is stored with insertGsData, and is then handed to ReportData.uploadSingleEvent with
 * the shared static handler. On the second path, sendGameEvent and sendSdkInnerEvent pass an
 * UploadDataBean to uploadNewData, which stores it in a separate table and sends it as a signed
 * one-element JSON batch on a pool thread. initSDK records the context, fills the channel and app
 * ids on GSSDK.gsBean and reports a start event from a fresh base bean. onCreate, onStart, onStop,
 * onRestart, onDestroy, onActivityResult and onNewIntent send nothing.
 */
package com.jaltevia.gs.offical;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import distribute.GSSDK;
import distribute.ReportData;
import distribute.SdkPlugin;

import java.util.Collections;

import com.google.gson.Gson;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.DigestUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.ThreadPoolManagerAlt;
import com.jaltevia.gs.bean.GSBean;

public class ImplementClass extends SdkPlugin  {
    public static Context context;
    /**
     * Handler() without a Looper binds to the Looper of the thread that first loads this class, so
     * that thread must have one, and every uploadSingleEvent call receives this same handler.
     */
    private static final Handler handler = new Handler();
    private static String TAG = "KarmaGS- ";

    public static String getAppId(Context context) {
        return ChannelUtil.getAppId(context);
    }

    public static String getChannelId(Context context) {
        return ChannelUtil.getChannelId(context);
    }


    /**
     * Mutates the caller's bean: the event time and millisecond time are set on it and persist
     * after the call. The row is inserted before the upload is started, so a local copy exists
     * whatever the upload does.
     */
    private void uploadData(Context context, GSBean bean) {
        LogUtils.debug(TAG, "current threadid:" + android.os.Process.myTid());
        // UTC time formatted with a pattern held in the string table, sent next to the raw
        // millisecond string set below.
        bean.setEventTime(ChannelUtil.formatUtcTime(StringTable.strings[202]));
        bean.setThirteenTime(ChannelUtil.getCurrentTimeMillisString());
        KarmaSDK.getInstance().getDatabase(context).insertGsData(bean);
        ReportData.uploadSingleEvent(handler, context, bean);
    }

    /**
     * New GS events are stored in their own table first, then sent with the GS key's sign; a
     * failed send stays stored for ReportData.reportHistoryInfo.
     */
    private void uploadNewData(final Context context, UploadDataBean data) {
        KarmaSDK.getInstance().getDatabase(context).insertUploadData(data);
        // Even a single event is wrapped in a list, so the sent payload is always a JSON array.
        final String jsonArray = new Gson().toJson(Collections.singletonList(data));
        final String timestamp = ChannelUtil.getCurrentTimeMillisString();
        // The sign is the hash of "key-timestamp-json", e.g. key K, time T and array J give
        // hashHex("K-T-J"). The exact same timestamp and jsonArray strings must be sent below, or
        // the sign will not match them.
        final String sign = DigestUtils.hashHex(String.format("%s-%s-%s", ChannelUtil.getGsKey(), timestamp, jsonArray));
        // Only the network send runs off the calling thread; the database insert above has already
        // run on it.
        ThreadPoolManagerAlt.execute(new Runnable() {
            @Override
            public void run() {
                ReportData.uploadNewGSBatch(timestamp, jsonArray, sign, context);
            }
        });
    }

    @Override
    public void sendGameEvent(Context context, UploadDataBean data) {
        uploadNewData(context, data);
    }

    @Override
    public void sendSdkInnerEvent(Context context, UploadDataBean data) {
        uploadNewData(context, data);
    }

    @Override
    public void onCreate(Context context, GSBean bean) {
        
    }

    @Override
    public void onStart(Context context, GSBean bean) {

    }

    @Override
    public void onResume(Context context, GSBean bean) {
        // onResume and onPause each send their own event id on the bean the caller passed in.
        bean.setEventId(StringTable.strings[87]);
        uploadData(context, bean);
    }

    @Override
    public void onPause(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[86]);
        uploadData(context, bean);
    }

    @Override
    public void onStop(Context context, GSBean bean) {

    }


    @Override
    public void onRestart(Context context, GSBean bean) {

    }

    @Override
    public void onDestroy(Context context, GSBean bean) {
       
    }
    @Override
    public void initSDK(Context context, GSBean bean) {
        LogUtils.debug("KARMAGS", "init start!!");
        // Kept in a static field so that code without a Context parameter can reach it.
        ImplementClass.context = context;
        GSSDK.channelId = getChannelId(context);
        // GSSDK.sdkVersion receives the value from getAppId, and setAppId on the next lines reads
        // that same field.
        GSSDK.sdkVersion = getAppId(context);
        GSSDK.gsBean.setChannelId(GSSDK.channelId);
        GSSDK.gsBean.setAppId(GSSDK.sdkVersion);
        GSBean baseBean = GSBean.getBaseBean(context);
        GSBean.copyValue(GSSDK.gsBean,baseBean);
        // The event id and timestamps go on baseBean rather than on the shared GSSDK.gsBean, so
        // uploadData does not stamp the global bean.
        baseBean.setEventId(StringTable.strings[79]);
        uploadData(context, baseBean);
    }

    @Override
    public void createRole(Context context, GSBean bean) {
        // Each game action below follows the same pattern: it tags the caller's bean with its own
        // string-table entry and sends it through uploadData, so the caller's bean keeps the new
        // event id.
        bean.setEventId(StringTable.strings[92]);
        uploadData(context, bean);
    }

    @Override
    public void loginGame(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[77]);
        uploadData(context, bean);
    }

    @Override
    public void logout(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[88]);
        uploadData(context, bean);
    }

    @Override
    public void sceneComplete(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[91]);
        uploadData(context, bean);
    }

    @Override
    public void levelUp(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[90]);
        uploadData(context, bean);
    }

    @Override
    public  void exit(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[89]);
        uploadData(context, bean);
    }

    @Override
    public void pay(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[78]);
        uploadData(context, bean);
    }

    @Override
    public void moneyChange(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[83]);
        uploadData(context, bean);
    }

    @Override
    public void registAccount(Context context, GSBean bean) {
        bean.setEventId(StringTable.strings[82]);
        uploadData(context, bean);
    }

    @Override
    public void userDefinedEvent(Context context, GSBean bean) {
        // Custom game events go through the same stamp, store and upload path as the built-in
        // ones.
        bean.setEventId(StringTable.strings[147]);
        uploadData(context, bean);
    }


    @Override
    public void onActivityResult(Context context, int requestCode, Intent data, GSBean bean) {

    }

    @Override
    public void onNewIntent(Context context, GSBean bean) {

    }
}
