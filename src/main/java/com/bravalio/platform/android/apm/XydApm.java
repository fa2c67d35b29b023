package com.bravalio.platform.android.apm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.bravalio.platform.android.apm.cpu.CpuMonitor;
import com.bravalio.platform.android.apm.fps.FpsMonitor;
import com.bravalio.platform.android.apm.mem.MemMonitor;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;
import com.bravalio.platform.android.apm.network.PingMonitor;
import com.bravalio.platform.android.apm.save.SaveThread;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Performance monitoring of the game's scenes: fetches the APM settings, then measures each scene
 * from markSceneLoad to markSceneFin (fps from the display's frames, cpu, memory, ping) and hands
 * the packaged scene to SaveThread for the upload.
 */
public class XydApm {
    /** The platform path of the APM settings. */
    private static final String CONFIG_PATH = "apis/sdk/get_apm_config";

    public static String XYD_APM_VERSION = "";
    /** The longest a scene is measured; the monitors compare elapsed milliseconds with it. */
    public static long maxSecond = 60 * 1000L;
    public static String platformId = "";
    public static String playerId = "";
    public static String deviceId = "";
    /** Not known to the SDK, which has no GL context of its own. */
    public static String gpuType = "";
    public static String cpuType = "";

    private static XydApm instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ApmMonitor> monitors = new ArrayList<>();
    private SaveThread saveThread;
    private FpsMonitor fpsMonitor;
    private volatile boolean inScene;
    private long lastFrameNanos;

    /** Hands each frame's interval to the fps monitor while a scene is measured. */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!inScene) {
                return;
            }
            if (lastFrameNanos != 0) {
                fpsMonitor.postFrame((int) ((frameTimeNanos - lastFrameNanos) / 1000000));
            }
            lastFrameNanos = frameTimeNanos;
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    public static void setSDKVersion(String version) {
        XYD_APM_VERSION = version;
    }

    public static synchronized XydApm getInstance() {
        if (instance == null) {
            instance = new XydApm();
        }
        return instance;
    }

    /**
     * Fetches the settings through the SDK's network; the monitors are built once they arrive.
     */
    public void initContext(final Activity activity, final NetworkInterface networkInterface) {
        SaveThread.apmEventSeq = XinydSharedPreferencesUtils.getIntValue(SaveThread.APM_EVENT_SEQ);
        cpuType = SystemInfoUtils.getCpuType();
        networkInterface.makeApiRequest(CONFIG_PATH, new HashMap<String, String>(), "", new NetworkResultListener() {
            @Override
            public void onSuccess(String json) {
                build(activity, ApmConfig.fromJson(json), networkInterface);
            }

            @Override
            public void onFailed(String msg, int code) {
                XinydUtils.logE("apm config failed: " + msg + ", " + code);
            }
        });
    }

    private synchronized void build(Context context, ApmConfig config, NetworkInterface networkInterface) {
        if (saveThread != null) {
            return;
        }
        saveThread = new SaveThread(context, config, networkInterface);
        saveThread.start();
        saveThread.initHandler();
        fpsMonitor = new FpsMonitor(config.getItem("fps"), saveThread);
        monitors.add(fpsMonitor);
        monitors.add(new CpuMonitor(context, config.getItem("cpu"), saveThread));
        monitors.add(new MemMonitor(context, config.getItem("mem"), saveThread));
        monitors.add(new PingMonitor(context, config.getItem("ping"), saveThread));
    }

    public void setGameInfo(String playerId, String platformId, String deviceId, String topic) {
        // The topic stays with BigDataTrack, which sends the upload.
        XydApm.playerId = playerId;
        XydApm.platformId = platformId;
        XydApm.deviceId = deviceId;
    }

    public synchronized void markSceneLoad(String scene, int maxTimeSec) {
        if (saveThread == null) {
            XinydUtils.logE("apm is not ready, scene not measured: " + scene);
            return;
        }
        // a scene still measured ends where the next one loads
        markSceneFin(-1);
        maxSecond = maxTimeSec * 1000L;
        saveThread.setSceneName(System.currentTimeMillis(), scene);
        saveThread.markLoad();
        for (ApmMonitor monitor : monitors) {
            monitor.start();
        }
        inScene = true;
        lastFrameNanos = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().removeFrameCallback(frameCallback);
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        });
    }

    public void markSceneFin() {
        markSceneFin(-1);
    }

    /**
     * @param playerStateLength the count of player states the scene waits for, -1 to upload now
     */
    public synchronized void markSceneFin(int playerStateLength) {
        if (saveThread == null || !inScene) {
            return;
        }
        inScene = false;
        for (ApmMonitor monitor : monitors) {
            monitor.stop();
        }
        saveThread.markFin(playerStateLength);
    }

    public void addPlayerState(String scene, long timestamp, String state) {
        SaveThread.addPlayerState(scene, timestamp, state);
    }

    public void setTargetFrameRate(int frameRate) {
        FpsMonitor.setTargetFrameRate(frameRate);
    }

    public void setPlayerInfo(String info) {
        SaveThread.setPlayerInfo(info);
    }

    public void setQualityLAndResolution(int quality, int resolution) {
        SaveThread.setQualityLevel(quality, resolution);
    }

    public void setPingUrl(String url) {
        PingMonitor.setPingUrl(url);
    }

    /**
     * The game left the screen: the scene's measurement ends here, markSceneFin still packages it.
     */
    public synchronized void onPause() {
        if (inScene) {
            for (ApmMonitor monitor : monitors) {
                monitor.stop();
            }
        }
    }
}
