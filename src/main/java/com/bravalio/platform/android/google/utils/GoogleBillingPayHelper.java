/*
 * Runs a Google Play Billing purchase for one order as an AsyncTask, and also serves two price
 * queries; doInBackground picks the job from the fields the chosen constructor set. The price-list
 * constructor leads to queryGooglePrice, which turns each product's price into a SkuPriceDetails
 * list plus one currency symbol. The single-SKU constructor only reports the product's currency
 * code. The order constructor loads or inserts a GoogleOrder row, and doInBackground resumes it
 * from the stored status: connect, query the SKU, launch the purchase flow, consume the purchase,
 * then post it to the server in completeGoogleOrder. Status changes are written to the database as
 * steps succeed, so a later run with the same order number can resume where an earlier one
 * stopped, and outcomes reach Unity through UnityCallBack.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Each instance serves one job and, as an AsyncTask, runs once. Its fields carry state between the
 * nested billing callbacks, which may fire after doInBackground has already returned null.
 */
public class GoogleBillingPayHelper extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private boolean isShowTips;
    /**
     * The order number from the order constructor. It is passed to the purchase flow and used as
     * the key in tracking and log lines.
     */
    private String mOrderSn;
    private String mSKU;
    /**
     * Defaults to an empty string and is handed back unchanged in every Unity pay callback, so the
     * game can tell which gift bag the result belongs to.
     */
    private String mGiftbagId = "";
    private boolean isSubs = false;
    /**
     * True when this run may open the Google purchase screen. When false, an order with no owned
     * purchase is marked status 5 instead, and tips stay off.
     */
    private boolean isBuying = false;
    /**
     * After a successful completion, this triggers a refill gift-bag query when Constant also
     * holds a refill player id and a listener.
     */
    private boolean isRefillOrder = false;
    /**
     * The local database row for the order. It is null in both query modes, which is how
     * doInBackground tells them apart from a purchase run, and it is reloaded by order number when
     * the server replies.
     */
    private GoogleOrder mGoogleOrder;
    /**
     * The BillingHelper returned by getInstance, set when a billing job starts. All connection,
     * query, purchase and consume calls go through it.
     */
    private BillingHelper mHelper;
    private boolean isPoints = false;
    /**
     * Maps a Google product id to the SDK's own SKU. Products whose id is not a key are left out
     * of the price list.
     */
    private HashMap<String, String> mSkuMap;
    /**
     * The price of mSKU in micros and its currency code, filled when the SKU query yields a price.
     * Both stay empty strings otherwise and are sent to the server as they are.
     */
    private String mPriceAmountMicros = "";
    private String mPriceCurrencyCode = "";

    /**
     * Used only by the currency-code query; it receives the code or onFailed.
     */
    private XinydInterface.onQueryGooglePriceCurrencyCodeListener onQueryGooglePriceCurrencyCodeListener;

    /**
     * Currency-code query: sets a SKU but leaves mGoogleOrder null, so doInBackground only looks
     * up the product's currency code.
     */
    public GoogleBillingPayHelper(Activity activity, String sku, boolean isShowTips
            , XinydInterface.onQueryGooglePriceCurrencyCodeListener onQueryGooglePriceCurrencyCodeListener) {
        this.mActivity = activity;
        this.mSKU = sku;
        this.isShowTips = isShowTips;
        this.onQueryGooglePriceCurrencyCodeListener = onQueryGooglePriceCurrencyCodeListener;
        XinydUtils.logD("查询币种信息, SKU: " + sku);
    }

    /**
     * Used only by the price-list query; it receives the list and symbol, or onFailed.
     */
    private XinydInterface.onQueryGooglePriceListener onQueryGooglePriceListener;
    /**
     * Price-list query: leaves mSKU and mGoogleOrder null, which sends doInBackground to
     * queryGooglePrice. Tips are always off in this mode.
     */
    public GoogleBillingPayHelper(Activity activity, HashMap<String, String> skuMap, boolean isSubs
            , XinydInterface.onQueryGooglePriceListener onQueryGooglePriceListener) {
        this.mActivity = activity;
        this.isShowTips = false;
        this.isSubs = isSubs;
        this.onQueryGooglePriceListener = onQueryGooglePriceListener;
        this.mSkuMap = skuMap;
    }

    /**
     * Purchase run for one order. When the order number has no stored row, a new row is built from
     * Constant.currentUser and Constant.currentPlayerID, so both must be set.
     */
    public GoogleBillingPayHelper(Activity activity, String sku, String orderSn, String giftBagId, boolean isSubs
            , boolean isBuying, boolean isRefillOrder) {
        this.mActivity = activity;
        this.isShowTips = true;
        this.mSKU = sku;
        this.mOrderSn = orderSn;
        this.mGiftbagId = giftBagId;
        this.isSubs = isSubs;
        this.isBuying = isBuying;
        this.isRefillOrder = isRefillOrder;
        // Tips and error toasts appear only for a run the user started by buying, so background
        // recovery runs stay silent.
        if (isBuying) {
            isShowTips = true;
        } else {
            isShowTips = false;
        }
        // An existing row is reused so that its status decides where doInBackground resumes.
        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, orderSn);
        // Records whether the product is a subscription or a one-time item, in the same JSON that
        // itemTypeExtra builds. If the put throws, extra stays an empty string.
        JSONObject jsonObject = new JSONObject();
        String extra = "";
        try {
            if (isSubs) {
                jsonObject.put("item_type", "subs");
            } else {
                jsonObject.put("item_type", "inapp");
            }
            extra = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new row starts at status 0 with empty price, purchase data and trade sequence. These
        // are filled in as the flow proceeds.
        if (mGoogleOrder == null) {
            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, "", "", 0, "", "", extra);
            GoogleOrderDBManager.insertGoogleOrder(activity, mGoogleOrder);
        }
        logPurchase("google billing pay start, isBuying: " + isBuying);
    }

    /**
     * Connects to billing, fetches details for the keys of mSkuMap and reports one SkuPriceDetails
     * per mapped product, plus a single currency symbol shared by the whole list.
     */
    private void queryGooglePrice() {
        XinydUtils.logD("start queryGooglePrice");
        // getInstance returns the helper shared across tasks; isShowTips is always false in this
        // mode.
        mHelper = BillingHelper.getInstance(mActivity, isShowTips);
        mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
            @Override
            public void onStartConnectionFinished() {
                // If mHelper is null when the connection finishes, the caller gets onFailed and no
                // query is made.
                if (null == mHelper) {
                    if (null != onQueryGooglePriceListener) {
                        onQueryGooglePriceListener.onFailed();
                    }
                    XinydUtils.logD("queryGooglePrice: startServiceConnection onStartConnectionFinished");
                    return;
                }
                // isSubs selects the product type to query, and the map's keys are the product
                // ids.
                mHelper.queryGoogleSKUList(isSubs, mSkuMap, new BillingHelper.onQueryGoogleSKUListListener() {
                    @Override
                    public void onQueryGoogleSKUListFinished(ArrayList<ProductDetails> googleSKUList) {
                        XinydUtils.logD("googleSKUList: " + googleSKUList);
                        ArrayList<SkuPriceDetails> skuPriceDetailsList = new ArrayList<>();
                        StringBuilder stringBuilder = new StringBuilder();
                        // A null PriceDetails from getPrice throws on the next line and ends in
                        // the catch below, so one unpriced product fails the whole query and no
                        // partial list is delivered.
                        try {
                            // Matches a run of digits that may contain commas, dots and spaces and
                            // that starts and ends with a digit, so it needs at least two digits.
                            // In "$1,234.56" it matches "1,234.56", while a one-digit price such
                            // as "$5" gives no match.
                            String patternString = "[0-9][0-9,.\\s]*[0-9]";
                            XinydUtils.logD("patternString: " + patternString);
                            Pattern pattern = Pattern.compile(patternString);
                            // One symbol for the whole list: products may overwrite it in turn,
                            // and the value left after the loop is the one reported.
                            String currencySymbol = null;//货币符号
                            for (int itemID = 0; itemID < googleSKUList.size(); itemID++) {
                                ProductDetails productDetails = googleSKUList.get(itemID);
                                PriceDetails priceDetails = getPrice(productDetails);
                                //单独设置value值
                                Constant.priceCurrencyCode = priceDetails.getPriceCurrencyCode();
                                // sku_type is the Google product id. The map turns it into the SDK
                                // SKU, and products missing from the map are skipped.
                                String sku_type = productDetails.getProductId();
                                String sku = mSkuMap.get(sku_type);
                                if (sku == null) {
                                    continue;
                                }
                                String priceCurrencyCode = priceDetails.getPriceCurrencyCode();
                                // The exact price times 1,000,000, for example 1990000 for 1.99.
                                // It is the reference that the parsed text is checked against
                                // below.
                                long priceAmountMicros = priceDetails.getPriceAmountMicros();
                                String formattedPrice = priceDetails.getFormattedPrice();//含有符号、精度
                                Matcher matcherPrice = pattern.matcher(formattedPrice);
                                BigDecimal amountPrice = null;
                                // Parses the number shown in the formatted price. For "1.99",
                                // removing separators gives 199; the third character from the end
                                // is a dot, so 199 is divided by 100 to give 1.99. "120" is only
                                // three characters long, so it stays 120. A number beyond the int
                                // range makes parseInt throw, which leaves amountPrice null.
                                if (matcherPrice.find()) {
                                    String group = matcherPrice.group();
                                    try {
                                        String bigPrice = group.replaceAll("[,.\\s]", "");
                                        int intValue = Integer.parseInt(bigPrice);
                                        if (group.length() > 3) {
                                            char i = group.charAt(group.length() - 3);
                                            if (i == ',' || i == '.') {
                                                BigDecimal b1 = new BigDecimal(intValue);
                                                BigDecimal b2 = new BigDecimal(100);
                                                amountPrice = b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP);
                                            }
                                        }
                                        if (amountPrice == null) {
                                            amountPrice = new BigDecimal(intValue);
                                        }
                                    } catch (Exception e) {
                                        amountPrice = null;
                                        e.printStackTrace();
                                    }
                                    //获取货币符号
                                    if (matcherPrice.find()) {
                                        //含有匹配值（价格）
                                        amountPrice = new BigDecimal(priceAmountMicros).divide(new BigDecimal(1000000), 2, BigDecimal.ROUND_HALF_UP);
                                        // Reached when the formatted text holds a second number.
                                        // The amount has just been taken from the micros, and the
                                        // currency code serves as the symbol.
                                        currencySymbol = priceCurrencyCode;
                                    }
                                    if (TextUtils.isEmpty(currencySymbol)) {
                                        // Removing every number leaves the symbol text, so "$1.99"
                                        // gives "$". This only fills an empty symbol, so a symbol
                                        // set for an earlier product is kept.
                                        currencySymbol = matcherPrice.replaceAll("").trim();
                                    }
                                } else {
                                    // No number of two or more digits was found, so the currency
                                    // code becomes the symbol. amountPrice stays null, and the
                                    // micros value is used below.
                                    currencySymbol = priceCurrencyCode;
                                }
                                BigDecimal bigDecimal = new BigDecimal(priceAmountMicros);
                                BigDecimal b2 = new BigDecimal(1000000);
                                // Converts micros to an amount with two decimal places, rounded
                                // half up: 1990000 becomes 1.99, and 1234000 becomes 1.23.
                                bigDecimal = bigDecimal.divide(b2, 2, BigDecimal.ROUND_HALF_UP);
                                if (amountPrice == null) {
                                    amountPrice = bigDecimal;
                                    currencySymbol = priceCurrencyCode;
                                } else {
                                    // The parsed text is kept unless it differs from the micros
                                    // amount by more than 1. For example, "1.234" parses as 1234;
                                    // against a micros amount of 1.23 the difference is 1232.77,
                                    // so 1.23 is used.
                                    double v = amountPrice.subtract(bigDecimal).abs().doubleValue();
                                    if (v > 1) {
                                        amountPrice = bigDecimal;
                                    } else {
                                        //使用这个
                                    }
                                }
                                // The string keeps the scale it came with: "1.99" from a division,
                                // or "120" from an undivided parse.
                                String priceAmount = amountPrice.toString();
                                SkuPriceDetails skuPriceDetails = new SkuPriceDetails(formattedPrice, sku, sku_type
                                        , priceCurrencyCode, priceAmount, priceAmountMicros);
                                skuPriceDetailsList.add(skuPriceDetails);
                                // One JSON line per product, written to the purchase log after the
                                // loop together with the final symbol.
                                stringBuilder.append(skuPriceDetails.toJsonObject().toString()).append("\n");
                            }
                            //将字符串写入文件
                            SDKLog.writeTOFile(stringBuilder.append("currencySymbol: ").append(currencySymbol).toString()
                                    , "SDK_PURCHASE_LOG", SDKLog.Level.INFO);
                            // The list follows the order of googleSKUList, without the skipped
                            // products.
                            onQueryGooglePriceListener.onSuccessed(skuPriceDetailsList, currencySymbol);
                        } catch (Exception e) {
                            //查询失败
                            SDKLog.writeTOFile("Query Google SKU Failed " + e.getMessage(), "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                            onQueryGooglePriceListener.onFailed();
                        }
                    }

                    @Override
                    public void onQueryGoogleSKUFailed() {
                        SDKLog.writeTOFile("Query Google SKU Failed: queryGoogleSKU failed"
                                , "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                        if (null != onQueryGooglePriceListener) {
                            onQueryGooglePriceListener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onStartConnectionFailed() {
                SDKLog.writeTOFile("Query Google SKU Failed: onStartConnectionFailed"
                        , "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                if (null != onQueryGooglePriceListener) {
                    onQueryGooglePriceListener.onFailed();
                }
            }
        });
    }

    /**
     * Chooses the job from the fields the constructor set. No order and no SKU means the price
     * list, no order with a SKU means the currency code, and an order resumes from its status. It
     * always returns null; results arrive only through the listeners and UnityCallBack.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        if (mGoogleOrder == null && mSKU == null) {
            queryGooglePrice();
            return null;
        }
        // Currency-code mode. The SKU is always queried as a one-time product, because false is
        // passed for isSubs, and the code is stored in Constant.priceCurrencyCode before the
        // listener receives it.
        if (mGoogleOrder == null) {
            XinydUtils.logD("开始查询币种信息");
            mHelper = BillingHelper.getInstance(mActivity, isShowTips);
            mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    if (null == mHelper) {
                        if (null != onQueryGooglePriceCurrencyCodeListener) {
                            onQueryGooglePriceCurrencyCodeListener.onFailed();
                        }
                        XinydUtils.logD("查询币种失败");
                        return;
                    }
                    mHelper.queryGoogleSKU(false, mSKU, new BillingHelper.onQueryGoogleSKUListener() {
                        @Override
                        public void onQueryGoogleSKUFinished(GoogleSKU googleSKU) {
                            ProductDetails skuDetails = googleSKU.getSkuDetails();
                            if (null == skuDetails) {
                                XinydUtils.logE("SKU details is null");
                                return;
                            }
                            // getPrice returns null for an unsupported type or unreadable details,
                            // and that counts as a failure here.
                            PriceDetails priceDetails = getPrice(skuDetails);
                            if (priceDetails == null) {
                                if (null != onQueryGooglePriceCurrencyCodeListener) {
                                    onQueryGooglePriceCurrencyCodeListener.onFailed();
                                }
                                return;
                            }
                            //单独设置value值
                            Constant.priceCurrencyCode = priceDetails.getPriceCurrencyCode();
                            XinydUtils.logD("查询币种： " + Constant.priceCurrencyCode);
                            if (null != onQueryGooglePriceCurrencyCodeListener) {
                                onQueryGooglePriceCurrencyCodeListener.onSuccessed(Constant.priceCurrencyCode);
                            }
                        }

                        @Override
                        public void onQueryGoogleSKUFailed() {
                            if (null != onQueryGooglePriceCurrencyCodeListener) {
                                onQueryGooglePriceCurrencyCodeListener.onFailed();
                            }
                        }
                    });
                }

                @Override
                public void onStartConnectionFailed() {
                    if (null != onQueryGooglePriceCurrencyCodeListener) {
                        onQueryGooglePriceCurrencyCodeListener.onFailed();
                    }
                }
            });
            return null;
        } else if (mGoogleOrder.getOrderStatus() == 2) {
            String signature = "";
            try {
                // The signature is kept in the row's extra JSON next to item_type. A missing key
                // or invalid JSON gives an empty signature.
                String extra = mGoogleOrder.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject jsonObject = new JSONObject(extra);
                    signature = jsonObject.optString("signature", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            completeGoogleOrder(mSKU, mGoogleOrder.getOrderSn(), mGoogleOrder.getPlayerID(), mGoogleOrder.getPurchaseData()
                    , mGoogleOrder.getTradeseq(), signature, 0, mPriceAmountMicros, mPriceCurrencyCode);
        } else {
            // Every other status goes through billing: connect, query the SKU together with any
            // owned purchase, then act on status 0 or 1.
            mHelper = BillingHelper.getInstance(mActivity, isShowTips);
            if (mGoogleOrder.getOrderSn() != null) {
                // The helper is shared, so this run's order number is set on it before connecting.
                mHelper.setOrderSn(mGoogleOrder.getOrderSn());
            }
            mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    BigDataTrack.logOrderTracking("CONNECT_GOOGLE_SUCCESS", isSubs, mOrderSn);
                    logPurchase("startServiceConnection, start query google SKU");

                    BigDataTrack.logOrderTracking("QUERY_SKU", isSubs, mOrderSn);
                    // googleSKU carries the product details and, when the account already owns the
                    // product, the existing purchase.
                    mHelper.queryGoogleSKU(isSubs, mSKU, new BillingHelper.onQueryGoogleSKUListener() {
                        @Override
                        public void onQueryGoogleSKUFinished(GoogleSKU googleSKU) {
                            BigDataTrack.logOrderTracking("QUERY_SKU_SUCCESS", isSubs, mOrderSn);

                            ProductDetails skuDetails = googleSKU.getSkuDetails();
                            PriceDetails priceDetails = getPrice(skuDetails);
                            // Without price details the fields keep their earlier values, which
                            // are empty on a fresh task, and those values are saved to the row.
                            if (priceDetails != null) {
                                mPriceAmountMicros = String.valueOf(priceDetails.getPriceAmountMicros());
                                mPriceCurrencyCode = priceDetails.getPriceCurrencyCode();
                                //单独设置value值
                                Constant.priceCurrencyCode = priceDetails.getPriceCurrencyCode();
                            } else {
                                logPurchase("priceDetails is null");
                            }

                            XinydUtils.logD("mPriceAmountMicros -----> " + mPriceAmountMicros);
                            XinydUtils.logD("mPriceCurrencyCode -----> " + mPriceCurrencyCode);
                            XinydUtils.logD("skuDetails -----> " + skuDetails.toString());

                            // The price is saved before any purchase step, so a later recovery run
                            // can send it to the server.
                            mGoogleOrder.setPriceAmountMicros(mPriceAmountMicros);
                            mGoogleOrder.setPriceCurrencyCode(mPriceCurrencyCode);
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                            // Status 0: no purchase is recorded on the row yet.
                            if (mGoogleOrder.getOrderStatus() == 0) {
                                Purchase mPurchase = googleSKU.getParchase();
                                // With no owned purchase, a background run marks the order 5 and
                                // stops, while a user run opens the purchase screen.
                                if (mPurchase == null) {
                                    logPurchase("query google SKU success, and purchase is null, start purchasing");
                                    if (!isBuying) {
                                        mGoogleOrder.setOrderStatus(5);
                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                    } else
                                        doLaunchPurchaseFlow(skuDetails);
                                } else {
                                    // products lists every product id in the purchase, and it must
                                    // include mSKU for the purchase to count as this order's.
                                    List<String> products = mPurchase.getProducts();
                                    String purchaseTradeSeq = mPurchase.getOrderId();
                                    String purchaseData = mPurchase.getOriginalJson();
                                    String purchaseSignature = mPurchase.getSignature();
                                    XinydUtils.logD("getDeveloperPayload: " + mPurchase.getDeveloperPayload());
                                    XinydUtils.logD("getOrderId: " + mPurchase.getOrderId());
                                    XinydUtils.logD("getOriginalJson: " + mPurchase.getOriginalJson());
                                    XinydUtils.logD("getSignature: " + mPurchase.getSignature());
                                    XinydUtils.logD("getPackageName: " + mPurchase.getPackageName());
                                    XinydUtils.logD("getPurchaseState: " + mPurchase.getPurchaseState());
                                    XinydUtils.logD("getPurchaseToken: " + mPurchase.getPurchaseToken());
                                    // The row moves to status 1 with the trade sequence, purchase
                                    // data and signature saved before consuming. If consumption
                                    // does not finish, a later run therefore resumes at status 1.
                                    if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && products.contains(mSKU)) {
                                        logPurchase("current order status is CTEATED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + purchaseTradeSeq + "}, start consuming");
                                        mGoogleOrder.setOrderStatus(1);
                                        mGoogleOrder.setTradeseq(purchaseTradeSeq);
                                        mGoogleOrder.setPurchaseData(purchaseData);
                                        try {
                                            if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                                JSONObject extraJSON = new JSONObject(mGoogleOrder.getExtra());
                                                extraJSON.put("signature", purchaseSignature);
                                                mGoogleOrder.setExtra(extraJSON.toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                        // Consume the purchase asynchronously.
                                        doConsumePurchaseAsync(mPurchase, 0);
                                    } else {
                                        // A pending or unspecified purchase, or one for another
                                        // product, is not consumed. Unity is told the launch
                                        // failed, with a tip shown for the first two states.
                                        if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                            showMessageTip("PurchaseStatus is PENDING!");
                                        } else if (mPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                            showMessageTip("PurchaseStatus is UNSPECIFIED!");
                                        }
                                        logPurchase("current order status is CREATED, but purchaseStatus is " + mPurchase.getPurchaseState() + ", tradeSeq: " + purchaseTradeSeq);
                                        UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs), mGiftbagId);
                                    }
                                }
                            } else if (mGoogleOrder.getOrderStatus() == 1) {
                                // Status 1: the purchase is recorded on the row. If Google returns
                                // no purchase, completion uses the data saved on the row;
                                // otherwise the purchase is checked and consumed again.
                                Purchase mPurchase = googleSKU.getParchase();
                                if (mPurchase == null) {
                                    String orderSn = mGoogleOrder.getOrderSn();
                                    String purchaseTradeSeq = mGoogleOrder.getTradeseq();
                                    String purchaseData = mGoogleOrder.getPurchaseData();
                                    String purchaseSignature = "";
                                    try {
                                        String extra = mGoogleOrder.getExtra();
                                        if (!TextUtils.isEmpty(extra)) {
                                            JSONObject jsonObject = new JSONObject(extra);
                                            purchaseSignature = jsonObject.optString("signature", "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    logPurchase("current order status is PURCHASED, but no purchase, and tradeSeq: {" + purchaseTradeSeq + "}, start completing order");
                                    completeGoogleOrder(mSKU, orderSn, mGoogleOrder.getPlayerID(), purchaseData, purchaseTradeSeq, purchaseSignature, 0, mPriceAmountMicros, mPriceCurrencyCode);
                                } else {
                                    List<String> products = mPurchase.getProducts();
                                    String purchaseTradeSeq = mPurchase.getOrderId();
                                    String purchaseData = mPurchase.getOriginalJson();
                                    String purchaseSignature = mPurchase.getSignature();
                                    if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && products.contains(mSKU)) {
                                        logPurchase("current order status is PURCHASED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + purchaseTradeSeq + "}, start consuming");
                                        mGoogleOrder.setOrderStatus(1);
                                        mGoogleOrder.setTradeseq(purchaseTradeSeq);
                                        mGoogleOrder.setPurchaseData(purchaseData);
                                        try {
                                            if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                                JSONObject extraJSON = new JSONObject(mGoogleOrder.getExtra());
                                                extraJSON.put("signature", purchaseSignature);
                                                mGoogleOrder.setExtra(extraJSON.toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                        // Consume the purchase asynchronously.
                                        doConsumePurchaseAsync(mPurchase, 0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onQueryGoogleSKUFailed() {
                            // A failed query moves an order still at status 0 to 6. Orders further
                            // along keep their status so they can be resumed.
                            if (mGoogleOrder.getOrderStatus() == 0) {
                                mGoogleOrder.setOrderStatus(6);
                            }
                            BigDataTrack.logOrderTracking("QUERY_SKU_FAIL", isSubs, mOrderSn);
                            UnityCallBack.payFailed(isBuying, "QUERY_SKU_FAIL", OrderTrackingStage.getStageId("QUERY_SKU_FAIL", isSubs), mGiftbagId);
                        }
                    });
                }

                @Override
                public void onStartConnectionFailed() {
                    // Handled the same way as a failed query, with its own tracking stage.
                    if (mGoogleOrder.getOrderStatus() == 0) {
                        mGoogleOrder.setOrderStatus(6);
                    }
                    BigDataTrack.logOrderTracking("CONNECT_GOOGLE_FAIL", isSubs, mOrderSn);
                    UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL", OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubs), mGiftbagId);
                }
            });
        }
        return null;
    }

    /**
     * Opens the Google purchase screen for skuDetails with mOrderSn attached. The result may hold
     * several purchases, and each one is handled on its own.
     */
    private void doLaunchPurchaseFlow(ProductDetails skuDetails) {
        BigDataTrack.logOrderTracking("LAUNCH_PURCHASE", isSubs, mOrderSn);
        mHelper.launchPurchaseFlow(skuDetails, mOrderSn, new BillingHelper.onPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(List<Purchase> purchases) {
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_SUCCESS", isSubs, mOrderSn);
                XinydUtils.logD("onPurchaseFinished purchases size: " + purchases.size() + "GoogleBillingPayHelper.this:" + GoogleBillingPayHelper.this);
                // An empty result list does nothing beyond tracking the launch as successful.
                for (Purchase purchase : purchases) {
                    List<String> products = purchase.getProducts();
                    String purchaseTradeSeq = purchase.getOrderId();
                    String purchaseData = purchase.getOriginalJson();
                    String purchaseSignature = purchase.getSignature();
                    for (String sku : products) {
                        XinydUtils.logD("sku --> " + sku);
                    }
                    XinydUtils.logD("tradeSeq --> " + purchaseTradeSeq);
                    XinydUtils.logD("purchaseData --> " + purchaseData);
                    XinydUtils.logD("purchaseSignature --> " + purchaseSignature);

                    // The purchase for this order's SKU moves the row to status 1 and saves its
                    // data before consuming with isContinue 0.
                    if (products.contains(mSKU)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            mGoogleOrder.setOrderStatus(1);
                            mGoogleOrder.setTradeseq(purchaseTradeSeq);
                            mGoogleOrder.setPurchaseData(purchaseData);
                            try {
                                if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                    JSONObject extraJSON = new JSONObject(mGoogleOrder.getExtra());
                                    extraJSON.put("signature", purchaseSignature);
                                    mGoogleOrder.setExtra(extraJSON.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                            logPurchase("launch purchase flow success, trade seq: {" + purchaseTradeSeq + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 0);
                        } else {
                            // A purchase that is not PURCHASED, such as a pending one, is only
                            // logged, and the row keeps its status.
                            logPurchase("launch purchase flow failed, trade seq: {" + purchaseTradeSeq + "}, purchase status is " + purchase.getPurchaseState());
                        }
                    } else {
                        // A purchase of a different product in the same result is consumed with
                        // isContinue 1. This leaves this order's row untouched and sends
                        // is_continue 1 to the server.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            logPurchase("launch continuity purchase flow success, trade seq: {" + purchaseTradeSeq + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 1);
                        } else {
                            logPurchase("launch continuity purchase flow failed, trade seq: {" + purchaseTradeSeq + "}, purchase status is " + purchase.getPurchaseState());
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {
                logPurchase("launch purchase flow failed, user cancel purchase");
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_CANCEL", isSubs, mOrderSn);
                // Cancel and failure both save status 5; Unity is then told of a cancel or a
                // failure respectively.
                mGoogleOrder.setOrderStatus(5);
                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                UnityCallBack.payCancel(isBuying, mGiftbagId);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_FAIL", isSubs, mOrderSn, billingResult.getDebugMessage());
                mGoogleOrder.setOrderStatus(5);
                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs), mGiftbagId);
            }
        });
    }

    /**
     * Consumes the purchase through the helper and, on success, posts it to the server. isContinue
     * is 0 for the order's own purchase and 1 for an extra one, and only 0 moves the row to status
     * 2.
     */
    private void doConsumePurchaseAsync(Purchase purchase, int isContinue) {
        BigDataTrack.logOrderTracking("CONSUME_PURCHASE", isSubs, mOrderSn);
        // The order number sent with the consumption is taken from the developer payload first,
        // then from the row, then from the task, falling back to an empty string.
        String orderSn;
        if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
            orderSn = purchase.getDeveloperPayload();
        } else if (!TextUtils.isEmpty(mGoogleOrder.getOrderSn())) {
            orderSn = mGoogleOrder.getOrderSn();
        } else if (!TextUtils.isEmpty(mOrderSn)) {
            orderSn = mOrderSn;
        } else {
            orderSn = "";
        }
        mHelper.consumePurchaseAsync(isSubs, purchase, orderSn, new BillingHelper.onConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase) {
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_SUCCESS", isSubs, mOrderSn);
                logPurchase("consume purchase success, start completing order");
                // Status 2 is saved before the server call, so if completion fails, the next run
                // skips billing and retries completion.
                if (isContinue == 0) {
                    mGoogleOrder.setOrderStatus(2);
                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                }
                // These defaults describe this task's order and are swapped below when the
                // purchase belongs to a different order.
                String nowOrderSn = mOrderSn;
                String priceAmount = mPriceAmountMicros;
                String priceCurrencyCode = mPriceCurrencyCode;
                String nowSkuType = mSKU;
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers != null) {
                    String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                    // A profile id that differs from mOrderSn marks the purchase as made for
                    // another order, so that order's number, stored price and SKU are used for
                    // completion.
                    if (obfuscatedProfileId != null && !obfuscatedProfileId.equals(mOrderSn)) {
                        SDKLog.writeTOFileLog("obfuscatedProfileId :" + obfuscatedProfileId + "don't equals current orderSn"
                                , "SDK_PURCHASE_LOG");
                        nowOrderSn = obfuscatedProfileId;
                        GoogleOrder googleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, obfuscatedProfileId);
                        // An order bought on another install is not stored here: it is completed
                        // without a price, under the purchase's product.
                        priceAmount = googleOrder != null ? googleOrder.getPriceAmountMicros() : "";
                        priceCurrencyCode = googleOrder != null ? googleOrder.getPriceCurrencyCode() : "";
                        XinydUtils.logE("priceAmountMicros: " + priceAmount + ", mPriceAmountMicros: " + mPriceAmountMicros);
                        nowSkuType = googleOrder != null ? googleOrder.getSku() : purchase.getProducts().get(0);
                    }
                }
                String tradeSeq = purchase.getOrderId();
                String purchaseData = purchase.getOriginalJson();
                String purchaseSignature = purchase.getSignature();
                // The player id always comes from this task's row, even when the order number was
                // swapped.
                completeGoogleOrder(nowSkuType, nowOrderSn, mGoogleOrder.getPlayerID(), purchaseData, tradeSeq, purchaseSignature, isContinue, priceAmount, priceCurrencyCode);
            }

            @Override
            public void onConsumeFailed(String debugMessage) {
                // A failed consumption leaves the row at status 1, where every isContinue 0 path
                // put it, so a later run retries from there.
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_FAIL", isSubs, mOrderSn, debugMessage);
                UnityCallBack.payFailed(isBuying, "CONSUME_PURCHASE_FAIL", OrderTrackingStage.getStageId("CONSUME_PURCHASE_FAIL", isSubs), mGiftbagId);
            }
        });
    }

    /**
     * Every log line carries the task's order number, both in the debug log and in the
     * SDK_PURCHASE_LOG file.
     */
    private void logPurchase(String content) {
        XinydUtils.logE(content + ", {orderSn : " + mOrderSn + "}");
        SDKLog.writeTOFile(content + ", {orderSn : " + mOrderSn + "}", "SDK_PURCHASE_LOG", SDKLog.Level.INFO);
    }

    /**
     * Posts a consumed purchase to the server on a new thread and records the answer on the order
     * row: status 3 on success, or 6 when the server reports the trade as already handled.
     * isContinue and the price strings go into the request unchanged.
     */
    private void completeGoogleOrder(final String sku, final String orderSn, final String playerId
            , final String purchaseData, final String tradeseq, final String purchaseSignature, final int isContinue
            , final String priceAmountMicros, final String priceCurrencyCode) {
        logPurchase("google billing consume purchase success, complete order start， isSubs: " + isSubs);
        XinydUtils.logE("orderSn: " + orderSn);
        XinydUtils.logE("purchaseData: " + purchaseData);
        XinydUtils.logE("tradeseq: " + tradeseq);
        // These three values are required. If any is null or empty, Unity gets COMPLETE_ORDER_FAIL
        // and no request is made.
        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(tradeseq)) {
            UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs), mGiftbagId);
            return;
        }
        // The request is started from a new thread, and the listener below handles the reply.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BigDataTrack.logOrderTracking("COMPLETE_ORDER", isSubs, mOrderSn);
                try {
                    String methodPath;
                    // isSubs chooses between the subscription endpoint and the one-time order
                    // endpoint.
                    if (isSubs) {
                        methodPath = "apis/sdk/complete_google_subscription";
                    } else {
                        methodPath = "apis/sdk/complete_google_order_new";
                    }
                    // All values are sent as strings: is_continue is "0" or "1", and empty price
                    // strings are sent when no price was found.
                    Map<String, String> parmas = new HashMap<>();
                    parmas.put("os_type", "android");
                    parmas.put("purchase", purchaseData);
                    parmas.put("order_sn", orderSn);
                    parmas.put("tradeseq", tradeseq);
                    parmas.put("signature", purchaseSignature);
                    parmas.put("is_continue", String.valueOf(isContinue));
                    parmas.put("price_amount_micros", priceAmountMicros);
                    parmas.put("price_currency_code", priceCurrencyCode);
                    parmas.put("player_id", playerId);

                    final String mid = methodPath;
                    XinydNetwork.makeRequest(parmas, methodPath, new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int error_code, String error_msg, JSONObject responseObject) {
                            XinydUtils.logE(mid + ": " + (responseObject != null ? responseObject.toString() : error_msg));
                            try {
                                // Success needs error code 0 and a non-empty pay_amount. A null
                                // responseObject throws here and reaches the catch below, which
                                // reports a failure.
                                String pay_amount = responseObject.optString("pay_amount", "");
                                if (error_code == 0 && !TextUtils.isEmpty(pay_amount)) {
                                    logPurchase("complete order success, and change order status");
                                    BigDataTrack.logOrderTracking("COMPLETE_ORDER_SUCCESS", isSubs, mOrderSn);
                                    // The row is looked up by the completed order number, which
                                    // may belong to another order when the purchase was matched by
                                    // profile id. A missing row is created at status 3.
                                    mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                                    if (mGoogleOrder == null) {
                                        mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, priceAmountMicros, priceCurrencyCode, 3, purchaseData, tradeseq, itemTypeExtra());
                                    } else {
                                        mGoogleOrder.setOrderStatus(3);
                                        mGoogleOrder.setPurchaseData(purchaseData);
                                        mGoogleOrder.setTradeseq(tradeseq);
                                    }
                                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                    Analytic.logPlatformEvent();
                                    // The refill gift bags are queried and the result is forwarded
                                    // to the listener; Unity is told of success without waiting
                                    // for that query.
                                    if (isRefillOrder && !TextUtils.isEmpty(Constant.refillOrderPlayerId) && null != Constant.mOnMonitorRefillOrderListener) {
                                        XinydUtils.queryRefillGiftbags(Constant.refillOrderPlayerId, new XinydInterface.onQueryRefillGiftbagsListener() {
                                            @Override
                                            public void onSuccess(String giftbagType) {
                                                Constant.mOnMonitorRefillOrderListener.onSuccess(giftbagType);
                                            }

                                            @Override
                                            public void onFailed(String msg) {
                                                Constant.mOnMonitorRefillOrderListener.onFailed(msg);
                                            }
                                        });
                                    }
                                    UnityCallBack.paySuccess(isBuying, mGiftbagId);
                                } else {
                                    // When a body exists, its error_msg and error_code replace the
                                    // transport values; with no body the code is -1.
                                    error_msg = responseObject != null ? responseObject.optString("error_msg", error_msg) : error_msg;
                                    int error_code2 = responseObject != null ? responseObject.optInt("error_code", -1) : -1;
                                    // Code -100, or code 0 without pay_amount, is treated as a
                                    // trade already paid. The row moves to 6 with the purchase
                                    // saved, and a default message is used when none came back.
                                    if (error_code2 == -100 || (error_code2 == 0 && TextUtils.isEmpty(pay_amount))) {
                                        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                                        if (mGoogleOrder == null) {
                                            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, priceAmountMicros, priceCurrencyCode, 6, purchaseData, tradeseq, itemTypeExtra());
                                        } else {
                                            mGoogleOrder.setOrderStatus(6);
                                            mGoogleOrder.setPurchaseData(purchaseData);
                                            mGoogleOrder.setTradeseq(tradeseq);
                                        }
                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                        error_msg = TextUtils.isEmpty(error_msg) ? "Trade order already paid!" : error_msg;
                                    }
                                    // This failure branch tracks the error, reports an SDK error
                                    // (with a toast only if isShowTips) and tells Unity
                                    // COMPLETE_ORDER_FAIL.
                                    BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, error_msg);
                                    ReportConfig reportConfig = new ReportConfig.Builder(error_msg, XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build();
                                    SdkReport.reportSdkError(reportConfig);
                                    UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs), mGiftbagId);
                                }
                            } catch (Exception e) {
                                BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, e.getLocalizedMessage());
                                ReportConfig reportConfig = new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build();
                                SdkReport.reportSdkError(reportConfig);
                                e.printStackTrace();
                                UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs), mGiftbagId);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Errors while building or sending the request are handled the same way as a
                    // failed reply.
                    BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, e.getLocalizedMessage());
                    ReportConfig reportConfig = new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build();
                    SdkReport.reportSdkError(reportConfig);
                    e.printStackTrace();
                    UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs), mGiftbagId);
                }
            }
        });
        mThread.start();
    }

    /** The extra of an order row: {"item_type": "subs" or "inapp"}. */
    private String itemTypeExtra() {
        // Builds the same item_type JSON as the order constructor, so rows created after
        // completion carry the same product type.
        JSONObject extra = new JSONObject();
        try {
            extra.put("item_type", isSubs ? "subs" : "inapp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra.toString();
    }

    /**
     * Reads the price from product details: the offer of a one-time product, or the last pricing
     * phase of a subscription's first offer. It returns null for other product types, missing
     * offers, or any exception, which is written to SDK_EXCEPTION_LOG; an empty offer list, for
     * example, throws at get(0).
     */
    private PriceDetails getPrice(ProductDetails details) {
        PriceDetails priceDetails = null;
        try {
            if (details.getProductType().equals(BillingClient.ProductType.INAPP) && (details.getOneTimePurchaseOfferDetails() != null)) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                long priceAmountMicros = offerDetails.getPriceAmountMicros();
                String priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                String formattedPrice = offerDetails.getFormattedPrice();
                priceDetails = new PriceDetails(priceAmountMicros, priceCurrencyCode, formattedPrice);
            } else if (details.getProductType().equals(BillingClient.ProductType.SUBS) && (details.getSubscriptionOfferDetails() != null)) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
                // Only the first subscription offer is read; any further offers in the list are
                // not looked at.
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = offerDetails.get(0);
                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                // the last pricing phase holds the regular recurring price
                ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(pricingPhaseList.size() - 1);
                long priceAmountMicros = pricingPhase.getPriceAmountMicros();
                String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                String formattedPrice = pricingPhase.getFormattedPrice();
                priceDetails = new PriceDetails(priceAmountMicros, priceCurrencyCode, formattedPrice);
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
        return priceDetails;
    }

    private void showMessageTip(String message) {
        // Toasts only when tips are on, which for a purchase run means isBuying is true;
        // Constant.activity is used to show the message.
        if (!isShowTips) {
            return;
        }
        XinydToastUtil.showMessage(Constant.activity, message);
    }
}
