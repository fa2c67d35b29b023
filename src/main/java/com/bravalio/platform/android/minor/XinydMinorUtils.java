/*
 * Static entry point to the age-verification overlay, built around one shared
 * `MinorAuthenticationView`. `showWindow` adds the user ID to the request, calls the
 * "adult_verification" endpoint on a new thread and, on success, passes the "data" object to the
 * shared view on the UI thread, along with the request's "windows_type" as the source screen. A
 * close listener stored by `showMinorAuthenticationView` fires once when the overlay closes.
 * Deeplinks tagged for adult verification reopen the flow on the third-party review panel.
 */
package com.bravalio.platform.android.minor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;

import java.util.HashMap;

import org.json.JSONObject;

public class XinydMinorUtils {
    /**
     * Created when the class loads; every panel and request in the flow goes through this one
     * instance.
     */
    private static MinorAuthenticationView minorView = new MinorAuthenticationView();
    /**
     * Replaced on each `showMinorAuthenticationView` call and cleared once it has fired.
     */
    private static OnCloseMinorAutnenticationViewListener onCloseMinorAutnenticationViewListener;

    public static void showMinorAuthenticationView(String playerID, OnCloseMinorAutnenticationViewListener listener) {
        // An empty ID or "-1" keeps the previously stored player ID.
        if (!playerID.isEmpty() && !playerID.equals("-1")) {
            Constant.currentPlayerID = playerID;
        }

        onCloseMinorAutnenticationViewListener = listener;
        //初始化数据
        showWindow(new HashMap<String, String>());
    }

    public static void showWindow(final HashMap<String, String> params) {
        try {

            // The caller's map gains "uid". If getting the user ID throws, the catch swallows it
            // and no request is made.
            params.put("uid", Constant.currentUser.getUserID());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    XinydNetwork.makeRequest(params, "apis/sdk_new/account/adult_verification", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int errorCode, String msg, JSONObject data) {
                            // Any non-zero error code leaves the overlay unchanged and fires no
                            // callback.
                            if (errorCode == 0) {
                                data = data.optJSONObject("data");
                                JSONObject finalData = data;
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The request's "windows_type" becomes `from`, for example
                                        // "birthday" when the birthday screen submitted the
                                        // request.
                                        minorView.showWindow(finalData, params.get("windows_type"));
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {

        }
    }

    public static void removeWindow() {
        minorView.removeWindow();
    }

    public static void closeWindowAndCallback() {
        if (onCloseMinorAutnenticationViewListener != null) {
            // Cleared after the call, so a second close does not notify again.
            onCloseMinorAutnenticationViewListener.onClosed();
            onCloseMinorAutnenticationViewListener = null;
        }
    }

    public static void showGMView() {
        // unity 隐藏页面并调用gm
        UnityCallBack.showGMViewByMinorAuthenticationViewCallback();

        // Only for game ID 143 is the overlay removed here, and this path does not fire the close
        // listener.
        if (Constant.gameID == 143) {
            minorView.forceRemove();
        }
    }

    public static void ageAuthByUrl(String url) {
        Xinyd.openBrowser(url);
    }

    public static void deeplinkValueCallback(String data) {
        //第三方审核deeplink
        if (data != null && !data.isEmpty()) {
            // Only deeplink data containing this tag reopens the flow, through a request for the
            // "third_review" panel.
            if (data.contains("tag=adult_verification")) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("windows_type", "third_review");
                    showWindow(map);
                } catch (Exception e) {

                }
            }
        }
    }

    public static void changeViewCanHide(boolean canHide) {
        // Called by the panels to change whether a tap outside may close the overlay.
        minorView.setCanHide(canHide);
    }

    public interface OnCloseMinorAutnenticationViewListener {
        //关闭成人认证View
        void onClosed();
    }
}
