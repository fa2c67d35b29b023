/*
 * Wraps the reCAPTCHA tasks client. init creates a client for a site key and can run a first
 * assessment under a fixed action whose score is cached. startGoogleRecaptcha runs an action to
 * obtain a token, and sendTokenToPlatform posts it to the platform's apis/sdk/recaptcha endpoint,
 * which returns the score and reasons. Static state (activity, initSuccess, client, cached score)
 * means init must succeed first; until then every request fails at once through the listener.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecaptchaUtils {

    /**
     * Captured at init; every Tasks listener here is bound to it, so the Tasks API drops those
     * listeners once the activity stops.
     */
    private static Activity activity;

    public static boolean initSuccess = false;

    /**
     * -1 means no cached score; getInitScore requests one while it holds this value.
     */
    private static double initScore = -1;
    private static JSONArray initReasons;

    /**
     * Action name for the init assessment, stored by init and reused by getInitScore.
     */
    private static String INIT_ACTION = "";

    private static RecaptchaTasksClient recaptchaTasksClient;


    public static void init(String siteKey, boolean enableInitRecaptcha, String expectedAction) {
        activity = Constant.activity;
        XinydUtils.logD("init with siteKey, enableInitRecaptcha: " + enableInitRecaptcha + ", expectedAction: " + expectedAction);
        // A null or empty site key ends init with initSuccess still false.
        if (TextUtils.isEmpty(siteKey)) {
            XinydUtils.logD("siteKey is empty, stop init. ");
            return;
        }

        // Checks that the reCAPTCHA library is on the classpath, so a build without it stops here
        // instead of reaching the Recaptcha call.
        try {
            Class.forName("com.google.android.recaptcha.Recaptcha");
        } catch (ClassNotFoundException e) {
            XinydUtils.logD("class Recaptcha not found, stop init.");
            return;
        }

        INIT_ACTION = expectedAction;

        Recaptcha.getTasksClient(activity.getApplication(), siteKey)
                .addOnSuccessListener(
                        activity,
                        new OnSuccessListener<RecaptchaTasksClient>() {
                            @Override
                            public void onSuccess(RecaptchaTasksClient client) {
                                // Set before the first assessment, because startGoogleRecaptcha
                                // refuses to run unless initSuccess is true and the client is
                                // non-null.
                                initSuccess = true;
                                recaptchaTasksClient = client;
                                XinydUtils.logD("Recaptcha init Success");
                                if (enableInitRecaptcha) {
                                    startGoogleRecaptcha(INIT_ACTION, new XinydInterface.onRecaptchaListener() {
                                        @Override
                                        public void onSuccess(double score, JSONArray reasons) {
                                            initScore = score;
                                            initReasons = reasons;
                                        }

                                        // A failed initial assessment leaves initScore at -1, so a
                                        // later getInitScore asks again.
                                        @Override
                                        public void onFailed(String error) {
                                        }
                                    });
                                }

                            }
                        })
                .addOnFailureListener(
                        activity,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Failure is only logged; initSuccess stays false, so later calls
                                // fail with "init failed."
                                SDKLog.writeTOFileLog("Recaptcha init failed. " + XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
                            }
                        });
    }


    //获取初始化时分数，没有值则请求
    public static void getInitScore(final XinydInterface.onRecaptchaListener listener) {
        // Order: fail at once without init, request when nothing is cached, otherwise answer
        // synchronously from the cache.
        if (!initSuccess) {
            listener.onFailed("init failed.");
            return;
        }
        if (initScore == -1) {
            XinydUtils.logD("initScore is -1, start request init score");
            startGoogleRecaptcha(INIT_ACTION, new XinydInterface.onRecaptchaListener() {
                @Override
                public void onSuccess(double score, JSONArray reasons) {
                    initScore = score;
                    initReasons = reasons;
                    listener.onSuccess(initScore, initReasons);
                }

                @Override
                public void onFailed(String error) {
                    listener.onFailed(error);
                }
            });
        } else {
            listener.onSuccess(initScore, initReasons);
        }
    }

    /**
     * Token failures come back as "executeTask failed"; success passes the token and action on,
     * and the listener is answered later by sendTokenToPlatform.
     */
    public static void startGoogleRecaptcha(String action, XinydInterface.onRecaptchaListener listener) {
        XinydUtils.logD("recaptchaTest action: " + action);
        if (!initSuccess || recaptchaTasksClient == null) {
            XinydUtils.logD("recaptchaTest init failed");
            listener.onFailed("recaptchaTest init failed");
            return;
        }

        // RecaptchaAction.custom takes any action name; the same name is sent to the platform as
        // expected_action.
        recaptchaTasksClient.executeTask(RecaptchaAction.custom(action))
                .addOnSuccessListener(
                        activity,
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String token) {
                                XinydUtils.logD("recaptchaTest Success");
                                sendTokenToPlatform(token, action, listener);
                            }
                        })
                .addOnFailureListener(
                        activity,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                SDKLog.writeTOFileLog("recaptchaTest executeTask failed. action: " + action + XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
                                listener.onFailed("executeTask failed");
                            }
                        });

    }

    public static void sendTokenToPlatform(final String token, final String action, final XinydInterface.onRecaptchaListener listener) {
        // Runs the network request on a fresh thread; the form carries the token, expected action,
        // OS type and game ID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("expected_action", action);
                    params.put("os_type", "android");
                    params.put("game_id", String.valueOf(Constant.gameID));
                    XinydNetwork.makeRequest(params, "apis/sdk/recaptcha", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String error, JSONObject response) {
                            try {
                                // Code 0 is success; optDouble yields NaN when score is missing,
                                // and a missing data object throws into the catch below, which
                                // reports "sendTokenToPlatform exception".
                                if (code == 0) {
                                    JSONObject jsonObject = response.optJSONObject("data");
                                    double score = jsonObject.optDouble("score");
                                    JSONArray reasons = jsonObject.optJSONArray("reasons");

                                    listener.onSuccess(score, reasons);
                                } else {
                                    // Example: a response of error_message "x" with error_code 3
                                    // logs code 3 and fails with "x"; a null response keeps the
                                    // given error and logs -1.
                                    if (response != null) {
                                        String msg = response.optString("error_message", error);
                                        error = msg;
                                    }
                                    SDKLog.writeTOFileLog("sendTokenToPlatform failed, error_message: " + error + ","
                                            + "errorCode: " + (response != null ? response.optInt("error_code", -1) : -1), "SDK_OTHER_LOG");
                                    listener.onFailed(error);
                                }
                            } catch (Exception e) {
                                SDKLog.writeTOFileLog("sendTokenToPlatform exception: " + XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
                                listener.onFailed("sendTokenToPlatform exception");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Covers failures while building or starting the request.
                    SDKLog.writeTOFileLog("sendTokenToPlatform exception: " + XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
                    listener.onFailed("sendTokenToPlatform exception");
                }
            }
        }).start();
    }

}
