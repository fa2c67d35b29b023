/*
 * Collects samples from the monitors on a HandlerThread, packages one scene's worth into a JSON
 * string, and queues it for upload. Monitors push items through write(), which appends them to
 * per-type JSON arrays. endMonitor() stamps the end time. markFin() then packages the buffers with
 * device, player and FPS statistics, clears them, and sends the result to the looper, where
 * UploadHandler.uploadToPubSub receives it. Player state events sit in a static map keyed by scene
 * name and guarded by the class lock; markFin decides whether to attach them at once, after a
 * three-second wait, or not at all. initHandler must run after the thread starts and before
 * markLoad or any upload.
 */
package com.bravalio.platform.android.apm.save;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.ApmConfig;
import com.bravalio.platform.android.apm.DeviceUtils;
import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.battery.BatteryUtil;
import com.bravalio.platform.android.apm.battery.ChargeChangedListener;
import com.bravalio.platform.android.apm.cpu.CpuItem;
import com.bravalio.platform.android.apm.fps.FpsItem;
import com.bravalio.platform.android.apm.fps.FpsMonitor;
import com.bravalio.platform.android.apm.mem.MemItem;
import com.bravalio.platform.android.apm.mem.MemMonitor;
import com.bravalio.platform.android.apm.model.CollectItem;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.PingItem;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储数据并上传
 */
public class SaveThread extends HandlerThread {
    /**
     * mHandler handles only START and UPLOAD; messages with other codes are ignored.
     */
    private static final int START = 0, WRITE = 1, UPLOAD = 2, END = 3;
    private final Context mContext;
    private final ApmConfig apmConfig;
    private long startTimeMills;
    private long endTimeMills;
    private String sceneName = "";
    private volatile boolean isPackaging = false;
    /**
     * Holds only FpsItems, because write adds to it only for fps; the casts in the statistics
     * helpers rely on this.
     */
    private LinkedList<CollectItem> fpsList = new LinkedList<>();
    /*具体采集到的数据，按顺序依次存储*/
    JSONArray totalUsedCpuInfo = new JSONArray();
    JSONArray appUsedCpuInfo = new JSONArray();
    JSONArray appUsedMemoryInfo = new JSONArray();
    JSONArray fpsInfo = new JSONArray();
    JSONArray pingInfo = new JSONArray();
    Boolean isRunning = false;
    private static String playerInfo;
    private static int qualityLevel, resolution;

    /**
     * Maps a scene name to an array of timestamp/state objects. Every access is under the
     * SaveThread class lock, which addPlayerState takes by being static synchronized.
     */
    private static JSONObject playerStatesJSON = new JSONObject();
    // APM 事件序号，用于标识APM事件的顺序
    public static int apmEventSeq = 0;
    public static final String APM_EVENT_SEQ = "APM_EVENT_SEQ";
    private BatteryUtil batteryUtil;
    private int chargeState;

    private int endBatteryCapacity;

    public SaveThread(Context context, ApmConfig apmConfig, NetworkInterface networkInterface) {
        super("SaveThread");
        this.apmConfig = apmConfig;
        mContext = context;
        //电池
        batteryUtil = new BatteryUtil();
        // The listener only ever raises chargeState to 1. Any other state reported later leaves
        // the stored value unchanged until the START message reads it again.
        batteryUtil.register(context, new ChargeChangedListener() {
            @Override
            public void changed(int state) {
                if (state == 1) {
                    chargeState = 1;
                }
            }
        });
        chargeState = batteryUtil.getCurrConnectState();
        uploadHandler = new UploadHandler(apmConfig, this, networkInterface);
        uploadInterval = apmConfig.periodTimerSecond;
    }

    /**
     * Appends the state under the given type key and creates the array on first use. Packaging
     * looks the key up by scene name.
     */
    public static synchronized void addPlayerState(String type, long timestamp, String state) {
        try {
            JSONObject playerStateJson = new JSONObject();
            playerStateJson.put("timestamp", timestamp);
            playerStateJson.put("state", state);
            JSONArray jsonArray = playerStatesJSON.optJSONArray(type);
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            jsonArray.put(playerStateJson);
            playerStatesJSON.put(type, jsonArray);
            XinydUtils.logD("playerStatesJSON -> " + playerStatesJSON.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String packageData() {
        SceneData sceneData;
        // Copied once so the package and its player-state lookup use the same scene name.
        String scene = sceneName;
        XinydUtils.logD("start upload data, package update data: " + scene);

        sceneData = new SceneData();
        try {
            isPackaging = true;
            sceneData.platformId = XydApm.platformId;
            long playerIdLong;
            try {
                // A player id that is not a number is sent as 0.
                playerIdLong = Long.parseLong(XydApm.playerId);
            } catch (Exception e) {
                e.printStackTrace();
                playerIdLong = 0;
            }
            sceneData.playerId = playerIdLong;
            sceneData.deviceId = XydApm.deviceId;
            sceneData.type = scene;
            sceneData.deviceType = DeviceUtils.getDeviceType();
            sceneData.gpuType = XydApm.gpuType;
            sceneData.cpuType = XydApm.cpuType;
            sceneData.osType = "android";
            sceneData.appVersion = XinydUtils.getVersionName(mContext);
            sceneData.sdkVersion = XydApm.XYD_APM_VERSION;
            sceneData.playerInfo = playerInfo;
            JSONArray playerStateArray;
            synchronized (SaveThread.class) {
                playerStateArray = playerStatesJSON.optJSONArray(scene);
                XinydUtils.logE("playerStateArray -> " + playerStateArray);

                sceneData.playerState = playerStateArray == null ? "" : playerStateArray.toString();
            }
            sceneData.targetFps = FpsMonitor.targetFrameRate;
            sceneData.qualityLevel = qualityLevel;
            sceneData.resolution = resolution;
            sceneData.memoryTotal = MemMonitor.memSysTotal;

            // The FPS statistics use the population standard deviation: for windows of 30, 28 and
            // 26 fps, the average is 28 and sigma is sqrt((4+0+4)/3) = 1.63. The drop fields are
            // shares of windows, since each FpsItem flags at most one band; one low flag among
            // four windows gives 0.25.
            if (fpsList.size() != 0) {
                sceneData.fpsAvg = calculateAverageFps(fpsList);
                sceneData.fpsSigma = calculateSigma(fpsList, sceneData.fpsAvg);
                FpsItem fpsItem = calculateFpsData(fpsList);
                sceneData.fpsDropLow = (float) fpsItem.dropLowFrameCount / fpsList.size();
                sceneData.fpsDropMid = (float) fpsItem.dropMiddleFrameCount / fpsList.size();
                sceneData.fpsDropHigh = (float) fpsItem.dropHighFrameCount / fpsList.size();
                sceneData.jank = fpsItem.jankFrameCount;
                sceneData.bigJank = fpsItem.bigJankFrameCount;
            }

            sceneData.startTime = startTimeMills / 1000;
            sceneData.endTime = endTimeMills / 1000;
            sceneData.timestampMillis = System.currentTimeMillis();

            sceneData.powerPercent = startBatteryCapacity;
            sceneData.chargeState = chargeState;

            // Both early returns still run the finally block, so the buffers are cleared and the
            // samples are discarded. The event sequence is raised only for packages that get past
            // these checks.
            if (endTimeMills - startTimeMills < 1000) {
                XinydUtils.logE("gather time is less than 1s, stop upload.");
                return "";
            }

            // Without FPS windows, memory or CPU must hold at least two samples for the package to
            // be kept.
            if (fpsList.size() == 0 && appUsedMemoryInfo.length() <= 1 && appUsedCpuInfo.length() <= 1) {
                XinydUtils.logE("gather data is empty, stop upload.");
                return "";
            }

            increaseApmEventSeq();
            // The new sequence number appears twice, so a sequence of 7 gives 7-7.
            sceneData.reqId = apmEventSeq + "-" + apmEventSeq;

            JSONObject sceneJson = sceneData.toJson();

            try {
                sceneJson.put("app_used_memory_info", appUsedMemoryInfo.toString());
                sceneJson.put("app_used_cpu_info", appUsedCpuInfo.toString());
                sceneJson.put("total_used_cpu_info", totalUsedCpuInfo.toString());
                sceneJson.put("fps_info", fpsInfo.toString());
                sceneJson.put("ping_info", pingInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            XinydUtils.logD("sceneJson: " + sceneJson);
            return sceneJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            XinydUtils.logE("SaveThread Exception: " + e.getLocalizedMessage());
            return "";
        } finally {
            // Clearing here covers success, early return and exceptions alike, so the next scene
            // starts with empty buffers and no end time.
            clearData();
            isPackaging = false;
        }
    }

    private void clearData() {
        fpsList.clear();
        // Fresh arrays are created rather than emptied ones, because the package string was
        // already built from the old ones.
        totalUsedCpuInfo = new JSONArray();
        appUsedCpuInfo = new JSONArray();
        appUsedMemoryInfo = new JSONArray();
        fpsInfo = new JSONArray();
        pingInfo = new JSONArray();
        endTimeMills = 0;
    }

    /**
     * Sums the 0/1 drop flags and the jank counts over every window; the fps of 0 in the returned
     * item is only a filler.
     */
    private FpsItem calculateFpsData(LinkedList<CollectItem> itemList) {
        int dropLowFrameCount = 0;
        int dropMiddleFrameCount = 0;
        int dropHighFrameCount = 0;
        int jankFrameCount = 0;
        int bigJankFrameCount = 0;
        for (int i = 0; i < itemList.size(); i++) {
            CollectItem item = itemList.get(i);
            FpsItem fpsItem = (FpsItem) item;
            dropLowFrameCount += fpsItem.dropLowFrameCount;
            dropMiddleFrameCount += fpsItem.dropMiddleFrameCount;
            dropHighFrameCount += fpsItem.dropHighFrameCount;
            jankFrameCount += fpsItem.jankFrameCount;
            bigJankFrameCount += fpsItem.bigJankFrameCount;
        }
        return new FpsItem(0, dropLowFrameCount, dropMiddleFrameCount, dropHighFrameCount, jankFrameCount, bigJankFrameCount);
    }

    private double calculateAverageFps(LinkedList<CollectItem> fpsList) {
        double total = 0;
        for (int i = 0; i < fpsList.size(); i++) {
            FpsItem fpsItem = (FpsItem) fpsList.get(i);
            total += fpsItem.fps;
        }
        return total / fpsList.size();
    }

    private double calculateSigma(LinkedList<CollectItem> fpsList, double average) {
        double total = 0;
        for (int i = 0; i < fpsList.size(); i++) {
            FpsItem fpsItem = (FpsItem) fpsList.get(i);
            total += Math.pow((fpsItem.fps - average), 2);
        }
        return Math.sqrt(total / fpsList.size());
    }

    public void markLoad() {
        Message message = Message.obtain();
        message.what = START;
        mHandler.sendMessage(message);
    }

    /**
     * Ends monitoring, packages and clears the buffers, then chooses how to attach player states.
     * A length of -1 uploads at once and drops the scene's states. If the scene has no states, the
     * package is uploaded as built. If the state count equals length, the full array is attached
     * now. Any other count waits three seconds and then attaches whatever has arrived by then.
     * uploadData itself drops an empty package.
     */
    public void markFin(int length) {
        endMonitor();
        String data = packageData();
        synchronized (SaveThread.class) {
            if (length == -1) {
                uploadData(data);
                // the scene's states went out in this package (player_state), so they are not sent again
                playerStatesJSON.remove(sceneName);
                return;
            }
            JSONArray playerStateArray = playerStatesJSON.optJSONArray(sceneName);
            if (playerStateArray == null) {
                uploadData(data);
            } else {
                XinydUtils.logE("playerStateArray.count == " + playerStateArray.length());
                XinydUtils.logE("playerStateArray -> " + playerStateArray.toString());
                XinydUtils.logE("markFin -> " + length);
                if (playerStateArray.length() == length) {
                    XinydUtils.logE("playerStateArray.length() == length");
                    addPlayerStateToData(data);
                } else {
                    XinydUtils.logE("playerStateArray.length() != length");
                    delayUploadData(data);
                }
            }
        }
    }

    /**
     * Replaces player_state with the scene's current states, uploads, then resets that scene to an
     * empty array so the same states are not sent again. Any exception, such as data that cannot
     * be parsed, is swallowed and nothing is uploaded.
     */
    public void addPlayerStateToData(String data) {
        try {
            JSONObject dataJSON = new JSONObject(data);
            String type = dataJSON.optString("type", "");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            synchronized (SaveThread.class) {
                dataJSON.put("player_state", playerStatesJSON.optJSONArray(type).toString());
                XinydUtils.logE("addPlayerStateToData -> " + dataJSON.toString());
                uploadData(dataJSON.toString());
                playerStatesJSON.put(type, new JSONArray());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Can be called from any thread; the upload itself happens on this HandlerThread's looper. The
     * current event sequence travels in arg1 and reaches uploadToPubSub as its second argument.
     */
    public void uploadData(String data) {
        XinydUtils.logE("uploadData -> " + data);
        if (!TextUtils.isEmpty(data)) {
            Message message = new Message();
            message.obj = data;
            message.arg1 = apmEventSeq;
            message.what = UPLOAD;
            mHandler.sendMessage(message);
        }
    }

    public void delayUploadData(String data) {
        // Each call makes its own scheduler, so the delayed attach runs on a separate thread and
        // takes the class lock there.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                addPlayerStateToData(data);
            }
        }, 3, TimeUnit.SECONDS);
        // 已排队的延迟任务仍会执行，执行完后线程退出
        executor.shutdown();
    }

    /**
     * Called from monitor threads. Unknown types are ignored, and an item whose class does not
     * match its type throws ClassCastException. A CPU item fills two arrays in step, so index i in
     * both arrays refers to the same sample.
     */
    public void write(final String type, CollectItem collectItem) {
        XinydUtils.logD("type: " + type + ", collectItem: " + collectItem);
        if (isPackaging) {
            XinydUtils.logE("packaging data，stop write data.");
        }
        switch (type) {
            case "fps":
                FpsItem fpsItem = (FpsItem) collectItem;
                fpsList.add(collectItem);
                fpsInfo.put(fpsItem.fps);
                break;
            case "mem":
                MemItem memoryItem = (MemItem) collectItem;
                appUsedMemoryInfo.put(memoryItem.memoryAppUsed);
                break;
            case "cpu":
                CpuItem cpuItem = (CpuItem) collectItem;
                appUsedCpuInfo.put(cpuItem.appCpuRate);
                totalUsedCpuInfo.put(cpuItem.sysCpuRate);
                break;
            case "ping":
                PingItem pingItem = (PingItem) collectItem;
                pingInfo.put(pingItem.pingDelay);
                break;
        }
    }


    /**
     * startTime is in milliseconds. packageData compares it with the end time and divides both by
     * 1000 for the payload.
     */
    public void setSceneName(long startTime, String sceneName) {
        this.sceneName = sceneName;
        this.startTimeMills = startTime;
    }

    public String getSceneName() {
        return sceneName;
    }

    Handler mHandler;
    UploadHandler uploadHandler;

    public void initHandler() {
        // getLooper() waits for the looper of a started thread, so start() must run before this.
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        // Captures the starting battery level and charge state on this thread for
                        // the next package.
                        isRunning = true;
                        startBatteryCapacity = batteryUtil.getBatteryCapacity(mContext);
                        chargeState = batteryUtil.getCurrConnectState();
                        break;
                    case UPLOAD:
                        String packageInfo = (String) msg.obj;
                        int size = msg.arg1;
                        uploadHandler.uploadToPubSub(packageInfo, size);
                        break;
                }
            }
        };
    }

    public static void setPlayerInfo(String info) {
        playerInfo = info;
    }

    public static void setQualityLevel(int level, int res) {
        qualityLevel = level;
        resolution = res;
    }

    private int startBatteryCapacity = -1;

    private long uploadInterval;

    /**
     * 结束监测,用来作为其他监测项结束的标志位
     */
    public void endMonitor() {
        // Only the first call after a clearData sets the end time, so FpsMonitor.stop and a later
        // markFin agree on a single end.
        isRunning = false;
        if (endTimeMills == 0) {
            endTimeMills = System.currentTimeMillis();
        }
    }

    private void increaseApmEventSeq() {
        apmEventSeq = apmEventSeq + 1;
        XinydSharedPreferencesUtils.saveIntValue(APM_EVENT_SEQ, apmEventSeq);
    }
}
