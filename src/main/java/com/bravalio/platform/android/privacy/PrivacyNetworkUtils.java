/*
 * Holds the network calls of the privacy consent flow: fetching the consent text, sending the
 * user's choices, logging that the strict dialog was shown, and fetching which privacy window to
 * show. getprivacyInfo and getPrivacyWindow start a new thread for the request and route the
 * outcome to exactly one listener callback. Before the success callbacks, they store the parsed
 * info in static fields of PrivacyPolicyDialog. Callbacks are invoked from onResult and are not
 * posted to the main thread here. updatePrivacyInfo ignores the response, and
 * recordStrictPrivacyShowEvent hands its log to XinydUtils.recordFrontLog without waiting for a
 * result.
 */
package com.bravalio.platform.android.privacy;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PrivacyNetworkUtils {
    // 通过网络获取隐私协议
    public static void getprivacyInfo(XinydInterface.onGetPrivacyInfoListener listener) {
        // makeRequest is called off the caller's thread, so this method returns before any
        // listener call.
        new Thread(() -> {
            HashMap<String, String> requestBodyMap = new HashMap<>();
            // 获取系统语言
            Locale locale = Locale.getDefault();
            // Locale.toString yields language and country joined by an underscore, for example
            // en_US, or just the language when no country is set.
            requestBodyMap.put("system_lang", locale.toString());
            XinydNetwork.makeRequest(requestBodyMap, "apis/sdk/privacy_get_info", new XinydInterface.onRequestListener() {
                @Override
                public void onResult(int code, String msg, JSONObject data) {
                    try {
                        // Any code other than 0, a missing data object or a thrown exception each
                        // ends in onFailed. Only a present data object chooses between onSuccess
                        // and onNotPrivacyLocation.
                        if (code == 0) {
                            JSONObject privacyInfoJsonObject = data.optJSONObject("data");
                            if (privacyInfoJsonObject != null) {
                                // optBoolean yields false for a missing key, so a response without
                                // is_privacy_strict_location leads to onNotPrivacyLocation.
                                boolean is_privacy_strict_location = privacyInfoJsonObject.optBoolean("is_privacy_strict_location");
                                boolean is_usa_strict_location = privacyInfoJsonObject.optBoolean("is_usa_strict_location");
                                if (is_privacy_strict_location) {
                                    PrivacyInfo privacyInfo = PrivacyInfo.parseJson(privacyInfoJsonObject);
                                    // A strict location counts as EEA unless the USA flag is set.
                                    // For example, strict true with usa false or missing gives
                                    // isEeaLocation true, and strict true with usa true gives
                                    // false.
                                    privacyInfo.isEeaLocation = !is_usa_strict_location;
                                    PrivacyPolicyDialog.privacyInfo = privacyInfo;
                                    listener.onSuccess(privacyInfo);
                                } else {
                                    listener.onNotPrivacyLocation();
                                }
                            } else {
                                listener.onFailed();
                            }
                        } else {
                            listener.onFailed();
                        }
                    } catch (Exception e) {
                        listener.onFailed();
                        SDKLog.writeExceptionLog(e);
                    }
                }
            });
        }).start();
    }

    public static void updatePrivacyInfo(int performance, int advertising, int new_privacy_version, String opt_channel) {
        // Runs on the caller's thread before the request starts. Only advertising equal to 1 maps
        // to true, so 0 or any other value passes false.
        XinydUtils.initAppLovin(advertising == 1 ? true : false, Constant.isDoNotSell);

        new Thread(() -> {
            try {
                HashMap<String, String> requestBodyMap = new HashMap<>();
                requestBodyMap.put("performance", String.valueOf(performance));
                requestBodyMap.put("marketing", String.valueOf(advertising));
                requestBodyMap.put("new_privacy_version", String.valueOf(new_privacy_version));
                // 获取系统语言
                Locale locale = Locale.getDefault();
                requestBodyMap.put("system_lang", locale.toString());
                requestBodyMap.put("opt_channel", opt_channel);
                // The response is ignored. Only an exception thrown while building or sending the
                // request gets logged.
                XinydNetwork.makeRequest(requestBodyMap, "apis/sdk/privacy_update_status", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int code, String msg, JSONObject data) {
                    }
                });
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
            }
        }).start();
    }

    /**
     * Does not start a thread of its own. The try is needed because JSONObject.put declares
     * JSONException.
     */
    public static void recordStrictPrivacyShowEvent(String optChannel) {
        try {
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("unique_id", "strict_privacy_show_event");
            JSONObject jsonObject = new JSONObject();
            // With a null optChannel, org.json's put removes the key, so the log becomes an empty
            // object.
            jsonObject.put("opt_channel", optChannel);
            requestMap.put("log", jsonObject.toString());
            XinydUtils.recordFrontLog(requestMap);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void getPrivacyWindow(XinydInterface.onGetPrivacyWindowListener listener) {
        new Thread(() -> {
            HashMap<String, String> requestBodyMap = new HashMap<>();
            Locale locale = Locale.getDefault();
            requestBodyMap.put("system_lang", locale.toString());
            // The version from PrivacyPolicyDialog.getPrivacyVersion is sent along with the
            // language.
            requestBodyMap.put("new_privacy_version", String.valueOf(PrivacyPolicyDialog.getPrivacyVersion()));
            XinydNetwork.makeRequest(requestBodyMap, "apis/sdk/get_privacy_window", new XinydInterface.onRequestListener() {
                @Override
                public void onResult(int code, String msg, JSONObject data) {
                    try {
                        if (code != 0) {
                            listener.onFailed(msg);
                        } else {
                            JSONObject dataJson = data.optJSONObject("data");
                            if (dataJson == null) {
                                listener.onFailed(msg);
                            } else {
                                JSONObject new_privacy_tips = dataJson.optJSONObject("new_privacy_tips");
                                JSONObject singleLayerPrivacyInfoJsonObject = dataJson.optJSONObject("single_layer_privacy_info");
                                // EEA tips take priority over the single-layer info. If both are
                                // missing or empty, onFailed is called.
                                if (new_privacy_tips != null && new_privacy_tips.length() > 0) {
                                    // EEA的隐私协议
                                    PrivacyInfo privacyInfo = PrivacyInfo.parseJson(new_privacy_tips);
                                    // This path sets isEeaLocation to true without exception,
                                    // unlike getprivacyInfo, which derives it from the USA flag.
                                    privacyInfo.isEeaLocation = true;
                                    PrivacyPolicyDialog.privacyInfo = privacyInfo;
                                    listener.onEEA(privacyInfo);
                                } else if (singleLayerPrivacyInfoJsonObject != null && singleLayerPrivacyInfoJsonObject.length() > 0) {
                                    SingleLayerPrivacyInfo singleLayerPrivacyInfo = SingleLayerPrivacyInfo.parseJson(singleLayerPrivacyInfoJsonObject);
                                    // Stored in a separate static field;
                                    // PrivacyPolicyDialog.privacyInfo is left as it was.
                                    PrivacyPolicyDialog.singleLayerPrivacyInfo = singleLayerPrivacyInfo;

                                    listener.onUSA(singleLayerPrivacyInfo);
                                } else {
                                    listener.onFailed(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The exception message may be null, so onFailed can receive null here.
                        listener.onFailed(e.getMessage());
                        SDKLog.writeExceptionLog(e);
                    }
                }
            });
        }).start();
    }
}
