/*
 * Reports an SDK error three ways: it writes the error to the SDK log, may show it as a toast, and
 * posts it as JSON to the backup platform on a new thread. reportSdkError builds flat string
 * parameters and receiveSdkErrorInfo sends them. The network call runs off the calling thread, so
 * reporting never blocks the caller, and the outcome of the call is only logged.
 */
package com.bravalio.platform.android.log;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends SDK error reports to the backup platform ({@code Constant.balancePlatformURL}), which
 * stays reachable when the game's platform host is the one failing.
 */
public class SdkReport {

    private static final String REPORT_MID = "apis/sdk/report_sdk_error";

    public static void reportSdkError(ReportConfig config) {
        // Every report goes to the purchase log category, whatever its type.
        SDKLog.writeTOFile(config.type + " " + config.code + ": " + config.message, SDKLog.LogLevel.LOG_PURCHASE,
                SDKLog.Level.ERROR);
        if (config.showToast && Constant.activity != null) {
            // With showErrorInfo on, a message "timeout" with code 10003 shows as "timeout
            // (10003)"; with it off, the toast shows just "timeout".
            String text = config.showErrorInfo ? config.message + " (" + config.code + ")" : config.message;
            XinydToastUtil.showMessage(Constant.activity, text);
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", config.type.name());
        params.put("device_id", Constant.deviceID);
        params.put("game_id", String.valueOf(Constant.gameID));
        params.put("player_id", Constant.currentPlayerID);
        try {
            JSONObject entry = new JSONObject();
            entry.put("message", config.message);
            entry.put("error_code", config.code);
            // data is a JSON array of one object, stored as a string, so the request body carries
            // it as a string value, not as a nested array.
            params.put("data", new JSONArray().put(entry).toString());
        } catch (Exception e) {
            // If building data fails, the report is still sent without it.
            XinydUtils.logE(e);
        }
        receiveSdkErrorInfo(params);
    }

    public static void receiveSdkErrorInfo(final Map<String, String> params) {
        // With no backup URL set, nothing is sent; the log line and the toast have already
        // happened by this point.
        if (TextUtils.isEmpty(Constant.balancePlatformURL)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    JSONObject body = new JSONObject();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Null values are sent as empty strings rather than dropped, so the body
                        // always has every key.
                        body.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
                    }
                    // REPORT_MID has no leading slash, so the base URL must end with one.
                    connection = (HttpURLConnection) new URL(Constant.balancePlatformURL + REPORT_MID).openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("xyd-device-id", Constant.deviceID);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getInputStream throws for HTTP error statuses, so a rejected report ends in
                    // the catch and is logged as an exception instead.
                    XinydUtils.logD("sdk error report: " + connection.getResponseCode() + " "
                            + XinydNetwork.readInputStream(connection.getInputStream()));
                } catch (Exception e) {
                    XinydUtils.logE(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
