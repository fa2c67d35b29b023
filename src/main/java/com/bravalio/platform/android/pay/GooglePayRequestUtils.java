/*
 * Creates a purchase order on the server and then starts the in-store payment for the product and
 * order number the server returns. googleStorePayMode shows a loading dialog, builds request
 * parameters on a new background thread and sends them with XinydNetwork.makeRequest; a
 * subscription and a one-time purchase use different parameter names and different endpoints. The
 * response callback hides the dialog, logs tracking events and, on success, hands the sku and
 * order number to XinydGooglePay.pay on yet another thread. A server error, a response without a
 * "data" object and any exception while building the request each end in UnityCallBack.payFailed
 * plus an SdkReport error report. All request values are read from static Constant fields.
 */
package com.bravalio.platform.android.pay;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayRequestUtils {


    /**
     * <p>谷歌正常商城支付方式</P/>
     *
     * @param payID          礼包id
     * @param isSubscription 是否为订阅
     */
    public static void googleStorePayMode(String payID, boolean isSubscription) {
        // Shown on the calling thread before the worker starts; it is hidden either in the
        // response callback or in the outer catch, whichever runs.
        XinydUtils.showPayLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Covers building the parameters and issuing the request, so a
                // NullPointerException from a null Constant.currentUser also lands in the failure
                // path below.
                try {
                    Map<String, String> params = new HashMap<>();
                    // The subscription request identifies the user as "uid" and adds payment id
                    // and currency; the one-time branch uses "pay_user_id" and fixed os/platform
                    // fields instead.
                    if (isSubscription) {
                        params.put("uid", Constant.currentUser.getUserID());
                        params.put("server_id", Constant.serverId);
                        params.put("payment_id", Constant.googlePaymentID);
                        params.put("currency_name", Constant.googlePaymentCurrency);
                        params.put("package_name", Constant.packageName);
                        params.put("giftbag_id", payID);
                        JSONObject gameDataObject = new JSONObject();
                        // A JSONException here is only printed; the request still goes out with
                        // whatever keys were added before it.
                        try {
                            gameDataObject.put("sdk_id", String.valueOf(Constant.channelID));
                            if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                                gameDataObject.put("extra", Constant.purchaseExtra);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent as a JSON string, e.g. channelID 3 and no extra gives
                        // {"sdk_id":"3"}.
                        params.put("game_data", gameDataObject.toString());
                        //渠道信息放进extra_data
                        JSONObject extraDataObject = new JSONObject();
                        try {
                            extraDataObject.put("channel", Constant.channel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        params.put("extra_data", extraDataObject.toString());
                    } else {
                        params.put("os_type", "android");
                        params.put("pay_user_id", Constant.currentUser.getUserID());
                        params.put("server_id", Constant.serverId);
                        params.put("platform_type", "google");
                        params.put("giftbag_id", payID);
                        params.put("package_name", Constant.packageName);
                        JSONObject gameDataObject = new JSONObject();
                        try {
                            gameDataObject.put("sdk_id", String.valueOf(Constant.channelID));
                            if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                                gameDataObject.put("extra", Constant.purchaseExtra);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // In the one-time branch the same sdk_id/extra object travels under
                        // "extra_data", not "game_data".
                        params.put("extra_data", gameDataObject.toString());
                        JSONObject payMethodDataObject = new JSONObject();
                        // Not wrapped in its own try, so a JSONException here falls to the outer
                        // catch and fails the purchase.
                        payMethodDataObject.put("sk_currency", Constant.priceCurrencyCode);
                        params.put("pay_method_data", payMethodDataObject.toString());
                    }
                    // Relative endpoint path handed to makeRequest; the choice follows
                    // isSubscription, just like the parameter set above.
                    String url;
                    if (isSubscription) {
                        url = "apis/sdk/create_subscription";
                    } else {
                        url = "apis/sdk/initial_platform_unique_order";
                    }
                    XinydNetwork.makeRequest(params, url, new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int error, String msg, JSONObject res) {
                            // Falls back to msg when no JSON body came back.
                            XinydUtils.logE("doNewGooglePurchase res: " + (res != null ? res.toString() : msg));
                            // Logged for every response before success or failure is known, so
                            // each attempt yields CREATE_ORDER followed by a SUCCESS or FAIL
                            // event.
                            BigDataTrack.logOrderTracking("CREATE_ORDER", isSubscription);
                            XinydUtils.hidePayLoadingDialog();
                            if (error == 0) {
                                try {
                                    // getJSONObject throws JSONException when "data" is absent,
                                    // which routes to the catch below instead of starting a
                                    // payment.
                                    JSONObject dataObject = res.getJSONObject("data");
                                    // optString defaults to "", so a missing product id or order
                                    // number is passed to pay as an empty string.
                                    String sku = dataObject.optString("third_product_id", "");
                                    String orderSn = dataObject.optString("order_sn", "");
                                    BigDataTrack.logOrderTracking("CREATE_ORDER_SUCCESS", isSubscription, orderSn);
                                    // Runs the payment on its own thread so this callback returns
                                    // without waiting for the purchase flow.
                                    new Thread() {
                                        public void run() {
                                            XinydGooglePay.pay(Constant.activity, sku, orderSn, isSubscription, true);
                                        }
                                    }.start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // -1 marks a local parse failure rather than a code sent by
                                    // the server.
                                    UnityCallBack.payFailed(true, e.getLocalizedMessage(), -1);
                                    BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", isSubscription);
                                    SdkReport.reportSdkError(new ReportConfig
                                            .Builder(e.getLocalizedMessage(),
                                            XinydErrorCode.INIT_GOOGLE_ORDER_EXCEPTION,
                                            SdkErrorType.purchase)
                                            .showToast(true)
                                            .showErrorInfo(true)
                                            .build());
                                }
                            } else {
                                BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", isSubscription);
                                // Uses the server's error_msg and error_code when a body exists;
                                // with no body, the transport message and -1 are used.
                                UnityCallBack.payFailed(true, res != null ? res.optString("error_msg", "") : msg, res != null ? res.optInt("error_code", -1) : -1);
                                SdkReport.reportSdkError(new ReportConfig
                                        .Builder(res != null ? res.optString("error_msg", "") : msg,
                                        XinydErrorCode.INIT_GOOGLE_ORDER_PLATFORM_ERROR,
                                        SdkErrorType.purchase)
                                        .showToast(true)
                                        .showErrorInfo(true)
                                        .build());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The request callback never ran on this path, so the dialog must be hidden
                    // here.
                    XinydUtils.hidePayLoadingDialog();
                    UnityCallBack.payFailed(true, e.getLocalizedMessage(), -1);
                    BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", isSubscription);
                    SdkReport.reportSdkError(new ReportConfig
                            .Builder(e.getLocalizedMessage(),
                            XinydErrorCode.INIT_GOOGLE_ORDER_EXCEPTION,
                            SdkErrorType.purchase)
                            .showToast(true)
                            .showErrorInfo(true)
                            .build());
                }
            }
        }).start();
    }
}
