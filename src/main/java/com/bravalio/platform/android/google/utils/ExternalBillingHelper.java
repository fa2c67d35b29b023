/*
 * Drives an external billing program through one shared Play Billing client and reports each
 * outcome to Unity through UnityCallBack as a success flag, a response code and, for payment
 * flows, a status string. The three static entry points share one chain: startServiceConnection,
 * then checkBillingProgramAvailable, then for payments createExternalTransactionToken, a backend
 * request on a new thread that returns a URL, and finally launchExternalPaymentFlow with that
 * token and URL. Each step runs in the previous step's success callback, so a failure at any step
 * ends the chain with one callback. The instance methods read isServiceConnected, which only a
 * successful setup sets.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingProgramAvailabilityDetails;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramReportingDetails;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.EnableBillingProgramParams;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.LaunchExternalLinkResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExternalBillingHelper {

    /**
     * Created on the first getInstance call and never replaced, so the Activity passed on that
     * call is the one kept; later arguments are ignored.
     */
    private static ExternalBillingHelper instance;
    /**
     * Used to build the client and as the Activity that launchExternalLink is started from.
     */
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Set true by a successful setup and false when the service disconnects; checkServiceState
     * reads it before each availability, token and launch call.
     */
    private boolean isServiceConnected = false;

    /**
     * Reports one startConnection setup result through one of the two methods; a later disconnect
     * calls neither.
     */
    public interface onStartServiceConnectionListener {
        void onStartConnectionFinished();

        void onStartConnectionFailed();
    }

    /**
     * onUnavailable receives the library's response code, or -1 when the client was not connected.
     */
    public interface onBillingProgramAvailableListener {
        void onAvailable();

        void onUnavailable(int responseCode);
    }

    /**
     * onTokenFailed receives the library's response code, or -1 when the client was not connected.
     */
    public interface onExternalTransactionTokenListener {
        void onTokenReady(String token);

        void onTokenFailed(int responseCode);
    }

    /**
     * onFailed receives the library's BillingResult, or one built here with code -1 when not
     * connected, so callers read the code the same way in both cases.
     */
    public interface onExternalLinkLaunchedListener {
        void onLaunched();

        void onFailed(BillingResult billingResult);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ExternalBillingHelper(Activity activity) {
        this.mActivity = activity;
        // Purchase updates are only logged; results of the external flow arrive through the
        // per-call listeners instead.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                logMessage("onPurchasesUpdated -> " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
            }
        };
        // Enables pending one-time purchases and billing program 1 on the client; the same program
        // value 1 is passed to the availability, token and launch calls below.
        this.mBillingClient = BillingClient.newBuilder(this.mActivity).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableBillingProgram(EnableBillingProgramParams.newBuilder().setBillingProgram(1).build()).build();

    }

    /**
     * Returns the existing helper even when a different activity is passed.
     */
    public static ExternalBillingHelper getInstance(Activity activity){
        if (instance == null){
            instance = new ExternalBillingHelper(activity);
        }
        return instance;
    }

    /**
     * Reports (1, 0) when the program is available, (0, code) with the library's code when it is
     * not, (0, -1) when setup fails, and (0, -1) as well when the client is not connected at the
     * availability check.
     */
    public static void checkExternalBillingAvailable(){
        ExternalBillingHelper helper = ExternalBillingHelper.getInstance(Constant.activity);
        helper.startServiceConnection(new onStartServiceConnectionListener() {
            @Override
            public void onStartConnectionFinished() {
                helper.checkBillingProgramAvailable(new onBillingProgramAvailableListener() {
                    @Override
                    public void onAvailable() {
                        UnityCallBack.checkExternalBillingAvailableCallback(1, 0);
                    }

                    @Override
                    public void onUnavailable(int responseCode) {
                        UnityCallBack.checkExternalBillingAvailableCallback(0, responseCode);
                    }
                });
            }

            @Override
            public void onStartConnectionFailed() {
                UnityCallBack.checkExternalBillingAvailableCallback(0, -1);
            }
        });
    }

    /**
     * Expects a JSON object string with giftbagId, playerId, serverId and extra; a missing key
     * becomes an empty string, not an error. Outcomes go to externalBillingPayCallback as (flag,
     * code, status); for example a backend reply with errorCode 0 but no data.url gives (0, 0,
     * GET_URL_ERROR).
     */
    public static void startExternalBillingPay(String params){
        try {
            JSONObject object = new JSONObject(params);
            String giftbagId =  object.optString("giftbagId", "");
            String playerId =  object.optString("playerId", "");
            String serverId =  object.optString("serverId", "");
            String extra =  object.optString("extra", "");
            // The values read above are captured by the nested callbacks, which may run after this
            // method returns.
            ExternalBillingHelper helper = ExternalBillingHelper.getInstance(Constant.activity);
            helper.startServiceConnection(new onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    helper.checkBillingProgramAvailable(new onBillingProgramAvailableListener() {
                        @Override
                        public void onAvailable() {
                            // The token is created only after availability is confirmed, and the
                            // same token is sent to the backend and later passed to
                            // launchExternalPaymentFlow.
                            helper.createExternalTransactionToken(new onExternalTransactionTokenListener() {
                                @Override
                                public void onTokenReady(String token){
                                    // The backend request runs on a new thread; exceptions thrown
                                    // on it, such as a NullPointerException from a null
                                    // Constant.currentUser, end in GET_URL_PARSE_PARAMS_ERROR with
                                    // code -1.
                                    new Thread(()->{
                                        try{
                                            HashMap<String, String> requestParam = new HashMap<>();
                                            requestParam.put("external_transaction_token", token);
                                            requestParam.put("giftbag_id", giftbagId);
                                            requestParam.put("extra", extra);
                                            requestParam.put("player_id", playerId);
                                            requestParam.put("uid", Constant.currentUser.getUserID());
                                            requestParam.put("server_id", serverId);
                                            // The backend is expected to answer with the link in
                                            // data.url; a non-zero errorCode is passed on to Unity
                                            // as the code.
                                            XinydNetwork.makeRequest(requestParam, "apis/sdk_new/pay/get_external_pay_url", new XinydInterface.onRequestListener() {
                                                @Override
                                                public void onResult(int errorCode, String errorMsg, JSONObject data) {
                                                    if(errorCode == 0 ){
                                                        JSONObject jsonData = data.optJSONObject("data");
                                                        // A missing data object and a missing or empty url
                                                        // both leave url empty and lead to GET_URL_ERROR.
                                                        String url = "";
                                                        if (jsonData != null){
                                                            url = jsonData.optString("url", "");
                                                        }
                                                        if (TextUtils.isEmpty(url)){
                                                            // errorCode is 0 on this path, so Unity receives
                                                            // code 0 here, unlike the backend-failure branch
                                                            // below, which passes the non-zero errorCode.
                                                            UnityCallBack.externalBillingPayCallback(0, errorCode, "GET_URL_ERROR");
                                                        }else {
                                                            // Catches exceptions thrown while the launch request
                                                            // is built from the token and URL and reports them
                                                            // as LAUNCH_PARAMS_ERROR with -1.
                                                            try {
                                                                helper.launchExternalPaymentFlow(token, url, new onExternalLinkLaunchedListener() {
                                                                    @Override
                                                                    public void onLaunched() {
                                                                        UnityCallBack.externalBillingPayCallback(1, 0, "LAUNCH_SUCCESS");
                                                                    }

                                                                    @Override
                                                                    public void onFailed(BillingResult billingResult) {
                                                                        // Response code 1 is reported as a cancel; every
                                                                        // other failure code, including the -1 built for a
                                                                        // disconnected client, becomes LAUNCH_FAILED.
                                                                        if (billingResult.getResponseCode() == 1){
                                                                            UnityCallBack.externalBillingPayCallback(0, billingResult.getResponseCode(), "LAUNCH_CANCEL");
                                                                        }else {
                                                                            UnityCallBack.externalBillingPayCallback(0, billingResult.getResponseCode(), "LAUNCH_FAILED");
                                                                        }
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                UnityCallBack.externalBillingPayCallback(0, -1, "LAUNCH_PARAMS_ERROR");
                                                            }
                                                        }

                                                    }else {
                                                        UnityCallBack.externalBillingPayCallback(0, errorCode, "GET_URL_ERROR");
                                                    }
                                                }
                                            });
                                        }catch (Exception e){
                                            UnityCallBack.externalBillingPayCallback(0, -1, "GET_URL_PARSE_PARAMS_ERROR");
                                        }
                                    }).start();
                                }
                                @Override
                                public void onTokenFailed(int responseCode){
                                    UnityCallBack.externalBillingPayCallback(0, responseCode, "GET_TOKEN_FAILED");
                                }
                            });
                        }

                        @Override
                        public void onUnavailable(int responseCode) {
                            UnityCallBack.externalBillingPayCallback(0, responseCode, "UNAVAILABLE");
                        }
                    });
                }

                @Override
                public void onStartConnectionFailed() {
                    UnityCallBack.externalBillingPayCallback(0, -1, "CONNECT_FAILED");
                }
            });
        } catch (Exception e) {
            // Reached when params is not a valid JSON object, for example "abc" or null, or when
            // an exception is thrown synchronously while the helper is obtained or the connection
            // is started.
            UnityCallBack.externalBillingPayCallback(0, -1, "PARSE_PARAMS_ERROR");
        }
    }

    /**
     * Same chain as startExternalBillingPay but takes no arguments: the player comes from
     * Constant.currentPlayerID, the token is sent under google_token to a different backend path,
     * outcomes go to externalContentUrlCallback, and URL, launch and exception failures are also
     * written to the SDK log files.
     */
    public static void openExternalContentUrl() {
        ExternalBillingHelper helper = ExternalBillingHelper.getInstance(Constant.activity);
        helper.startServiceConnection(new onStartServiceConnectionListener() {
            @Override
            public void onStartConnectionFinished() {
                helper.checkBillingProgramAvailable(new onBillingProgramAvailableListener() {
                    @Override
                    public void onAvailable() {
                        helper.createExternalTransactionToken(new onExternalTransactionTokenListener() {
                            @Override
                            public void onTokenReady(String token){
                                new Thread(()->{
                                    try{
                                        HashMap<String, String> requestParam = new HashMap<>();
                                        requestParam.put("uid", Constant.currentUser.getUserID());
                                        // Constant.currentPlayerID is read on the background
                                        // thread when the request is built, not when this method
                                        // is called.
                                        requestParam.put("player_id", Constant.currentPlayerID);
                                        requestParam.put("google_token", token);
                                        XinydNetwork.makeRequest(requestParam, "apis/sdk_new/pay/get_website_pay_url", new XinydInterface.onRequestListener() {
                                            @Override
                                            public void onResult(int errorCode, String errorMsg, JSONObject data) {
                                                if(errorCode == 0 ){
                                                    JSONObject jsonData = data.optJSONObject("data");
                                                    String url = "";
                                                    if (jsonData != null){
                                                        url = jsonData.optString("url", "");
                                                    }
                                                    if (TextUtils.isEmpty(url)){
                                                        SDKLog.writeTOFileLog("openExternalContentUrl get_website_pay_url failed -> errorCode=" + errorCode + ", errorMsg=" + errorMsg, "SDK_PURCHASE_LOG");
                                                        UnityCallBack.externalContentUrlCallback(0, errorCode, "GET_URL_ERROR");
                                                    }else {
                                                        try {
                                                            helper.launchExternalPaymentFlow(token, url, new onExternalLinkLaunchedListener() {
                                                                @Override
                                                                public void onLaunched() {
                                                                    UnityCallBack.externalContentUrlCallback(1, 0, "LAUNCH_SUCCESS");
                                                                }

                                                                @Override
                                                                public void onFailed(BillingResult billingResult) {
                                                                    SDKLog.writeTOFileLog("openExternalContentUrl launchExternalPaymentFlow onFailed -> responseCode=" + billingResult.getResponseCode() + ", debugMessage=" + billingResult.getDebugMessage(), "SDK_PURCHASE_LOG");
                                                                    // Same mapping as the pay flow: 1 becomes
                                                                    // LAUNCH_CANCEL, anything else LAUNCH_FAILED.
                                                                    if (billingResult.getResponseCode() == 1){
                                                                        UnityCallBack.externalContentUrlCallback(0, billingResult.getResponseCode(), "LAUNCH_CANCEL");
                                                                    }else {
                                                                        UnityCallBack.externalContentUrlCallback(0, billingResult.getResponseCode(), "LAUNCH_FAILED");
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                                                            UnityCallBack.externalContentUrlCallback(0, -1, "LAUNCH_PARAMS_ERROR");
                                                        }
                                                    }

                                                }else {
                                                    SDKLog.writeTOFileLog("openExternalContentUrl get_website_pay_url failed -> errorCode=" + errorCode + ", errorMsg=" + errorMsg, "SDK_PURCHASE_LOG");
                                                    UnityCallBack.externalContentUrlCallback(0, errorCode, "GET_URL_ERROR");
                                                }
                                            }
                                        });
                                    }catch (Exception e){
                                        SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                                        UnityCallBack.externalContentUrlCallback(0, -1, "GET_URL_PARSE_PARAMS_ERROR");
                                    }
                                }).start();
                            }
                            @Override
                            public void onTokenFailed(int responseCode){
                                UnityCallBack.externalContentUrlCallback(0, responseCode, "GET_TOKEN_FAILED");
                            }
                        });
                    }

                    @Override
                    public void onUnavailable(int responseCode) {
                        UnityCallBack.externalContentUrlCallback(0, responseCode, "UNAVAILABLE");
                    }
                });
            }

            @Override
            public void onStartConnectionFailed() {
                UnityCallBack.externalContentUrlCallback(0, -1, "CONNECT_FAILED");
            }
        });
    }

    /**
     * Calls startConnection on every request, even when already connected, and hands the setup
     * result to the listener; each static entry point starts here.
     */
    public void startServiceConnection(onStartServiceConnectionListener listener) {
        this.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only response code 0 counts as connected; any other code leaves the flag as it
                // was and reports failure.
                if (billingResult.getResponseCode() == 0) {
                    logMessage("external startConnection success");
                    // Set before the listener runs because the listener's next step calls
                    // checkServiceState and would otherwise fail with -1.
                    isServiceConnected = true;
                    listener.onStartConnectionFinished();
                } else {
                    logMessage("external startConnection failed: " + billingResult.getDebugMessage());
                    listener.onStartConnectionFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // a later loss of the service is not this request's outcome, which setup reported
                isServiceConnected = false;
            }
        });
    }

    /**
     * Answers -1 at once when not connected; otherwise asks the library about billing program 1
     * and treats only response code 0 as available.
     */
    public void checkBillingProgramAvailable(onBillingProgramAvailableListener listener) {
        if (!checkServiceState()) {
            listener.onUnavailable(-1);
            return;
        }
        this.mBillingClient.isBillingProgramAvailableAsync(1, new BillingProgramAvailabilityListener() {
            @Override
            public void onBillingProgramAvailabilityResponse(BillingResult billingResult, BillingProgramAvailabilityDetails billingProgramAvailabilityDetails) {
                logMessage("checkBillingProgramAvailable -> " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == 0) {
                    listener.onAvailable();
                } else {
                    listener.onUnavailable(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Requests reporting details for program 1 with developer billing type 2 and passes on only
     * the external transaction token; the details object is read only when the code is 0.
     */
    public void createExternalTransactionToken(onExternalTransactionTokenListener listener) {
        if (!checkServiceState()) {
            listener.onTokenFailed(-1);
            return;
        }
        BillingProgramReportingDetailsParams params = BillingProgramReportingDetailsParams.newBuilder().setBillingProgram(1).setDeveloperBillingType(2).build();

        this.mBillingClient.createBillingProgramReportingDetailsAsync(params, new BillingProgramReportingDetailsListener() {
            @Override
            public void onCreateBillingProgramReportingDetailsResponse(BillingResult billingResult, BillingProgramReportingDetails billingProgramReportingDetails) {
                logMessage("createExternalTransactionToken -> " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == 0 ) {
                    listener.onTokenReady(billingProgramReportingDetails.getExternalTransactionToken());
                } else {
                    listener.onTokenFailed(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Opens linkUrl through the library for program 1, tied to the given token, with link type 1
     * and launch mode 1; only response code 0 counts as launched.
     */
    public void launchExternalPaymentFlow(String externalTransactionToken, String linkUrl, onExternalLinkLaunchedListener listener) {
        if (!checkServiceState()) {
            // A locally built result with code -1 lets callers use the same onFailed handling as
            // for library errors, where it maps to LAUNCH_FAILED.
            listener.onFailed(BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("BillingClient not connected").build());
            return;
        }
        LaunchExternalLinkParams params = LaunchExternalLinkParams.newBuilder().setBillingProgram(1).setExternalTransactionToken(externalTransactionToken).setLinkUri(Uri.parse(linkUrl)).setLinkType(1).setLaunchMode(1).build();
        // Launched from the Activity stored at construction, not from Constant.activity at call
        // time.
        this.mBillingClient.launchExternalLink(this.mActivity, params, new LaunchExternalLinkResponseListener() {
            @Override
            public void onLaunchExternalLinkResponse(BillingResult billingResult) {
                logMessage("launchExternalPaymentFlow -> " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == 0) {
                    listener.onLaunched();
                } else {
                    listener.onFailed(billingResult);
                }
            }
        });
    }

    /**
     * True only after a successful setup with no disconnect reported since.
     */
    private boolean checkServiceState() {
        return this.isServiceConnected && this.mBillingClient != null;
    }

    /**
     * Writes each message both to the error log with a tag prefix and to the SDK_PURCHASE_LOG file
     * at INFO level without it.
     */
    private void logMessage(String message) {
        XinydUtils.logE("[ExternalBillingHelper] " + message);
        SDKLog.writeTOFile(message, "SDK_PURCHASE_LOG", SDKLog.Level.INFO);
    }
}
