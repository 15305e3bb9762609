/*
 * Runs one Google Play Billing purchase for the UserOrder passed in the launching intent, as a
 * chain of steps: connect, clear earlier purchases, get a platform transaction id, look up the
 * product, then open the purchase sheet. Each step is an anonymous ResultTask stored in
 * currentStep and run through executeServiceRequest, which first connects or reconnects the
 * BillingClient when needed. onStepDone reads the finished task's message to queue the next step.
 * Failures go to retryCurrentStep or retryOnFailure, which re-run currentStep on a timer until the
 * configured retry count runs out. Every outcome ends in finishPay, which notifies SdkDispatcher,
 * reports a funnel event, releases the client and closes the screen.
 */
package com.jaltevia.user.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.pay.util.PayUtils;

import app.karma.sdk.ResultTask;

import app.sdk.SdkDispatcher;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The fields below are read and written from the main thread, from worker threads started here,
 * from billing callbacks and from Timer threads; only reportPayEvent takes a lock.
 */
public class GooglePlayActivity extends BaseActivity implements PurchasesUpdatedListener {

    private String logTag = "GooglePlayActivityV4 -- ";
    /**
     * Set in onCreate only when an order is present, and used as the host for launchBillingFlow.
     */
    private Activity activity;
    /**
     * Set by the querySku step when a returned product id equals the order's; a re-run of that
     * step reuses it instead of querying again, and launchPayUi and handlePurchases read it.
     */
    private ProductDetails productDetails = null;
    /**
     * originalJson and orderId are filled by handlePurchases from the completed purchase and
     * passed to later finishPay calls, so they stay null until a purchase arrives.
     */
    private String originalJson = null;
    private String orderId = null;
    /**
     * finishPay reads purchaseState from this only when it is set, which happens only in
     * handlePurchases.
     */
    private Purchase purchase = null;
    private UserOrder order;
    private BillingClient billingClient = null;
    /**
     * Sent with the success callback event as transTime and payToken.
     */
    private long purchaseTime = 0;
    private String purchaseToken = "";
    /**
     * Counts every scheduled retry of any kind and is sent as retryTimes in the callback event;
     * the counters below are per step and are compared with GPRetryTimes.
     */
    private int totalRetryTimes = 0;
    private int disconnectRetryTimes = 0;
    private int initRetryTimes = 0;
    private int consumeRetryTimes = 0;
    private int transIdRetryTimes = 0;
    private int querySkuRetryTimes = 0;
    /**
     * True until releaseBillingClient; setup, disconnect and retry handlers do nothing once it is
     * false.
     */
    private boolean paying = true;
    /**
     * Set only by a successful setup and cleared on disconnect; executeServiceRequest uses it to
     * choose between running the task and reconnecting.
     */
    private boolean billingConnected;
    /**
     * The single pending step: every step method replaces it, and executeServiceRequest, the setup
     * callback, timer retries and onStepDone all act on whichever task it holds at that moment.
     */
    private ResultTask currentStep = null;
    /**
     * Keyed by step message and seeded with false in onCreate; the step guards unbox get results
     * directly, so every key must be present before any task runs.
     */
    private HashMap<String, Boolean> stepDone = new HashMap<>();
    /**
     * The last failure, stored so finishPay can report it once retries run out.
     */
    private int errorCode;
    private String errorMessage;
    /**
     * Per-step running flags that stop a second run of a task while one is in flight; each must be
     * cleared before a retry, or the retried task returns at its guard.
     */
    private boolean initRunning = false;
    private boolean inappQueryRunning = false;
    private boolean subsQueryRunning = false;
    private boolean transIdRunning = false;
    private boolean querySkuRunning = false;
    private boolean launchUiRunning = false;

    /**
     * Replaces currentStep with a task over the unacknowledged subscriptions, under the same step
     * message so it shares the consume retry counter. The task captures the list and consumeSubs
     * removes entries as they are acknowledged, so a retried run resumes at the first purchase
     * still pending.
     */
    private void consumeSubsBeforePay(List<Purchase> purchases) {
        LogUtils.logErrorWithTag(logTag, "购买前需要消耗Subs个数：" + (purchases == null ? "0" : purchases.size()));
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                LogUtils.logErrorWithTag(logTag, "触发支付前消耗Runnable");
                consumeSubs(purchases);
            }
        }).setMessage("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * Queues the in-app half of the pre-pay cleanup: a non-null list goes through
     * recycleConsumeInapp, which ends in querySubsPurchases; null, meaning nothing to handle or no
     * usable query result, goes straight to querySubsPurchases.
     */
    private void consumeInappBeforePay(List<Purchase> purchases) {
        LogUtils.logErrorWithTag(logTag, "购买前需要消耗Inapp个数：" + (purchases == null ? "0" : purchases.size()));
        PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"consumeBeforePay","330040","SdkPayFunnel","购买前需要消耗Inapp个数："+(purchases != null?purchases.size():"0"));
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                LogUtils.logErrorWithTag(logTag, "触发支付前消耗Runnable");
                if (purchases != null) {
                    recycleConsumeInapp(purchases);
                } else {
                    querySubsPurchases();
                }
            }
        }).setMessage("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * Sends one funnel event for the current order through PrefsUtil.reportPayEvent as the JSON of
     * a PayEventBean built from the pay id. Only sdk_pay_handleCallback events carry status,
     * failure fields, transaction ids, product, retry count, time and token; other steps send the
     * pay id alone. Nothing is sent when the order or its pay id is null, and any exception is
     * only logged, so reporting never stops the flow.
     */
    private void reportPayEvent(String step, String eventCode, String payStatus, String failReason, String failCode, String transTime, String payToken) {
        try {
            synchronized (this) {
                if (order != null && order.getPayId() != null) {
                    PayEventBean bean = new PayEventBean(order.getPayId());
                    // Every caller passes a string literal, so step is never null here.
                    if (step.equals("sdk_pay_handleCallback")) {
                        bean.setPayStatus(payStatus);
                        bean.setFailCode(failCode);
                        bean.setFailReason(failReason);
                        bean.setPlatformTransid(order.getTransId());
                        bean.setThirdTransid(order.getChannelTransId());
                        // The step comes from the SDK's shared order, which each step method
                        // updates with setStep before queuing its task.
                        bean.setStep(KarmaSDK.getInstance().getUserOrder().getStep());
                        bean.setProductSn(utils.PayUtils.getProductSn(order));
                        bean.setIap(order.getProductId());
                        bean.setRetryTimes(String.valueOf(totalRetryTimes));
                        bean.setTransTime(transTime);
                        bean.setPayToken(payToken);
                    }
                    PrefsUtil.reportPayEvent(KarmaSDK.getInstance().getContext(), step, eventCode, "SdkPayFunnel", new Gson().toJson(bean));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Left empty so the back key cannot close the screen mid-flow; the screen ends only through
     * finishPay and finishPage.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Queues the step that gets a platform transaction id. An order that already has one completes
     * the step at once; otherwise utils.PayUtils.getUserOrderNumber is asked and only code 200
     * with a non-empty id is accepted. A null or rejected answer stores errorCode 9 and goes
     * through retryOnFailure; when retries run out, finishPay(9) shows the network toast.
     */
    private void createOrder() {
        reportPayEvent("sdk_pay_getTransid", "330007", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_getTransid");

        System.out.println(logTag + "Karmasgame开始创建订单");
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                LogUtils.logErrorWithTag(logTag, "触发创建订单Runnable");
                // Guards against a timer retry or a reconnect running this task again after the
                // step has finished.
                if (stepDone.get("sdk_pay_getTransid")) {
                    LogUtils.logErrorWithTag(logTag, "创建订单步骤已完成，无需重复操作");
                    return;
                }
                if (transIdRunning) {
                    LogUtils.logErrorWithTag(logTag, "正在创建订单，取消本次Runnable");
                    return;
                }
                // Set before the worker starts and cleared either by onStepDone or by the failure
                // branch.
                transIdRunning = true;
                if (order != null) {
                    String transId = order.getTransId();
                    if (transId == null || "".equals(transId)) {
                        // No trans id yet: request one on a worker thread
                        new Thread() {
                            @Override
                            public void run() {
                                KarmaOrderBean orderBean = utils.PayUtils.getUserOrderNumber();
                                if (orderBean != null && orderBean.getCode() == 200 && (orderBean.getTransId() != null && !TextUtils.isEmpty(orderBean.getTransId()))) {
                                    if (order != null) {
                                        order.setTransId(orderBean.getTransId());
                                        // Publishes the order with its new trans id to the SDK's
                                        // shared copy before moving on.
                                        KarmaSDK.getInstance().setUserOrder(order);
                                        onStepDone();
                                    }
                                } else {
                                    errorCode = 9;
                                    // The code and message are joined by an ampersand, for example
                                    // 500 and busy give 500&busy, then passed through Hasher.hash;
                                    // a null answer is hashed as the text null.
                                    errorMessage = Hasher.hash(orderBean == null ? "null" : orderBean.getCode() + "&" + orderBean.getMessage());
                                    // Cleared before retrying so the re-run task is not stopped by
                                    // the transIdRunning guard.
                                    transIdRunning = false;
                                    retryOnFailure(false);
                                }
                            }
                        }.start();
                    } else {
                        onStepDone();
                    }
                }
            }
        }).setMessage("sdk_pay_getTransid");
        executeServiceRequest();
    }

    /**
     * Queues the step that looks up the order's product in Play. The query type is INAPP when
     * order.getPayType equals that constant and SUBS for anything else. Only a detail whose id
     * equals the order's product id completes the step; an OK answer without a match ends with
     * code 23, while a non-OK answer or a null list goes to retryCurrentStep with the billing
     * result.
     */
    private void querySkuDetails() {
        System.out.println(logTag + "Karmasgame开始查询sku信息");
        reportPayEvent("sdk_pay_querySku", "330008", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_querySku");
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                LogUtils.logErrorWithTag(logTag, "触发获取本地商品Runnable");
                if (stepDone.get("sdk_pay_querySku")) {
                    LogUtils.logErrorWithTag(logTag, "查询本地步骤已完成，无需重复操作");
                    return;
                }

                if (querySkuRunning) {
                    LogUtils.logErrorWithTag(logTag, "正在查询本地商品，取消本次Runnable");
                    return;
                }
                querySkuRunning = true;
                // A detail kept from an earlier run of this step completes it without another
                // query.
                if (productDetails != null) {
                    onStepDone();
                } else {
                    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                    QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
                    if (billingClient != null && order != null) {
                        if (order.getPayType().equals(BillingClient.ProductType.INAPP)) {

                            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(order.getProductId()).setProductType(BillingClient.ProductType.INAPP).build());
                        } else {
                            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(order.getProductId()).setProductType(BillingClient.ProductType.SUBS).build());
                        }
                        paramsBuilder.setProductList(products);
                        billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                try {
                                    LogUtils.logErrorWithTag(logTag, "支付前查询本地商品结果：" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                        LogUtils.logErrorWithTag(logTag, "支付前查询本地商品个数：" + list.size());
                                        boolean hasProduct = false;
                                        for (ProductDetails skuDetail : list) {
                                            if (skuDetail == null) {
                                                continue;
                                            }
                                            LogUtils.logErrorWithTag(logTag, "开始匹配" + skuDetail.getProductId() + ",mInfor:" + order.getProductId());
                                            // Matching is by exact product id; the first match is
                                            // kept and the loop stops.
                                            if (skuDetail.getProductId().equals(order.getProductId())) {
                                                productDetails = skuDetail;
                                                hasProduct = true;
                                                onStepDone();
                                                break;
                                            }
                                        }
                                        if (!hasProduct) {
                                            errorCode = 23;
                                            errorMessage = "google console have not iap " + order.getProductId();
                                            // The running flag is cleared before finishing or
                                            // retrying, so a timer re-run of this task is not
                                            // blocked.
                                            querySkuRunning = false;
                                            finishPay(errorCode, order.getTransId(), null, errorMessage);
                                        }
                                    } else {
                                        querySkuRunning = false;
                                        retryCurrentStep(billingResult);
                                    }
                                } catch (Exception e) {
                                    // An exception inside the callback is only logged, and the
                                    // step stays as it stands.
                                    LogUtils.logError(e.toString());
                                }

                            }
                        });
                    }
                }
            }
        }).setMessage("sdk_pay_querySku");
        executeServiceRequest();
    }

    /**
     * Queues the last step: copies game data from KarmaSDK.mDataBean onto the order, saves the
     * order to the database and the KarmaGPV3Pay preference file, checks the ids handed to Play,
     * and opens the purchase sheet for productDetails. The result does not come back here but in
     * onPurchasesUpdated, which marks this step done. Missing game data ends with code 16.
     */
    private void launchPayUi() {
        reportPayEvent("sdk_pay_launchUI", "330009", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_launchUI");
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                try {
                    LogUtils.logErrorWithTag(logTag, "触发拉起UIRunnable");
                    if (stepDone.get("sdk_pay_launchUI")) {
                        LogUtils.logErrorWithTag(logTag, "本次支付流程已完成，无需重复操作");
                        return;
                    }
                    if (launchUiRunning) {
                        System.out.println(logTag + "Karmasgame已经正在拉起或已经拉起了LaunchUI");
                        return;
                    }

                    if (KarmaSDK.mDataBean == null) {
                        finishPay(16, order.getTransId(), null, "not found gameInfo");
                        return;
                    }
                    order.setGameVersion(KarmaSDK.mDataBean.getGameVersion());
                    order.setRoleId(KarmaSDK.mDataBean.getRoleId());
                    order.setRoleLevel(KarmaSDK.mDataBean.getRoleLevel());
                    order.setCastleLevel(KarmaSDK.mDataBean.getCastleLevel());
                    // Saved before the sheet opens, so the order record exists before any purchase
                    // result arrives.
                    KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insertUserOrder(order);
                    // Stored as one string: the product id, the StringTable entry at index 72,
                    // then the order as JSON built with HTML escaping off, so characters such as <
                    // and = stay literal.
                    PrefsUtil.putPrefValuesInFileSimple(KarmaSDK.getInstance().getContext(), "KarmaGPV3Pay", order.getProductId() + StringTable.strings[72] + (new GsonBuilder().disableHtmlEscaping().create().toJson(order)));

                    // The order's user id is used as it stands; no transformation is applied
                    // before it is sent, despite the later log text.
                    String obfuscatedAccountId = order.getUserId();

                    // More than 64 characters ends the flow with code 41 before any billing call.
                    if (obfuscatedAccountId.length() > 64) {
                        finishPay(41, order.getTransId(), null, "ObfuscatedAccountId too length:" + obfuscatedAccountId);
                        return;
                    }
                    System.out.println(logTag + "透传acc信息是：" + obfuscatedAccountId + ",长度：" + obfuscatedAccountId.length());

                    // With the real-profile setting on, the role id is sent unchanged; otherwise
                    // the cp order id and sdk id are joined by #, so A123 and 7 give A123#7, six
                    // characters, and anything over 64 ends with code 42.
                    String obfuscatedProfileId;
                    if (KarmaSDK.getInstance().getGPRealProfile()) {
                        obfuscatedProfileId = order.getRoleId();
                        System.out.println(logTag + "透传game信息是：" + obfuscatedProfileId);
                    } else {
                        obfuscatedProfileId = order.getCpOrderId() + "#" + order.getSdkId();
                        if (obfuscatedProfileId.length() > 64) {
                            finishPay(42, order.getTransId(), null, "setObfuscatedProfileId too length:" + obfuscatedProfileId);
                            return;
                        }
                        System.out.println(logTag + "透传game信息是：" + obfuscatedProfileId + ",长度：" + obfuscatedProfileId.length());
                    }

                    System.out.println(logTag + "透传acc信息加密是：" + obfuscatedAccountId + ",长度：");
                    // launchUiRunning is set only once a client exists, so a second run while the
                    // sheet is open returns at its guard.
                    if (billingClient != null) {
                        launchUiRunning = true;
                        System.out.println(logTag + "透传game信息加密是：" + obfuscatedProfileId);
                        BillingFlowParams.ProductDetailsParams productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build();
                        List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
                        products.add(productDetailsParams);
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(products);
                        builder.setObfuscatedAccountId(obfuscatedAccountId);
                        if (obfuscatedProfileId != null) {
                            builder.setObfuscatedProfileId(obfuscatedProfileId);
                        }
                        billingClient.launchBillingFlow(activity, builder.build());
                    }
                } catch (Exception e) {
                    // Any exception while preparing or launching is only logged.
                    LogUtils.logError(e.toString());
                }
            }
        }).setMessage("sdk_pay_launchUI");
        executeServiceRequest();
    }

    /**
     * Single entry for running currentStep. With a connected client the task runs at once on the
     * caller's thread; otherwise a client is built if needed and a connection started, and
     * onBillingSetupFinished runs the task once setup succeeds. After sdk_pay_launchUI is done it
     * refuses to reconnect, so late retries cannot restart the flow. currentStep must be set
     * before calling, as every step method does.
     */
    private void executeServiceRequest() {
        if (billingClient == null || !billingConnected) {
            if (stepDone.get("sdk_pay_launchUI")) {
                LogUtils.logErrorWithTag(logTag, "本次支付流程已完毕，禁止继续执行请求");
                return;
            }
            LogUtils.logErrorWithTag(logTag, "触发executeServiceRequest,连接谷歌服务");
            if (billingClient == null)
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(billingStateListener);
        } else {
            LogUtils.logErrorWithTag(logTag, "触发executeServiceRequest,可执行runnable：" + currentStep.message);
            currentStep.execute();
        }
    }

    /**
     * Entered from onStepDone after init, with the client connected. For subscription orders it
     * first checks subscription support: a null answer ends with code 39, a non-OK one with 40 and
     * the debug message. It then queues the in-app half of the cleanup: purchases Play still
     * reports as owned are collected and handed to consumeInappBeforePay, while an empty or null
     * result passes null and moves on to subscriptions.
     */
    private void queryInappPurchases() {
        if (order.getPayType().equals(BillingClient.ProductType.SUBS)) {
            BillingResult setupResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (setupResult == null) {
                finishPay(39, null, null, null);
                return;
            }
            if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                System.out.println(logTag + "Jaltevia 不支持订阅" + setupResult.getResponseCode());
                finishPay(40, null, null, setupResult.getDebugMessage());
                return;
            } else {
                System.out.println(logTag + "Jaltevia 支持订阅");
            }
        }
        System.out.println(logTag + "Karmasgame查询历史Inapp购买");
        reportPayEvent("sdk_pay_consume_beforePay", "330006", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_consume_beforePay");
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                LogUtils.logErrorWithTag(logTag, "触发查询Runnable");
                if (stepDone.get("sdk_pay_consume_beforePay")) {
                    LogUtils.logErrorWithTag(logTag, "查询购买步骤已完成，无需重复操作");
                    return;
                }
                if (inappQueryRunning) {
                    LogUtils.logErrorWithTag(logTag, "正在进行支付前查询inapp购买，跳过本次Runnable");
                    return;
                }
                inappQueryRunning = true;
                // The query is started from a new thread; its answer arrives in the listener
                // below.
                new Thread() {
                    @Override
                    public void run() {
                        if (billingClient != null) {
                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    // A null result is reported and treated like nothing found, so
                                    // the flow continues to subscriptions.
                                    if(billingResult == null){
                                        PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"purchasesResultError","330040","SdkPayFunnel","purchasesResult为空");
                                        consumeInappBeforePay(null);
                                    }else{
                                        if (list != null) {
                                            LogUtils.logErrorWithTag(logTag, "支付前查询购买记录个数" + list.size());
                                            List<Purchase> needConsume = new ArrayList<>();
                                            boolean needUpload = false;
                                            for (Purchase purchase : list) {
                                                LogUtils.logErrorWithTag(logTag, "支付前遍历查询到的购买：" + (purchase == null ? "null" : purchase.getPurchaseState() + ",isacknow:" + purchase.isAcknowledged()));
                                                if (purchase != null) {
                                                    List<String> arr = purchase.getProducts();
                                                    // A purchase is skipped only when getPreRegistGoods
                                                    // contains its whole product list as one element.
                                                    if (!ChannelUtil.getPreRegistGoods().contains(arr)) {
                                                        PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"PurchaseInapp","330040","SdkPayFunnel","遍历谷歌订单："+purchase.getOrderId());
                                                        needUpload = true;
                                                        needConsume.add(purchase);
                                                    }
                                                }
                                            }
                                            PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"needConsume","330040","SdkPayFunnel","needConsume"+needConsume.toString());
                                            if (needUpload) {
                                                consumeInappBeforePay(needConsume);
                                            } else {
                                                consumeInappBeforePay(null);
                                            }
                                        } else {
                                            consumeInappBeforePay(null);
                                        }
                                    }

                                }
                            });
                            // This report is sent right after the query is started, not after its
                            // answer.
                            PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(), "QueryPurchasesInApp","330040","SdkPayFunnel", "查询应用内支付补单：");
                        }
                    }
                }.start();
            }
        }).setMessage("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    // Advances the payment flow to the next step once the current one has finished
    private void onStepDone() {
        // Chooses the next step from currentStep.message, so it must be called while the finished
        // step's task is still current. Each case clears that step's running flag and marks it
        // done before queuing the next step, which replaces currentStep. The order is init,
        // consume_beforePay, getTransid unless the order is a no-platform order, querySku, then
        // launchUI, whose case only records completion.
        switch (currentStep.message) {
            case "sdk_pay_init":
                LogUtils.logErrorWithTag(logTag, "-------------初始化完成----------------");
                initRunning = false;
                stepDone.put("sdk_pay_init", true);
                queryInappPurchases();
                break;
            case "sdk_pay_consume_beforePay":
                LogUtils.logErrorWithTag(logTag, "-------------支付前查询购买完成----------------");
                inappQueryRunning = false;
                stepDone.put("sdk_pay_consume_beforePay", true);
                // No-platform orders skip getTransid; handlePurchases later builds their trans id
                // from the purchase time and user id.
                if (order.isNoPlatformOrder()) {
                    querySkuDetails();
                } else {
                    createOrder();//生成订单，存储订单信息；
                }
                break;
            case "sdk_pay_getTransid":
                LogUtils.logErrorWithTag(logTag, "-------------创建订单完成----------------");
                transIdRunning = false;
                stepDone.put("sdk_pay_getTransid", true);
                querySkuDetails();
                break;
            case "sdk_pay_querySku":
                LogUtils.logErrorWithTag(logTag, "-------------查询本地商品完成----------------");
                querySkuRunning = false;
                stepDone.put("sdk_pay_querySku", true);
                launchPayUi();
                break;
            case "sdk_pay_launchUI":
                LogUtils.logErrorWithTag(logTag, "-------------拉起界面完成----------------");
                launchUiRunning = false;
                stepDone.put("sdk_pay_launchUI", true);
                break;
        }
    }

    /**
     * Works through the list from the front: each purchase is sent with PayUtils.uploadKarmaServer
     * and uploadNoInfoOrderToBigData, removed, and the rest handled by a recursive call; an empty
     * list moves on to querySubsPurchases. With three purchases it uploads three times and
     * recurses four levels before querying subscriptions. It empties the caller's list.
     */
    private void recycleConsumeInapp(List<Purchase> purchases) {
        try {
            int needUpload = purchases.size();
            System.out.println(logTag + "Inapp待消耗个数：" + needUpload);
            PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"recycleConsumeInapp","330040","SdkPayFunnel","Inapp待消耗个数："+needUpload);
            if (needUpload == 0) {
                querySubsPurchases();
            } else {
                Purchase purchase = purchases.get(0);
                PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"RecycleConsume","330050","SdkPayFunnel","补单上报服务器开始"+purchase.getOrderId());
                PayUtils.uploadKarmaServer(purchase);
                PayUtils.uploadNoInfoOrderToBigData(purchase);
                purchases.remove(0);
                recycleConsumeInapp(purchases);
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Uploads the first subscription, then acknowledges it with Play; only an OK or ITEM_NOT_OWNED
     * answer removes it and recurses, and any other answer goes to retryCurrentStep, which re-runs
     * this task with the shortened list. Because upload comes first, a retried purchase is
     * uploaded again. An empty list completes the consume_beforePay step, so two purchases mean
     * two acknowledgements and then onStepDone.
     */
    private void consumeSubs(List<Purchase> purchases) {
        try {
            int needUpload = purchases.size();
            System.out.println(logTag + "Subs待消耗个数：" + needUpload);
            if (needUpload == 0) {
                onStepDone();
            } else {
                Purchase purchase = purchases.get(0);
                PayUtils.uploadKarmaServer(purchase);
                PayUtils.uploadNoInfoOrderToBigData(purchase);
                if (billingClient != null) {
                    AcknowledgePurchaseParams acknowled = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowled, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            int billingReponse = billingResult.getResponseCode();
                            System.out.println(logTag + "Jaltevia Subs消费结果:" + billingReponse);
                            if (billingReponse != BillingClient.BillingResponseCode.OK && billingReponse != BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                retryCurrentStep(billingResult);
                            } else {
                                purchases.remove(0);
                                consumeSubs(purchases);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Replaces currentStep with the subscription half of the pre-pay cleanup, under the same
     * message and done flag as the in-app half. On a worker thread it checks subscription support;
     * no support, a null result or a null list completes the step at once. Unacknowledged
     * subscriptions go to consumeSubsBeforePay, and with none the step completes.
     */
    private void querySubsPurchases() {
        System.out.println(logTag + "Karmasgame查询历史Subs购买");
        (currentStep = new ResultTask() {
            @Override
            public void execute() {
                LogUtils.logErrorWithTag(logTag, "触发查询Runnable");
                if (stepDone.get("sdk_pay_consume_beforePay")) {
                    LogUtils.logErrorWithTag(logTag, "查询购买步骤已完成，无需重复操作");
                    return;
                }
                // A separate flag is needed because inappQueryRunning is still true here;
                // onStepDone clears it only when the whole cleanup step finishes.
                if (subsQueryRunning) {
                    LogUtils.logErrorWithTag(logTag, "正在进行支付前查询subs购买，跳过本次Runnable");
                    return;
                }
                subsQueryRunning = true;

                new Thread() {
                    @Override
                    public void run() {
                        if (billingClient != null) {
                            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                        if (billingResult == null) {
                                            onStepDone();
                                        } else {
                                            if (list != null) {
                                                LogUtils.logErrorWithTag(logTag, "支付前查询购买记录个数" + list.size());
                                                List<Purchase> needConsume = new ArrayList<>();
                                                boolean needUpload = false;
                                                for (Purchase purchase : list) {
                                                    LogUtils.logErrorWithTag(logTag, "支付前遍历查询到的购买：" + (purchase == null ? "null" : purchase.getPurchaseState() + ",isacknow:" + purchase.isAcknowledged()));
                                                    // Only unacknowledged subscriptions are collected;
                                                    // acknowledged ones are left alone.
                                                    if (purchase != null && !purchase.isAcknowledged()) {
                                                        needUpload = true;
                                                        needConsume.add(purchase);
                                                    }
                                                }
                                                if (needUpload) {
                                                    consumeSubsBeforePay(needConsume);
                                                } else {
                                                    onStepDone();
                                                }
                                            } else {
                                                onStepDone();
                                            }
                                        }
                                    }
                                });
                            } else {
                                onStepDone();
                            }

                        }
                    }
                }.start();
            }
        }).setMessage("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * Uses only the first purchase of the update. It records time, token, JSON and Play order id,
     * and stores the order id as the order's channel trans id. For no-platform orders it first
     * sets the trans id to the UTC purchase time as yyyyMMddHHmmss followed by the user id, so
     * fourteen digits and then the id. A null first purchase or any exception still finishes with
     * result 0.
     */
    private void handlePurchases(List<Purchase> purchases) {
        try {
            Purchase purchase = purchases.get(0);
            if (purchase != null) {
                purchaseTime = purchase.getPurchaseTime();
                purchaseToken = purchase.getPurchaseToken();
                if (order.isNoPlatformOrder()) {
                    String orderId = ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss", purchaseTime) + order.getUserId();
                    order.setTransId(orderId);
                    KarmaSDK.getInstance().setUserOrder(order);
                }
                originalJson = purchase.getOriginalJson();
                // This assigns the field, not the local at the no-platform branch, which is scoped
                // to that block; finishPay receives this value.
                orderId = purchase.getOrderId();
                order.setChannelTransId(purchase.getOrderId());
                KarmaSDK.getInstance().setUserOrder(order);
                this.purchase = purchase;
                // The branch follows the product type of productDetails, not the order's pay type.
                if (productDetails.getProductType().equals("inapp")) {
                    List<String> arr = purchase.getProducts();
                    if (!ChannelUtil.getPreRegistGoods().contains(arr)) {
                        // In-app purchases are uploaded and finished as successes without a Play
                        // call in either branch.
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        if (billingClient != null) {
                            PayUtils.uploadKarmaServer(purchase);
                            finishPay(0, orderId, originalJson, null);
                        } else {
                            PayUtils.uploadKarmaServer(purchase);
                            finishPay(0, orderId, originalJson, null);
                        }
                    }
                } else {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // A subscription finishes as a success after the acknowledgement answers,
                    // whatever its result code.
                    if (billingClient != null) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                PayUtils.uploadKarmaServer(purchase);
                                System.out.println(logTag + "支付后确认结果:" + (billingResult == null ? "null" : billingResult.getResponseCode() + "," + billingResult.getDebugMessage()));
                                finishPay(0, orderId, originalJson, null);
                            }
                        });
                    } else {
                        PayUtils.uploadKarmaServer(purchase);
                        finishPay(0, orderId, originalJson, null);
                    }
                }
            } else {
                finishPay(0, orderId, originalJson, null);
            }

        } catch (Exception e) {
            finishPay(0, orderId, originalJson, null);
            LogUtils.logError(e.toString());
        }


    }

    /**
     * Pay and verse pay open this same screen, so each result goes to both pay callbacks; the
     * one with no payment pending drops it.
     */
    private void finishPay(int result, String orderId, String purchase, String desc) {
        // Zero is success; other values are either a Play response code forwarded from a callback
        // or one of the codes this class sets, such as 9, 16, 19, 23, 24 or 37 to 42, which share
        // one int range.
        if (result == 0) {
            // The saved purchase's JSON decides the report: purchaseState 0 is reported as Success
            // with time and token, any other value, or an empty one when missing, is reported with
            // the StringTable entry at 17 and the state as fail code. Both success callbacks fire
            // either way.
            if (this.purchase != null) {
                String purchaseJson = this.purchase.getOriginalJson();
                try {
                    JSONObject obj = new JSONObject(purchaseJson);
                    String purchaseState = obj.optString("purchaseState", "");
                    if ("0".equals(purchaseState)) {
                        reportPayEvent("sdk_pay_handleCallback", "330004", "Success", "", "", String.valueOf(purchaseTime), purchaseToken);
                    } else {
                        reportPayEvent("sdk_pay_handleCallback", "330004", StringTable.strings[17], "", purchaseState, null, "");
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.toString());
                }
            }
            // For a no-platform order this is the trans id built in handlePurchases.
            SdkDispatcher.getInstance().notifyPaySuccess(order.getTransId());
            SdkDispatcher.getInstance().notifyVersePaySuccess(order.getTransId());
        } else {
            // 1 is Play's USER_CANCELED, passed through unchanged by onPurchasesUpdated.
            if (result == 1) {
                SdkDispatcher.getInstance().notifyPayCancel();
                SdkDispatcher.getInstance().notifyVersePayCancel();
                reportPayEvent("sdk_pay_handleCallback", "330004", StringTable.strings[25], null, null, null, "");
            } else {
                // 3 is Play's BILLING_UNAVAILABLE, 9 is set by createOrder when no trans id comes
                // back, and 7 is Play's ITEM_ALREADY_OWNED, which shows a toast only for in-app
                // orders; any other code shows a short toast such as [23] pay error.
                if (result == 3) {
                    showToast("[" + result + "] You need to sign in Play Store", true);
                } else if (result == 9) {
                    showToast("[" + result + "] Please check your network and try again later", true);
                } else if (result == 7) {
                    if (order != null && order.getPayType().equals(BillingClient.ProductType.INAPP))
                        showToast("[7] pay error", false);
                } else {
                    showToast("[" + result + "] pay error", false);
                }
                SdkDispatcher.getInstance().notifyPayFail();
                SdkDispatcher.getInstance().notifyVersePayFail();
                reportPayEvent("sdk_pay_handleCallback", "330004", StringTable.strings[17], desc, String.valueOf(result), null, "");
            }
        }
        // Releasing first sets paying false, so setup, disconnect and retry handlers that fire
        // after this do nothing.
        releaseBillingClient();
        finishPage();
    }

    /**
     * Posts to the UI thread because finishPay is reached from worker threads, billing callbacks
     * and Timer threads.
     */
    private void showToast(String message, boolean longToast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GooglePlayActivity.this, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One listener serves every connection attempt, so a setup result always applies to whatever
     * step is current when it arrives.
     */
    BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            // A drop during init is retried through the null-result path of retryCurrentStep;
            // after init only the flag is cleared, and the next executeServiceRequest reconnects.
            billingConnected = false;
            if (paying) {
                if (!stepDone.get("sdk_pay_init")) {
                    LogUtils.logErrorWithTag(logTag, "谷歌初始化过程中断开连接");
                    initRunning = false;
                    retryCurrentStep(null);
                }
            } else {
                LogUtils.logErrorWithTag(logTag, "非谷歌支付过程中断开连接");
            }
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // The result is stored on the current task; OK marks the client connected and runs the
            // task, while a non-OK or null result goes to retryCurrentStep, where null counts as a
            // disconnect.
            if (paying) {
                LogUtils.logErrorWithTag(logTag, "onBillingSetupFinished onresume paying");
                String describe = currentStep.message;
                LogUtils.logErrorWithTag(logTag, "onBillingSetupFinished billingResult receive:" + describe);
                if (billingResult != null) {
                    if (currentStep != null) currentStep.setData(billingResult);
                    if (isBillingResultOk(billingResult)) {
                        billingConnected = true;
                        if (currentStep != null) {
                            currentStep.execute();
                        }
                    } else {
                        LogUtils.logErrorWithTag(logTag, "onBillingSetupFinished billingResult not null and no ok");
                        retryCurrentStep(billingResult);
                    }
                } else {
                    LogUtils.logErrorWithTag(logTag, "onBillingSetupFinished billingResult is null");
                    retryCurrentStep(billingResult);
                }
            } else {
                LogUtils.logErrorWithTag(logTag, "onBillingSetupFinished no paying");
            }
        }
    };

    /**
     * Waits GPRetryInterval seconds on a new Timer, so 5 becomes 5000 ms, then either reconnects
     * through executeServiceRequest or re-runs the current task directly. The retry runs on the
     * Timer's thread and uses whatever currentStep holds at that moment.
     */
    private void scheduleRetry(final boolean isDisconnectRetry) {
        int pollingTime = KarmaSDK.getInstance().getGPRetryInterval();
        System.out.println("Jaltevia " + logTag + "系统配置的间隔为" + pollingTime);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Jaltevia " + logTag + "间隔时间已过，准备重试");
                if (isDisconnectRetry) {
                    executeServiceRequest();
                } else {
                    currentStep.execute();
                }

            }
        }, pollingTime * 1000);
    }

    /**
     * Disconnect retries are counted but not capped here; retryCurrentStep checks their limit
     * before calling. Other failures are capped per step by GPRetryTimes: with 3, a step is re-run
     * three times and the fourth failure ends with the stored errorCode and errorMessage. Each
     * counter is raised before the retry is scheduled.
     */
    private void retryOnFailure(boolean isDisconnect) {
        if (isDisconnect) {
            disconnectRetryTimes++;
            totalRetryTimes++;
            System.out.println("Jaltevia " + logTag + "断线重连次数" + disconnectRetryTimes);
            scheduleRetry(isDisconnect);
        } else {
            int retryTimes = KarmaSDK.getInstance().getGPRetryTimes();
            switch (currentStep.message) {
                case "sdk_pay_init":
                    if (initRetryTimes < retryTimes) {
                        initRetryTimes++;
                        totalRetryTimes++;
                        System.out.println("Jaltevia " + logTag + "初始化重连次数" + initRetryTimes);
                        scheduleRetry(isDisconnect);
                    } else {
                        System.out.println("Jaltevia " + logTag + "超过初始化重连次数" + retryTimes);
                        finishPay(errorCode, null, null, errorMessage);
                    }
                    break;
                case "sdk_pay_consume_beforePay":
                    if (consumeRetryTimes < retryTimes) {
                        consumeRetryTimes++;
                        totalRetryTimes++;
                        System.out.println("Jaltevia " + logTag + "支付前购买查询重连次数" + consumeRetryTimes);
                        scheduleRetry(isDisconnect);
                    } else {
                        System.out.println("Jaltevia " + logTag + "超过支付前购买查询重连次数" + retryTimes);
                        finishPay(errorCode, null, null, errorMessage);
                    }
                    break;
                case "sdk_pay_getTransid":
                    if (transIdRetryTimes < retryTimes) {
                        transIdRetryTimes++;
                        totalRetryTimes++;
                        System.out.println("Jaltevia " + logTag + "创建订单重连次数" + transIdRetryTimes);
                        scheduleRetry(isDisconnect);
                    } else {
                        System.out.println("Jaltevia " + logTag + "Jaltevia " + logTag + "超过创建订单重连次数" + retryTimes);
                        finishPay(errorCode, null, null, errorMessage);
                    }
                    break;
                case "sdk_pay_querySku":
                    if (querySkuRetryTimes < retryTimes) {
                        querySkuRetryTimes++;
                        totalRetryTimes++;
                        System.out.println("Jaltevia " + logTag + "本地商品查询重连次数" + querySkuRetryTimes);
                        scheduleRetry(isDisconnect);
                    } else {
                        System.out.println("Jaltevia " + logTag + "超过本地商品查询重连次数" + retryTimes);
                        finishPay(errorCode, null, null, errorMessage);
                    }
                    break;
            }
        }
    }

    /**
     * Sorts a failure. A null result means the service dropped: errorCode 37 is stored and, while
     * disconnect retries remain and the client is not ready, a reconnect is scheduled. A Play
     * result stores its code and hashed message; SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and
     * SERVICE_TIMEOUT are re-run through retryOnFailure(false), while any other code, such as 3,
     * ends the flow at once with that code. Nothing happens once paying is false or the client is
     * gone.
     */
    private void retryCurrentStep(BillingResult billingResult) {
        if (paying && billingClient != null) {
            LogUtils.logErrorWithTag(logTag, "retryCurrentStep当前paying & billingclient not null");
            if (billingResult == null) {
                errorCode = 37;
                errorMessage = "onBillingServiceDisconnected";
                if (disconnectRetryTimes < KarmaSDK.getInstance().getGPRetryTimes()) {
                    // A client that is already ready needs no reconnect, so nothing is scheduled.
                    if (!billingClient.isReady()) {
                        retryOnFailure(true);
                    }
                } else {
                    System.out.println("Jaltevia " + logTag + "超过断线重连次数");
                    finishPay(errorCode, null, null, errorMessage);
                }
            } else {
                errorCode = billingResult.getResponseCode();
                errorMessage = Hasher.hash(billingResult.getDebugMessage());
                LogUtils.logErrorWithTag(logTag, "retryCurrentStep 结果" + errorCode + "," + errorMessage);
                if (errorCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED || errorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE || errorCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                    retryOnFailure(false);
                } else {
                    finishPay(errorCode, orderId, originalJson, errorMessage);
                }
            }
        } else {
            LogUtils.logErrorWithTag(logTag, "retryCurrentStep当前no paying");
        }
    }

    /**
     * Receives the purchase sheet's result. Every path first calls onStepDone, which, with
     * launchUI current, marks the last step done so executeServiceRequest will not reconnect. A
     * null result or an empty list ends with 38, a non-OK code is passed to finishPay as it is, so
     * a cancel arrives as 1, and an exception ends with 24.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        try {
            if (billingResult == null) {
                onStepDone();
                finishPay(38, null, null, "onPurchasesUpdated billingResult is null");
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                onStepDone();
                if (list == null || list.size() == 0) {
                    finishPay(38, null, null, "onPurchasesUpdated purchases is null");
                } else {
                    handlePurchases(list);
                }
            } else {
                onStepDone();
                finishPay(billingResult.getResponseCode(), orderId, originalJson, Hasher.hash(billingResult.getDebugMessage()));
            }
        } catch (Exception e) {
            onStepDone();
            finishPay(24, orderId, originalJson, Hasher.hash(e.toString()));
            LogUtils.logError(e.toString());
        }

    }

    /**
     * Reads the UserOrder from the intent extras under StringTable entry 70; no order ends with
     * code 16. Otherwise it seeds every stepDone key with false, builds the client and queues the
     * init step. Anything thrown here, including missing extras, ends with code 19.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LogUtils.logErrorWithTag(logTag, "当前设置的重试次数为" + KarmaSDK.getInstance().getGPRetryTimes() + "次,重试间隔为" + KarmaSDK.getInstance().getGPRetryInterval() + "秒");
            this.order = (UserOrder) getIntent().getExtras().getSerializable(StringTable.strings[70]);
            if (this.order == null) {
                finishPay(16, null, null, null);
            } else {
                this.activity = this;
                initPage();
                stepDone.put("sdk_pay_init", false);
                stepDone.put("sdk_pay_consume_beforePay", false);
                stepDone.put("sdk_pay_getTransid", false);
                stepDone.put("sdk_pay_querySku", false);
                stepDone.put("sdk_pay_launchUI", false);
                reportPayEvent("sdk_pay_init", "330005", null, null, null, null, "");
                KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_init");
                System.out.println(logTag + "Karmasgame开始初始化billingclient");
                // The client exists but is not connected, so executeServiceRequest starts the
                // connection and the setup callback runs the init task.
                billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

                (currentStep = new ResultTask() {
                    @Override
                    public void execute() {
                        LogUtils.logErrorWithTag(logTag, "触发初始化Runnable");
                        if (stepDone.get("sdk_pay_init")) {
                            LogUtils.logErrorWithTag(logTag, "初始化步骤已完成，无需重复操作");
                            return;
                        }
                        if (initRunning) {
                            LogUtils.logErrorWithTag(logTag, "正在初始化，取消本次Runnable");
                            return;
                        }
                        initRunning = true;

                        // Normally reached from onBillingSetupFinished with the client ready, so
                        // the step completes at once.
                        if (billingClient != null) {
                            if (!billingClient.isReady()) {
                                billingClient.startConnection(billingStateListener);
                            } else {
                                onStepDone();
                            }
                        }
                    }
                }).setMessage("sdk_pay_init");
                executeServiceRequest();
            }
        } catch (Exception e) {
            finishPay(19, null, null, Hasher.hash(e.toString()));
            LogUtils.logError(e.toString());
        }
    }

    /**
     * The lifecycle hooks only log; the flow is not paused or resumed with the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logErrorWithTag(logTag, "回到支付GooglePlayActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logErrorWithTag(logTag, "离开GooglePlayActivity onPause");
    }


    /**
     * Ends the connection when it is ready, drops the client and the listener, and sets paying
     * false so later callbacks and retries do nothing. It can be called more than once; a second
     * call finds the client already null.
     */
    public void releaseBillingClient() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
        billingStateListener = null;
        paying = false;
        if (billingClient == null) {
            LogUtils.logErrorWithTag(logTag, "谷歌释放完毕");
        }
    }

    /**
     * True only for a non-null result whose code is OK.
     */
    public boolean isBillingResultOk(BillingResult billingResult) {
        return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


}
