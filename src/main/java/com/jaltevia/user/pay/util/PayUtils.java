/*
 * Runs Google Play billing work on one shared static BillingClient: fetching localized prices for
 * product ids the server lists, re-reporting purchases left unconsumed after login, and reporting
 * pre-registration rewards. Static flags and stored ResultTasks let execRunnable and the
 * connection callbacks choose between running a task, reconnecting, or stopping. Price lookups
 * chain in order: initInAppEnvironment, queryKarmaServer, the in-app query, the subscription
 * query, then handleGooglePriceList. Found purchases go to uploadNoInfoOrderToBigData for
 * analytics and to uploadKarmaServer, which rebuilds the order and hands it to
 * uploadGooglePayByConsume to sign, encrypt, store, post and consume.
 */
package com.jaltevia.user.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.DigestUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.RsaUtils;

import app.sdk.PluginManager;

import app.karma.sdk.ResultTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
    private static String TAG = "PayUtils";
    public static final int ZERO = 0;
    /**
     * 支付版本: this is the v3 Google Play pay (its orders are kept in KarmaGPV3Pay).
     */
    public static int mode = 3;
    /**
     * Set true only when onBillingSetupFinished reports OK, and false on a disconnect or a
     * transient service error; execRunnable needs it together with isReady() before it runs a task
     * instead of reconnecting.
     */
    private static boolean isConnect;//是否连接
    /**
     * Last context passed to initGpService or initInAppEnvironment. Reconnects and
     * queryKarmaServer reuse it, so while it is null every reconnect attempt does nothing.
     */
    private static Context mContext; //上下文

    /**
     * Filled by queryKarmaServer with server skus whose goodsType is not "1"; startInappQuery
     * reads it, and when it is empty the flow skips straight to the subscription step.
     */
    private static ArrayList<String> skuList = new ArrayList<String>(); //Inapp商品列表
    /**
     * Filled by queryKarmaServer with skus whose goodsType is "1"; when it is empty startSubsQuery
     * finishes at once and merges whatever in-app details were gathered.
     */
    private static ArrayList<String> subsList = new ArrayList<String>(); ////sub商品列表
    /**
     * Created lazily by initGpService and set to null by dispose; the methods here check it for
     * null before use, while checkPayService builds a separate client of its own.
     */
    private static BillingClient billingClient; //远程支付API

    /**
     * Kept so that onBillingSetupFinished can rerun the in-app price task after a reconnect;
     * startInappQuery sets it and finishInappQuery clears it.
     */
    private static ResultTask queryInappRunnable;//查询Inapp的Runnable
    /**
     * Kept so that a reconnect can rerun the subscription price task; startSubsQuery sets it and
     * finishSubsQuery clears it.
     */
    private static ResultTask querySubsRunnable;//查询订阅商品的Runnable
    /**
     * Built on the first checkUnConsumeItems call and reused afterwards; onBillingSetupFinished
     * reruns it while isCheckUnconsumeFinish is still false.
     */
    private static ResultTask checkConsumeRunnable;//检查登录前是否补充消耗的任务
    /**
     * Replaced on every startQueryPreRegist call; onBillingSetupFinished reruns it while
     * isQueryPreRegistIng is true.
     */
    private static ResultTask queryPreRegistRunnable;//查询预注册的任务
    /**
     * With isQuerySubsFinish and isCheckUnconsumeFinish, this flag decides whether any work
     * remains: once all three are true and no pre-registration check is running, execRunnable
     * ignores tasks and disconnects stop triggering reconnects.
     */
    private static boolean isQueryInappFinish; //Inapp是否查询完毕
    private static boolean isQuerySubsFinish;//Sub是否查询完毕
    /**
     * Blocks a second in-app details request while one is outstanding. It is set before the
     * request thread starts and cleared at the top of the response callback or by
     * handleGooglePriceList.
     */
    private static boolean isQueryInappRunnable;//Inapp查询是否在执行中
    private static boolean isQuerySubsRunnable; //Subs查询是否在执行中
    /**
     * Becomes true through setCheckUnconsumeDisable, through the check thread once it has issued
     * both purchase queries, or through a hard connection failure; while it is false a disconnect
     * starts a reconnect.
     */
    private static boolean isCheckUnconsumeFinish = false;//登录后是否检测未消耗是否完成
    /**
     * True from the moment onResume starts a check until the check thread has issued its query;
     * while it is true, disconnects keep reconnecting and execRunnable does not drop tasks.
     */
    private static boolean isQueryPreRegistIng = false;//预注册查询是否正在进行中

    /**
     * Set by initInAppEnvironment and cleared only in handleGooglePriceList. It blocks repeat
     * calls, and the price tasks are rerun after a reconnect only while it is true.
     */
    private static boolean isQuerying;//是否正在查询本地货币

    /**
     * Collects SkuDetails from both price queries. The in-app success path clears it first and the
     * subscription path appends to it, so both kinds reach handleGooglePriceList together; for
     * example, 3 in-app and 2 subscription results give a list of 5.
     */
    private static List<SkuDetails> querylist = new ArrayList<SkuDetails>();

    /**
     * 启动上传支付数据的任务
     * @param userOrder 订单
     * @param orderId 谷歌订单号
     * @param realGpJson 谷歌原始购买信息
     */
    public static void uploadGooglePayByConsume(final UserOrder userOrder, final String orderId, final String realGpJson,final String gameVer, final String castleLevel,final String roleId,final String roleLevel,final Purchase purchase){
        // Runs on its own thread because the signing, the database write and the POST, whose reply
        // is read back directly, happen in sequence here.
        Thread thread=new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("GooglePlayActivity -- 订单上报开始");
                    Context context = PluginManager.getInstance().getActivity();
                    // With no activity or no order, nothing is stored or sent and the purchase
                    // stays unconsumed.
                    if (context == null||userOrder==null){
                        return;
                    }
                    // The signed text is built from twelve order and channel values in the order
                    // the table format string expects; changing the argument order changes the
                    // signed text.
                    String signText = String.format(StringTable.strings[207], userOrder.getTransId(), orderId, userOrder.getGoodsName(), ChannelUtil.getCpId(context),
                            ChannelUtil.getAppId(context),userOrder.getAppName(), userOrder.getCpName(),userOrder.getUserId(), userOrder.getMarkMsg(),userOrder.getAmount(),userOrder.getCurrency(), userOrder.getNoticeUrl());
                    LogUtils.logErrorWithTag("GooglePlayActivity -- 辅助测试",signText);
                    // Signed with the order's private key; the signature goes both into the stored
                    // record and into the posted form.
                    String rsaForm = RsaUtils.rsaSign(signText, userOrder.getRSA_PRIVATE());

                    JSONObject encryptObject =new JSONObject();
                    // An empty transId ends the upload after signing but before anything is
                    // stored, posted or consumed.
                    if (TextUtils.isEmpty(userOrder.getTransId())){
                        System.out.println("GooglePlayActivity -- Nimbusplay空订单，忽略上报");
                        return;
                    }
                    LogUtils.logErrorWithTag("Nimbusplay ","infor-appname:"+userOrder.getAppName()+",infor-cpname:"+userOrder.getCpName());
                    // Records this transId as true in the SDK's pay map before any request is
                    // made.
                    KarmaSDK.getInstance().getPayTransIdMap().put(userOrder.getTransId(), true);
                    // Every key is a string-table entry looked up by index, so the payload layout
                    // depends on that table's contents.
                    encryptObject.putOpt(StringTable.strings[62], userOrder.getTransId());
                    encryptObject.putOpt(StringTable.strings[35], orderId);
                    encryptObject.putOpt(StringTable.strings[47], userOrder.getGoodsName());
                    encryptObject.putOpt(StringTable.strings[21], userOrder.getUserId());
                    encryptObject.putOpt(StringTable.strings[49], userOrder.getMarkMsg());
                    // The amount is sent as text through String.valueOf, so a double such as 4.99
                    // goes out as "4.99".
                    encryptObject.putOpt(StringTable.strings[14], String.valueOf(userOrder.getAmount()));
                    encryptObject.putOpt(StringTable.strings[43], userOrder.getCurrency());
                    encryptObject.putOpt(StringTable.strings[51], userOrder.getNoticeUrl());
                    encryptObject.putOpt(StringTable.strings[52], realGpJson);
                    encryptObject.putOpt(StringTable.strings[55], userOrder.getServerId());
                    encryptObject.putOpt(StringTable.strings[294], userOrder.getProductId());
                    encryptObject.putOpt(StringTable.strings[67], userOrder.getLanguage());
                    encryptObject.putOpt(StringTable.strings[41], ChannelUtil.getCpId(context));
                    encryptObject.putOpt(StringTable.strings[31], ChannelUtil.getAppId(context));
                    encryptObject.putOpt(StringTable.strings[32], userOrder.getAppName());
                    encryptObject.putOpt(StringTable.strings[42], userOrder.getCpName());
                    encryptObject.putOpt(StringTable.strings[36], ChannelUtil.getChannelId(context));
                    encryptObject.putOpt(StringTable.strings[45], ChannelUtil.getLaunchId());
                    encryptObject.putOpt(StringTable.strings[110], ChannelUtil.getAndroidId(context));
                    encryptObject.putOpt(StringTable.strings[18], ChannelUtil.getCountryCode());
                    encryptObject.putOpt(StringTable.strings[65], context.getPackageName());
                    // Only payType "subs" gives goodsType "1" and any other value gives "0", the
                    // same encoding queryKarmaServer reads when it splits skus.
                    if (userOrder.getPayType().equals("subs")){
                        encryptObject.putOpt("goodsType","1");
                    }else {
                        encryptObject.putOpt("goodsType","0");
                    }

                    //格式： 游戏版本,王城等级,角色等级,角色id
                    PlatformInfoBean platformInfoBean = new PlatformInfoBean(context,gameVer,castleLevel,roleLevel,roleId);
                    // PlatformInfoBean is serialized with Gson and nested as a string value, not
                    // as a JSON object.
                    encryptObject.putOpt("platformInfo",new Gson().toJson(platformInfoBean));

                    LogUtils.logErrorWithTag("GooglePlayActivity-", "encrypt:" + encryptObject.toString());
                    // The whole payload is encrypted with the order's public key and
                    // Base64-encoded; trim() drops surrounding whitespace before getBytes().
                    String extraForm = RsaUtils.rsaPublicEncryptBase64(encryptObject.toString().trim().getBytes(), userOrder.getRSA_PUBLIC());
                    DataSDK dataBean=new DataSDK(KarmaSDK.getInstance().getContext());
                    dataBean.setTransId(userOrder.getTransId());
                    dataBean.setSignedData(rsaForm);
                    dataBean.setEncryptedData(extraForm);
                    // The signed and encrypted data are written to the local table before posting,
                    // so a crash or a failed request leaves the record in place.
                    KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insertRecord(StringTable.strings[95], dataBean);
                    JSONObject returnCallObject = new JSONObject();
                    JSONArray array = new JSONArray();
                    returnCallObject.putOpt(StringTable.strings[57], rsaForm);
                    returnCallObject.putOpt(StringTable.strings[46], extraForm);

                    array.put(returnCallObject);
                    HashMap<String, String> parma = new HashMap<String, String>();
                    // The form carries a single field whose value is a JSON array holding one
                    // object with the signature and the encrypted data.
                    parma.put(StringTable.strings[44], array.toString());
                    LogUtils.logErrorWithTag("GooglePlayActivity -- ", "开始上报订单");
                    LogUtils.logErrorWithTag("payStep","查漏单第三步，订单开始上报--"+parma.toString());
                    // Blocking POST; the returned object carries the HTTP status and the body text
                    // under two table keys, which are read just below.
                    JSONObject object = ConnectionNet.postFormTracked(ChannelUtil.getUserUrl() + StringTable.interfaces[14], parma, KarmaSDK.getInstance().getContext());
                    int callBackstatus = object.optInt(StringTable.strings[26]);
                    // An HTTP 200 consumes the purchase at once, before the body is checked, so
                    // even a body that reports failure leaves the purchase consumed and the local
                    // record only updated, not deleted.
                    if (callBackstatus == 200) {
                        consume(purchase);
                        String returnJsonString = object.optString(StringTable.strings[27]);
                        LogUtils.logErrorWithTag("GooglePlayActivity -- -支付上报结果：",returnJsonString);
                        try {
                            JSONObject resultJson=new JSONObject(returnJsonString);
                            int code=resultJson.optInt(StringTable.strings[54]);
                            int stateCode=resultJson.optInt(StringTable.strings[74]);
                            // Either of the two body codes equal to 200 counts as success.
                            // Example: a body whose first code is 500 and whose second is 200
                            // still deletes the record.
                            if (code == 200||stateCode==200) {
                                boolean isFirstCharge=resultJson.optBoolean("isFirstCharge",false);
                                LogUtils.logErrorWithTag("GooglePlayActivity -- ","删除google订单"+userOrder.getTransId()+",是否首充"+isFirstCharge);
                                LogUtils.logErrorWithTag("payStep","查漏单第四步，订单上报完成，删除本地订单");
                                //删除订单
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).deleteByHash(StringTable.strings[95], userOrder.getTransId()); //删除这个订单
                                // Success is the only path that deletes the record by transId and
                                // marks the order row, found by sdkId, as uploaded.
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).markOrderUploaded(userOrder.getSdkId());
                            } else {
                                //上传失败，修改订单状态
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTable.strings[95], userOrder.getTransId(), ""); //修改这个订单
                            }

                        }catch (JSONException e){
                            // A body that is not JSON counts as failure, and the record is updated
                            // the same way as for a failure code.
                            KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTable.strings[95], userOrder.getTransId(), ""); //修改这个订单
                            e.printStackTrace();
                        }

                    } else {
                        // Any HTTP status other than 200 updates the record and leaves the
                        // purchase unconsumed.
                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTable.strings[95], userOrder.getTransId(), ""); //修改这个订单
                    }
                }catch (Exception e){
                    // An exception anywhere above, whether from signing, encryption, the database
                    // or the network, still consumes the purchase.
                    consume(purchase);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 认领商品
     * @param purchase
     */
    public static void acknowledge(final Purchase purchase){
        // Acknowledges the purchase without consuming it; it is called from the subscription pass.
        // The result code is only logged, so a failed acknowledge is not retried here, and a null
        // purchase throws inside the try and is logged.
        try{
            if (billingClient!=null){
                AcknowledgePurchaseParams params=AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult!=null){
                            System.out.println(TAG+"Nimbusplay 启动检查确认结果:"+billingResult.getResponseCode());
                        }
                    }
                });
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 查询未消费商品
     * @param context
     */
    public static void checkUnConsumeItems(Context context) {
        // The task is built once and reused, so later calls and reconnects run the same check;
        // execRunnable either runs it now or starts a connection, and the setup callback then runs
        // it while isCheckUnconsumeFinish is false.
        if (checkConsumeRunnable==null){
            checkConsumeRunnable=new ResultTask() {
                @Override
                public void execute() {
                    Thread thread=new Thread(){
                        @Override
                        public void run() {
                            try{
                                // Returns without setting isCheckUnconsumeFinish, so a client that
                                // is not ready leaves the check pending for the next successful
                                // connection.
                                if (billingClient==null||!billingClient.isReady()){
                                    return;
                                }
                                LogUtils.logErrorWithTag(TAG,"开始排查登录未消耗，预注册奖励列表："+ChannelUtil.getPreRegistGoods().toString());
                                // true 消耗inapp
                                consumeInAppPurchaseIfNeeded();
                                // true 消耗subs
                                consumeSubscriptionPurchaseIfNeeded();
                                // Set once both queries have been issued. Their results arrive
                                // later in callbacks, so the flag does not wait for any upload to
                                // finish.
                                isCheckUnconsumeFinish = true;

                            } catch (Exception e) {
                                // A failure also ends the check, so an exception here stops the
                                // check from being retried on reconnect.
                                isCheckUnconsumeFinish = true;
                                LogUtils.logError(e.toString());
                            }
                        }
                    };
                    thread.start();
                }
            };
        }
        execRunnable(checkConsumeRunnable);
    }

	/**
     * 消耗商品
     * @param purchase
     */
    public static void consume(Purchase purchase) {
        // Consumes by purchase token and only logs the outcome. It is called after an upload
        // reply, after a pre-registration report with code 200, and when an upload fails with an
        // exception.
        try {
            if (billingClient != null) {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult!=null){
                            System.out.println(TAG+"Nimbusplay 启动检查消费结果:"+billingResult.getResponseCode());
                        }
                    }
                });
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    /**
     * Asks Play for owned in-app purchases and, for each non-null one, reports it to analytics and
     * then re-uploads it to the server; when none are found it clears the stored in-app pay state.
     * Only the list is read; the billing result code is not checked.
     */
    private static void consumeInAppPurchaseIfNeeded(){
        if(billingClient == null){
            LogUtils.logErrorWithTag(TAG, "consumeInAppPurchaseIfNeeded billingClient is null");

            return;
        }

        LogUtils.logErrorWithTag(TAG, "start consume in-app purchase if needed");

        // 使用 queryPurchasesAsync 查询 inapp 类型的未消耗商品
        // consume if needed.
        final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                // A null list ends the check with no cleanup.
                if(list == null){
                    LogUtils.logErrorWithTag(TAG, "purchaseList is null");

                    return;
                }else{
                    LogUtils.logErrorWithTag(TAG, String.format("found unconsumed one-time purchases: %s", list.size()));
                }

                boolean hasPurchase = false;
                List<Purchase> purchaseList = new ArrayList<>();
                for(Purchase p : list){
                    if(p==null){
                        continue;
                    }

                    hasPurchase = true;

                    purchaseList.add(p);
                }

                //检测不到未消耗的订单，清空检测数据，不继续下一步
                if(!hasPurchase){
                    // With no purchases owned, the stored in-app pay state is deleted by type.
                    deleteCachedData();
                }else{
                    //检查完订单回调
                    //上报bigdata登录后补发货需求
                    //上报服务端登录后排查的订单
                    for (int i = 0; i < purchaseList.size(); i ++) {
                        Purchase purchase = purchaseList.get(i);
                        // The analytics report goes first. Both calls run for every purchase, and
                        // the network part of the upload runs on a separate thread.
                        uploadNoInfoOrderToBigData(purchase);
                        uploadKarmaServer(purchase);

                    }
                }
            }
        });
    }

    /**
     * Runs the same pass for subscriptions, but it first checks that the device supports them,
     * acknowledges each unacknowledged subscription, and uploads only those whose local order is
     * missing or not marked uploaded.
     */
    private static void consumeSubscriptionPurchaseIfNeeded(){
        if(billingClient == null){
            return;
        }

        // consume if needed.
        final BillingResult featureSupportRes = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        // Without subscription support, nothing is queried.
        if(featureSupportRes.getResponseCode() != BillingClient.BillingResponseCode.OK){
            LogUtils.logErrorWithTag(TAG, "no support subscription feature.");

            return;
        }

        LogUtils.logErrorWithTag(TAG, "start consume subscription purchase if needed.");

        // 使用 queryPurchasesAsync 查询 subs 类型的商品
        final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                // Unlike the in-app path, a null billing result also ends the pass.
                if(billingResult == null || list == null){
                    LogUtils.logErrorWithTag(TAG, "billingResult or purchaseList is null");

                    return;
                }else{
                    LogUtils.logErrorWithTag(TAG, String.format("found active subscription: %s", list.size()));
                }

                boolean hasPurchase = false;
                List<Purchase> purchaseList = new ArrayList<>();
                for(Purchase p : list){
                    if(p == null){
                        continue;
                    }

                    // Acknowledged before the upload check, so orders that were already reported
                    // are acknowledged too.
                    if(!p.isAcknowledged()){
                        acknowledge(p);
                    }

                    //从Acc信息拿到对应tansId,使用tansId没有返回的订单（登录后排查小于本地存储），上报服务启进行排查
                    AccountIdentifiers accountIdentifiers = p.getAccountIdentifiers();
                    if(accountIdentifiers == null){
                        return;
                    }
                    String accInfo = accountIdentifiers.getObfuscatedAccountId();
                    if(accInfo == null){
                        return;
                    }
                    LogUtils.logErrorWithTag(TAG,String.format("谷歌返回Acc信息：%s",accInfo));
                    // Splits once, on the first '#': that character is swapped for a marker string
                    // and the text is split on the marker. Example: "u7#T42" gives ["u7","T42"]
                    // and transId "T42"; "a#b#c" gives transId "b#c"; for "u7#" the trailing empty
                    // part is dropped and one part remains, so the purchase is skipped, as is "u7"
                    // with no '#'.
                    String[] strings=accInfo.replaceFirst("#", "HisokaIsABigGod").split("HisokaIsABigGod");
                    if (strings.length==2){
                        String transId = strings[1];
                        Context context = KarmaSDK.getInstance().getContext();
                        // With no SDK context, the purchase is skipped rather than reported.
                        if(context != null){
                            //查数据库决定是否需要重复上报服务器
                            UserOrder order =KarmaSDK.getInstance().getDatabase(context).queryUserOrder(transId);
                            boolean is2bReport = order==null || !order.getUploadResult().equals("1");//没找到订单，上报进行去重；找到订单，未成功上报，上报进行判断；找到订单，已上报，不需要处理
                            if(!is2bReport){
                                LogUtils.logErrorWithTag(TAG, String.format("登录后查询未确认购买记录，已上报成功不需处理: %s", transId));

                                continue;
                            }

                            hasPurchase = true;

                            purchaseList.add(p);
                        }
                    }
                }

                //检测不到需要上报的订单，不继续下一步
                if(!hasPurchase){
                    // When there is nothing to report, local data is left untouched, unlike the
                    // in-app path.
                    return;
                }

                //检查完订单回调
                for (int i = 0; i < purchaseList.size(); i ++) {
                    Purchase purchase = purchaseList.get(i);
                    uploadNoInfoOrderToBigData(purchase);
                    uploadKarmaServer(purchase);
                }
            }
        });
    }

    /**
     * Removes the stored in-app pay state through the database helper; it is called when a
     * purchase query finds nothing owned, and without a context it does nothing.
     */
    private static void deleteCachedData(){

        Context context = KarmaSDK.getInstance().getContext();
        if(context == null){
            return;
        }

        LogUtils.logErrorWithTag(TAG, "清空应用内支付所有订单:PAYTYPE_INAPP");
        KarmaSDK.getInstance().getDatabase(context).deletePayStateByType(BillingClient.ProductType.INAPP);
    }



    /**
     * 销毁支付所有线程
     * @param
     */
    public static void dispose() {
        // Ends the connection only when the client is ready, but drops any existing client so that
        // the next initGpService builds a new one. The finish flags stay as they are, so pending
        // work resumes after the next connection.
        if (billingClient != null) {
            if (billingClient.isReady()){
                billingClient.endConnection();
            }
            billingClient = null;
            System.out.println("Nimbusplay PayUtils 谷歌服务释放完毕");
        }
    }


    /**
     * 查询谷歌任务执行
     * @param runnable
     */
    private static void execRunnable( ResultTask runnable){
        // Once both price queries and the unconsumed check are done and no pre-registration check
        // is running, every task is ignored and no reconnect starts. Example: after a hard
        // connection failure sets all finish flags, later calls do nothing.
        if (isQueryInappFinish&&isQuerySubsFinish&&isCheckUnconsumeFinish&&!isQueryPreRegistIng){
            return;
        }
        // When the client is not ready the task is not queued here; instead, initGpService's setup
        // callback reruns whichever stored tasks their flags still call for.
        if(billingClient!=null&&billingClient.isReady()&&isConnect){
            runnable.execute();
        }else{
            System.out.println("Nimbusplay 谷歌PayUtils重新连接");
            initGpService(mContext);
        }
    }

    /**
     * 完成InApp本地化信息查询
     */
    public static void finishInappQuery(){
        // Clearing the task keeps reconnects from rerunning it, and the subscription query always
        // follows, even after an in-app failure.
        queryInappRunnable = null;
        isQueryInappFinish = true;
        startSubsQuery();
    }

    /**
     * 完成subs查询本地化信息
     */
    public static void finishSubsQuery(){
        // Prices are merged only when at least one detail was collected; otherwise
        // handleGooglePriceList is skipped, and isQuerying and the running flags keep their
        // values.
        querySubsRunnable = null;
        isQuerySubsFinish = true;
        if(querylist.size()!=0){
            handleGooglePriceList(querylist);
        }
    }

    /**
     * 处理本地化信息
     * @param subsList
     */
    public synchronized static void handleGooglePriceList(List<SkuDetails> subsList){
        // Merges new details into the SDK price list by SKU: an entry with the same SKU is removed
        // and the new one appended, and unknown SKUs are appended. Example: existing [A, B] with
        // new [B2, C] becomes [A, B2, C], because B is removed, B2 added, then C added. The method
        // is synchronized on the class, as startInappQuery and startSubsQuery are.
        try{
            isQuerying = false;
            isQueryInappRunnable = false;
            isQuerySubsRunnable = false;
            // An empty price list takes the new items as they are, without the duplicate scan.
            if(KarmaSDK.getInstance().getGooglePriceList().size()==0){
                for(SkuDetails skuDetails : subsList){//增加新项目
                    KarmaSDK.getInstance().getGooglePriceList().add(skuDetails);
                }
            }else{
                for(SkuDetails skuDetails : subsList){
                    boolean isReplaced = false;
                    List<SkuDetails> googleList = KarmaSDK.getInstance().getGooglePriceList();//排查重复项目
                    for(SkuDetails details : googleList){
                        String sku = skuDetails.getSku();
                        if(details!=null&&sku.equals(details.getSku())){
                            //删除旧项目，新增新项目
                            isReplaced = true;
                            googleList.remove(details);
                            googleList.add(skuDetails);
                            // Breaking right after the remove and add keeps the for-each loop from
                            // advancing its iterator over a list it has just changed.
                            break;
                        }
                    }
                    if(!isReplaced){
                        googleList.add(skuDetails);
                    }
                }
            }

            // Both finish flags are forced true, so a merge also ends the price stage.
            isQueryInappFinish=true;
            isQuerySubsFinish=true;
            System.out.println("Nimbusplay 本地商品信息查询完毕");

        }catch (Exception e){
            // An exception during the merge skips the flag updates after it, leaving the finish
            // flags as they were.
            LogUtils.logError("handleGooglePriceListException:"+e.toString());
        }


    }

    /**
     * 初始化谷歌相关
     * @param mContext 上下文
     */
    public static void initGpService(Context mContext) {
        try {
            // The context is stored even when it is null, and a null context makes this call and
            // later reconnects do nothing.
            PayUtils.mContext = mContext;
            if (mContext!=null){
                if (billingClient==null){
                    // Purchase updates from this client are ignored; this code only queries,
                    // consumes and acknowledges through it.
                    billingClient=BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                        }
                    }).build();
                }
                // A client that is already ready skips the connect, so the callbacks below fire
                // only for a fresh connection.
                if (!billingClient.isReady()) {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            System.out.println("Nimbusplay 谷歌PayUtils断开连接");
                            isConnect = false;
                            // Reconnects only while some work is still pending, which is the same
                            // condition execRunnable uses to decide whether to act.
                            if (!isCheckUnconsumeFinish || !isQueryInappFinish || !isQuerySubsFinish||isQueryPreRegistIng){
                                initGpService(PayUtils.mContext);
                            }
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            switch (responseCode){
                                case BillingClient.BillingResponseCode.OK:
                                    isConnect=true;
                                    System.out.println("Nimbusplay 谷歌PayUtils建立连接成功");
                                    // Pending work reruns in this order: in-app prices,
                                    // subscription prices, the unconsumed check, then the
                                    // pre-registration check. The price tasks rerun only if a
                                    // query was started (isQuerying) and no request is
                                    // outstanding.
                                    if (!isQueryInappFinish&&isQuerying&&queryInappRunnable!=null&&!isQueryInappRunnable){
                                        queryInappRunnable.execute();
                                    }
                                    if (!isQuerySubsFinish&&isQuerying&&querySubsRunnable!=null&&!isQuerySubsRunnable){
                                        querySubsRunnable.execute();
                                    }
                                    if (!isCheckUnconsumeFinish&&checkConsumeRunnable!=null){
                                        checkConsumeRunnable.execute();
                                    }
                                    if(isQueryPreRegistIng&&queryPreRegistRunnable!=null){
                                        queryPreRegistRunnable.execute();
                                    }

                                    break;
                                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                    // Transient service errors retry straight away by calling
                                    // initGpService again, with no delay between attempts.
                                    isConnect=false;
                                    System.out.println("Nimbusplay 谷歌PayUtils尝试重新连接");
                                    initGpService(PayUtils.mContext);
                                    break;
                                default:
                                    System.out.println("Nimbusplay 谷歌PayUtils连接失败:"+responseCode+","+billingResult.getDebugMessage());
                                    // Only this exact debug message means a connection attempt is
                                    // already under way; any other text falls to the hard-failure
                                    // branch.
                                    if("Client is already in the process of connecting to billing service.".equals(billingResult.getDebugMessage())){
                                        System.out.println("Nimbusplay 谷歌PayTils正在初始化，等待结果即可");
                                    }else{
                                        // Any other failure marks all work finished, so
                                        // execRunnable and the disconnect handler stop starting
                                        // work.
                                        isQueryInappFinish=true;
                                        isQuerySubsFinish=true;
                                        isCheckUnconsumeFinish = true;
                                        isQueryPreRegistIng=false;
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }

    }

    /**
     * Starts the price stage once: it returns if both price queries are done or one is already
     * running, and otherwise marks the stage running and fetches the sku lists from the server.
     */
    public static void initInAppEnvironment(Context mContext) {
        try{
            if (isQueryInappFinish&&isQuerySubsFinish){
                System.out.println("Nimbusplay 已经查询完毕，不要重复查询");
                return;
            }
            if(isQuerying){
                System.out.println("Nimbusplay 正在查询本地货币，不要重复调用");
                return;
            }
            isQuerying=true;
            // The context is saved before the server query because queryKarmaServer reads mContext
            // for its parameters.
            PayUtils.mContext = mContext;
            queryKarmaServer();

        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 检查支付服务: connects a billing client of its own and answers whether Google Play billing
     * can take payments.
     */
    public static void checkPayService(Context context, final CheckPayCB cb) {
        // Uses a throwaway client, so the shared client and its flags are untouched. The
        // connection is ended inside the setup callback before the result is passed on, only OK
        // counts as success, and a disconnect reported first gives onFailed with
        // SERVICE_DISCONNECTED.
        final BillingClient client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            }
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                cb.onFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                client.endConnection();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    cb.onSuccess();
                } else {
                    cb.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 生命周期Resume，开启预注册排查
     */
    public static void onResume(){
        // Runs only after a successful login check and when pre-registration goods are configured.
        if (!KarmaSDK.getInstance().isCheckLoginSuc()){
            return;
        }

        if (ChannelUtil.getPreRegistGoods().size()==0){
            return;
        }

        // Does not start while the price queries or the unconsumed check are pending or another
        // check is running; the flag is set before starting, so repeated resumes do not start a
        // second check.
        if (billingClient != null&&isQueryInappFinish&&isQuerySubsFinish&&isCheckUnconsumeFinish&&!isQueryPreRegistIng) {
            System.out.println("Nimbusplay PayUtils onResume预注册检测:开始服务");
            isQueryPreRegistIng = true;
            startQueryPreRegist();
        }else{
            System.out.println("Nimbusplay PayUtils onResume预注册检测:谷歌服务未初始化");
        }
    }

    public static void queryItemsInfo() {

    }

    /**
     * 查询服务端需要排查的内容
     */
    public static void queryKarmaServer(){
        // Fetches from the server the product ids to price and splits them into in-app and
        // subscription lists. On failure it retries by calling itself again, which starts a new
        // thread each time.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String url = ChannelUtil.getUserUrl() + StringTable.interfaces[19];
                    Context activity = PluginManager.getInstance().getActivity();
                    // Without an activity the query ends with no retry, and isQuerying stays true.
                    if (activity == null){
                        return;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put(StringTable.strings[21], ChannelUtil.getLaunchId());
                    params.put(StringTable.strings[37], ChannelUtil.getClientId());
                    params.put(StringTable.strings[38], ChannelUtil.getClientStatus());
                    params.put(StringTable.strings[31], ChannelUtil.getAppId(mContext));
                    params.put(StringTable.strings[45], ChannelUtil.getLaunchId());
                    params.put(StringTable.strings[18], ChannelUtil.getCountryName());
                    params.put(StringTable.strings[41], ChannelUtil.getCpId(mContext));
                    params.put(StringTable.strings[36], ChannelUtil.getChannelId(mContext));
                    params.put(StringTable.strings[293], StringTable.strings[76]);
                    params.put(StringTable.strings[65], activity.getPackageName());
                    String SESSION = PrefsUtil.getPrefString(mContext, StringTable.strings[12]);
                    params.put(StringTable.strings[102], SESSION);

                    //上传服务器
                    JSONObject object = ConnectionNet.getForm(url, params, mContext);
                    if (object != null) {
                        int returnStatus = object.optInt(StringTable.strings[26]);
                        String returnJsonString = object.optString(StringTable.strings[27]);
                        if (returnStatus == 200) {
                            JSONObject returnJson = new JSONObject(returnJsonString);
                            JSONArray jobArray = returnJson.optJSONArray(StringTable.strings[157]);
                            // A missing or empty job array leaves both lists as they were and
                            // falls through to the empty check below.
                            if (jobArray != null && jobArray.length() != 0) {
                                for (int i = 0; i < jobArray.length(); i++) {
                                    // A job element that is not a JSON object throws
                                    // ClassCastException, and the outer catch turns that into a
                                    // retry.
                                    JSONObject job = (JSONObject) jobArray.get(i);
                                    String sku=job.optString(StringTable.strings[294],"");
                                    String goodsType=job.optString("goodsType","");
                                    // Jobs whose sku is missing or empty are dropped.
                                    if (!TextUtils.isEmpty(sku)) {
                                        // goodsType "1" marks a subscription. Any other value,
                                        // including a missing one, is an in-app product.
                                        // uploadGooglePayByConsume writes the same encoding.
                                        if(goodsType.equals("1")){
                                            subsList.add(sku);
                                        }else{
                                            skuList.add(sku);
                                        }
                                    }
                                }
                            }
                            LogUtils.logErrorWithTag(TAG,"skuList个数："+skuList.size()+",subsList个数："+subsList.size());
                            // With no skus at all, the price stage ends at once without any
                            // billing query, and isQuerying stays true.
                            if(skuList.size()+subsList.size()==0){
                                isQueryInappFinish=true;
                                isQuerySubsFinish=true;
                                return;
                            }else{
                                PrefsUtil.removeDuplicates(skuList);
                                PrefsUtil.removeDuplicates(subsList);
                                startInappQuery();
                            }
                        } else {
                            queryKarmaServer();
                        }
                    } else {
                        queryKarmaServer();
                    }
                } catch (Exception e){
                    queryKarmaServer();
                    LogUtils.logError(TAG+e.toString());
                }

            }
        };
        thread.start();
    }

    /**
     * 禁用登录后未消耗排查
     */
    public static void setCheckUnconsumeDisable() {
        // Marks the unconsumed check finished without running it, so a pending check is not rerun
        // after a reconnect, and disconnects can stop reconnecting once the other work is done.
        System.out.println("Nimbusplay 禁用登录后查询未消耗");
        isCheckUnconsumeFinish = true;
    }

    /**
     * 开始inapp查询
     */
    public static synchronized void startInappQuery(){
        // Builds the in-app price task and hands it to execRunnable; with no skus it finishes at
        // once, which moves on to the subscription query.
        LogUtils.logErrorWithTag(TAG,"开始连接查询Nimbusplay-payutils-onBillingSetupFinished："+skuList.size());
        if(skuList.isEmpty()){
            finishInappQuery();
            return;
        }

        //获取inapp的本地化信息
        queryInappRunnable = new ResultTask() {
            @Override
            public void execute() {
                // Reruns after a reconnect and direct calls both pass through these guards, so a
                // finished query or an outstanding request returns at once.
                if(isQueryInappFinish){
                    System.out.println("Nimbusplay Inapp已经查询完毕，不要重复查询");
                    return;
                }
                if(isQueryInappRunnable){
                    System.out.println("Nimbusplay 正在执行Inapp查询Runnable，不要重复执行");
                    return;
                }
                isQueryInappRunnable=true;
                Thread thread=new Thread(){
                    @Override
                    public void run() {
                        try{
                            //配置inapp商品列表
                            List<QueryProductDetailsParams.Product> queryList=new ArrayList<>();
                            // Each sku becomes one product entry of type "inapp", and all of them
                            // go in one request.
                            for (String sku:skuList){
                                queryList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
                            }

                            //构建查询参数
                            QueryProductDetailsParams.Builder params= QueryProductDetailsParams.newBuilder();
                            params.setProductList(queryList);
                            //查询商品本地化信息
                            if(billingClient!=null){
                                billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        try{
                                            // Cleared first so that, after a service error below,
                                            // the reconnect can rerun this task.
                                            isQueryInappRunnable=false;
                                            if (billingResult!=null){
                                                switch (billingResult.getResponseCode()){
                                                    case BillingClient.BillingResponseCode.OK:
                                                        // Clearing here drops details from earlier runs; the
                                                        // subscription step later appends to the same list.
                                                        querylist.clear();
                                                        //获取商品详细信息
                                                        for (ProductDetails productDetails:productDetailsList){
                                                            if(productDetails!=null){
                                                                LogUtils.logErrorWithTag(TAG,"Nimbusplay:获取本地成功orijson："+productDetails.toString());
                                                                String SKU=productDetails.getProductId();
                                                                String skuType=productDetails.getProductType();
                                                                String PRICE_TEXT="";
                                                                // Defaults apply when a product has no one-time
                                                                // offer: empty price text and currency, and "0"
                                                                // micros. Micros are the price times 1,000,000, so
                                                                // 990000 means 0.99 in the product's currency.
                                                                String PRICE_AMOUNT_MICROS="0";
                                                                String PRICE_CURRENCY_CODE="";
                                                                //获取一次性购买的商品详情
                                                                if(productDetails.getOneTimePurchaseOfferDetails()!=null){
                                                                    PRICE_TEXT=productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                                    PRICE_AMOUNT_MICROS=productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()+"";
                                                                    PRICE_CURRENCY_CODE=productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                                }

                                                                //生成本地商品对象
                                                                com.jaltevia.bean.SkuDetails skuDetails =new SkuDetails(SKU,skuType,PRICE_TEXT,PRICE_AMOUNT_MICROS,PRICE_CURRENCY_CODE);
                                                                LogUtils.logErrorWithTag(TAG,"Nimbusplay:获取本地成功："+skuDetails.toString());
                                                                querylist.add(skuDetails);//添加商品详情
                                                            }
                                                        }
                                                        // Finishing also starts the subscription query.
                                                        finishInappQuery();
                                                        break;
                                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                        LogUtils.logErrorWithTag(TAG,"Nimbusplay:获取本地失败orijson："+billingResult.getResponseCode());
                                                        // After a service error queryInappRunnable is still
                                                        // set and isQueryInappRunnable has been cleared, so
                                                        // a successful setup reruns this task.
                                                        initGpService(mContext);
                                                        break;
                                                    default:
                                                        LogUtils.logErrorWithTag(TAG,"Nimbusplay:获取本地失败orijson："+billingResult.getResponseCode());
                                                        // Other errors finish without details, so the
                                                        // subscription step still runs.
                                                        finishInappQuery();
                                                        break;
                                                }
                                            }else{
                                                // A null result is handled like a service error and
                                                // triggers a reconnect.
                                                initGpService(mContext);
                                            }
                                        } catch (Exception e){
                                            LogUtils.logError(e.toString());
                                        }
                                    }
                                });
                            }
                        } catch (Exception e){
                            LogUtils.logError(TAG+e.toString());
                        }
                    }
                };
                thread.start();
            }
        };

        execRunnable(queryInappRunnable);
    }

    /**
     * 开始预注册奖励查询
     */
    public static void startQueryPreRegist(){

        // Each call replaces the stored task, and execRunnable runs it now or after connecting.
        // isQueryPreRegistIng must already be true, as onResume sets it, or execRunnable may drop
        // the task once all other work is done.
        queryPreRegistRunnable = new ResultTask() {
            @Override
            public void execute() {

                Thread thread=new Thread(){
                    @Override
                    public void run() {
                        try{
                            // A client that is not ready returns without clearing
                            // isQueryPreRegistIng, so the check stays marked running and reruns
                            // after the next successful connection.
                            if(billingClient==null||!billingClient.isReady()){
                                return;
                            }

                            LogUtils.logErrorWithTag(TAG,"开始查询预注册奖励列表："+ChannelUtil.getPreRegistGoods().toString());

                            // 使用 queryPurchasesAsync 查询 inapp 类型的未消耗商品
                            // consume if needed.
                            final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();
                            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                                    if(list == null){
                                        return;
                                    }

                                    LogUtils.logErrorWithTag(TAG, String.format("PreRegistered 登录后查询未消耗购买记录: %s",  list.size()));

                                    List<Purchase> purchaseList = new ArrayList<>();
                                    for(Purchase p : list){
                                        if(p==null){
                                            continue;
                                        }

                                        purchaseList.add(p);
                                    }

                                    //没有订单，清空数据，结束排查
                                    if(purchaseList.isEmpty()){
                                        // When no in-app purchases are owned, the stored in-app
                                        // pay state is cleared, as in the unconsumed check.
                                        deleteCachedData();
                                    }else{
                                        //检查完订单回调
                                        //上报服务端预注册奖励
                                        for (int i = 0; i < purchaseList.size(); i ++) {
                                            Purchase purchase = purchaseList.get(i);
                                            List<String> skuList = purchase.getProducts();
                                            // Each sku of the purchase that is in the configured
                                            // pre-registration goods triggers an upload, so a
                                            // purchase that lists two such skus is uploaded twice.
                                            for(String sku: skuList){
                                                if(ChannelUtil.getPreRegistGoods().contains(sku)){
                                                    uploadPreRegistEvent(purchase);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                            // Cleared once the query has been issued, before its callback runs, so
                            // onResume can start another check from then on.
                            isQueryPreRegistIng = false;
                            
                        } catch (Exception e){
                            isQueryPreRegistIng = false;
                            LogUtils.logError(e.toString());
                        }
                    }
                };
                thread.start();
            }
        };

        execRunnable(queryPreRegistRunnable);
    }

    /**
     * 开始订阅商品查询
     */
    public static synchronized void startSubsQuery(){

        // Mirrors startInappQuery for subscriptions; with no subscription ids it finishes at once
        // and merges whatever in-app details were gathered.
        LogUtils.logErrorWithTag(TAG,"开始连接查询Nimbusplay-payutils-onBillingSetupFinished startSubsQuery ："+subsList.size());
        if(subsList.isEmpty()){
            finishSubsQuery();
            return;
        }

        //获取subs的本地化信息
        querySubsRunnable = new ResultTask() {
            @Override
            public void execute() {
                if(isQuerySubsFinish){
                    System.out.println("Nimbusplay Subs已经查询完毕，不要重复查询");
                    return;
                }
                if(isQuerySubsRunnable){
                    System.out.println("Nimbusplay 正在执行Subs查询Runnable，不要重复执行");
                    return;
                }
                isQuerySubsRunnable=true;
                Thread thread=new Thread(){
                    @Override
                    public void run() {
                        try{
                            List<QueryProductDetailsParams.Product> queryList=new ArrayList<>();
                            for (String sku:subsList){
                                // Each sku becomes a product entry of type "subs".
                                queryList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("subs").build());
                            }

                            QueryProductDetailsParams.Builder params= QueryProductDetailsParams.newBuilder();
                            params.setProductList(queryList);

                            //查询商品本地化信息
                            if(billingClient!=null){
                                billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        try{
                                            isQuerySubsRunnable=false;
                                            if (billingResult!=null){
                                                switch (billingResult.getResponseCode()){
                                                    // Unlike the in-app path, querylist is not cleared,
                                                    // so these details are added after the in-app ones.
                                                    case BillingClient.BillingResponseCode.OK:
                                                        //获取商品详细信息
                                                        for (ProductDetails productDetails:productDetailsList){
                                                            if(productDetails!=null){
                                                                LogUtils.logErrorWithTag(TAG,"Nimbusplay:获取本地成功orijson："+productDetails.toString());
                                                                String SKU=productDetails.getProductId();
                                                                String skuType=productDetails.getProductType();
                                                                String PRICE_TEXT="";
                                                                String PRICE_AMOUNT_MICROS="0";
                                                                String PRICE_CURRENCY_CODE="";
                                                                //获取一次性购买的商品详情
                                                                if(productDetails.getOneTimePurchaseOfferDetails()!=null){
                                                                    PRICE_TEXT=productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                                    PRICE_AMOUNT_MICROS=productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()+"";
                                                                    PRICE_CURRENCY_CODE=productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                                }

                                                                //生成本地商品对象
                                                                com.jaltevia.bean.SkuDetails skuDetails =new SkuDetails(SKU,skuType,PRICE_TEXT,PRICE_AMOUNT_MICROS,PRICE_CURRENCY_CODE);
                                                                LogUtils.logErrorWithTag(TAG,"Nimbusplay:获取本地成功："+skuDetails.toString());
                                                                querylist.add(skuDetails);//添加商品详情
                                                            }
                                                        }
                                                        // Finishing merges the combined list through
                                                        // handleGooglePriceList.
                                                        finishSubsQuery();
                                                        break;
                                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                        // Service errors reconnect, and the setup callback
                                                        // reruns this task, as in the in-app path.
                                                        initGpService(mContext);
                                                        break;
                                                    default:
                                                        finishSubsQuery();
                                                        break;
                                                }
                                            }else{
                                                initGpService(mContext);
                                            }
                                        } catch (Exception e){
                                            LogUtils.logError(e.toString());
                                        }
                                    }
                                });
                            }

                        } catch (Exception e){
                            LogUtils.logError(TAG + e.toString());
                        }
                    }
                };
                thread.start();
            }
        };

        execRunnable(querySubsRunnable);
    }

    /**
     * 完成预注册上传服务端
     * @param iap 商品ID
     * @param payToken 谷歌返回PayToken
     */
    public static void syncPreRegistResult(String iap,String payToken,int code,String message,Purchase purchase){
        // Reports the server's answer as an analytics event and consumes the reward purchase only
        // when the code is 200; after any other code the purchase stays owned and the next
        // pre-registration check finds it again.
        Context context = KarmaSDK.getInstance().getContext();
        if(context==null){
            return;
        }

        JsonObject object = new JsonObject();
        object.addProperty("iap",iap);
        object.addProperty("payToken",payToken);
        object.addProperty("code",code);
        object.addProperty("message",message);
        PrefsUtil.reportEvent(context,"sdk_preregist_awards_send_res",null, "SDKPreRegistAwards",object.toString());
        if(code == 200){
            LogUtils.logErrorWithTag(TAG,"上报服务端预注册成功，消耗商品");
            consume(purchase);
        }
    }

    /**
     * 启动上传服务器支付相关
     * @param purchase 需要上传商品
     */
    public static void uploadKarmaServer(final Purchase purchase){
        try{
            Context context = KarmaSDK.getInstance().getContext();
            if(context == null){
                return;
            }

            if(purchase == null){
                return;
            }

            //查询订单iap，判断是否是预注册完成本地保存
            List<String> preRegist = purchase.getProducts();
            if(ChannelUtil.getPreRegistGoods().contains(preRegist)){
                uploadPreRegistEvent(purchase);
            }else {
                //没有找到对应渠道信息，返回
                Object rsa = PrefsUtil.getMetaDataValue(context, StringTable.strings[130]);
                if(rsa == null){
                    return;
                }

                // The original JSON is parsed only to read purchaseState, and the raw text is
                // forwarded unchanged as realGpJson.
                String realGpJson = purchase.getOriginalJson();
                JSONObject gpObj = new JSONObject(realGpJson);
                // Only a purchaseState of "0" continues; optString also renders a numeric 0 as
                // "0".
                String state = gpObj.optString("purchaseState", "");
                if (!"0".equals(state)) {
                    return;
                }

                String orderId = purchase.getOrderId();

                String realPayLoad = purchase.getDeveloperPayload();
                // An empty developer payload marks the newer order format, where the order is
                // found through the account identifiers instead.
                if (realPayLoad == null || TextUtils.isEmpty(realPayLoad)) {
                    LogUtils.logErrorWithTag(TAG,"当前订单为v3版本订单");
                    LogUtils.logErrorWithTag(TAG,String.format("谷歌支付原信息：%s",purchase.getOriginalJson()));
                    //从Acc信息拿到对应tansId
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    // A missing account identifier or account id ends the upload without consuming
                    // the purchase.
                    if(accountIdentifiers == null){
                        return;
                    }
                    String accInfo = accountIdentifiers.getObfuscatedAccountId();
                    if(accInfo == null){
                        return;
                    }
                    LogUtils.logErrorWithTag(TAG,String.format("谷歌返回AccInfo信息：%s,长度：%s",accInfo,accInfo.length()));
                    //从Game信息拿到对应tansId
                    String gameInfo = accountIdentifiers.getObfuscatedProfileId();
                    // A profile id selects the database lookup; without one, the preference file
                    // is used.
                    if(gameInfo != null){
                        LogUtils.logErrorWithTag(TAG,String.format("谷歌返回GameInfo信息：%s,长度：%s",gameInfo,gameInfo.length()));

                        LogUtils.logErrorWithTag(TAG,String.format("谷歌返回Acc信息处理后：%s",accInfo));

                        LogUtils.logErrorWithTag(TAG,String.format("谷歌返回Game信息处理后：%s",gameInfo));

                        // Uses the same single split as the subscription pass, but on the table
                        // string at index 72: the part after the first '#' is the transId, and
                        // with no '#' or nothing after it the preference-file branch is taken.
                        String[] strings=gameInfo.replaceFirst("#", StringTable.strings[72]).split(StringTable.strings[72]);
                        if (strings.length==2){
                            String transId = strings[1];
                            // A missing row makes the next call throw, and the outer catch then
                            // consumes the purchase and reports the error.
                            UserOrder localOrder =KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).queryUserOrder(transId);
                            if(localOrder.isNoPlatformOrder()){
                                // An order without a platform order gets a synthesized transId:
                                // the purchase time formatted as yyyyMMddHHmmss followed by the
                                // account id. Example: account id "u7" gives the 14 time digits
                                // plus "u7", 16 characters in all.
                                localOrder.setTransId(ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",purchase.getPurchaseTime())+accInfo);
                            }

                            System.out.println("Nimbusplay 未消耗订单二次上报"+purchase.getOrderId());
                            uploadGooglePayByConsume(localOrder, orderId, realGpJson, localOrder.getGameVersion(), localOrder.getCastleLevel(), localOrder.getRoleId(), localOrder.getRoleLevel(), purchase);
                        }else{

                            // The fallback reads a saved order JSON keyed by the text of the
                            // purchase's product list, for example "[gem_100]" for a single
                            // product, so it matches only a key written with the same list
                            // formatting.
                            String localOrderInfo = PrefsUtil.getPrefStringFromFileAlt(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                            System.out.println("Nimbusplay 未消耗订单二次上报，官方正式："+localOrderInfo);
                            if(!TextUtils.isEmpty(localOrderInfo)){
                                UserOrder localOrder = new Gson().fromJson(localOrderInfo, UserOrder.class);
                                localOrder.getTransId();
                                if(localOrder.isNoPlatformOrder()){
                                    localOrder.setTransId(ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",purchase.getPurchaseTime())+accInfo);
                                }

                                System.out.println("Nimbusplay 未消耗订单二次上报"+purchase.getOrderId());
                                PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"startGoogleUploadKarmaServer2","3300108","SdkPayFunnel","上报订单到服务器2：Nimbusplay 未消耗订单二次上报"+purchase.getOrderId()+purchase.getOriginalJson());

                                uploadGooglePayByConsume(localOrder, orderId, realGpJson, localOrder.getGameVersion(), localOrder.getCastleLevel(), localOrder.getRoleId(), localOrder.getRoleLevel(), purchase);
                            }
                        }
                    }else{
                        // With no profile id, the preference file is the only source of the order.
                        String localOrderInfo = PrefsUtil.getPrefStringFromFileAlt(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                        System.out.println("Nimbusplay 未消耗订单二次上报，官方正式："+localOrderInfo);
                        if(!TextUtils.isEmpty(localOrderInfo)){
                            UserOrder localOrder = new Gson().fromJson(localOrderInfo, UserOrder.class);
                            localOrder.getTransId();
                            if(localOrder.isNoPlatformOrder()){
                                localOrder.setTransId(ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",purchase.getPurchaseTime())+accInfo);
                            }

                            System.out.println("Nimbusplay 未消耗订单二次上报"+purchase.getOrderId());
                            PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"startGoogleUploadKarmaServer3","3300107","SdkPayFunnel","上报订单到服务器3："+purchase.getOrderId()+purchase.getOriginalJson());

                            uploadGooglePayByConsume(localOrder, orderId, realGpJson, localOrder.getGameVersion(), localOrder.getCastleLevel(), localOrder.getRoleId(), localOrder.getRoleLevel(), purchase);
                        }
                    }

                } else {
                    LogUtils.logErrorWithTag(TAG,"当前订单为v2版本订单");
                    // Older orders carry their data as JSON in the developer payload; a payload
                    // that is not JSON throws and ends in the outer catch.
                    JSONObject extraObject = new JSONObject(realPayLoad);
                    String userId = extraObject.optString("userId");
                    String transId = extraObject.optString("transId","");
                    if(TextUtils.isEmpty(transId)){
                        long time = purchase.getPurchaseTime();
                        // A missing transId is synthesized from the purchase time and userId, for
                        // example the 14 time digits followed by "u7".
                        transId = ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",time) + userId;
                    }
                    String goodsName = extraObject.optString("goodsName");
                    String cpPayload = extraObject.optString("cpPayload");
                    // optDouble gives NaN when amount is missing, and that value then goes into
                    // the signed text and the payload.
                    double amount = extraObject.optDouble("amount");
                    String currency = extraObject.optString("currency");
                    String noticeUrl = extraObject.optString("notice");
                    String serverId = extraObject.optString("servId");
                    String payType=extraObject.optString("payType");
                    //上报服务端
                    UserOrder userOrder = new UserOrder();
                    userOrder.setUserId(userId);
                    userOrder.setTransId(transId);
                    userOrder.setGoodsName(goodsName);
                    userOrder.setMarkMsg(cpPayload);
                    userOrder.setAmount(amount);
                    userOrder.setCurrency(currency);
                    userOrder.setNoticeUrl(noticeUrl);
                    userOrder.setServerId(serverId);
                    // The product id is the text of the whole product list, brackets included.
                    userOrder.setProductId(purchase.getProducts().toString());
                    // The meta-data RSA value becomes the order's private signing key.
                    userOrder.setRSA_PRIVATE(String.valueOf(rsa));
                    userOrder.setPayType(payType);

                    String gameVer= extraObject.optString("gameVer");
                    String roleId= extraObject.optString("roleId");
                    String roleLevel= extraObject.optString("roleLevel");
                    String castleLevel= extraObject.optString("castleLevel");

                    System.out.println("Nimbusplay 未消耗订单二次上报"+purchase.getOrderId());
                    uploadGooglePayByConsume(userOrder, orderId, realGpJson, gameVer, castleLevel, roleId, roleLevel, purchase);
                }
            }
        }catch (Exception e){
            // Any failure while rebuilding consumes the purchase and reports an error event.
            consume(purchase);
            PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(),"startUploadKarmaServerException","3300109","SdkPayFunnel",e.toString());
            LogUtils.logError("uploadKarmaServer："+e.toString());
        }
    }

    /**
     * 上报无法发货订单
     * @param purchase 需要上传Big Data订单
     */
    public static void uploadNoInfoOrderToBigData(final Purchase purchase) {
        // Reports a delivered-payment analytics event for an owned purchase, finding the order in
        // the same three ways as uploadKarmaServer. Each event says Success with step
        // sdk_pay_launchUI and retry count 0, and carries the platform transId, the Play order id,
        // the product list, the purchase time and the token.
        try{
            Context context = KarmaSDK.getInstance().getContext();
            if(context == null){
                return;
            }

            if(purchase == null){
                return;
            }

            //查询订单iap，判断是否是预注册不上传补发货事件
            List<String> preRegist = purchase.getProducts();
            if(ChannelUtil.getPreRegistGoods().contains(preRegist)){
                return;
            }

            String realGpJson = purchase.getOriginalJson();
            JSONObject gpObj = new JSONObject(realGpJson);
            String state = gpObj.optString("purchaseState", "");
            if (!"0".equals(state)) {
                return;
            }

            String realPayLoad = purchase.getDeveloperPayload();

            if (realPayLoad == null || TextUtils.isEmpty(realPayLoad)) {
                LogUtils.logErrorWithTag(TAG,"uploadNoInfoOrderToBigData当前订单为v3版本订单");
                //从Acc信息拿到对应tansId
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if(accountIdentifiers == null){
                    return;
                }
                String accInfo = accountIdentifiers.getObfuscatedAccountId();
                if(accInfo == null){
                    return;
                }
                //从Game信息拿到对应tansId
                String gameInfo = accountIdentifiers.getObfuscatedProfileId();
                if(gameInfo != null){
                    LogUtils.logErrorWithTag(TAG,String.format("uploadNoInfoOrderToBigData谷歌返回Acc信息处理后：%s",accInfo));

                    //解析game信息
                    LogUtils.logErrorWithTag(TAG,String.format("uploadNoInfoOrderToBigData谷歌返回Game信息处理后：%s",gameInfo));

                    // Uses the same profile-id split as uploadKarmaServer; the part after the
                    // first '#' is the transId.
                    String[] strings=gameInfo.replaceFirst("#", StringTable.strings[72]).split(StringTable.strings[72]);
                    if (strings.length==2){
                        String transId = strings[1];
                        UserOrder localOrder = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).queryUserOrder(transId);

                        String platformOrderId = localOrder.getTransId();
                        // An order flagged as having no platform order reports a transId built
                        // from the purchase time and the account id, matching what
                        // uploadKarmaServer sends.
                        if(localOrder.isNoPlatformOrder()){
                            platformOrderId = ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",purchase.getPurchaseTime())+accInfo;
                        }

                        // The event is keyed by the order's payId.
                        PayEventBean payEventBean = new PayEventBean(localOrder.getPayId());
                        String thirdTransId = purchase.getOrderId();
                        payEventBean.setPayStatus("Success");
                        payEventBean.setFailCode("");
                        payEventBean.setFailReason("");
                        payEventBean.setPlatformTransid(platformOrderId);
                        payEventBean.setThirdTransid(thirdTransId);
                        payEventBean.setStep("sdk_pay_launchUI");
                        payEventBean.setProductSn(localOrder.getProductSn());
                        payEventBean.setIap(purchase.getProducts().toString());
                        payEventBean.setRetryTimes("0");
                        payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                        payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                        PrefsUtil.reportPayEvent(context, "sdk_pay_handleCallback","330004","SdkPayFunnel",new Gson().toJson(payEventBean));

                    }else{

                        String localOrderInfo = PrefsUtil.getPrefStringFromFileAlt(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                        System.out.println("Nimbusplay uploadNoInfoOrderToBigData，官方正式："+localOrderInfo);
                        if(!TextUtils.isEmpty(localOrderInfo)){
                            UserOrder localOrder = new Gson().fromJson(localOrderInfo, UserOrder.class);

                            String platformOrderId = localOrder.getTransId();
                            if(localOrder.isNoPlatformOrder()){
                                platformOrderId = ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",purchase.getPurchaseTime())+accInfo;
                                localOrder.setTransId(platformOrderId);
                            }

                            PayEventBean payEventBean = new PayEventBean(localOrder.getPayId());
                            String thirdTransId = purchase.getOrderId();
                            payEventBean.setPayStatus("Success");
                            payEventBean.setFailCode("");
                            payEventBean.setFailReason("");
                            payEventBean.setPlatformTransid(platformOrderId);
                            payEventBean.setThirdTransid(thirdTransId);
                            payEventBean.setStep("sdk_pay_launchUI");
                            payEventBean.setProductSn(localOrder.getProductSn());
                            payEventBean.setIap(purchase.getProducts().toString());
                            payEventBean.setRetryTimes("0");
                            payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                            payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                            PrefsUtil.reportPayEvent(context, "sdk_pay_handleCallback","330004","SdkPayFunnel",new Gson().toJson(payEventBean));

                        }
                    }

                }else{

                    String localOrderInfo = PrefsUtil.getPrefStringFromFileAlt(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                    System.out.println("Nimbusplay uploadNoInfoOrderToBigData，官方正式："+localOrderInfo);
                    if(!TextUtils.isEmpty(localOrderInfo)){
                        UserOrder localOrder = new Gson().fromJson(localOrderInfo, UserOrder.class);

                        String platformOrderId = localOrder.getTransId();
                        if(localOrder.isNoPlatformOrder()){
                            platformOrderId = ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",purchase.getPurchaseTime())+accInfo;
                            localOrder.setTransId(platformOrderId);
                        }

                        PayEventBean payEventBean = new PayEventBean(localOrder.getPayId());
                        String thirdTransId = purchase.getOrderId();
                        payEventBean.setPayStatus("Success");
                        payEventBean.setFailCode("");
                        payEventBean.setFailReason("");
                        payEventBean.setPlatformTransid(platformOrderId);
                        payEventBean.setThirdTransid(thirdTransId);
                        payEventBean.setStep("sdk_pay_launchUI");
                        payEventBean.setProductSn(localOrder.getProductSn());
                        payEventBean.setIap(purchase.getProducts().toString());
                        payEventBean.setRetryTimes("0");
                        payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                        payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                        PrefsUtil.reportPayEvent(context, "sdk_pay_handleCallback","330004","SdkPayFunnel",new Gson().toJson(payEventBean));

                    }
                }
            } else {
                LogUtils.logErrorWithTag(TAG,"当前订单为v2版本订单");
                JSONObject extraObject = new JSONObject(realPayLoad);
                String userId = extraObject.optString("userId");
                String transId = extraObject.optString("transId");
                if(TextUtils.isEmpty(transId)){
                    long time = purchase.getPurchaseTime();
                    transId = ChannelUtil.formatUtcTimeMillis("yyyyMMddHHmmss",time) + userId;
                }

                String cpPayload = extraObject.optString("cpPayload");
                String payId = extraObject.optString("payId");
                // cpPayload must itself be JSON holding productSn; otherwise the JSONException is
                // logged and no event is sent.
                JSONObject jsonObject = new JSONObject(cpPayload);
                String productSn = jsonObject.optString("productSn");

                //上报大数据
                PayEventBean payEventBean = new PayEventBean(payId);
                String thirdTransId = purchase.getOrderId();
                payEventBean.setPayStatus("Success");
                payEventBean.setFailCode("");
                payEventBean.setFailReason("");
                payEventBean.setPlatformTransid(transId);
                payEventBean.setThirdTransid(thirdTransId);
                payEventBean.setStep("sdk_pay_launchUI");
                payEventBean.setProductSn(productSn);
                payEventBean.setIap(purchase.getProducts().toString());
                payEventBean.setRetryTimes("0");
                payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));
                PrefsUtil.reportPayEvent(context, "sdk_pay_handleCallback","330004","SdkPayFunnel",new Gson().toJson(payEventBean));

            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 上报预注册事件
     * @param purchase 订单信息
     */
    public static void uploadPreRegistEvent(final Purchase purchase){
        // Sends a pre-registration reward purchase to the server with a signature, then passes the
        // answer to syncPreRegistResult. It does nothing without a context, a purchase, a
        // successful login check or configured pre-registration goods.
        Context context = KarmaSDK.getInstance().getContext();
        if(context == null){
            return;
        }

        if(purchase == null){
            return;
        }

        if(!KarmaSDK.getInstance().isCheckLoginSuc()){
            return;
        }

        if(ChannelUtil.getPreRegistGoods().size()==0){
            return;
        }

        LogUtils.logErrorWithTag(TAG,"发现了预注册奖励："+purchase.getOriginalJson());
        String iap = purchase.getProducts().toString();
        String payToken = purchase.getPurchaseToken();
        JsonObject object = new JsonObject();
        object.addProperty("iap",iap);
        object.addProperty("payToken",payToken);
        // The send attempt is reported before the request, so analytics records attempts even when
        // the request fails.
        PrefsUtil.reportEvent(context,"sdk_preregist_awards_send",null,"SDKPreRegistAwards",object.toString());
        Thread thread=new Thread(){
            @Override
            public void run() {
                try{
                    Long timestamp=ChannelUtil.getCurrentTimeMillis();
                    Gson gson = new Gson();
                    // Starts from Play's original purchase JSON and adds the SDK's app, channel,
                    // user, device, role, server and timestamp fields.
                    JsonObject sourceObject = gson.fromJson(purchase.getOriginalJson(), JsonObject.class);

                    //加入本地
                    sourceObject.addProperty("appId",ChannelUtil.getAppId(null));
                    sourceObject.addProperty("cpId",ChannelUtil.getCpId(null));
                    sourceObject.addProperty("channelId",ChannelUtil.getChannelId(null));
                    sourceObject.addProperty("userId",KarmaSDK.mDataBean.getUserId());
                    sourceObject.addProperty("deviceId",ChannelUtil.getLaunchId());
                    sourceObject.addProperty("roleId",KarmaSDK.mDataBean.getRoleId());
                    sourceObject.addProperty("serverId",KarmaSDK.mDataBean.getZoneId());
                    sourceObject.addProperty("timestamp",timestamp);

                    JsonElement element = new JsonParser().parse(sourceObject.toString());
                    // The parsed copy is normalized before its entries are read, and the entry
                    // order it yields defines the signed text.
                    Hasher.normalize(element);

                    JsonObject jsonObject = element.getAsJsonObject();
                    Set<Map.Entry<String,JsonElement>> set = jsonObject.entrySet();
                    String  encodestr = "";
                    Iterator<Map.Entry<String,JsonElement>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String,JsonElement> element1 = iterator.next();
                        // Each entry adds its key and then its value as a string. Example: entries
                        // appId=a and cpId=c give "appIdacpIdc" before the key is appended.
                        encodestr += element1.getKey()+ element1.getValue().getAsString();
                    }

                    // 生成SIGN
                    encodestr += ChannelUtil.getFbFriendKey();
                    LogUtils.logErrorWithTag(TAG,"生成预注册签名");

                    // sign is added to the object that was not normalized, which is then parsed
                    // and normalized again, so the posted body is the normalized fields plus sign.
                    sourceObject.addProperty("sign", DigestUtils.hashHex(encodestr));

                    element = new JsonParser().parse(sourceObject.toString());
                    Hasher.normalize(element);

                    String url= ChannelUtil.getUserUrl()+"sdk/android/v1/registry/report.json";
                    // Posted as a JSON body; a null reply ends with no result event and no
                    // consume.
                    JSONObject callBack= ConnectionNet.postJson(url,element.getAsJsonObject().toString(),context);
                    if(callBack!=null){
                        // A missing status defaults to 0 and a missing body to empty text.
                        int status = callBack.optInt(StringTable.strings[26],0);
                        String callBackStr= callBack.optString(StringTable.strings[27],"");
                        LogUtils.logErrorWithTag(TAG,"预注册发送结果："+callBackStr);
                        // With HTTP 200, the body's status and message decide the result;
                        // otherwise the HTTP status and the raw body go to syncPreRegistResult,
                        // whose non-200 code leaves the purchase unconsumed.
                        if (status == 200) {
                            JSONObject calBackJSONObject = new JSONObject(callBackStr);
                            int resStatus = calBackJSONObject.optInt(StringTable.strings[74],0);
                            String message= calBackJSONObject.optString(StringTable.strings[214],"");
                            if(resStatus==200){
                                syncPreRegistResult(iap, payToken, resStatus, "Success", purchase);
                            }else{
                                syncPreRegistResult(iap, payToken, resStatus, message, purchase);
                            }
                        } else {
                            syncPreRegistResult(iap, payToken, status, callBackStr, purchase);
                        }
                    }
                }catch (Exception e){
                    LogUtils.logError(e.toString());
                }
            }
        };
        thread.start();
    }



}
