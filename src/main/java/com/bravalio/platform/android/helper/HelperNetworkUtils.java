/*
 * Each sendHelper call starts its own thread. That thread posts the action and article id to
 * apis/sdk/report_help_action through XinydNetwork.makeRequest and logs the error code and message
 * that come back.
 */
package com.bravalio.platform.android.helper;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports what the player does with a help article (e.g. "desc_share") to the server, off the UI
 * thread; the answer is only logged.
 */
public class HelperNetworkUtils {

    public static void sendHelper(final String action, final int articleId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception while building or sending the request is printed and dropped; the
                // caller is never told.
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("action", action);
                    // The id is sent as a decimal string, e.g. 42 as "42".
                    params.put("article_id", String.valueOf(articleId));
                    XinydNetwork.makeRequest(params, "apis/sdk/report_help_action", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int errorCode, String msg, JSONObject json) {
                            XinydUtils.logD("report_help_action " + action + ": " + errorCode + " " + msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
