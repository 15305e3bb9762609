package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import base.CSProviderBase;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer-service provider backed by Helpshift. mAct is the activity from the last show call, and
 * transferMap reads it for the Android id.
 */
public class HelpShiftX extends CSProviderBase {
    private static String TAG = "HELP_SHIFT:";
    private Activity mAct = null;
    private CSUnReadCountCB mUnReadCb = null;

    public void initApplication(Context context, String strOrientation, Application application) {
        Map map = new HashMap();
        try {
            // Meta-data keys come from StringTable by index. A missing entry becomes an empty
            // string, never null.
            Object e = PrefsUtil.getMetaDataValue(context, StringTable.strings[127]);
            String apikey = e != null ? String.valueOf(e) : "";
            Object e1 = PrefsUtil.getMetaDataValue(context, StringTable.strings[128]);
            String domain = e1 != null ? String.valueOf(e1) : "";
            Object e2 = PrefsUtil.getMetaDataValue(context, StringTable.strings[129]);
            String appid = e2 != null ? String.valueOf(e2) : "";
            // the api key itself is not written to the log
            LogUtils.logErrorWithTag(TAG, "apikey:" + (TextUtils.isEmpty(apikey) ? "" : "***") + ",domain:" + domain + ",appid:" + appid + ",language:" + strOrientation);
            Map configMap = new HashMap();
            configMap.put("enableLogging", Boolean.valueOf(false));
            configMap.put("enableInAppNotification", Boolean.valueOf(false));
            // Only appid and domain reach install. Logging and in-app notifications are turned off
            // in its config.
            Helpshift.install(application, appid, domain, configMap);
            this.setDelegate();
        } catch (Exception ex) {
            // Any failure here, including from install or setDelegate, is only logged and is not
            // reported to the caller.
            LogUtils.logError("HelpShift-initApplication:" + ex.toString());
        }

    }

    public void initCSSDK(Activity activity, String gameRegion) {
    }

    public void login(Activity activity) {
        try {
            KarmaSDK e = KarmaSDK.getInstance();
            DataBean b = KarmaSDK.mDataBean;
            // Helpshift login runs only when a non-empty role id exists. The role id, not the user
            // id, is sent as "userId".
            if (b != null && b.getRoleId() != null && !TextUtils.isEmpty(b.getRoleId())) {
                Map<String, String> configMap = new HashMap<>();
                configMap.put("userId", b.getRoleId());
                Helpshift.login(configMap);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.toString());
        }

    }

    public void showAllFaqs(Activity activity, DataBean dataBean) {
        // mAct must be set before transferMap runs, because the Android id in the metadata is read
        // from it.
        this.mAct = activity;
        Map configMap = new HashMap();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));
        LogUtils.logErrorWithTag(TAG, "config:" + configMap.toString());
        Helpshift.showFAQs(activity, configMap);
    }

    public void showConversation(Activity activity, DataBean dataBean) {
        this.mAct = activity;
        Map configMap = new HashMap();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));
        LogUtils.logErrorWithTag(TAG, "config:" + configMap);
        Helpshift.showConversation(activity, configMap);
    }

    public void showFaqSection(Activity activity, int scene, DataBean dataBean) {
        this.mAct = activity;
        Map configMap = new HashMap();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));

        String sectionId;
        Object e;
        // Only scene 1 maps to a section id from meta-data. Other scenes, or a missing entry, pass
        // an empty section id.
        if (scene == 1) {
            e = PrefsUtil.getMetaDataValue(activity, StringTable.strings[139]);
            if (e != null) {
                sectionId = String.valueOf(e);
            } else {
                sectionId = "";
            }
        } else {
            sectionId = "";
        }

        Helpshift.showFAQSection(activity, sectionId, configMap);
    }

    /**
     * Maps total cost to a payment tier, stored as a string with type "number": empty or not above
     * 0 gives "1", (0,100] gives "2", (100,1000] gives "3", above 1000 gives "4". For example,
     * "250.5" gives "3". A non-numeric cost or a null bean throws before the put, so the returned
     * map has no payment_tier.
     */
    private Map<String, Object> transferCustomIssueFields(DataBean b) {
        Map customIssueFields = new HashMap();
        String totalCost = null;

        try {
            Map e = new HashMap();
            e.put("type", "number");
            e.put("value", "1");
            totalCost = b.getTotalCost();
            if (totalCost != null && !TextUtils.isEmpty(totalCost)) {
                Double totalCostValue = Double.valueOf(Double.parseDouble(totalCost));
                if (totalCostValue.doubleValue() > 1000.0D) {
                    e.put("value", "4");
                } else if (totalCostValue.doubleValue() > 100.0D && totalCostValue.doubleValue() <= 1000.0D) {
                    e.put("value", "3");
                } else if (totalCostValue.doubleValue() > 0.0D && totalCostValue.doubleValue() <= 100.0D) {
                    e.put("value", "2");
                }
            }

            LogUtils.logErrorWithTag(TAG, "payment_tier:" + e);
            customIssueFields.put("payment_tier", e);
            LogUtils.logErrorWithTag(TAG, "customIssueFields:" + customIssueFields);
        } catch (Exception ex) {
            LogUtils.logError("Helpshift-transferCustomIssueFields():" + ex.toString());
        }

        return customIssueFields;
    }

    /**
     * A null dataBean fails here, before the try, so the exception reaches the show method that
     * called this.
     */
    private HashMap<String, Object> transferMap(DataBean dataBean) {
        HashMap customMetadata = new HashMap();
        customMetadata.put(StringTable.strings[21], dataBean.getUserId());
        customMetadata.put(StringTable.strings[283], dataBean.getRoleId());
        customMetadata.put(StringTable.strings[117], dataBean.getRoleName());
        customMetadata.put(StringTable.strings[118], dataBean.getRoleLevel());
        customMetadata.put(StringTable.strings[55], dataBean.getZoneId());
        long createTime = Long.valueOf(dataBean.getCreateTime()).longValue();
        String formatCreateTime = ChannelUtil.formatUtcTimeMillis(StringTable.strings[202], createTime);
        customMetadata.put(StringTable.strings[282], formatCreateTime);
        customMetadata.put(StringTable.strings[284], dataBean.getCastleLevel());
        customMetadata.put(StringTable.strings[110], ChannelUtil.getAndroidId(this.mAct));
        customMetadata.put(StringTable.strings[40], ChannelUtil.getCountryCode());
        customMetadata.put("deviceId", ChannelUtil.getLaunchId());
        // The default of 1 stays when total cost is empty, not above 0, or unparsable. The
        // thresholds below must stay in step with transferCustomIssueFields.
        customMetadata.put("paidUser", Integer.valueOf(1));

        try {
            String e = dataBean.getTotalCost();
            if (e != null && !TextUtils.isEmpty(e)) {
                Double totalCostValue = Double.valueOf(Double.parseDouble(e));
                if (totalCostValue.doubleValue() > 1000.0D) {
                    customMetadata.put("paidUser", Integer.valueOf(4));
                } else if (totalCostValue.doubleValue() > 100.0D && totalCostValue.doubleValue() <= 1000.0D) {
                    customMetadata.put("paidUser", Integer.valueOf(3));
                } else if (totalCostValue.doubleValue() > 0.0D && totalCostValue.doubleValue() <= 100.0D) {
                    customMetadata.put("paidUser", Integer.valueOf(2));
                }
            }
        } catch (Exception ex) {
            LogUtils.logError("Helpshift-transferMap():" + ex.toString());
        }

        LogUtils.logErrorWithTag(TAG, "helpshift-userinfo:" + customMetadata.toString());
        return customMetadata;
    }

    private void setDelegate() {
    }

    public void showSingleFaq(Activity activity, String singleFaqId, DataBean dataBean) {
        this.mAct = activity;
        Map configMap = new HashMap();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));
        Helpshift.showSingleFAQ(activity, singleFaqId, configMap);
    }

    public void getUnReadMsgCount(Activity activity, final CSUnReadCountCB cb) {
        try {
            this.mUnReadCb = cb;
            // Each call replaces the process-wide Helpshift listener, and the reply goes to the cb
            // captured here.
            Helpshift.requestUnreadMessageCount(true);
            Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
                public void onEventOccurred(String eventName, Map<String, Object> data) {
                    if (eventName.equals("receivedUnreadMessageCount")) {
                        // count and fromCache must both be present. Unboxing a missing one throws
                        // inside the listener, outside the try below.
                        int count = (Integer) data.get("count");
                        boolean fromCache = ((Boolean) data.get("fromCache")).booleanValue();
                        // Cached and fresh counts are reported to the callback the same way.
                        if (fromCache) {
                            cb.onResult(count);
                        } else {
                            cb.onResult(count);
                        }
                    }
                }

                public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
                }
            });
        } catch (Exception ex) {
            // On failure the callback still gets 0, so the caller gets an answer.
            cb.onResult(0);
            LogUtils.logError(ex.toString());
        }

    }
}
