/*
 * Collects analytics events from several sources into in-memory queues. It packages each queue
 * into a base64 message envelope with a sequence-based event id and posts it to the platform's
 * publish endpoint on a fixed five-thread pool. Queues are flushed when they reach batchEventNum
 * entries, on a periodic timer created by setTimerTask, and all at once when the app pauses. Data
 * that cannot be sent (paused, offline, or a failed request) goes to a bounded in-memory offline
 * buffer that spills into a local database, and a drain timer later reads the database back in
 * throttled batches. Sequence counters persist in shared preferences, so initReqId should load
 * them before events are logged, while init supplies the topics, batch settings and server-time
 * calibration.
 */
package com.bravalio.platform.android.track;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.PubSubDataDBManager;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataTrack {
    /**
     * Type codes passed to getReqId to pick which pair of sequence counters forms the request id;
     * APM yields an empty id.
     */
    private static final int GAME = 1;
    private static final int GAME_PROTOBUF = 2;
    private static final int DEVICE_TRACK = 3;
    private static final int APM = 4;
    private static final int ORDER_TRACK = 5;

    /**
     * The in-memory offline buffer holds at most this many items before further items go straight
     * to the database; the drain aims to keep at most DRAIN_TARGET_QUEUE sends pending on the
     * pool, checking every DRAIN_INTERVAL_MS.
     */
    private static final int OFFLINE_BUFFER_MAX = 50;
    private static final int DRAIN_TARGET_QUEUE = 25;
    private static final int DRAIN_INTERVAL_MS = 1000;

    /**
     * Shared-preference keys under which each sequence counter is persisted after every increment.
     */
    private static final String GAME_BACKEND_SEQ = "GAME_BACKEND_SEQ";
    private static final String GAME_EVENT_SEQ = "GAME_EVENT_SEQ";
    private static final String PROTOBUF_GAME_BACKEND_SEQ = "PROTOBUF_GAME_BACKEND_SEQ";
    private static final String PROTOBUF_GAME_EVENT_SEQ = "PROTOBUF_GAME_EVENT_SEQ";
    private static final String DEVICE_TRACK_BACKEND_SEQ = "DEVICE_TRACK_BACKEND_SEQ";
    private static final String DEVICE_TRACK_EVENT_SEQ = "DEVICE_TRACK_EVENT_SEQ";
    private static final String EXPERIMENT_EVENT_SEQ = "EXPERIMENT_EVENT_SEQ";
    private static final String ORDER_TRACK_EVENT_SEQ = "ORDER_TRACK_EVENT_SEQ";

    /**
     * Maps each DataMode to the event_type number written into the payload and into the generated
     * event id.
     */
    private static final HashMap<DataMode, Integer> eventTypeMap = new HashMap<DataMode, Integer>() {{
        put(DataMode.DATA_MODE_ARRAY, 1);
        put(DataMode.DATA_MODE_JSON, 6);
        put(DataMode.DATA_MODE_PROTOBUF, 7);
    }};

    /**
     * Each stream has an event counter (events accepted) and a backend counter (messages sent);
     * getReqId joins them as "backend-event", e.g. backend 3 and event 40 give "3-40".
     */
    private static int gameBackendSeq = 0;
    private static int gameEventSeq = 0;
    private static int protobufGameBackendSeq = 0;
    private static int protobufGameEventSeq = 0;
    private static int deviceTrackEventSeq = 0;
    private static int deviceTrackBackendSeq = 0;
    private static int orderTrackEventSeq = 0;
    private static int experimentEventSeq = 0;

    private static final int TOPIC_NORMAL = 1;
    private static final int TOPIC_ERROR = 2;
    /**
     * 普通事件
     */
    public static volatile String topic = "";
    /**
     * 错误事件
     */
    private static volatile String errorTopic = "";

    /**
     * Seconds between periodic flushes and the queue length that triggers an immediate flush; both
     * are replaced by the values passed to init.
     */
    private static int batchTimeInterval = 10;
    private static int batchEventNum = 20;

    /**
     * startServerTime stays -1 until init receives a server time, and startElapsedRealtime is the
     * boot-relative time of that moment; firstInstallTime and currentStartTime are in seconds and
     * feed into event ids.
     */
    private static long startElapsedRealtime = 0;
    private static long startServerTime = -1;
    private static long firstInstallTime;
    private static long currentStartTime;

    /**
     * dataLock guards eventArray, protobufEventList and sdkEventArray. The batch-event array is guarded by the
     * class monitor instead.
     */
    private static final Object dataLock = new Object();
    /**
     * Single-thread scheduler that runs the periodic flush; the pause hook shuts it down and nulls
     * it, and setTimerTask recreates it.
     */
    private static ScheduledExecutorService timerExecutor;
    private static JSONArray protobufEventList = new JSONArray();
    private static JSONArray eventArray = new JSONArray();
    private static JSONArray sdkEventArray = new JSONArray();
    private static JSONArray batchEventsArray = new JSONArray();

    private static final int POOL_SIZE = 5;

    /**
     * isNetworkAvailable is written by the network callback and by the resume hook; isOnPause is
     * set by the pause and resume hooks, and both flags gate sending and draining.
     */
    private static volatile boolean isNetworkAvailable = false;
    private static volatile boolean isOnPause = false;

    /**
     * offlineLock guards offlineBuffer, which holds unsent messages until they are flushed to the
     * database.
     */
    private static final Object offlineLock = new Object();
    private static final LinkedList<PubSubData> offlineBuffer = new LinkedList<>();

    /**
     * drainLock guards drainTimer and the isDraining flag so only one drain timer runs at a time.
     */
    private static final Object drainLock = new Object();
    private static Timer drainTimer = null;
    private static volatile boolean isDraining = false;

    /**
     * Unbounded work queue of the send pool; the drain reads its size to throttle how many rows it
     * pulls.
     */
    private static final LinkedBlockingQueue<Runnable> sendQueue = new LinkedBlockingQueue<>();

    /**
     * Core and maximum size are both POOL_SIZE and the queue is unbounded, so at most five sends
     * run at once and the rest wait in sendQueue.
     */
    public static final ThreadPoolExecutor executorService = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS, sendQueue);

    /**
     * Seeds the availability flag from the current network status, then on API 24 and above
     * registers a default-network callback that keeps it current; gaining a network starts
     * draining the stored backlog. Below API 24 the flag changes only on resume.
     */
    public static void registerNetworkCallback(Context context) {
        try {
            isNetworkAvailable = !"no_network".equals(XinydNetwork.getNetworkStatus());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            isNetworkAvailable = true;
                            startDrainingOfflineQueueLocked();
                        }

                        @Override
                        public void onLost(Network network) {
                            isNetworkAvailable = false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Loads the persisted sequence counters and install time. Every increment saves its counter,
     * so increments made before this call would start from zero and overwrite the stored values.
     */
    public static void initReqId(Activity activity){
        try {
            XinydSharedPreferencesUtils.init(activity);
            firstInstallTime = XinydSharedPreferencesUtils.getLongValue("first_install_time");
            // A stored value of zero means no install time yet, so the current time in seconds is
            // recorded once and reused on later launches.
            if(firstInstallTime == 0l) {
                firstInstallTime = System.currentTimeMillis() / 1000;
                XinydSharedPreferencesUtils.saveLongValue("first_install_time", firstInstallTime);
            }
            // Taken fresh on every call, so event ids differ between launches even when the
            // counters match.
            currentStartTime = System.currentTimeMillis() / 1000;

            gameEventSeq = XinydSharedPreferencesUtils.getIntValue(GAME_EVENT_SEQ);
            gameBackendSeq = XinydSharedPreferencesUtils.getIntValue(GAME_BACKEND_SEQ);
            protobufGameEventSeq = XinydSharedPreferencesUtils.getIntValue(PROTOBUF_GAME_EVENT_SEQ);
            protobufGameBackendSeq = XinydSharedPreferencesUtils.getIntValue(PROTOBUF_GAME_BACKEND_SEQ);
            deviceTrackEventSeq = XinydSharedPreferencesUtils.getIntValue(DEVICE_TRACK_EVENT_SEQ);
            deviceTrackBackendSeq = XinydSharedPreferencesUtils.getIntValue(DEVICE_TRACK_BACKEND_SEQ);
            orderTrackEventSeq = XinydSharedPreferencesUtils.getIntValue(ORDER_TRACK_EVENT_SEQ);
            experimentEventSeq = XinydSharedPreferencesUtils.getIntValue(EXPERIMENT_EVENT_SEQ);

            XinydUtils.logD("initReqId protobufGameEventSeq: " + protobufGameEventSeq);
            XinydUtils.logD("initReqId protobufGameBackendSeq: " + protobufGameBackendSeq);
            XinydUtils.logD("initReqId deviceTrackEventSeq: " + deviceTrackEventSeq);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Reads topics, batch settings and server time from the config JSON; the topic and batch
     * fields are assigned before the server-time check, so they take effect even when no time is
     * supplied.
     */
    public static void init(JSONObject serverTime) {
        try {
            PubSubInfo pubSubInfo = PubSubInfo.parseJson(serverTime);
            topic = pubSubInfo.getTopic();
            errorTopic = pubSubInfo.getErrorTopic();
            batchTimeInterval = pubSubInfo.getBatchTimeInterval();
            batchEventNum = pubSubInfo.getBatchEventNum();
            startServerTime = pubSubInfo.getServerTime();
            // -1 means no server time was supplied, so calibration is skipped and
            // calibrateLocalTime keeps using the device clock.
            if(startServerTime == -1) {
                return;
            }
            //(ms)，客服端与服务器返回时间的时间差值
            Constant.calibrateTime = System.currentTimeMillis() - startServerTime;

            // 记录校准时刻的开机时长，供 calibrateLocalTime 使用
            startElapsedRealtime = SystemClock.elapsedRealtime();
        } catch (Exception e){
            // A parse failure is logged with the raw JSON; fields assigned before the failure keep
            // their new values.
            SDKLog.writeTOFileLog("pubsub init data error, json: " + serverTime , "SDK_NETWORK_LOG");
        }
    }

    /**
     * Saves a non-empty player id, passes the id (even an empty one) to XinydAFTracking and starts
     * the periodic flush.
     */
    public static void initBigDataTrack(String playerID) {
        if(!TextUtils.isEmpty(playerID)) {
            Constant.currentPlayerID = playerID;
            XinydFileUtils.savePlayerIDToFile(Constant.currentPlayerID);
        }
        XinydAFTracking.setAFCustomerUserID(playerID);
        setTimerTask();
    }

    /**
     * Starts the periodic flush if none is running; setTimerTask does nothing while an executor is
     * live.
     */
    public static void trackStart() {
        setTimerTask();
    }

    /**
     * Unlike initBigDataTrack, an empty id is ignored entirely, including the XinydAFTracking
     * call.
     */
    public static void setPlayerId(String playerID) {
        if(!TextUtils.isEmpty(playerID)) {
            Constant.currentPlayerID = playerID;
            XinydFileUtils.savePlayerIDToFile(Constant.currentPlayerID);
            XinydAFTracking.setAFCustomerUserID(playerID);
        }
    }

    public static void logGameLoginEvent(String loginStage, int responseStatus, String appVersion) {
        logGameLoginEvent(loginStage, responseStatus, appVersion, DataSource.NORMAL);
    }

    /**
     * Adds one stage record to the batch-event queue under the type name sdk_device_tracking,
     * stamped with calibrated time; an empty appVersion falls back to Constant.appVersion. The
     * dataSource decides whether a threshold flush posts or buffers offline.
     */
    public static synchronized void logGameLoginEvent(String loginStage, int responseStatus, String appVersion, DataSource dataSource) {
        XinydUtils.logD("logGameLoginEvent info: " + loginStage + ", stageId: " + responseStatus);
        try {
            if(TextUtils.isEmpty(appVersion)) {
                appVersion = Constant.appVersion;
            }
            JSONObject data = new JSONObject();
            data.put("system_info", loginStage);
            data.put("stage_id", responseStatus);
            data.put("app_v", appVersion);
            data.put("timestamp_mills", calibrateLocalTime());
            logBatchEvents(data, "sdk_device_tracking", dataSource);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Adds a record under sdk_adult_verification_record with the two strings as event_name and
     * value; its timestamp is the raw device clock, while the batch entry itself gets calibrated
     * time.
     */
    public static synchronized void logMinorEvent(String system1, String system2) {
        XinydUtils.logD("logMinorEvent info: " + system1 + ", stageId: " + system2);
        try {
            JSONObject data = new JSONObject();
            data.put("timestamp", System.currentTimeMillis());
            data.put("device_id", Constant.deviceID);
            data.put("uid", Constant.currentUser.getUserID());
            data.put("player_id", Constant.currentPlayerID);
            data.put("event_name", system1);
            data.put("value", system2);
            logBatchEvents(data, "sdk_adult_verification_record", DataSource.NORMAL);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Builds one ad record from the common device fields plus every key of data, appends it to the
     * batch queue, and for the reward and revenue event names also fires the rewarded-ad callback
     * with the data's revenue string.
     */
    public static synchronized void logAppLovinEvent(String eventName, JSONObject data, String pricingTier, String lastPlayedMaxLv){
        try {
            JSONObject result = getCommonInfoJson();
            result.put("event_name", eventName);

            // The optional strings are stored under error and extra; empty ones are omitted.
            if(!TextUtils.isEmpty(pricingTier)) {
                result.put("error", pricingTier);
            }
            if(!TextUtils.isEmpty(lastPlayedMaxLv)) {
                result.put("extra", lastPlayedMaxLv);
            }
            // Keys from data are copied after the common fields, so a key of the same name, such
            // as timestamp, replaces the common value.
            if(null != data) {
                Iterator<String> iter = data.keys();
                while (iter.hasNext()){ //遍历data的key来获取value
                    String key = iter.next();
                    Object value = data.get(key);
                    result.put(key, value);
                }
            }
            //发送埋点
            logBatchEvents(result, "sdk_applovin_ads", DataSource.NORMAL);
            XinydUtils.logD("logAppLovinEvent -> " + result.toString());
            //奖励/收益事件回调给Unity
            if(eventName.equals("send_ad_reward") || eventName.equals("get_ad_revenue")) {
                // A null data still triggers the callback, with an empty revenue string.
                UnityCallBack.showRewardedAdCallback(eventName, data != null ? data.optString("revenue", "") : "");
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Common fields for ad records; timestamp is stored as a string of device-clock milliseconds.
     * A JSON failure yields an empty object, so the record then carries only its own fields.
     */
    private static JSONObject getCommonInfoJson() {
        try {
            JSONObject commonJson = new JSONObject();
            commonJson.put("timestamp", String.valueOf(System.currentTimeMillis()));
            commonJson.put("device_id", Constant.deviceID);
            commonJson.put("player_id", Constant.currentPlayerID);
            commonJson.put("platform_id", Constant.platformID);
            commonJson.put("os_type", "android");
            commonJson.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            commonJson.put("sdk_version", "2.261104.1");
            commonJson.put("uid", Constant.currentUser.getUserID());
            return commonJson;
        } catch (JSONException e) {
            SDKLog.writeExceptionLog(e);
        }
        return new JSONObject();
    }

    /**
     * Each entry is a three-element array [message, type name, calibrated time], and each entry
     * advances the device-track event counter. When the queue reaches batchEventNum (20 by
     * default) it is sent at once, so the 20th call posts before returning. Runs under the class
     * monitor, which sendBatchEvents shares.
     */
    private static synchronized void logBatchEvents(JSONObject message, String event_type, DataSource dataSource) {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(message);
            jsonArray.put(event_type);
            jsonArray.put(calibrateLocalTime());
            increaseDeviceTrackEventSeq();
            batchEventsArray.put(jsonArray);
            if(batchEventsArray.length() >= batchEventNum) {
                sendBatchEvents(dataSource);
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Bumps the backend counter, wraps the whole queue with device fields and the request id,
     * packages it and posts it; e.g. backend 3 and event 40 give req_id "3-40" and a data id
     * "device_tracking_<ms>_3-40". An empty queue sends nothing and leaves the counter alone.
     */
    private static synchronized void sendBatchEvents(DataSource dataSource) {
        if(batchEventsArray.length() == 0) {
            return;
        }
        try {
            increaseDeviceTrackBackendSeq();
            String reqId = getReqId(DEVICE_TRACK);
            JSONObject batchEventObj = new JSONObject();
            batchEventObj.put("event_type", 11);
            batchEventObj.put("event_list", batchEventsArray);
            batchEventObj.put("device_id", Constant.deviceID);
            batchEventObj.put("platform_id", Constant.platformID);
            batchEventObj.put("os_type", "android");
            batchEventObj.put("req_id", reqId);
            batchEventObj.put("sdk_version", "2.261104.1");

            String dataStr = packageMessage(batchEventObj.toString(), reqId, 11);
            String dataId = "device_tracking_" + System.currentTimeMillis() + "_" + reqId;
            postDataToPlatform(new PubSubData(dataId, dataStr, "", TOPIC_NORMAL), dataSource);
            // The queue is replaced only after posting, so if building the message throws, the
            // entries stay and go out on the next flush.
            batchEventsArray = new JSONArray();
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Records a background event, flushes every queue with ON_PAUSE so the messages land in the
     * offline buffer, stops draining, persists the buffer on the send pool, and stops the periodic
     * flush. Setting isOnPause first makes logEvnets send right away and blocks new drains.
     */
    public static void trackOnPause() {
        isOnPause = true;
        logGameLoginEvent("enter background",999,"",DataSource.ON_PAUSE);
        sendData(DataSource.ON_PAUSE);
        stopDrain();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool so the database writes do not block the calling thread.
                flushOfflineBufferToDb();
            }
        });
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdownNow();
            timerExecutor = null;
        }
    }

    /**
     * Writes synchronously through PubSubDataDBManager using Constant.activity as context; both
     * callers check it is non-null first.
     */
    private static void savePubSubDataToDatabase(PubSubData pubSubData) {
        PubSubDataDBManager.insertPubSubDataSync(Constant.activity, pubSubData);
    }

    private static void deletePubSubDataFromLocal(String dataId) {
        if(dataId == null) return;
        PubSubDataDBManager.deletePubSubData(Constant.activity, dataId);
    }

    /**
     * Tries to drain stored messages; the guards in startDrainingOfflineQueueLocked decide whether
     * a drain actually starts.
     */
    public static void trackOnAfterLogin() {
        startDrainingOfflineQueueLocked();
    }

    /**
     * Clears the pause flag, re-reads network status (the only update below API 24), restarts the
     * periodic flush and tries to drain the backlog.
     */
    public static void trackOnResume() {
        isOnPause = false;
        isNetworkAvailable = !"no_network".equals(XinydNetwork.getNetworkStatus());
        setTimerTask();
        startDrainingOfflineQueueLocked();
    }

    /**
     * Packages a caller-supplied string directly, with an empty request id and therefore a random
     * event id, and posts it without queueing; empty input is ignored.
     */
    public static void sendDataToPubSub(String data) {
        XinydUtils.logD("====sendDataToPubSub start, content====" + data + ", playerID: " + Constant.currentPlayerID);

        if (TextUtils.isEmpty(data)) {
            return;
        }

        String dataStr = packageMessage(data, "", 0);
        String dataId = UUID.randomUUID().toString();
        postDataToPlatform(new PubSubData(dataId, dataStr, "", TOPIC_NORMAL), DataSource.NORMAL);
    }

    /**
     * Game id 107 uses JSON mode and all others array mode; sendGameDataToPubSub applies the same
     * test when choosing event_type.
     */
    public static void logEvnets(String events) {
        if (Constant.gameID == 107) {
            logEvnets(events, DataMode.DATA_MODE_JSON);
        } else {
            logEvnets(events, DataMode.DATA_MODE_ARRAY);
        }
    }

    /**
     * Adds game events in the given DataMode under dataLock, then flushes: while paused both game
     * queues go out at once with ON_PAUSE, otherwise each is sent when it reaches batchEventNum.
     * Empty input and parse errors are reported through logError with the raw text.
     */
    public static void logEvnets(String events, DataMode timestamp) {
        try {
            XinydUtils.logD("====logEvnets start, events====: " + events);
            if(TextUtils.isEmpty(events)){
                logError(events, "events is empty.");
                return;
            }

            synchronized (dataLock) {
                switch (timestamp) {
                    case DATA_MODE_ARRAY:
                        JSONArray arr = new JSONArray(events);
                        // This first pass calls getJSONArray on every element only to check that
                        // each one is an array; a non-array element throws before anything is
                        // appended, so a bad batch adds nothing.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONArray tempArr = arr.getJSONArray(i);
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            eventArray.put(arr.getJSONArray(i));
                        }

                        // The game event counter advances by the number of inner arrays, e.g. 5
                        // events move it from 30 to 35.
                        increaseGameEventSeq(arr.length());
                        break;
                    case DATA_MODE_JSON:
                        // The text is parsed only to count its elements for the counter, then
                        // stored unchanged as one string element.
                        int length = new JSONArray(events).length();
                        increaseGameEventSeq(length);
                        eventArray.put(events);
                        break;
                    case DATA_MODE_PROTOBUF:
                        // Each protobuf event is stored as a pair [event text, calibrated time]
                        // and counts as one event.
                        long newTime = calibrateLocalTime();
                        JSONArray timeArr = new JSONArray();
                        timeArr.put(events);
                        timeArr.put(newTime);
                        protobufEventList.put(timeArr);
                        increaseProtobufGameEventSeq();
                        break;
                    default:
                        break;
                }

                // 后台时立即发送；前台时缓存到批量条数后再发送
                if (isOnPause) {
                    XinydUtils.logD("protobufEventList onPause, start send.");
                    sendProtoDataToPubSub(DataSource.ON_PAUSE);
                    sendGameDataToPubSub(DataSource.ON_PAUSE);
                } else if (protobufEventList.length() >= batchEventNum) {
                    sendProtoDataToPubSub(DataSource.NORMAL);
                    XinydUtils.logD("protobufEventList.length() >= batchEventNum, start send");
                }
                if (eventArray.length() >= batchEventNum) {
                    XinydUtils.logD("eventArray.length() >= batchEventNum, start send");
                    sendGameDataToPubSub(DataSource.NORMAL);
                }
            }
        } catch (Exception e) {
            XinydUtils.logD("logError: " + e.getLocalizedMessage());
            logError(events, XinydNetwork.getExceptionAllInfo(e));
        }
    }

    /**
     * Sends the failing input with mode TOPIC_ERROR, so it goes to errorTopic with errorInfo as
     * the error field; it posts as NORMAL, so it is buffered only when offline or on failure.
     */
    private static void logError(String filterDataStr,String errorInfo){
        //异常错误日志，走错误topic
        try {
            String dataStr = packageErrorData(filterDataStr);
            dataStr = packageMessage(dataStr, "", 0);
            String dataId = UUID.randomUUID().toString();
            postDataToPlatform(new PubSubData(dataId, dataStr, errorInfo, TOPIC_ERROR), DataSource.NORMAL);
        } catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Flushes all four queues in a fixed order; called by the periodic timer with NORMAL and by
     * the pause hook with ON_PAUSE.
     */
    private static void sendData(DataSource dataSource) {
        sendGameDataToPubSub(dataSource);
        sendProtoDataToPubSub(dataSource);
        sendSdkDataToPubSub(dataSource);
        sendBatchEvents(dataSource);
    }

    /**
     * Order-tracking entries are already encoded envelopes, so the queue is wrapped in a messages
     * object directly instead of going through packageMessage, and posted with a random data id.
     */
    private static void sendSdkDataToPubSub(DataSource dataSource) {
        try {
            synchronized (dataLock) {
                if (sdkEventArray.length() != 0) {
                    JSONObject sendSdkData = new JSONObject();
                    sendSdkData.put("messages", sdkEventArray);
                    String dataStr = sendSdkData.toString();
                    sdkEventArray = new JSONArray();
                    String dataId = UUID.randomUUID().toString();
                    postDataToPlatform(new PubSubData(dataId, dataStr, "", TOPIC_NORMAL), dataSource);
                }
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

    /**
     * Bumps the game backend counter, builds a payload holding all queued events plus device and
     * player fields, packages it and clears the queue, all under dataLock so events logged
     * meanwhile land in the new queue. The data id joins "game_", the time in ms and the request
     * id with no separator, e.g. "game_<ms>3-40".
     */
    private static void sendGameDataToPubSub(DataSource dataSource) {
        if (eventArray.length() == 0) {
            return;
        }
        XinydUtils.logD("====sendGameDataToPubSub start====");
        try {
            Object dataStr;
            String reqId;
            synchronized (dataLock) {
                JSONObject game_track_data = new JSONObject();
                increaseGameBackendSeq();
                int eventTpe;
                reqId = getReqId(GAME);
                if (Constant.gameID == 107) {
                    eventTpe = eventTypeMap.get(DataMode.DATA_MODE_JSON);
                    game_track_data.put("event_type", eventTpe);
                } else {
                    eventTpe = eventTypeMap.get(DataMode.DATA_MODE_ARRAY);
                    game_track_data.put("event_type", eventTpe);
                }
                game_track_data.put("events", eventArray);
                game_track_data.put("req_id", reqId);
                game_track_data.put("device_id", Constant.deviceID);
                game_track_data.put("platform_id", Constant.platformID);
                game_track_data.put("player_id", Constant.currentPlayerID);
                dataStr = game_track_data.toString();

                dataStr = packageMessage(dataStr.toString(), reqId, eventTpe);
                eventArray = new JSONArray();
            }
            String dataId = "game_" + System.currentTimeMillis() + reqId;
            postDataToPlatform(new PubSubData(dataId, dataStr.toString(), "", TOPIC_NORMAL), dataSource);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Same flow as sendGameDataToPubSub for the protobuf queue, with its own counters, the
     * protobuf event_type and an event_list key; the data id starts with "protobuf_".
     */
    public static void sendProtoDataToPubSub(DataSource dataSource) {
        if (protobufEventList.length() == 0) {
            return;
        }
        XinydUtils.logD("====sendProtoDataToPubSub start====");
        try {
            Object dataStr;
            int eventTpe;
            String reqId;
            synchronized (dataLock) {
                JSONObject game_track_data = new JSONObject();
                increaseProtobufGameBackendSeq();
                reqId = getReqId(GAME_PROTOBUF);
                eventTpe = eventTypeMap.get(DataMode.DATA_MODE_PROTOBUF);
                game_track_data.put("event_type", eventTpe);
                game_track_data.put("event_list", protobufEventList);
                game_track_data.put("req_id", reqId);
                game_track_data.put("device_id", Constant.deviceID);
                game_track_data.put("platform_id", Constant.platformID);
                game_track_data.put("player_id", Constant.currentPlayerID);
                dataStr = game_track_data.toString();

                dataStr = packageMessage(dataStr.toString(), reqId, eventTpe);
                protobufEventList = new JSONArray();
            }
            String dataId = "protobuf_" + System.currentTimeMillis() + reqId;
            postDataToPlatform(new PubSubData(dataId, dataStr.toString(), "", TOPIC_NORMAL), dataSource);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Posts one APM payload at once; the request id is the sequence twice, e.g. seq 7 gives "7_7",
     * which generateEventId turns into an id ending "-7-7".
     */
    public static void uploadApmData(String data, int seq) {
        String dataStr = packageMessage(data, seq + "_" + seq, 9);
        String dataId = "apm_" + System.currentTimeMillis() + "_" + seq + "_" + seq;
        postDataToPlatform(new PubSubData(dataId, dataStr, "", TOPIC_NORMAL), DataSource.NORMAL);
    }

    /**
     * Builds an error record with the current topic as source, a random event id and calibrated
     * time, and nests device, user and a fresh game request id under data; empty input is flagged
     * with an "empty event_list" error instead of being attached. Error reports therefore also
     * advance the game backend counter. A JSON failure returns "", which packageMessage then turns
     * into "".
     */
    private static String packageErrorData(String logicStr) {
        try {
            JSONObject logicObj = new JSONObject();
            logicObj.put("source", topic);
            if (TextUtils.isEmpty(logicStr)) {
                logicObj.put("error", "empty event_list");
            }
            logicObj.put("event_id", UUID.randomUUID().toString());
            logicObj.put("timestamp", calibrateLocalTime());

            JSONObject dataObj = new JSONObject();
            String reqId;
            synchronized (dataLock) {
                increaseGameBackendSeq();
                reqId = getReqId(1);
            }
            dataObj.put("device_id", Constant.deviceID);
            dataObj.put("platform_id", Constant.platformID);
            dataObj.put("req_id", reqId);
            dataObj.put("uid", Constant.currentUser.getUserID());
            if (!TextUtils.isEmpty(logicStr)) {
                dataObj.put("event_list", logicStr);
            }
            logicObj.put("data", dataObj);
            return logicObj.toString();
        } catch (JSONException e) {
            SDKLog.writeExceptionLog(e);
        }

        return "";
    }

    /**
     * Wraps a payload as {"messages":[{"data":base64,"attributes":{"eventid":...}}]}; the bytes
     * use the platform default charset and NO_WRAP keeps the base64 on one line. Empty input or a
     * failure returns "".
     */
    private static String packageMessage(String dataStr, String reqId, int eventType) {
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                JSONObject result = new JSONObject();
                JSONArray subArr = new JSONArray();
                JSONObject sub = new JSONObject();

                XinydUtils.logD("dataStr: " + dataStr);
                byte[] data = dataStr.getBytes();
                String base64Str = new String(Base64.encode(data, Base64.NO_WRAP));
                sub.put("data", base64Str);
                JSONObject attr = new JSONObject();
                String eventid = generateEventId(reqId, eventType);
                attr.put("eventid", eventid);
                sub.put("attributes", attr);
                subArr.put(sub);
                result.put("messages", subArr);

                XinydUtils.logD("eventid: " + eventid);
                return result.toString();
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
            }
        }
        return "";
    }

    /**
     * Pause-time data and data produced while offline go to the offline buffer; otherwise the data
     * is sent, a success starts a drain of the stored backlog, and a failure buffers it for retry.
     */
    private static void postDataToPlatform(final PubSubData pubSubData, final DataSource dataSource) {
        if (dataSource == DataSource.ON_PAUSE) {
            addToOfflineBufferLocked(pubSubData);
            return;
        }

        if (!isNetworkAvailable) {
            addToOfflineBufferLocked(pubSubData);
            return;
        }

        sendPubMsg(pubSubData, new XinydInterface.OnPostDataListener() {
            @Override
            public void onBeforeSend() {

            }

            @Override
            public void onSuccess() {
                startDrainingOfflineQueueLocked();
            }

            @Override
            public void onFailed() {
                addToOfflineBufferLocked(pubSubData);
            }
        });
    }

    /**
     * Runs the request on the send pool with the data's mode as type and its topic chosen by
     * getTopic. A result code of 0 counts as success, and any other code or an exception inside
     * the task as failure. If the pool refuses the task, the data goes straight to the offline
     * buffer.
     */
    private static void sendPubMsg(final PubSubData pubSubData, final XinydInterface.OnPostDataListener onPostDataListener) {
        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (onPostDataListener != null) {
                            onPostDataListener.onBeforeSend();
                        }
                        String topic = getTopic(pubSubData.getMode());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("topic", topic);
                        params.put("type", String.valueOf(pubSubData.getMode()));
                        params.put("msg", pubSubData.getData());
                        params.put("error_info", pubSubData.getErrorMsg());
                        XinydNetwork.makeRequest(params, "apis/sdk/send_pub_msg", new XinydInterface.onRequestListener() {
                            @Override
                            public void onResult(int code, String msg, JSONObject json) {
                                if (code == 0) {
                                    if (onPostDataListener != null) {
                                        onPostDataListener.onSuccess();
                                    }
                                } else {
                                    if (onPostDataListener != null) {
                                        onPostDataListener.onFailed();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        SDKLog.writeExceptionLog(e);
                        if (onPostDataListener != null) {
                            onPostDataListener.onFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
            addToOfflineBufferLocked(pubSubData);
        }
    }

    /**
     * Mode TOPIC_ERROR uses errorTopic and every other mode the normal topic; the topic is read
     * when the task runs, so data queued before init still gets the topics init sets.
     */
    private static String getTopic(int type) {
        if (type == TOPIC_ERROR) {
            return errorTopic;
        } else {
            return topic;
        }
    }

    /**
     * Creates the periodic flush only when none is running, so repeated calls never stack timers.
     * The interval is read from batchTimeInterval at creation, e.g. 10 s gives a first run after
     * 10000 ms and then 10000 ms between runs.
     */
    private static void setTimerTask() {
        if ((timerExecutor == null || timerExecutor.isShutdown())) {
            try {
                timerExecutor = Executors.newSingleThreadScheduledExecutor();
                int interval = batchTimeInterval * 1000;
                // Fixed delay counts from the end of each run, so a slow flush never overlaps the
                // next; catching Throwable keeps one failure from cancelling all later runs.
                timerExecutor.scheduleWithFixedDelay(() -> {
                    try {
                        sendData(DataSource.NORMAL);
                    } catch (Throwable t) {
                        XinydUtils.logE("sendData failed: " + t.getMessage());
                    }
                }, interval, interval, TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
                XinydUtils.logE("setTimerTask failed: " + t.getMessage());
            }
        }
    }

    /**
     * Once calibrated, returns the server time plus the boot-relative time since calibration, e.g.
     * server 1,000,000 ms at elapsed 5,000 and elapsed now 8,000 give 1,003,000; before
     * calibration it returns the device clock.
     */
    public static long calibrateLocalTime(){
        //系统启动到现在的总毫秒数，包括深度睡眠。不受时钟的变化影响
        long offset = 0;
        if(startServerTime != -1){
            offset = SystemClock.elapsedRealtime() - startElapsedRealtime + startServerTime;
        } else {
            offset = System.currentTimeMillis();
        }
        return offset;
    }

    /**
     * Formats the request id from the current counter values without changing them, so callers
     * increment first; the order id repeats one counter, e.g. "5-5".
     */
    private static String getReqId(int type) {
        if(type == DEVICE_TRACK) {
            return deviceTrackBackendSeq + "-" + deviceTrackEventSeq;
        }
        if(type == APM) {
            return "";
        }
        if(type == GAME) {
            return gameBackendSeq + "-" + gameEventSeq;
        }
        if(type == GAME_PROTOBUF) {
            return protobufGameBackendSeq + "-" + protobufGameEventSeq;
        }
        if (type == ORDER_TRACK) {
            return orderTrackEventSeq + "-" + orderTrackEventSeq;
        }
        return "";
    }

    /**
     * Increments and persists the experiment counter and returns it twice, e.g. 4 becomes "5-5".
     */
    public static String getAnIncreaseExperimentReqId(){
        XinydSharedPreferencesUtils.saveIntValue(EXPERIMENT_EVENT_SEQ, ++experimentEventSeq);
        return experimentEventSeq + "-" + experimentEventSeq;
    }

    private static void increaseGameBackendSeq() {
        XinydSharedPreferencesUtils.saveIntValue(GAME_BACKEND_SEQ, ++gameBackendSeq);
    }

    /**
     * Adds the event count instead of one, e.g. 30 plus a batch of 5 saves 35.
     */
    private static void increaseGameEventSeq(int length) {
        gameEventSeq += length;
        XinydSharedPreferencesUtils.saveIntValue(GAME_EVENT_SEQ, gameEventSeq);
    }

    private static void increaseProtobufGameBackendSeq() {
        XinydSharedPreferencesUtils.saveIntValue(PROTOBUF_GAME_BACKEND_SEQ, ++protobufGameBackendSeq);
    }

    private static void increaseProtobufGameEventSeq() {
        XinydSharedPreferencesUtils.saveIntValue(PROTOBUF_GAME_EVENT_SEQ, ++protobufGameEventSeq);
    }

    private static void increaseDeviceTrackEventSeq() {
        XinydSharedPreferencesUtils.saveIntValue(DEVICE_TRACK_EVENT_SEQ, ++deviceTrackEventSeq);
    }

    private static void increaseDeviceTrackBackendSeq() {
        XinydSharedPreferencesUtils.saveIntValue(DEVICE_TRACK_BACKEND_SEQ, ++deviceTrackBackendSeq);
    }

    private static void increaseOrderTrackEventSeq(){
        XinydSharedPreferencesUtils.saveIntValue(ORDER_TRACK_EVENT_SEQ, ++orderTrackEventSeq);
    }

    /**
     * Order-tracking entry points; missing arguments become empty strings, and the overloads
     * taking system_info and ret derive the stage id through OrderTrackingStage.getStageId.
     */
    public static void logOrderTracking(int stage_id) {
        String order_sn = "";
        String error_msg = "";
        String system_info = "";
        createOrderTracking(stage_id, order_sn, error_msg, system_info);
    }

    public static void logOrderTracking(int stage_id, String order_sn) {
        String error_msg = "";
        String system_info = "";
        createOrderTracking(stage_id, order_sn, error_msg, system_info);
    }

    public static void logOrderTracking(String system_info, boolean ret) {
        int stage_id = OrderTrackingStage.getStageId(system_info, ret);
        String order_sn = "";
        String error_msg = "";
        createOrderTracking(stage_id, order_sn, error_msg, system_info);
    }

    public static void logOrderTracking(String system_info, boolean ret, String order_sn) {
        int stage_id = OrderTrackingStage.getStageId(system_info, ret);
        String error_msg = "";
        createOrderTracking(stage_id, order_sn, error_msg, system_info);
    }

    public static void logOrderTracking(String system_info, boolean ret, String order_sn, String error_msg) {
        int stage_id = OrderTrackingStage.getStageId(system_info, ret);
        createOrderTracking(stage_id, order_sn, error_msg, system_info);
    }

    /**
     * Fills an OrderTracking record, advances the order counter to form req_id, and encodes the
     * record into sdkEventArray; it is sent with the next sendData rather than immediately.
     */
    private static void createOrderTracking(int stage_id, String order_sn, String error_msg, String system_info) {
        OrderTracking orderTracking = new OrderTracking();
        orderTracking.eventType = 10;
        orderTracking.deviceId = Constant.deviceID;
        orderTracking.systemInfo = system_info;
        orderTracking.stageId = stage_id;
        orderTracking.appV = Constant.appVersion;
        orderTracking.timestampMills = calibrateLocalTime();
        orderTracking.platformId = Integer.parseInt(Constant.platformID);

        increaseOrderTrackEventSeq();
        String req_id = getReqId(ORDER_TRACK);
        orderTracking.reqId = req_id;
        orderTracking.osType = "android";
        orderTracking.sdkVersion = "2.261104.1";

        orderTracking.orderSn = order_sn;
        orderTracking.errorMsg = error_msg;
        orderTracking.appV = Constant.appVersion;

        String dataStr = orderTracking.toString();
        putSdkEventArray(dataStr,  req_id, 10);
    }

    /**
     * Encodes one entry the same way packageMessage encodes a single message and appends it to
     * sdkEventArray under dataLock; on failure the exception is logged and the entry is not
     * queued.
     */
    private static void putSdkEventArray(String dataStr, String reqId, int eventType) {
        try {
            JSONObject sub = new JSONObject();
            XinydUtils.logD("dataStr: " + dataStr);
            byte[] data = dataStr.getBytes();
            String base64Str = new String(Base64.encode(data, Base64.NO_WRAP));
            sub.put("data", base64Str);
            JSONObject attr = new JSONObject();
            String eventid = generateEventId(reqId, eventType);
            attr.put("eventid", eventid);
            sub.put("attributes", attr);
            synchronized (dataLock) {
                sdkEventArray.put(sub);
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

    /**
     * Joins the first eight characters of the device id with hyphens removed, install time, launch
     * time, event type and the request id with underscores turned to hyphens, e.g. "1a2b-3c4",
     * 100, 200, 6 and "3_40" give "1a2b3c4-100-200-6-3-40". An empty request id, or any exception
     * such as a device id shorter than eight characters, yields a random UUID.
     */
    public static String generateEventId(String reqid, int eventType) {
        try{
            if(TextUtils.isEmpty(reqid)) {
                return UUID.randomUUID().toString();
            }
            return Constant.deviceID.substring(0, 8).replace("-", "") + "-" + firstInstallTime
                    + "-" + currentStartTime + "-" + eventType + "-" + reqid.replace("_", "-");
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * Keeps up to OFFLINE_BUFFER_MAX items in memory; beyond that each new item is written
     * straight to the database, or not kept at all when no activity is set.
     */
    private static void addToOfflineBufferLocked(PubSubData pubSubData) {
        synchronized (offlineLock) {
            if (offlineBuffer.size() < OFFLINE_BUFFER_MAX) {
                offlineBuffer.add(pubSubData);
            } else {
                if (Constant.activity != null) {
                    savePubSubDataToDatabase(pubSubData);
                }
            }
        }
    }

    /**
     * Moves every buffered item to the database and empties the buffer; with no activity the items
     * stay in memory for a later flush.
     */
    private static void flushOfflineBufferToDb() {
        synchronized (offlineLock) {
            if (offlineBuffer.isEmpty()) {
                return;
            }
            if (Constant.activity == null) {
                return;
            }
            for (PubSubData pubSubData : offlineBuffer) {
                savePubSubDataToDatabase(pubSubData);
            }
            offlineBuffer.clear();
        }
    }

    /**
     * Starts the drain timer only when no drain is running, the app is in the foreground, the
     * network is up, an activity exists and the database holds rows. The in-memory buffer is
     * written to the database first, so both kinds of backlog go through the same path. The timer
     * fires at once and then every DRAIN_INTERVAL_MS.
     */
    private static void startDrainingOfflineQueueLocked() {
        synchronized (drainLock) {
            if (isDraining) {
                return;
            }
            if (isOnPause) {
                return;
            }
            if (!isNetworkAvailable) {
                return;
            }
            if (Constant.activity == null) {
                return;
            }

            flushOfflineBufferToDb();

            int count = PubSubDataDBManager.getRowCount(Constant.activity);
            if (count == 0) {
                return;
            }

            isDraining = true;
            drainTimer = new Timer("drain-timer");
            drainTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    drainNextBatchLocked();
                }
            }, 0, DRAIN_INTERVAL_MS);
        }
    }

    /**
     * One drain tick stops the drain when offline or paused, otherwise tops up the send pool to
     * DRAIN_TARGET_QUEUE pending tasks from the database, e.g. 5 active plus 12 queued leaves 8
     * slots. With no free slot it waits for the next tick, and an empty read ends the drain.
     */
    private static void drainNextBatchLocked() {
        try {
            if (!isNetworkAvailable) {
                stopDrain();
                return;
            }
            if (isOnPause) {
                stopDrain();
                return;
            }

            int pending = executorService.getActiveCount() + sendQueue.size();
            int slots = DRAIN_TARGET_QUEUE - pending;
            if (slots <= 0) {
                return;
            }

            LinkedList<PubSubData> batch = PubSubDataDBManager.getDataWithLimit(Constant.activity, slots);
            if (batch.isEmpty()) {
                stopDrain();
                return;
            }

            ArrayList<String> ids = new ArrayList<>();
            for (PubSubData pubSubData : batch) {
                ids.add(pubSubData.getDataId());
            }
            // Rows are deleted before sending so the next tick does not fetch them again; a failed
            // send puts the item back through the offline buffer.
            PubSubDataDBManager.batchDeleteByIds(Constant.activity, ids);

            for (PubSubData pubSubData : batch) {
                sendPubMsg(pubSubData, new XinydInterface.OnPostDataListener() {
                    @Override
                    public void onBeforeSend() {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed() {
                        addToOfflineBufferLocked(pubSubData);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception ends the drain; a later network, resume, login or successful-send
            // event can start it again.
            SDKLog.writeExceptionLog(e);
            stopDrain();
        }
    }

    /**
     * Clears the flag and cancels the timer under drainLock; drain ticks call it from the timer's
     * own thread, which Timer.cancel permits.
     */
    private static void stopDrain() {
        synchronized (drainLock) {
            isDraining = false;
            if (drainTimer != null) {
                drainTimer.cancel();
                drainTimer = null;
            }
        }
    }

    /**
     * ON_PAUSE makes postDataToPlatform buffer data offline instead of sending it; NORMAL sends
     * when the network is up.
     */
    public enum DataSource {
        NORMAL,
        ON_PAUSE
    }
}
