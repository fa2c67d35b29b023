/*
 * Wraps the Play Billing client in one lazily created shared instance. It connects to the billing
 * service, looks up product details and owned purchases, launches purchase flows, and consumes or
 * acknowledges purchases. Purchase results arrive asynchronously in the listener built in the
 * constructor. That listener forwards them to the listener stored by the latest launchPurchaseFlow
 * call and, on success, consumes any reward or ai products it recognises. queryPointPay replays
 * that consumption for one-time purchases still owned, and each consumed one is reported to the
 * platform server from a background thread. The query, launch and consume methods check only that
 * a client object exists, not that it is connected, so startServiceConnection should run first.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 封装谷歌 Billing：连接服务、查询商品与已购项、发起购买、消耗/确认购买
 */
public class BillingHelper {

    // 单例
    private static BillingHelper billingHelper;
    /**
     * Built once in the constructor with pending one-time purchases and automatic service
     * reconnection enabled; checkServiceState treats any non-null value as usable.
     */
    private BillingClient mBillingClient;
    /**
     * Activity captured when the shared instance is first created; launchBillingFlow shows its UI
     * over this one even if later getInstance calls pass another activity.
     */
    private Activity mActivity;
    /**
     * Controls whether failures show a toast and whether error reports ask for one; getInstance
     * overwrites it on every call, so the latest caller's choice also applies to callbacks still
     * pending.
     */
    private boolean isShowTips;
    /**
     * Set by launchPurchaseFlow and read by the purchases-updated listener; only one is held, so a
     * second launch replaces the receiver of the first one's result.
     */
    private onPurchaseFinishedListener mOnPurchaseFinishedListener;


    /**
     * Builds the listener that receives every purchase result from the billing client, then the
     * client itself; nothing connects here, so startServiceConnection must still run before
     * billing calls.
     */
    private BillingHelper(Activity activity, boolean isShowTips) {
        this.isShowTips = isShowTips;
        this.mActivity = activity;
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Success needs both an OK code and a non-null list; OK with a null list falls
                // through to the final branch and is reported as onFailed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    //支付成功
                    checkPuraseListAndConsume(purchases);
                    if (mOnPurchaseFinishedListener != null) {
                        //通知回调
                        mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // For ITEM_ALREADY_OWNED, a non-empty list is still handed over as a finished
                    // purchase without being consumed here, while a null or empty list ends as
                    // onCancelled.
                    if(purchases != null){
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, purchase list is not null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                        }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list size is 0", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // USER_CANCELED follows the same rule as ITEM_ALREADY_OWNED: any purchases
                    // returned are passed on as finished, and none returned means onCancelled.
                    if (purchases != null) {
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, purchase list is not null", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list size is 0", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else {

                    // Every other outcome, for example SERVICE_DISCONNECTED or an OK with a null
                    // list, ends here as a failure carrying the raw result.
                    logSDKMessag("onPurchasesUpdated failed", billingResult);
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onFailed(billingResult);
                    }
                }
            }
        };
        // Pending purchases are enabled for one-time products, so results can arrive in PENDING
        // state; consumePurchaseAsync skips those until they become PURCHASED.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * Creates the shared instance on the first call only; later calls ignore the activity argument
     * and just update isShowTips.
     */
    public static BillingHelper getInstance(Activity activity, boolean isShowTips) {
        if (billingHelper == null) {
            billingHelper = new BillingHelper(activity, isShowTips);
        }
        billingHelper.setShowTips(isShowTips);
        return billingHelper;
    }

    public void setShowTips(boolean isShowTips) {
        this.isShowTips = isShowTips;
    }

    /* 查询未消耗的购买记录并补单 */
    public void queryPointPay() {
        // Does nothing at all while Constant.activity is null.
        if (Constant.activity == null) {
            return;
        }
        if (mBillingClient == null) {
            billingHelper = new BillingHelper(Constant.activity, isShowTips);
        }
        // Both outcomes of this flow are only written to the purchase log file; nothing is
        // reported back to the caller.
        startServiceConnection(new onStartServiceConnectionListener() {
            @Override
            public void onStartConnectionFinished() {
                SDKLog.writeTOFile("query points pay start connection finished", "SDK_PURCHASE_LOG", SDKLog.Level.INFO);
                // Only one-time products are scanned, so subscriptions are never consumed on this
                // path.
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            SDKLog.writeTOFile("query points pay, BillingHelper: onQueryPurchasesResponse" +
                                    ", errorCode: " + billingResult.getResponseCode() + ", errorMsg: " + billingResult.getDebugMessage(), "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                        } else if (list == null || list.size() == 0) {
                            SDKLog.writeTOFile("query points pay, BillingHelper: onQueryPurchasesResponse list is null or empty", "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                        } else {
                            // Only purchases whose ids match the reward or ai rules are consumed;
                            // the rest stay owned.
                            checkPuraseListAndConsume(list);

                        }

                    }
                });
            }

            @Override
            public void onStartConnectionFailed() {
                SDKLog.writeTOFile("query points pay start connection failed", "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
            }
        });
    }

    /**
     * Parses each purchase's original JSON for productId; a missing id becomes empty and matches
     * neither rule. An exception for one purchase is caught inside the loop, so the remaining
     * purchases are still processed.
     */
    private void checkPuraseListAndConsume(List<Purchase> list) {
        for (Purchase purchase : list) {
            try {
                XinydUtils.logD("query points pay, purchase -> " + purchase.toString());
                String jsonObjectStr = purchase.getOriginalJson();
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                String id = jsonObject.optString("productId", "");
                // 积分商品（rew 结尾）与 ai 商品：消耗后请求 api 补单
                if (id.endsWith("rew")) {
                    // Example: productId gold_rew ends with rew, so it is consumed and reported
                    // with order_sn PLAY_POINTS.
                    consumePointPay(purchase, "PLAY_POINTS");
                }
                // The two checks are separate ifs, so an id such as ai5rew matches both and goes
                // to consumePointPay once per label.
                if(isAiSKU(id)){
                    consumePointPay(purchase, "CONTINUE_BUY");
                }
            }catch (Exception e) {

            }

        }
    }

    /**
     * Uses find, so the pattern may appear anywhere in the id: gem_ai30 and ai1 match, while aix
     * does not because no digit follows ai. The pattern is compiled again on each call.
     */
    private boolean isAiSKU(String productId) {
        Pattern pattern = Pattern.compile("ai\\d+");
        Matcher matcher = pattern.matcher(productId);
        return matcher.find();
    }

    /**
     * Callback pair for startServiceConnection; at most one of the two is called per request.
     */
    public static interface onStartServiceConnectionListener {
        void onStartConnectionFinished();

        void onStartConnectionFailed();
    }

    /**
     * orderSn here is a fixed label, PLAY_POINTS or CONTINUE_BUY, not a store order number; it
     * tags the tracking events and becomes order_sn in the server request.
     */
    private void consumePointPay(Purchase purchase, String orderSn) {
        // Always consumes, never acknowledges, because isSubscription is false; a PENDING purchase
        // makes consumePurchaseAsync return without calling back, so nothing is logged for it.
        consumePurchaseAsync(false, purchase, orderSn, new onConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase) {
                SDKLog.writeTOFile("query points pay, BillingHelper: consumePurchaseAsync Success, " + purchase.toString(), "SDK_PURCHASE_LOG", SDKLog.Level.INFO);
                // 消耗成功后，请求服务器完成订单
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls once a second until both the player ID and the user ID are
                        // non-empty, so the server request only goes out after both are filled in;
                        // the wait has no time limit.
                        while(TextUtils.isEmpty(Constant.currentPlayerID) || TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                            //等待用户id 与玩家角色id获取
                            try {
                                Thread.sleep(1000);
                            }catch (Exception e0) {}
                        }
                        // COMPLETE_ORDER is tracked as soon as the wait ends, before the request
                        // is built, so it is logged even if building the request throws.
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER", false, orderSn);
                        try {
                            Map<String, String> sparams = new HashMap<>();
                            // Example: with an empty order id and orderSn CONTINUE_BUY, tradeSeq
                            // becomes TEST_CONTINUE_BUY_ followed by the current time in
                            // milliseconds.
                            String tradeSeq = purchase.getOrderId();
                            if (TextUtils.isEmpty(tradeSeq)) {
                                // 订单号为空时，使用 orderSn + 时间戳
                                tradeSeq = "TEST_" + orderSn +"_" + System.currentTimeMillis();
                            }
                            // Only ai products carry is_continue=1; reward products send no such
                            // key.
                            if (orderSn.equals("CONTINUE_BUY")) {
                                sparams.put("is_continue", "1");
                            }
                            sparams.put("os_type", "android");
                            // The original purchase JSON and its signature are forwarded
                            // unchanged, together with the current user and player IDs.
                            sparams.put("purchase", purchase.getOriginalJson());
                            sparams.put("order_sn", orderSn);
                            sparams.put("tradeseq", tradeSeq);
                            sparams.put("signature", purchase.getSignature());
                            sparams.put("player_id", Constant.currentPlayerID);
                            sparams.put("uid", Constant.currentUser.getUserID());
                            XinydNetwork.makeRequest(sparams, "apis/sdk/complete_google_order_new", new XinydInterface.onRequestListener() {
                                @Override
                                public void onResult(int status, String msg, JSONObject result) {
                                    XinydUtils.logE("query points pay, apis/sdk/complete_google_order_new: " + (result != null ? result.toString() : msg));
                                    try {
                                        // Status 0 means the server completed the order; any other
                                        // status takes the failure branch.
                                        if (status == 0) {
                                            BigDataTrack.logOrderTracking("COMPLETE_ORDER_SUCCESS", false, orderSn);
                                            Analytic.logPlatformEvent();
                                        } else {
                                            if (result != null) {
                                                // Prefers the server's error_msg from the result
                                                // body, and keeps the transport message when the key
                                                // is absent or the result is null.
                                                msg = result.optString("error_msg", msg);
                                            }
                                            BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", false, orderSn, msg);
                                            SdkReport.reportSdkError(new ReportConfig.Builder(msg, XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                                                    .showToast(isShowTips).showErrorInfo(true).build());
                                        }
                                    } catch (Exception e) {
                                        // An exception while handling the result is tracked and
                                        // reported like a failed status, with the exception text
                                        // as the message.
                                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", false, orderSn, e.getLocalizedMessage());
                                        SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                                                .showToast(isShowTips).showErrorInfo(true).build());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e) {
                            BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", false, orderSn, e.getLocalizedMessage());
                            SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                                    .showToast(isShowTips).showErrorInfo(true).build());
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

            @Override
            public void onConsumeFailed(String msg) {
                // The failure is only written to the log file; the purchase stays owned, so a
                // later queryPointPay can pick it up again.
                SDKLog.writeTOFile("query points pay, BillingHelper: consumePurchaseAsync failed, " + msg, "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
            }
        });
    }

    /**
     * The callback is asynchronous in both cases: when the client is already ready, the success
     * callback is posted to the main looper instead of run inline.
     */
    public void startServiceConnection(onStartServiceConnectionListener listener) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartConnectionFinished();
                }
            });
            return;
        }
        // Starts a new connection only when the client is not ready; the outcome arrives in
        // onBillingSetupFinished.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup code goes through logSDKMessag, which may toast and also calls
                // UnityCallBack.payFailed, before the failure callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onStartConnectionFinished();
                } else {
                    logSDKMessag("startConnection failed", billingResult);
                    listener.onStartConnectionFailed();
                }
            }

            // A later disconnect calls neither listener method; reconnecting relies on the
            // auto-reconnect option set in the constructor.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Only the map's keys are used as product ids; its values are ignored. Every id is queried
     * with the same product type, INAPP or SUBS.
     */
    public void queryGoogleSKUList(boolean isSubscription, HashMap<String, String> googleSKUMap, onQueryGoogleSKUListListener listener) {
        // Fails synchronously, before any query, when the client is missing or the map is null or
        // empty.
        if (!checkServiceState()) {
            listener.onQueryGoogleSKUFailed();
            return;
        }
        if (googleSKUMap == null || googleSKUMap.isEmpty()) {
            listener.onQueryGoogleSKUFailed();
        } else {
            String SKUType = BillingClient.ProductType.INAPP;
                if (isSubscription) {
                    SKUType = BillingClient.ProductType.SUBS;
                }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (Map.Entry<String, String> entry : googleSKUMap.entrySet()) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(entry.getKey())
                        .setProductType(SKUType)
                        .build());
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        logSDKMessag("querySkuDetailsAsync failed", billingResult);
                        listener.onQueryGoogleSKUFailed();
                    } else if (list.size() > 0) {
                        // Copied into an ArrayList to match the listener's signature; it may hold
                        // fewer entries than were requested.
                        ArrayList<ProductDetails> list2 = new ArrayList<>(list);
                        listener.onQueryGoogleSKUListFinished(list2);
                    } else {
                        // An OK result with an empty list also counts as failure and is logged as
                        // query SKU is null.
                        logSDKMessag("query SKU is null", billingResult);
                        listener.onQueryGoogleSKUFailed();
                    }
                }
            });
        }
    }

    /**
     * 查询单个商品的已购项和商品详情
     * */
    public void queryGoogleSKU(boolean isSubscription, String SKU, onQueryGoogleSKUListener listener) {
        // Unlike queryGoogleSKUList, a missing client is also reported as
        // PURCHASE_SERVICE_DISCONNECT before failing.
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("queryGoogleSKU service connection disconnected.",
                    XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).build());
            listener.onQueryGoogleSKUFailed();
            return;
        }
        if (TextUtils.isEmpty(SKU)) {
            listener.onQueryGoogleSKUFailed();
            return;
        }
        // Filled in two stages by the nested callbacks below: first the owned purchase for SKU,
        // then its product details.
        final GoogleSKU googleSKU = new GoogleSKU();
        String productTypeValue = BillingClient.ProductType.INAPP;
        if (isSubscription) {
            productTypeValue = BillingClient.ProductType.SUBS;
        }
        final String productType = productTypeValue;
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        // The details query runs whatever this lookup returns; if no owned purchase contains SKU,
        // googleSKU carries no purchase.
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null && list.size() > 0) {
                    for (Purchase purchase : list) {
                        // A purchase can list several products, so membership is tested; if
                        // several purchases contain SKU, the last one in the list is kept.
                        if (purchase.getProducts().contains(SKU)) {
                            googleSKU.setParchase(purchase);
                        }
                    }
                }

                // Despite its name, this list holds exactly one product, the requested SKU.
                List<QueryProductDetailsParams.Product> emptyList = new ArrayList<>();
                emptyList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU)
                        .setProductType(productType)
                        .build());
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(emptyList)
                        .build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();
                        XinydUtils.logE("queryProductDetailsAsync -> " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage()
                                + ", size: " + list.size());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            logSDKMessag("querySkuDetailsAsync failed", billingResult);
                            listener.onQueryGoogleSKUFailed();
                        } else if (list.size() > 0) {
                            for (ProductDetails sku : list) {
                                // Only a detail whose id equals SKU is stored;
                                // onQueryGoogleSKUFinished is still called when none matches,
                                // leaving the details unset.
                                if (sku.getProductId().equals(SKU)) {
                                    googleSKU.setSkuDetails(sku);
                                }
                            }
                            listener.onQueryGoogleSKUFinished(googleSKU);
                        } else {
                            logSDKMessag("query SKU is null", billingResult);
                            listener.onQueryGoogleSKUFailed();
                        }
                    }
                });
            }
        });
    }


    /**
     * 发起购买流程；订阅商品使用第一个优惠的 offerToken
     */
    public void launchPurchaseFlow(ProductDetails skuDetails, String profileId, onPurchaseFinishedListener listener) {
        // A missing client is reported and treated as a cancellation rather than a failure.
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("service connection disconnected.",
                    XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).build());
            listener.onCancelled();
            return;
        }

        // Example: a subscription with offers A then B launches with A's token. For
        // non-subscription products the token is never applied, because of the SUBS check below.
        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = skuDetails.getSubscriptionOfferDetails();
        String tmpOfferToken = "";
        if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
            ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(0);
            if(offerDetails != null) {
                tmpOfferToken = offerDetails.getOfferToken();
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(skuDetails);
        if (skuDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            productDetailsParamsBuilder.setOfferToken(tmpOfferToken);
        }
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        // Stored before launching because the result does not come back from launchBillingFlow; it
        // arrives later in the constructor's onPurchasesUpdated, which reads this field.
        mOnPurchaseFinishedListener = listener;
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(profileId)
                .setObfuscatedAccountId(Constant.currentUser.getUserID());
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParamsBuilder.build());
        // Logged with toasts off even when the launch failed; logSDKMessag still notifies
        // UnityCallBack.payFailed, also for an OK launch.
        logSDKMessag("The result is from launchBillingFlow", billingResult, false);
        // A launch error reaches the caller as onCancelled, not onFailed; after a successful
        // launch the outcome comes only through onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onCancelled();
        }
    }

    /**
     * Receives the outcome of launchPurchaseFlow; the constructor's listener decides which billing
     * codes map to which method.
     */
    public static interface onPurchaseFinishedListener {
        void onPurchaseFinished(List<Purchase> list);

        void onCancelled();

        void onFailed(BillingResult billingResult);
    }

    /**
     * Result of queryGoogleSKU: a GoogleSKU holding the owned purchase and details found for one
     * product, or a failure.
     */
    public static interface onQueryGoogleSKUListener {
        void onQueryGoogleSKUFinished(GoogleSKU googleSKU);

        void onQueryGoogleSKUFailed();
    }

    /**
     * Result of queryGoogleSKUList: the details found for the requested ids, or a failure.
     */
    public static interface onQueryGoogleSKUListListener {
        void onQueryGoogleSKUListFinished(ArrayList<ProductDetails> list);

        void onQueryGoogleSKUFailed();
    }

    /**
     * 消耗 purchase（订阅则确认）
     */
    public void consumePurchaseAsync(boolean isSubscription, final Purchase purchase, String orderSn, final onConsumeFinishedListener listener) {
        // A missing client is reported without error info, and onConsumeFailed receives the same
        // text as the report.
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("consumePurchaseAsync service connection disconnected.",
                    XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(false).build());
            listener.onConsumeFailed("consumePurchaseAsync service connection disconnected.");
            return;
        }

        // The rejection message includes orderSn, so a null or empty value is visible in the log.
        if (purchase == null || TextUtils.isEmpty(orderSn)) {
            String errorMsg = "consume purchase async failed, purchase is null or orderSn is empty, {orderSn: " + orderSn + "}";
            XinydUtils.logE(errorMsg);
            SDKLog.writeTOFile(errorMsg, "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
            listener.onConsumeFailed(errorMsg);
            return;
        }

        // 未完成购买（如待定交易）不处理
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Purchases not yet PURCHASED, such as PENDING ones, return here with no callback at
            // all, so a caller waiting on the listener hears nothing.
            return;
        }

        // Subscriptions are acknowledged instead of consumed, which keeps the entitlement, whereas
        // consuming would let the item be bought again.
        if (isSubscription) {
            final AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                listener.onConsumeFinished(purchase);
                            } else {
                                logSDKMessag("acknowledgePurchase failed", billingResult);
                                listener.onConsumeFailed("acknowledgePurchase failed: " + billingResult.getDebugMessage());
                            }
                        }
                    });
            // This return keeps a subscription from also being consumed below.
            return;
        }

        // Consuming removes ownership of a one-time product, which finishes the order and lets the
        // product be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onConsumeFinished(purchase);
                    }
                } else {
                    logSDKMessag("consumeAsync failed", billingResult);
                    if (listener != null) {
                        listener.onConsumeFailed("consumeAsync failed: " + billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    public interface onConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase);
        void onConsumeFailed(String msg);
    }

    /**
     * Tests only that the client exists, not that it is connected; a disconnected client passes,
     * and the billing call itself then reports the error.
     */
    private boolean checkServiceState() {
        return mBillingClient != null;
    }

    /**
     * Uses the instance's current isShowTips as the toast flag.
     */
    private void logSDKMessag(String content, BillingResult billingResult) {
        logSDKMessag(content, billingResult, isShowTips);
    }

    // 提示错误、上报支付失败事件，并通知 Unity（用户取消上报为 -9999）
    private void logSDKMessag(String content, BillingResult billingResult, boolean isShowTips) {
        // Starts as the raw response code; it may become -9999 below and is the value
        // UnityCallBack.payFailed receives.
        int code = billingResult.getResponseCode();
        // Toasts are skipped for OK and USER_CANCELED codes, and also when XinydUtils.isHCAndHM
        // returns true.
        if (code != BillingClient.BillingResponseCode.USER_CANCELED
                && code != BillingClient.BillingResponseCode.OK) {
            if (isShowTips && !XinydUtils.isHCAndHM()) {
                XinydToastUtil.showMessage(Constant.activity, "BillingHelper: " + content + ", errorCode: " + billingResult.getResponseCode() + ", errorMsg: " + billingResult.getDebugMessage());
            }
        }
        // A pay-fail event is logged only when setOrderSn has stored an order number and the code
        // is not OK. Example: USER_CANCELED with orderSn set logs -9999 and passes -9999 below,
        // while with no orderSn the raw USER_CANCELED code is passed.
        if (orderSn != null){
            if(code != BillingClient.BillingResponseCode.OK) {
                if( code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    code = -9999;
                }
                // Joins the library's debug text with the caller's context, for example debug text
                // || Content: startConnection failed.
                String msg = billingResult.getDebugMessage() + " || " + "Content: " + content;
                XinydUtils.logPayFailEvent(orderSn, code, msg);
            }
        }
        // Runs on every path through this method, including OK results.
        UnityCallBack.payFailed(isShowTips, code);
    }

    /**
     * Stores the order number that logSDKMessag attaches to pay-fail events; it stays until
     * replaced, so later failures on the shared instance are logged against the last order set.
     */
    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    /**
     * Null until setOrderSn is called; while it is null, failures are not logged as pay-fail
     * events.
     */
    private String orderSn = null;

}
