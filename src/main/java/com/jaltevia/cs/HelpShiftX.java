/*
 * Adapts the Helpshift support SDK to the CSProviderBase interface. initApplication installs the
 * SDK from manifest meta-data, login identifies the user by role id, and the show methods open FAQ
 * screens or a conversation. Each show method first stores the calling activity in mAct, because
 * transferMap reads the device id from it. It then sends two maps built from the same DataBean:
 * custom metadata describing the player, and custom issue fields carrying a payment tier graded by
 * the same total-cost thresholds. getUnReadMsgCount registers a Helpshift events listener that
 * forwards unread counts to the caller's callback.
 */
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

public class HelpShiftX extends CSProviderBase {
    private static String TAG = "HELP_SHIFT:";
    private Activity mAct = null;
    private CSUnReadCountCB mUnReadCb = null;

    /**
     * Reads three manifest meta-data values, turning missing ones into empty strings, then
     * installs Helpshift with logging and in-app notifications turned off. The api key is used
     * only for the masked log line; install receives just the app id and the domain. The second
     * parameter is only logged. Any exception, including one from install, is caught and logged,
     * so the caller gets no signal that setup failed.
     */
    public void initApplication(Context context, String strOrientation, Application application) {
        try {
            Object apikeyValue = PrefsUtil.getMetaDataValue(context, StringTable.strings[127]);
            String apikey = apikeyValue != null ? String.valueOf(apikeyValue) : "";
            Object domainValue = PrefsUtil.getMetaDataValue(context, StringTable.strings[128]);
            String domain = domainValue != null ? String.valueOf(domainValue) : "";
            Object appidValue = PrefsUtil.getMetaDataValue(context, StringTable.strings[129]);
            String appid = appidValue != null ? String.valueOf(appidValue) : "";
            // the api key itself is not written to the log
            LogUtils.logErrorWithTag(TAG, "apikey:" + (TextUtils.isEmpty(apikey) ? "" : "***") + ",domain:" + domain + ",appid:" + appid + ",language:" + strOrientation);
            Map<String, Object> configMap = new HashMap<>();
            configMap.put("enableLogging", false);
            configMap.put("enableInAppNotification", false);
            Helpshift.install(application, appid, domain, configMap);
            this.setDelegate();
        } catch (Exception ex) {
            LogUtils.logError("HelpShift-initApplication:" + ex.toString());
        }

    }

    public void initCSSDK(Activity activity, String gameRegion) {
    }

    /**
     * Uses the role id of the shared KarmaSDK.mDataBean, not a bean passed in, as the Helpshift
     * userId. With no bean or an empty role id, no login call is made.
     */
    public void login(Activity activity) {
        try {
            DataBean dataBean = KarmaSDK.mDataBean;
            if (dataBean != null && dataBean.getRoleId() != null && !TextUtils.isEmpty(dataBean.getRoleId())) {
                Map<String, String> configMap = new HashMap<>();
                configMap.put("userId", dataBean.getRoleId());
                Helpshift.login(configMap);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.toString());
        }

    }

    public void showAllFaqs(Activity activity, DataBean dataBean) {
        // mAct must be set before transferMap runs, since transferMap passes it to
        // ChannelUtil.getAndroidId.
        this.mAct = activity;
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));
        LogUtils.logErrorWithTag(TAG, "config:" + configMap.toString());
        Helpshift.showFAQs(activity, configMap);
    }

    public void showConversation(Activity activity, DataBean dataBean) {
        this.mAct = activity;
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));
        LogUtils.logErrorWithTag(TAG, "config:" + configMap);
        Helpshift.showConversation(activity, configMap);
    }

    public void showFaqSection(Activity activity, int scene, DataBean dataBean) {
        this.mAct = activity;
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));

        String sectionId;
        Object sectionValue;
        // Only scene 1 maps to a section id, read from manifest meta-data. Any other scene, or a
        // missing value, passes an empty section id to showFAQSection.
        if (scene == 1) {
            sectionValue = PrefsUtil.getMetaDataValue(activity, StringTable.strings[139]);
            if (sectionValue != null) {
                sectionId = String.valueOf(sectionValue);
            } else {
                sectionId = "";
            }
        } else {
            sectionId = "";
        }

        Helpshift.showFAQSection(activity, sectionId, configMap);
    }

    /**
     * Builds the payment_tier issue field as a number-typed value that grades the total cost. It
     * is 4 above 1000, 3 above 100 up to 1000, 2 above 0 up to 100, and 1 otherwise, which covers
     * an empty cost, zero and negative amounts. For example, "250.5" yields "3". If the cost does
     * not parse, or dataBean is null, the exception is caught before payment_tier is added, and an
     * empty map is returned.
     */
    private Map<String, Object> transferCustomIssueFields(DataBean dataBean) {
        Map<String, Object> customIssueFields = new HashMap<>();
        String totalCost = null;

        try {
            Map<String, String> paymentTier = new HashMap<>();
            paymentTier.put("type", "number");
            paymentTier.put("value", "1");
            totalCost = dataBean.getTotalCost();
            if (totalCost != null && !TextUtils.isEmpty(totalCost)) {
                double totalCostValue = Double.parseDouble(totalCost);
                if (totalCostValue > 1000.0) {
                    paymentTier.put("value", "4");
                } else if (totalCostValue > 100.0 && totalCostValue <= 1000.0) {
                    paymentTier.put("value", "3");
                } else if (totalCostValue > 0.0 && totalCostValue <= 100.0) {
                    paymentTier.put("value", "2");
                }
            }

            LogUtils.logErrorWithTag(TAG, "payment_tier:" + paymentTier);
            customIssueFields.put("payment_tier", paymentTier);
            LogUtils.logErrorWithTag(TAG, "customIssueFields:" + customIssueFields);
        } catch (Exception ex) {
            LogUtils.logError("Helpshift-transferCustomIssueFields():" + ex.toString());
        }

        return customIssueFields;
    }

    /**
     * Collects player and device fields under keys taken from StringTable, plus deviceId and
     * paidUser. paidUser follows the same thresholds as payment_tier but is stored as an Integer.
     * It keeps its default of 1 when the cost fails to parse, because the default is put before
     * the try block.
     */
    private HashMap<String, Object> transferMap(DataBean dataBean) {
        HashMap<String, Object> customMetadata = new HashMap<>();
        customMetadata.put(StringTable.strings[21], dataBean.getUserId());
        customMetadata.put(StringTable.strings[283], dataBean.getRoleId());
        customMetadata.put(StringTable.strings[117], dataBean.getRoleName());
        customMetadata.put(StringTable.strings[118], dataBean.getRoleLevel());
        customMetadata.put(StringTable.strings[55], dataBean.getZoneId());
        // The create time must parse as a long. This parse sits outside the try block, so a null
        // or non-numeric value throws out of transferMap and out of the show method that called
        // it.
        long createTime = Long.parseLong(dataBean.getCreateTime());
        String formatCreateTime = ChannelUtil.formatUtcTimeMillis(StringTable.strings[202], createTime);
        customMetadata.put(StringTable.strings[282], formatCreateTime);
        customMetadata.put(StringTable.strings[284], dataBean.getCastleLevel());
        customMetadata.put(StringTable.strings[110], ChannelUtil.getAndroidId(this.mAct));
        customMetadata.put(StringTable.strings[40], ChannelUtil.getCountryCode());
        customMetadata.put("deviceId", ChannelUtil.getLaunchId());
        customMetadata.put("paidUser", 1);

        try {
            String totalCost = dataBean.getTotalCost();
            if (totalCost != null && !TextUtils.isEmpty(totalCost)) {
                double totalCostValue = Double.parseDouble(totalCost);
                if (totalCostValue > 1000.0) {
                    customMetadata.put("paidUser", 4);
                } else if (totalCostValue > 100.0 && totalCostValue <= 1000.0) {
                    customMetadata.put("paidUser", 3);
                } else if (totalCostValue > 0.0 && totalCostValue <= 100.0) {
                    customMetadata.put("paidUser", 2);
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
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("customMetadata", this.transferMap(dataBean));
        configMap.put("customIssueFields", this.transferCustomIssueFields(dataBean));
        Helpshift.showSingleFAQ(activity, singleFaqId, configMap);
    }

    /**
     * Fires an unread-count request, then sets an events listener that reacts only to
     * receivedUnreadMessageCount. The listener passes the count to cb whether or not it came from
     * cache. The listener is set on the Helpshift class, so a later call registers a new listener
     * holding the newer cb. If either call throws, cb receives 0 at once.
     */
    public void getUnReadMsgCount(Activity activity, final CSUnReadCountCB cb) {
        try {
            this.mUnReadCb = cb;
            Helpshift.requestUnreadMessageCount(true);
            Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
                public void onEventOccurred(String eventName, Map<String, Object> data) {
                    if (eventName.equals("receivedUnreadMessageCount")) {
                        // Unboxing assumes the event data holds an Integer under count and a
                        // Boolean under fromCache.
                        int count = (Integer) data.get("count");
                        boolean fromCache = (Boolean) data.get("fromCache");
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
            cb.onResult(0);
            LogUtils.logError(ex.toString());
        }

    }
}
