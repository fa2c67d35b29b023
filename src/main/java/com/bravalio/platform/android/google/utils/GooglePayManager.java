/*
 * Wraps a Google Pay PaymentsClient for card payments. The constructor builds the client; a caller
 * sets the callback, may ask checkGooglePayAvailability whether Google Pay can be used, then calls
 * launchGooglePay, which opens the Google Pay sheet through AutoResolveHelper. The sheet's outcome
 * arrives in the activity's onActivityResult, which must forward it to handlePaymentResult; that
 * method routes it to cancel, error or the token extraction in processPaymentSuccess. Both request
 * builders describe the same card payment method, so a change to networks, auth methods or gateway
 * must be made in both. The callback is optional and every use checks it for null.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Pay 封装管理类
 */
public class GooglePayManager {
    
    /**
     * Links launchGooglePay to handlePaymentResult: the activity must pass this request code
     * through unchanged or the result is ignored.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    
    private Context context;
    private PaymentsClient paymentsClient;
    /**
     * Read when results arrive, not when requests are made, so a callback set after launching
     * still receives the result.
     */
    private GooglePayCallback callback;
    
    /**
     * onGooglePayAvailable comes only from checkGooglePayAvailability; the other three come from
     * handlePaymentResult, processPaymentSuccess or the request-building guards.
     */
    public interface GooglePayCallback {
        void onGooglePayAvailable(boolean available);
        void onPaymentSuccess(String token);
        void onPaymentError(String error);
        void onPaymentCancelled();
    }
    
    public GooglePayManager(Context context) {
        this.context = context;
        initializePaymentsClient();
    }
    
    /**
     * 初始化PaymentsClient
     */
    private void initializePaymentsClient() {
        // The environment is fixed to WalletConstants.ENVIRONMENT_TEST; the client is created once
        // per manager and reused by both requests.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)

                .build();
        paymentsClient = Wallet.getPaymentsClient(context, walletOptions);
    }
    
    public void setCallback(GooglePayCallback callback) {
        this.callback = callback;
    }
    
    /**
     * 检查Google Pay是否可用
     */
    public void checkGooglePayAvailability(final Activity activity) {
        // Null only when building the JSON threw; this and the next guard report a request failure
        // through onPaymentError, not through onGooglePayAvailable(false).
        JSONObject isReadyToPayRequestJson = getIsReadyToPayRequest();
        if (isReadyToPayRequestJson == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create Google Pay request");
            }
            return;
        }
        
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString());
        if (request == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create Google Pay request");
            }
            return;
        }
        
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        // Tying the listener to the activity means it is dropped if the activity stops before the
        // task completes, and then no callback is made.
        task.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (callback != null) {
                    // A failed task is reported as "not available" rather than as an error.
                    if (task.isSuccessful()) {
                        boolean result = task.getResult();
                        callback.onGooglePayAvailable(result);
                    } else {
                        callback.onGooglePayAvailable(false);
                    }
                }
            }
        });
    }
    
    /**
     * 构建IsReadyToPay请求
     */
    private JSONObject getIsReadyToPayRequest() {
        // Builds a Google Pay API 2.0 request allowing only card payments with PAN_ONLY or
        // CRYPTOGRAM_3DS authentication on the five networks listed below.
        try {
            JSONObject paymentDataRequest = new JSONObject();
            paymentDataRequest.put("apiVersion", 2);
            paymentDataRequest.put("apiVersionMinor", 0);
            
            JSONArray allowedPaymentMethods = new JSONArray();
            
            // 卡支付方法
            JSONObject cardPaymentMethod = new JSONObject();
            cardPaymentMethod.put("type", "CARD");
            
            JSONObject cardParameters = new JSONObject();
            JSONArray allowedAuthMethods = new JSONArray();
            allowedAuthMethods.put("PAN_ONLY");
            allowedAuthMethods.put("CRYPTOGRAM_3DS");
            cardParameters.put("allowedAuthMethods", allowedAuthMethods);
            
            JSONArray allowedCardNetworks = new JSONArray();
            allowedCardNetworks.put("AMEX");
            allowedCardNetworks.put("DISCOVER");
            allowedCardNetworks.put("JCB");
            allowedCardNetworks.put("MASTERCARD");
            allowedCardNetworks.put("VISA");
            cardParameters.put("allowedCardNetworks", allowedCardNetworks);

            cardPaymentMethod.put("parameters", cardParameters);
            
            JSONObject tokenizationSpecification = new JSONObject();
            // PAYMENT_GATEWAY tokenization makes Google Pay return a token meant for the gateway
            // named in parameters, identified by gatewayMerchantId.
            tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
            
            JSONObject parameters = new JSONObject();
            parameters.put("gateway", "adyen");
            parameters.put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
            tokenizationSpecification.put("parameters", parameters);

            cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);
            allowedPaymentMethods.put(cardPaymentMethod);
            
            paymentDataRequest.put("allowedPaymentMethods", allowedPaymentMethods);
            
            return paymentDataRequest;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 启动Google Pay支付
     */
    public void launchGooglePay(Activity activity,String price,String currency) {
        // price is used as the totalPrice string as given, so a caller passes text such as "9.99"
        // with a currency code such as "USD".
        JSONObject paymentDataRequestJson = getPaymentDataRequest(price,currency);
        if (paymentDataRequestJson == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create payment request");
            }
            return;
        }
        
        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create payment request");
            }
            return;
        }
        
        // resolveTask opens the Google Pay sheet and delivers the outcome to the activity's
        // onActivityResult with LOAD_PAYMENT_DATA_REQUEST_CODE; no callback fires from this method
        // on success.
        Task<PaymentData> task = paymentsClient.loadPaymentData(request);
        
        // 启动Google Pay界面
        AutoResolveHelper.resolveTask(task, activity, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }
    
    /**
     * 构建支付请求
     */
    private JSONObject getPaymentDataRequest(String price,String currency) {
        try {
            JSONObject paymentDataRequest = new JSONObject();
            paymentDataRequest.put("apiVersion", 2);
            paymentDataRequest.put("apiVersionMinor", 0);
            
            JSONObject merchantInfo = new JSONObject();
            merchantInfo.put("merchantId", "YOUR_MERCHANT_ID");
            paymentDataRequest.put("merchantInfo", merchantInfo);
            
            JSONObject transactionInfo = new JSONObject();
            transactionInfo.put("totalPrice", price);
            // FINAL tells Google Pay the shown amount will not change after the user confirms.
            transactionInfo.put("totalPriceStatus", "FINAL");
            transactionInfo.put("currencyCode", currency);
            // The country code is fixed to "US" whatever currency is passed.
            transactionInfo.put("countryCode", "US"); // Replace with your country code
            paymentDataRequest.put("transactionInfo", transactionInfo);
            
            JSONArray allowedPaymentMethods = new JSONArray();
            
            // 卡支付方法
            JSONObject cardPaymentMethod = new JSONObject();
            cardPaymentMethod.put("type", "CARD");
            
            JSONObject cardParameters = new JSONObject();
            JSONArray allowedAuthMethods = new JSONArray();
            allowedAuthMethods.put("PAN_ONLY");
            allowedAuthMethods.put("CRYPTOGRAM_3DS");
            cardParameters.put("allowedAuthMethods", allowedAuthMethods);
            
            JSONArray allowedCardNetworks = new JSONArray();
            allowedCardNetworks.put("AMEX");
            allowedCardNetworks.put("DISCOVER");
            allowedCardNetworks.put("JCB");
            allowedCardNetworks.put("MASTERCARD");
            allowedCardNetworks.put("VISA");
            cardParameters.put("allowedCardNetworks", allowedCardNetworks);
            
            cardPaymentMethod.put("parameters", cardParameters);
            
            JSONObject tokenizationSpecification = new JSONObject();
            tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
            
            JSONObject parameters = new JSONObject();
            parameters.put("gateway", "adyen");
            parameters.put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
            tokenizationSpecification.put("parameters", parameters);
            
            cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);
            allowedPaymentMethods.put(cardPaymentMethod);
            
            paymentDataRequest.put("allowedPaymentMethods", allowedPaymentMethods);
            
            // 如果需要，添加email地址收集
            paymentDataRequest.put("emailRequired", true);
            // 如果需要，添加配送地址收集
            paymentDataRequest.put("shippingAddressRequired", false);


			// Logs the whole request JSON, including price and currency.
			XinydUtils.logE("request json -> "+paymentDataRequest);



            return paymentDataRequest;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 处理Google Pay支付结果
     */
    public boolean handlePaymentResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when this manager consumed the result, so the caller can handle other
        // request codes itself when it returns false.
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // RESULT_OK with no data, or data with no PaymentData, breaks out and returns
                    // false without calling any callback.
                    if (data != null) {
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        if (paymentData != null) {
                            processPaymentSuccess(paymentData);
                            return true;
                        }
                    }
                    break;
                    
                case Activity.RESULT_CANCELED:
                    if (callback != null) {
                        callback.onPaymentCancelled();
                    }
                    return true;
                    
                // getStatusFromIntent may return null, in which case the message reads "Payment
                // error: Unknown error"; any result code not listed here also returns false.
                case AutoResolveHelper.RESULT_ERROR:
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    if (callback != null) {
                        String errorMessage = status != null ? status.getStatusMessage() : "Unknown error";
                        callback.onPaymentError("Payment error: " + errorMessage);
                    }
                    return true;
            }
        }
        return false;
    }
    
    /**
     * 处理支付成功
     */
    private void processPaymentSuccess(PaymentData paymentData) {
        try {
            String paymentInformation = paymentData.toJson();
            XinydUtils.logE("processPaymentSuccess");
            // Reads paymentMethodData.tokenizationData.token; a missing key throws JSONException,
            // which is reported through onPaymentError.
            JSONObject paymentMethodData = new JSONObject(paymentInformation).getJSONObject("paymentMethodData");
            String privacyToken = paymentMethodData.getJSONObject("tokenizationData").getString("token");
            
            sendPaymentTokenToServer(privacyToken, paymentData);
            
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPaymentError("Payment processing error: " + e.getMessage());
            }
        }
    }
    
    /**
     * 发送支付令牌到服务器
     */
    private void sendPaymentTokenToServer(String token, PaymentData paymentData) {
		// Logs that a token arrived and the payment data object; the token string itself is not
		// logged here.
		XinydUtils.logE("token received");
		XinydUtils.logE("paymentData -> "+paymentData);
    }

}
