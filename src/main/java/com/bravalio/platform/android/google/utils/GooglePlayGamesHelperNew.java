/*
 * Caches the signed-in Google Play Games player at startup and uses it in two ways. It asks the
 * platform server whether an account popup should be shown, and it logs in by trading a server
 * auth code for a platform access token. Calls must follow an order: initGamsSDK sets initSuccess,
 * then initSignInClient creates gamesSignInClient and tries a silent sign-in that fills curPlayer.
 * checkGpgPopup, login and savePgsId read that state, and checkGpgPopup and requestServerToken run
 * on their own threads while task callbacks write curPlayer. savePgsId stores the ID that a later
 * checkGpgPopup compares against to skip the server check.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GooglePlayGamesHelperNew {

    /**
     * Log tag used by each android.util.Log call in this class.
     */
    private static String xydSDK = "xydSDK";

    private static GamesSignInClient gamesSignInClient;

    /**
     * Player from the last successful getCurrentPlayer, or null until one arrives. It is volatile
     * because task callbacks write it while checkGpgPopup's background thread polls it.
     */
    private static volatile Player curPlayer;
    private static boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Returns an empty string rather than null while no player is cached.
     */
    public static String getCurrentPlayerId() {
        return curPlayer == null ? "" : curPlayer.getPlayerId();
    }

    /**
     * Set when initSignInClient starts, so the logs after getCurrentPlayer show how long loading
     * the player took. For example, a start at 1000 ms and a success at 3500 ms log a cost of
     * 2500.
     */
    private static long startTime;

    /**
     * Must run before initSignInClient and login, which both stop while initSuccess is false. The
     * Class.forName probe throws when the games library is absent, which leaves initSuccess false
     * instead of failing inside PlayGamesSdk.initialize.
     */
    public static void initGamsSDK(Context context) {
        try {
            Log.d(xydSDK,"GooglePlayGamesHelper initGamsSDK success");
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            PlayGamesSdk.initialize(context);

            initSuccess = true;
        } catch (Exception e) {
            Log.d(xydSDK,"GooglePlayGamesHelper initGamsSDK failed " + e.getMessage());
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Creates the activity-bound sign-in client and runs only the silent authentication check; no
     * listener hears the outcome. On success the current player is fetched into curPlayer;
     * otherwise the reason is only written to the log.
     */
    public static void initSignInClient(Activity activity) {
        startTime = System.currentTimeMillis();
        Log.d(xydSDK,"GooglePlayGamesHelper initSignInClient ： " + startTime);
        if (!initSuccess) {
            Log.d(xydSDK,"GooglePlayGamesHelper initSignInClient initSuccess false");
            return;
        }
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                try {
                    if (task.isCanceled()) {
                        Log.d(xydSDK,"GooglePlayGamesHelper isAuthenticated isCanceled");
                        return;
                    }

                    if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                        Log.d(xydSDK,"GooglePlayGamesHelper isAuthenticated");
                        // Fetching the player here lets checkGpgPopup and login use curPlayer
                        // later without showing a sign-in prompt.
                        PlayGames.getPlayersClient(activity).getCurrentPlayer()
                                .addOnCompleteListener(new OnCompleteListener<Player>() {
                                    @Override
                                    public void onComplete(Task<Player> task) {
                                        if (task.isSuccessful()) {
                                            curPlayer = task.getResult();
                                            long currentTime = System.currentTimeMillis();
                                            Log.d(xydSDK,"GooglePlayGamesHelper getPlayerSuccess ： " + currentTime + "，cost time： " + (currentTime - startTime));
                                        } else {
                                            Log.d(xydSDK,"GooglePlayGamesHelper getPlayersClient is failed");
                                        }

                                    }
                                });
                    } else {
                        String reason;
                        // A failed task logs the ApiException status code when one is present. A
                        // task that succeeded but is unauthenticated logs the Google Play services
                        // availability code and the games APP_ID meta-data instead.
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            if (e instanceof ApiException) {
                                reason = "task failed, statusCode=" + ((ApiException) e).getStatusCode()
                                        + ", message=" + e.getMessage();
                            } else {
                                reason = "task failed, message=" + (e != null ? e.getMessage() : "null");
                            }
                        } else {
                            reason = "task success but isAuthenticated=false";
                            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                            int avail = availability.isGooglePlayServicesAvailable(activity);
                            Log.d(xydSDK,"GooglePlayGamesHelper gmsAvailableCode=" + avail);
                            try {
                                ApplicationInfo ai = activity.getPackageManager()
                                        .getApplicationInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
                                Object metaAppId = ai.metaData != null
                                        ? ai.metaData.get("com.google.android.gms.games.APP_ID") : null;
                                Log.d(xydSDK,"GooglePlayGamesHelper packageName=" + activity.getPackageName()
                                        + ", gamesAppId=" + metaAppId);
                            } catch (Exception ignore) {
                                Log.d(xydSDK,"GooglePlayGamesHelper read appId meta-data failed: " + ignore.getMessage());
                            }
                        }
                        Log.d(xydSDK,"GooglePlayGamesHelper Authenticated is false, reason: " + reason);
                    }

                } catch (Exception e) {
                    Log.d(xydSDK,"GooglePlayGamesHelper Authenticated is failed: " + e.getMessage());
                }
            }
        });
        // Logged right after the check is queued, before the authentication result exists.
        Log.d(xydSDK,"GooglePlayGamesHelper initSignInClient finish");
    }

    /**
     * Reports through onSuccessed on a new thread. It gives ("no_pop", "auto_login") when SDK init
     * failed or no player is known; otherwise the answer comes from the saved-ID match or from
     * check.
     */
    public static void checkGpgPopup(String type, XinydInterface.onCheckGpgListener onCheckGpgListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!initSuccess) {
                    XinydUtils.logD("GooglePlayGamesHelper checkGpgPopup init false");
                    onCheckGpgListener.onSuccessed("no_pop", "auto_login", null, null);
                    return;
                }

                // wait up to 20 * 500ms for the player to be loaded
                if (type.equals("CHECK")) {
                    // The wait runs on this worker thread, so the sleeps never block the caller.
                    // Types other than "CHECK" skip it and act on curPlayer as it is now.
                    int num = 0;
                    while (curPlayer == null && num < 20) {
                        num += 1;
                        try {
                            Thread.sleep(500);
                            XinydUtils.logD("GooglePlayGamesHelper checkGpgPopup curPlayer is null, wait. num: " + num);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if (curPlayer == null) {
                    XinydUtils.logD("curPlayer is null, auto login");
                    onCheckGpgListener.onSuccessed("no_pop", "auto_login", null, null);
                } else {

                    // This is the ID saved by savePgsId. An exact match with the current player
                    // means the same account, so the server check is skipped and auto login
                    // proceeds; an empty or different ID goes to check.
                    String localPgsId = XinydSharedPreferencesUtils.getStringValue("local_pgs_id");

                    if (TextUtils.isEmpty(localPgsId)) {
                        check(type, curPlayer.getPlayerId(), onCheckGpgListener);
                    } else {
                        if (localPgsId.equals(curPlayer.getPlayerId())) {
                            XinydUtils.logD("local pgs id equals cur player psg id, start auto login");
                            onCheckGpgListener.onSuccessed("no_pop", "auto_login", null, null);
                        } else {
                            //check
                            check(type, curPlayer.getPlayerId(), onCheckGpgListener);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Asks the server whether to show a popup for this Play Games ID. A non-empty pop_type other
     * than "no_pop" is passed on with gpg_info (enriched with the player's nickname and ID) and an
     * empty login mode. Otherwise ("no_pop", "gpg_login") is returned with whatever gpg_info and
     * last_user_by_device came back. A non-zero state or an exception falls back to ("no_pop",
     * "auto_login") with empty objects.
     */
    private static void check(String type, String pgsId, XinydInterface.onCheckGpgListener onCheckGpgListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("server_type", type);
        params.put("pgs_id", pgsId);

        XinydNetwork.makeRequest(params, "apis/sdk/check_gpg_popup", new XinydInterface.onRequestListener() {
            @Override
            public void onResult(int state, String msg, JSONObject response) {
                try {
                    if (state == 0) {
                        JSONObject js = response.optJSONObject("data");

                        String popType = js != null ? js.optString("pop_type") : "";

                        JSONObject jsGPGInfo = js != null ? js.optJSONObject("gpg_info") : null;
                        JSONObject jsLastUserInfo = js != null ? js.optJSONObject("last_user_by_device") : null;

                        if (!TextUtils.isEmpty(popType) && !popType.equals("no_pop")) {

                            // If the server sends a popup type without gpg_info, jsGPGInfo is null
                            // here, and the exception leads to the auto_login fallback in the
                            // catch.
                            jsGPGInfo.put("tp_nickname", curPlayer.getDisplayName());
                            jsGPGInfo.put("tp_user_id", curPlayer.getPlayerId());

                            onCheckGpgListener.onSuccessed(popType, "", jsGPGInfo, jsLastUserInfo);
                        } else {
                            onCheckGpgListener.onSuccessed("no_pop", "gpg_login", jsGPGInfo, jsLastUserInfo);
                        }


                    } else {
                        onCheckGpgListener.onSuccessed("no_pop", "auto_login", new JSONObject(), new JSONObject());
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                    onCheckGpgListener.onSuccessed("no_pop", "auto_login", new JSONObject(), new JSONObject());
                }
            }
        });
    }

    /**
     * Works in two stages. With no cached player, interactive signIn and getCurrentPlayer run
     * first, then login calls itself. With a player, a server auth code for
     * Constant.googleClientID is requested and handed to requestServerToken. Depends on the
     * gamesSignInClient created by initSignInClient.
     */
    public static void login(XinydInterface.onThirdPartyLoginListener onThirdPartyLoginListener) {
        try {
            if (!initSuccess) {
                onThirdPartyLoginListener.onFailed(-1, "Play Game Service Player is null");
                return;
            }

            if (curPlayer == null) {
                gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {

                        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                            PlayGames.getPlayersClient(Constant.activity).getCurrentPlayer()
                                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                                        @Override
                                        public void onComplete(Task<Player> task) {
                                            if (task.isSuccessful()) {
                                                curPlayer = task.getResult();
                                                long currentTime = System.currentTimeMillis();
                                                Log.d(xydSDK,"GooglePlayGamesHelper getPlayerSuccess ： " + currentTime + "，cost time： " + (currentTime - startTime));
                                                // With curPlayer now set, this re-entry takes the
                                                // requestServerSideAccess branch instead of signing
                                                // in again.
                                                login(onThirdPartyLoginListener);
                                            } else {
                                                Log.d(xydSDK,"GooglePlayGamesHelper getPlayersClient is failed");
                                                onThirdPartyLoginListener.onFailed(-1, "Play Game Service getCurrentPlayer failed");
                                            }
                                        }
                                    });


                        } else {
                            Log.d(xydSDK,"GooglePlayGamesHelper signIn failed");
                            onThirdPartyLoginListener.onFailed(-1, "Play Game Service signIn failed");
                        }
                    }
                });

            } else {
                // The listener is tied to Constant.activity, so the Tasks API removes it if that
                // activity stops before the code arrives.
                gamesSignInClient.requestServerSideAccess(Constant.googleClientID, false)
                        .addOnCompleteListener(Constant.activity, new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (task.isSuccessful()) {
                                    String server_token = task.getResult();
                                    requestServerToken(server_token, curPlayer, onThirdPartyLoginListener);
                                } else {
                                    XinydNetwork.reportTPLoginError("Login failed, requestSeverSideAccess failed", "login_gpg");
                                    onThirdPartyLoginListener.onFailed(-1, "Play Game Service requestServerSideAccess failed");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            XinydNetwork.reportTPLoginError("Login failed, login exception" + e.getMessage(), "login_gpg");
            SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");

            onThirdPartyLoginListener.onFailed(-1, "Login exception" + e.getMessage());
        }
    }

    /**
     * Trades the auth code for a platform token on a new thread. The try block only reads
     * access_token and token_for_business or reports a server error; the checks after it handle an
     * empty token and build the success map.
     */
    private static void requestServerToken(String authCode, Player player, XinydInterface.onThirdPartyLoginListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("auth_code", authCode);
                    params.put("tp_code", "gpg");
                    params.put("tp_user_id", player.getPlayerId());

                    XinydNetwork.makeRequest(params, "apis/sdk/get_third_token_by_code", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject response) {
                            XinydUtils.logE("get_third_token_by_code: state=" + state + ", msg=" + msg);

                            String accessToken = "";
                            String tokenForBusiness = "";

                            try {
                                if (state == 0) {
                                    JSONObject jb = response.optJSONObject("data");

                                    // A response without a data object leaves jb null, so this
                                    // line throws and the catch reports onFailed(-1, ...).
                                    accessToken = jb.optString("access_token", "");
                                    tokenForBusiness = jb.optString("token_for_business", "");
                                } else {
                                    // For example, {"error_code":1003,"errorMsg":"bad code"} gives
                                    // onFailed(1003, "bad code"), while a null response keeps msg
                                    // and code -1.
                                    msg = response != null ? response.optString("errorMsg", msg) : msg;
                                    int code = response != null ? response.optInt("error_code", -1) : -1;

                                    XinydNetwork.reportTPLoginError("Login failed, request accessToken error, errorMsg:" + msg, "login_gpg");

                                    listener.onFailed(code, msg);
                                    return;
                                }
                            } catch (Exception e) {
                                SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
                                XinydNetwork.reportTPLoginError("Login failed. Login exception" + e.getMessage(), "login_gpg");
                                listener.onFailed(-1, "Login failed. Login exception" + e.getMessage());
                                return;
                            }

                            if (TextUtils.isEmpty(accessToken)) {
                                XinydNetwork.reportTPLoginError("Login failed, accessToken is empty", "login_gpg");
                                listener.onFailed(-1, "Login accessToken is empty");
                                return;
                            }

                            HashMap<String, String> map = XinydThirdPartyUtils.getParams(
                                    player.getPlayerId(), player.getDisplayName(), accessToken, "");
                            // Added as an empty string when the server sent none, because only
                            // access_token is checked.
                            map.put("token_for_business", tokenForBusiness);


                            listener.onSuccessed(map);



                        }
                    });
                } catch (Exception e) {
                    SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
                    XinydNetwork.reportTPLoginError("Login failed. Login exception" + e.getMessage(), "login_gpg");
                    listener.onFailed(-1, "Login failed. Login exception" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Saves nothing until init has succeeded and a player is cached. The saved ID lets a later
     * checkGpgPopup auto-login the same account without asking the server.
     */
    public static void savePgsId() {
        if (initSuccess == true && curPlayer != null) {
            XinydSharedPreferencesUtils.saveStringValue("local_pgs_id", curPlayer.getPlayerId());
        }
    }
}
