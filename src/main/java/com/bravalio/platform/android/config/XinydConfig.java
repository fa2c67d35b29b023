/*
 * Loads the game's package settings from the "apis/sdk/init" endpoint and spreads them over the
 * SDK's global state. getGamePackageInfomation starts a new thread and sends the request from it.
 * On success the callback passes the answer's "data" object to applyPackageInfo, then sets the
 * finished flag and tells the listener. applyPackageInfo copies values into Constant and hands
 * sub-objects to tracking, language, privacy, device-id sharing, reCAPTCHA and network-check code.
 * The two volatile flags tell other threads whether a fetch is running and whether one has
 * succeeded.
 */
package com.bravalio.platform.android.config;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.provider.PreferenceProviderHelper;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.RecaptchaUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's configuration: the base URLs of each platform (from the settings) and the game
 * package info that {@code apis/sdk/init} answers, with the start steps that need it.
 */
public class XinydConfig {

    /** Per platform name, its base URLs in the order they are tried. */
    public static HashMap<String, ArrayList<String>> platformMap = new HashMap<>();

    /**
     * Set to true only after applyPackageInfo returns. Because the write is volatile, a thread
     * that reads true also sees every Constant value written before it.
     */
    public static volatile boolean isGetGamePackageInfoFinished = false;
    /**
     * Set on the caller's thread before the worker starts, so a check made right after the call
     * already reads true. The method does not consult it itself, so a second call starts a second
     * request.
     */
    public static volatile boolean isGetGamePackageInfoing = false;

    /** Fetches the package info on a thread of its own; the listener hears on that thread. */
    public static void getGamePackageInfomation(final XinydInterface.onGetGamePackageInfoListener listener) {
        isGetGamePackageInfoing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                XinydNetwork.makeRequest(new HashMap<String, String>(), "apis/sdk/init", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int errorCode, String errorMsg, JSONObject data) {
                        // A missing body or a missing "data" object counts as a failure even when
                        // errorCode is 0.
                        JSONObject info = data != null ? data.optJSONObject("data") : null;
                        if (errorCode != 0 || info == null) {
                            SDKLog.writeTOFile("get game package info failed: " + errorCode + " " + errorMsg,
                                    SDKLog.LogLevel.LOG_NETWORK, SDKLog.Level.ERROR);
                            // Cleared before the listener runs, so a listener that retries sees no
                            // fetch in progress.
                            isGetGamePackageInfoing = false;
                            if (listener != null) {
                                listener.onFailed();
                            }
                            return;
                        }
                        // Runs before the flags change, so the settings are in place by the time
                        // onSuccessed fires or another thread reads the finished flag.
                        applyPackageInfo(info);
                        isGetGamePackageInfoFinished = true;
                        isGetGamePackageInfoing = false;
                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    }
                });
            }
        }).start();
    }

    private static void applyPackageInfo(JSONObject info) {
        // Each read passes the current Constant value as its default, so a key the answer leaves
        // out keeps its earlier value. For example, an answer without "channel" leaves
        // Constant.channel unchanged.
        Constant.mode = info.optString("mode", Constant.mode);
        Constant.useFBWeb = info.optInt("use_fb_web", Constant.useFBWeb);
        Constant.useGGWeb = info.optInt("use_gg_web", Constant.useGGWeb);
        Constant.openFacebookInstallMeasurement = info.optInt("open_facebook_install_measurement",
                Constant.openFacebookInstallMeasurement);
        Constant.fbAppID = info.optString("fb_app_id", Constant.fbAppID);
        Constant.googleClientID = info.optString("google_client_id", Constant.googleClientID);
        Constant.googlePaymentID = info.optString("google_payment_id", Constant.googlePaymentID);
        Constant.googlePaymentCurrency = info.optString("google_payment_currency", Constant.googlePaymentCurrency);
        Constant.channel = info.optString("channel", Constant.channel);
        Constant.isDoNotSell = info.optBoolean("is_do_not_sell", Constant.isDoNotSell);
        Constant.marketing = info.optBoolean("marketing", Constant.marketing);
        Constant.deviceCreateTime = info.optString("device_create_time", Constant.deviceCreateTime);
        Constant.deviceCreateCountryCode = info.optString("device_create_country_code", Constant.deviceCreateCountryCode);
        Constant.isNewInstall = info.optBoolean("is_new_install", Constant.isNewInstall);
        Constant.isReturnInstall = info.optBoolean("is_return_install", Constant.isReturnInstall);
        Constant.isFirstInstall = info.optBoolean("is_first_install", Constant.isFirstInstall);
        Constant.localIp = info.optString("ip", Constant.localIp);
        BigDataTrack.init(info.optJSONObject("pub_sub_info"));
        // Unlike the Constant fields above, a missing "attribute_lang" passes an empty string
        // rather than keeping a previous value.
        XinydAttributeLanguage.setAttributeLanguage(info.optString("attribute_lang", ""));
        // optBoolean without a default gives false when "is_usa_strict_location" is absent.
        PrivacyPolicyDialog.configPrivacyInfo(info.optBoolean("is_usa_strict_location"),
                info.optJSONObject("new_privacy_tips"));
        PrivacyPolicyDialog.configSingleLayerPrivacyInfo(info.optJSONObject("single_layer_privacy_info"));

        // games of the same maker on this device share their device ids
        JSONArray deviceLink = info.optJSONArray("device_link");
        // When "device_link" is absent, null is passed to both helpers. The other apps' ids are
        // read before this app's own Constant.deviceID is written to them.
        PreferenceProviderHelper.getOtherAppDeviceId(deviceLink);
        PreferenceProviderHelper.saveDeviceIdToOtherApp(deviceLink, Constant.deviceID);

        JSONObject recaptcha = info.optJSONObject("recaptcha");
        // reCAPTCHA is set up only when the answer carries a "recaptcha" object; otherwise
        // RecaptchaUtils.init is not called.
        if (recaptcha != null) {
            RecaptchaUtils.init(recaptcha.optString("site_key"), recaptcha.optBoolean("enable_init_recaptcha"),
                    recaptcha.optString("expected_action"));
        }

        JSONObject networkCheck = info.optJSONObject("network_check");
        // All three network probes run only when "network_check" is present. autoCheckCDN takes no
        // argument, and the WebSocket test gets the "websocket" array, which may be null.
        if (networkCheck != null) {
            XinydNetwork.autoCheck(networkCheck);
            XinydNetwork.autoCheckCDN();
            WebSocketTester.testWebSocketRTT(networkCheck.optJSONArray("websocket"));
        }
    }
}
