/*
 * Wraps the XydApm performance monitor in static calls the game can reach. initContext hands
 * XydApm a network interface: each API request runs on BigDataTrack's shared executor through
 * XinydNetwork.makeRequest, and the result goes both to XydApm's own listener and to the caller's
 * init listener. APM file uploads go to BigDataTrack.uploadApmData. The remaining methods pass
 * scene marks, frame rate, quality, player info and ping settings straight to the shared XydApm
 * instance.
 */
package com.bravalio.platform.android.apm;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Map;

import org.json.JSONObject;

public class ApmAgent
{
    /**
     * Set at the start of initContext and never cleared; it gates only onPause, so a pause before
     * any init never reaches XydApm.
     */
    private static boolean hasInit;

    /**
     * For callers that don't need the outcome, this supplies a listener whose callbacks do
     * nothing.
     */
    public static void initContext()
    {
        initContext(new XinydInterface.onAPMInitContextListener() {
            @Override
            public void onSuccess() {}

            @Override
            public void onFailed(String msg) {}
        });
    }

    public static void initContext(final XinydInterface.onAPMInitContextListener listener)
    {
        hasInit = true;
        XydApm.setSDKVersion("2.261125.1");
        XydApm.getInstance().initContext(Constant.activity, new NetworkInterface() {
            @Override
            public void makeApiRequest(final String path, final Map<String, String> param, final String body, final NetworkResultListener networkResultListener) {
                // Each request from APM is handed to BigDataTrack's executor, so the network call
                // leaves the thread that asked for it.
                BigDataTrack.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        XinydNetwork.makeRequest(param, path, new XinydInterface.onRequestListener() {
                            @Override
                            public void onResult(int resultCode, String message, JSONObject data) {
                                // Only result code 0 counts as success and passes the response
                                // JSON on as text. Any other code reports "network error" to both
                                // listeners, with -1 as the code given to APM.
                                if (resultCode == 0) {
                                    // APM is built before the game hears of it, so a scene it marks at once is measured
                                    networkResultListener.onSuccess(data.toString());
                                    listener.onSuccess(); // 告诉使用者初始化成功
                                } else {
                                    listener.onFailed("network error"); // 告诉使用者初始化失败
                                    networkResultListener.onFailed("network error", -1);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void upload(String file, int type) {
                BigDataTrack.uploadApmData(file, type);
            }
        });
    }

    public static void markSceneLoad(final String sceneName) {
        // The time argument defaults to 60.
        markSceneLoad(sceneName, 60);
    }

    public static void markSceneLoad(final String sceneName, int time) {
        // Game info is read from Constant again on every mark, so a player ID that changed after
        // init is picked up before the scene is marked.
        XydApm.getInstance().setGameInfo(Constant.currentPlayerID, Constant.platformID, Constant.deviceID, BigDataTrack.topic);
        XydApm.getInstance().markSceneLoad(sceneName, time);
    }

    public static void markSceneFin()
    {
        XydApm.getInstance().markSceneFin();
    }

    public static void setTargetFrameRate(int frameRate) {
        XydApm.getInstance().setTargetFrameRate(frameRate);
    }

    public static void setAPMPlayerInfo(String str)
    {
        XydApm.getInstance().setPlayerInfo(str);
    }

    // 质量诊断画质分级与分辨率
    public static void setQualityLAndResolution(int quality, int resolution){
        XydApm.getInstance().setQualityLAndResolution(quality, resolution);
    }

    public static void setPingUrl(String url) {
        XydApm.getInstance().setPingUrl(url);
    }

    public static void onPause() {
        // Skipped until initContext has run at least once.
        if (hasInit) XydApm.getInstance().onPause();
    }
}
