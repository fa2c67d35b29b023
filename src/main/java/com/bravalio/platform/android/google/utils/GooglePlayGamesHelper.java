/*
 * Signs a player in with Google Play Games and trades the resulting server auth code for a
 * platform access token. When Constant.gameID is 127, init, login and savePgsId are handed to
 * GooglePlayGamesHelperNew instead. initGamsSDK must run first, since it sets the shared
 * gamesSignInClient and initSuccess that login checks. login stores the caller's listener in
 * globalListener and starts a chain of asynchronous steps: a silent authentication check, an
 * interactive signIn if needed, requestServerSideAccess, getCurrentPlayer, and finally a
 * background-thread request to the platform server.
 */
package com.bravalio.platform.android.google.utils;

import android.content.Context;
import android.text.TextUtils;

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
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GooglePlayGamesHelper {

    /**
     * Listener of the most recent login call. The completion callbacks read this field when they
     * fire instead of capturing a copy, so a second login before the first finishes sends the
     * first chain's failures and cancels to the newer listener.
     */
    private static XinydInterface.onThirdPartyLoginListener globalListener;
    private static GamesSignInClient gamesSignInClient;
    /**
     * Becomes true only after PlayGamesSdk is initialized and the sign-in client exists. It stays
     * false when the games library is missing, when init throws, or for game 127; login then fails
     * at once with "PlayGamesSdk Init Failed".
     */
    private static boolean initSuccess;

    /**
     * For game 127 only GooglePlayGamesHelperNew's sign-in client is set up. That call returns
     * early unless GooglePlayGamesHelperNew.initGamsSDK has already succeeded.
     */
    public static void initGamsSDK(Context context) {
        // game 127 goes through GooglePlayGamesHelperNew
        if (Constant.gameID == 127){
            GooglePlayGamesHelperNew.initSignInClient(Constant.activity);
        }else {
            try {
                // Throws ClassNotFoundException when the Play Games library is absent. The catch
                // swallows it, so initSuccess stays false instead of the app crashing on the next
                // line.
                Class.forName("com.google.android.gms.games.PlayGamesSdk");
                PlayGamesSdk.initialize(context.getApplicationContext());
                // The client is bound to Constant.activity, so that field must hold a live
                // activity when init runs.
                gamesSignInClient = PlayGames.getGamesSignInClient(Constant.activity);

                initSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void login(XinydInterface.onThirdPartyLoginListener listener) {
        if (Constant.gameID == 127){
            GooglePlayGamesHelperNew.login(listener);
        }else {

            try {
                // Stored before any branch, so the browser fallback and the async callbacks below
                // both report to this caller.
                globalListener = listener;
                //无gms服务或版本过低/无法解析,转浏览器登录
                if (!GoogleLoginHelperNew.checkGoogleService()) {
                    XinydThirdPartyUtils.tpLoginInBrowser("gpg", globalListener);
                    return;
                }

                if (!initSuccess) {
                    globalListener.onFailed(-1, "PlayGamesSdk Init Failed");
                    return;
                }


                // Starts the chain. The silent check's result goes to onCompleteListener, and this
                // method returns before any outcome is known.
                gamesSignInClient.isAuthenticated().addOnCompleteListener(onCompleteListener);
            } catch (Exception e) {
                // Only exceptions thrown synchronously while starting the chain reach here;
                // failures inside the async steps are reported by their own callbacks.
                XinydNetwork.reportTPLoginError("Login failed, login exception" + e.getMessage(), "login_gpg");
                SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");

                listener.onFailed(-1, "Login exception" + e.getMessage());
            }
        }

    }

    /**
     * Shared handler for the silent check. A cancelled check reports onCanceled, and an
     * authenticated player goes straight to the token exchange. A failed or unauthenticated result
     * falls back to the interactive signIn, whose outcome leads to the token exchange, onCanceled,
     * or onFailed(-1, ...).
     */
    private static final OnCompleteListener<AuthenticationResult> onCompleteListener = new OnCompleteListener<AuthenticationResult>() {
        @Override
        public void onComplete(Task<AuthenticationResult> task) {
            try {
                if (task.isCanceled()) {
                    globalListener.onCanceled();
                    return;
                }

                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    requestTokenAndLogin(globalListener);
                } else {
                    gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                        @Override
                        public void onComplete(Task<AuthenticationResult> task) {
                            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                                requestTokenAndLogin(globalListener);
                            } else if (task.isCanceled()) {
                                globalListener.onCanceled();
                            } else {
                                XinydNetwork.reportTPLoginError("Login failed, GamesSignInClient signIn failed", "login_gpg");
                                globalListener.onFailed(-1, "Login failed, signIn failed.");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                XinydNetwork.reportTPLoginError("login failed,OnCompleteListener login exception" + e.getMessage(), "login_gpg");
                SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");

                globalListener.onFailed(-1, "Login exception" + e.getMessage());
            }
        }
    };

    /**
     * Rejects an empty Google client ID before asking Play Games for a server auth code. The
     * callback is scoped to Constant.activity, so the Tasks API drops it if that activity stops
     * first.
     */
    private static void requestTokenAndLogin(XinydInterface.onThirdPartyLoginListener listener){

        if(TextUtils.isEmpty(Constant.googleClientID)){
            XinydNetwork.reportTPLoginError("Login failed, ggClientId is empty", "login_gpg");
            globalListener.onFailed(-1, "Login failed, ggClientId is empty");
            return;
        }

        gamesSignInClient.requestServerSideAccess(Constant.googleClientID,false)
                .addOnCompleteListener(Constant.activity, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String server_token = task.getResult();
                            getPlayerInfo(server_token,listener);
                        } else {
                            XinydNetwork.reportTPLoginError("Login failed, requestSeverSideAccess failed", "login_gpg");
                            globalListener.onFailed(-1, "Login failed, requestSeverSideAccess failed.");
                        }
                    }
                });
    }

    /**
     * Loads the signed-in Player, so its ID and display name can go to the platform server
     * together with the auth code.
     */
    private static void getPlayerInfo(String serverAuthToken, XinydInterface.onThirdPartyLoginListener listener){

        PlayGames.getPlayersClient(Constant.activity).getCurrentPlayer()
                .addOnCompleteListener(Constant.activity, new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            Player player = task.getResult();
                            requestServerToken(serverAuthToken,player,listener);
                        } else {
                            XinydNetwork.reportTPLoginError("Login failed, GamesSignInClient getPlayerInfo failed", "login_gpg");
                            globalListener.onFailed(-1, "getPlayer failed.");
                        }
                    }
                });
    }


    /**
     * Runs the exchange on a new thread, and makeRequest's callback decides the result. Success
     * needs state 0 and a non-empty data.access_token, which XinydThirdPartyUtils.getParams packs
     * with the player ID and display name.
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
                            try {
                                if (state == 0) {
                                    JSONObject jb = response.optJSONObject("data");

                                    // A response without a data object leaves jb null, so this
                                    // line throws and the catch below reports onFailed(-1, ...).
                                    String accessToken = jb.optString("access_token", "");

                                    if(!TextUtils.isEmpty(accessToken)){

                                        XinydUtils.logE("gpg login player id: " + player.getPlayerId() + ", playerName: " + player.getDisplayName());

                                        HashMap<String, String> map = XinydThirdPartyUtils.getParams(
                                                player.getPlayerId(), player.getDisplayName(), accessToken, "");

                                        listener.onSuccessed(map);
                                    } else {
                                        XinydNetwork.reportTPLoginError("Login failed, accessToken is empty", "login_gpg");
                                        listener.onFailed(-1, "Login accessToken is empty");
                                    }
                                } else {

                                    // Server error fields override the defaults. For example,
                                    // {"error_code":1003,"errorMsg":"bad code"} yields
                                    // onFailed(1003, "bad code"), while a null response keeps the
                                    // original msg and code -1.
                                    msg = response != null ? response.optString("errorMsg", msg) : msg;
                                    int code = response != null ? response.optInt("error_code", -1) : -1;

                                    XinydNetwork.reportTPLoginError("Login failed, request accessToken error, errorMsg:" +msg, "login_gpg");

                                    listener.onFailed(code, msg);
                                }
                            } catch (Exception e) {
                                SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
                                XinydNetwork.reportTPLoginError("Login failed. Login exception" + e.getMessage(), "login_gpg");
                                listener.onFailed(-1, "Login failed. Login exception" + e.getMessage());
                            }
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
     * Only game 127 keeps a saved Play Games ID; for other games this does nothing.
     */
    public static void savePgsId(){
        if (Constant.gameID == 127){
            GooglePlayGamesHelperNew.savePgsId();
        }
    }
}
