/*
 * Gathers payment helpers. Some of them look up a billing class by name through
 * PrefsUtil.loadClassByName and call its static methods by reflection, but only when
 * ChannelUtil.getPayImpl contains a marker string. Others start an activity carrying order data
 * and report a pay-funnel event if that start throws, read a product serial out of an order, or
 * fetch an order number from the server. Most failures end as log lines, callback errors or null
 * returns.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.bean.KarmaOrderBean;

import dialog.SdkDialog;
import app.sdk.PluginManager;
import app.sdk.SdkDispatcher;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class PayUtils {
    /**
     * Calls the billing class's static checkUnConsumeItems with the current activity. invoke gets
     * a null receiver because the method is static, and any exception is only logged.
     */
    public static void checkUnConsumeItems() {
        String tag = ChannelUtil.getPayImpl();
        LogUtils.logErrorWithTag("KarmaUtils-", "checkUnConsumeItems \u8c03\u7528" + tag);
        // If the pay implementation lacks the marker, nothing is invoked and only a log line is
        // written.
        if (tag.contains(StringTable.strings[267])) {
            // The pay implementation is loaded by reflection
            Class<?> clazz = PrefsUtil.loadClassByName(StringTable.strings[271]);
            try {
                clazz.getMethod("checkUnConsumeItems", Context.class).invoke(null, PluginManager.getInstance().getActivity());
                return;
            } catch (Exception e) {
                LogUtils.logError(e.toString());
                return;
            }
        }
        LogUtils.logErrorWithTag("KarmaUtils-", "checkUnConsumeItems \u6ca1\u6709\u8c37\u6b4c\u652f\u4ed8");
    }

    /**
     * On the failure paths cb gets 1089 when the Play services check fails, or 400 for any
     * exception, including a context that is not an Activity, since the cast sits inside the try.
     * Otherwise cb goes to the billing class's checkPayService, which then produces the result.
     */
    public static void checkPayService(Context context, CheckPayCB cb) {
        try {
            if (ChannelUtil.checkGooglePlayServices((Activity) context, true)) {
                PrefsUtil.loadClassByName(StringTable.strings[271]).getMethod("checkPayService", Context.class, CheckPayCB.class).invoke(null, context, cb);
            } else {
                cb.onFailed(1089, "no gp service");
            }
        } catch (Exception e) {
            cb.onFailed(400, "sdk exception");
        }
    }

    public static void initGooglePriceList() {
        String tag = ChannelUtil.getPayImpl();
        LogUtils.logErrorWithTag("KarmaUtils-", "initGooglePriceList \u8c03\u7528" + tag);
        if (tag.contains(StringTable.strings[267])) {
            // If the stored string is empty or missing, the method returns without a call and
            // without the log line written for the missing-marker case.
            String token = PrefsUtil.getPrefString(KarmaSDK.getInstance().getContext(), StringTable.strings[12]);
            if (!TextUtils.isEmpty(token)) {
                LogUtils.logErrorWithTag("KarmaUtils-", "initGooglePriceList token \u4e0d\u4e3a\u7a7a");
                Class<?> clazz = PrefsUtil.loadClassByName(StringTable.strings[271]);
                try {
                    // The method name comes from the string table. Only the four reflective
                    // exceptions below are caught, so other runtime exceptions reach the caller.
                    clazz.getMethod(StringTable.strings[307], Context.class).invoke(null, PluginManager.getInstance().getActivity());
                    return;
                } catch (IllegalAccessException e) {
                    LogUtils.logError(e.toString());
                    return;
                } catch (IllegalArgumentException e) {
                    LogUtils.logError(e.toString());
                    return;
                } catch (InvocationTargetException e) {
                    LogUtils.logError(e.toString());
                    return;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        LogUtils.logErrorWithTag("KarmaUtils-", "initGooglePriceList \u6ca1\u6709\u8c37\u6b4c\u652f\u4ed8");
    }

    /**
     * Uses the same marker and stored-string checks as initGooglePriceList, but calls the billing
     * class's static no-argument dispose method.
     */
    public static void disposeGoogleBilling() {
        String tag = ChannelUtil.getPayImpl();
        LogUtils.logErrorWithTag("KarmaUtils-", "initGooglePriceList \u8c03\u7528" + tag);
        if (tag.contains(StringTable.strings[267])) {
            String token = PrefsUtil.getPrefString(KarmaSDK.getInstance().getContext(), StringTable.strings[12]);
            if (!TextUtils.isEmpty(token)) {
                LogUtils.logErrorWithTag("KarmaUtils-", "initGooglePriceList token \u4e0d\u4e3a\u7a7a");
                Class<?> clazz = PrefsUtil.loadClassByName(StringTable.strings[271]);
                try {
                    clazz.getMethod("dispose").invoke(null);
                    return;
                } catch (IllegalAccessException e) {
                    LogUtils.logError(e.toString());
                    return;
                } catch (IllegalArgumentException e) {
                    LogUtils.logError(e.toString());
                    return;
                } catch (InvocationTargetException e) {
                    LogUtils.logError(e.toString());
                    return;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        LogUtils.logErrorWithTag("KarmaUtils-", "initGooglePriceList \u6ca1\u6709\u8c37\u6b4c\u652f\u4ed8");
    }

    /**
     * Makes the dialog ignore back presses and outside touches, so it closes only through its own
     * code, then shows it and returns the same instance for chaining.
     */
    public static SdkDialog showDialog(SdkDialog dialog) {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Differs from openActivity only in calling notifyVersePayFail instead of notifyPayFail when
     * starting the activity throws.
     */
    public static void openActivityAndLog(Activity activity, Class<?> c, String[] keys, String[] values, Serializable serial) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, c);
            Bundle bund = new Bundle();
            // Pairs are copied only when both arrays exist and have equal length. For example, 2
            // keys with 3 values add no string extras at all, while the serializable is still
            // attached.
            if (!(keys == null || values == null || keys.length != values.length)) {
                for (int i = 0; i < keys.length; i++) {
                    bund.putString(keys[i], values[i]);
                }
            }
            if (serial != null) {
                bund.putSerializable(StringTable.strings[70], serial);
            }
            intent.putExtras(bund);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("KarmaUtils-openActivity:" + e.toString());
            // When the start fails, serial is treated as a UserOrder, so callers must pass a
            // UserOrder or null. With null, only the log line is written.
            UserOrder userOrder = (UserOrder) serial;
            if (serial != null) {
                String payId = userOrder.getPayId();
                SdkDispatcher.getInstance().notifyVersePayFail();
                // The fail callback fires for any order, but the funnel event needs a payId. A
                // missing transId is replaced by a table string, and the third-party id always
                // uses that same string.
                if (payId != null) {
                    String transid = userOrder.getTransId();
                    if (transid == null) {
                        transid = StringTable.strings[101];
                    }
                    PayEventBean payEventBean = new PayEventBean(payId);
                    payEventBean.setPayStatus(StringTable.strings[17]);
                    payEventBean.setPlatformTransid(transid);
                    payEventBean.setThirdTransid(StringTable.strings[101]);
                    payEventBean.setStep(StringTable.strings[320]);
                    payEventBean.setFailCode("32");
                    // The exception text goes through Hasher.encode before it is stored as the
                    // fail reason; fail code 32 and retry count 0 are fixed for this step.
                    payEventBean.setFailReason(Hasher.encode(e.toString()));
                    payEventBean.setProductSn(getProductSn(userOrder));
                    payEventBean.setIap(userOrder.getProductId());
                    payEventBean.setRetryTimes("0");
                    // The bean is serialised with Gson and reported under a fixed event name, id
                    // and category.
                    PrefsUtil.reportPayEvent(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
                }
            }
        }
    }

    /**
     * Follows the same steps as openActivityAndLog, but a failed start calls notifyPayFail.
     */
    public static void openActivity(Activity activity, Class<?> c, String[] keys, String[] values, Serializable serial) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, c);
            Bundle bund = new Bundle();
            if (!(keys == null || values == null || keys.length != values.length)) {
                for (int i = 0; i < keys.length; i++) {
                    bund.putString(keys[i], values[i]);
                }
            }
            if (serial != null) {
                bund.putSerializable(StringTable.strings[70], serial);
            }
            intent.putExtras(bund);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("KarmaUtils-openActivity:" + e.toString());
            UserOrder userOrder = (UserOrder) serial;
            if (serial != null) {
                String payId = userOrder.getPayId();
                SdkDispatcher.getInstance().notifyPayFail();
                if (payId != null) {
                    String transid = userOrder.getTransId();
                    if (transid == null) {
                        transid = StringTable.strings[101];
                    }
                    PayEventBean payEventBean = new PayEventBean(payId);
                    payEventBean.setPayStatus(StringTable.strings[17]);
                    payEventBean.setPlatformTransid(transid);
                    payEventBean.setThirdTransid(StringTable.strings[101]);
                    payEventBean.setStep(StringTable.strings[320]);
                    payEventBean.setFailCode("32");
                    payEventBean.setFailReason(Hasher.encode(e.toString()));
                    payEventBean.setProductSn(getProductSn(userOrder));
                    payEventBean.setIap(userOrder.getProductId());
                    payEventBean.setRetryTimes("0");
                    PrefsUtil.reportPayEvent(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
                }
            }
        }
    }

    /**
     * The order's mark message must be a JSON object string. For example, {"productSn":"A1"} gives
     * "A1", while an object without that key or a null order gives null. Text that does not parse
     * is logged and also gives null.
     */
    public static String getProductSn(UserOrder userOrder) {
        if (userOrder == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(userOrder.getMarkMsg());
            if (json.has("productSn")) {
                return json.getString("productSn");
            }
        } catch (Exception e) {
            LogUtils.logError("getProductSnByMarkMsg" + e.toString());
        }
        return null;
    }

    /**
     * Posts a form with null parameters to the user URL plus a table path. A null return means
     * either no reply, which is silent, or an exception, which is logged.
     */
    public static KarmaOrderBean getUserOrderNumber() {
        try {
            JSONObject jsonObject = ConnectionNet.postForm(ChannelUtil.getUserUrl() + StringTable.interfaces[6], null, KarmaSDK.getInstance().getContext());
            if (jsonObject == null) {
                return null;
            }
            int code = jsonObject.optInt(StringTable.strings[26]);
            String message = jsonObject.optString(StringTable.strings[27]);
            // On code 200 the message is parsed as JSON and one field is read, defaulting to "".
            // Any other code, say 500, yields a bean with code 500, the message and null data.
            if (code == 200) {
                String data = new JSONObject(message).optString(StringTable.strings[62], "");
                return new KarmaOrderBean(code, message, data);
            }
            return new KarmaOrderBean(code, message, null);
        } catch (Exception e) {
            LogUtils.logError("KameUtils-getUserOrderNumber:" + e.toString());
            return null;
        }
    }
}
