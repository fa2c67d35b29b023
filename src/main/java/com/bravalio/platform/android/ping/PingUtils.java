/*
 * Network diagnostics and log upload helpers. getIp asks the server for the client IP on a new
 * thread and reports through a listener. markLoginFailShow, checkOnCreate and checkAfterLogin keep
 * a "need_restart" flag and "local_ip" in SharedPreferences across launches: set after a failed
 * login, turned into Constant.hasRestart on the next start, removed after a successful login.
 * reportMessageToBackupPlatformWithPingAddress pings each host in order on a single-thread
 * executor, passes a per-call result array to the listener and appends report entries to the
 * static mPingResultArray, which uploadGameLogFile later copies into an error report before
 * merging the log directory into one file of at most 4 MiB and uploading it. Starting a new ping
 * round or calling shutdownPingAction cancels the round still held in mSingleThreadExecutor.
 */
package com.bravalio.platform.android.ping;

import android.os.Environment;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingUtils {
    /**
     * Executor of the current ping round, null when none is pending; each round replaces it, and
     * the round's last task clears it only if it is still the same instance.
     */
    private static ExecutorService mSingleThreadExecutor;

    /**
     * shutdownNow interrupts the running ping and drops queued tasks, including the round's
     * completion task, so that round's listener may never be called.
     */
    public static void shutdownPingAction() {
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.shutdownNow();
            mSingleThreadExecutor = null;
        }
    }

    public static void getIp(XinydInterface.onGetIpListener onGetIpListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // The request is issued from a fresh thread; the listener is called from whatever
                // thread makeRequest uses for its callback.
                XinydNetwork.makeRequest(params, "apis/sdk/get_ip", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int error, String msg, JSONObject res) {
                        try {
                            if (error == 0) {
                                // A success without a "data" object still calls onSuccessed, with
                                // an empty string; optString likewise yields "" for a missing
                                // "ip".
                                JSONObject data = res.optJSONObject("data");
                                String ip = "";
                                if (data != null) {
                                    ip = data.optString("ip");
                                }
                                onGetIpListener.onSuccessed(ip);
                            } else {
                                onGetIpListener.onFailed();
                            }
                        } catch (Exception e) {
                            // Catches e.g. a NullPointerException when error is 0 but res is null,
                            // turning it into onFailed.
                            onGetIpListener.onFailed();
                            SDKLog.writeExceptionLog(e);
                        }
                    }
                });
            }
        }).start();
    }

    public static void markLoginFailShow(String errorReason) {
        // Saved only when no IP is stored yet, so the IP from the first failure is kept until
        // checkAfterLogin removes it.
        if (XinydSharedPreferencesUtils.getStringValue("local_ip").isEmpty()) {
            XinydSharedPreferencesUtils.saveStringValue("local_ip", Constant.localIp);
        }
        if (!XinydSharedPreferencesUtils.getBooleanValue("need_restart")) {
            XinydSharedPreferencesUtils.saveBooleanValue("need_restart", true);
        }
    }

    /**
     * 检测上次登录失败后是否需要重启
     */
    public static void checkOnCreate() {
        // Only ever sets the flag to true; with no stored flag Constant.hasRestart keeps whatever
        // value it already had.
        if (XinydSharedPreferencesUtils.getBooleanValue("need_restart")) {
            Constant.hasRestart = true;
        }
    }

    /**
     * 登录成功
     */
    public static void checkAfterLogin() {
        // With both keys gone, the next checkOnCreate leaves Constant.hasRestart untouched.
        XinydSharedPreferencesUtils.removeKey("need_restart");
        XinydSharedPreferencesUtils.removeKey("local_ip");
    }

    /**
     * Report entries gathered across all ping rounds; these methods only append to it. Ping tasks
     * write it on the executor thread while uploadGameLogFile reads it on another, so both lock on
     * the array itself.
     */
    private static JSONArray mPingResultArray = new JSONArray();

    /**
     * 汇报信息到备用ping地址,并且返回ping结果
     *
     * @param msg       汇报的信息
     * @param pingHosts 接口里面拿到的IP地址
     */
    public static void reportMessageToBackupPlatformWithPingAddress(String msg, String[] pingHosts,
                                                                    boolean isActivite,
                                                                    XinydInterface.onReportPingResultListener listener) {
        // Builds the host list in order, e.g. hosts ["a","b"] with isActivite true gives a, b,
        // then Constant.platformURL last.
        List<String> mBackupPlatformUrlList = new ArrayList<>();
        for (int i = 0; i < pingHosts.length; i++) {
            mBackupPlatformUrlList.add(pingHosts[i]);
        }
        if (isActivite) {
            mBackupPlatformUrlList.add(Constant.platformURL);
        }
        // Per-call results handed to the listener; it is only written by the single executor
        // thread, so it needs no lock.
        final JSONArray pingResultArray = new JSONArray();
        // Cancels the previous round: its queued pings and its completion task are dropped, so the
        // earlier listener is not called unless it has already run.
        if (mSingleThreadExecutor != null) {
            //关闭线程
            mSingleThreadExecutor.shutdownNow();
        }
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        mSingleThreadExecutor = executor;
        // One task per address; because the executor has a single thread, the pings run one after
        // another and the completion task queued afterwards runs last.
        for (int i = 0; i < mBackupPlatformUrlList.size(); i++) {
            String address = mBackupPlatformUrlList.get(i);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    //ping操作
                    try {
                        PingResult pingResult = new Ping().ping(address, "80", 5);
                        // A null result adds nothing for that host to either array.
                        if (pingResult != null) {
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("target_domain", address);
                            resultJson.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            resultJson.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            resultJson.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            // Stored as a JSON string, while the report array below stores the
                            // JSONObject itself.
                            pingResultArray.put(resultJson.toString());

                            JSONObject reportJson = new JSONObject();
                            reportJson.put("game_id", Constant.gameID);
                            // In an active round platformURL is reported as "active_web_connect"
                            // and every other host as "active_game_connect"; a non-active round
                            // labels each host "game_connect".
                            if (isActivite) {
                                if (address.equals(Constant.platformURL)) {
                                    reportJson.put("type", "active_web_connect");
                                } else {
                                    reportJson.put("type", "active_game_connect");
                                }
                            } else {
                                reportJson.put("type", "game_connect");
                            }
                            reportJson.put("device_id", Constant.deviceID);
                            reportJson.put("target_domain", address);
                            reportJson.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            reportJson.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            reportJson.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            // A null or empty msg is recorded as "no message".
                            reportJson.put("message", TextUtils.isEmpty(msg) ? "no message" : msg);
                            synchronized (mPingResultArray) {
                                mPingResultArray.put(reportJson);
                            }
                        }
                    } catch (Exception e) {
                        XinydUtils.logE("reportMessageToBackupPlatformWithPingAddress: " + e.getMessage());
                        // The remaining tasks keep running after this, so a listener can receive
                        // null for a failed host and later the result array from the completion
                        // task.
                        if (listener != null) {
                            listener.onComplete(null);
                        }
                    }
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Receives the string entries collected in this round, possibly fewer than the
                // number of hosts when pings returned null or threw.
                listener.onComplete(pingResultArray);
                // Clears the field only if no newer round has replaced it, so a newer executor is
                // not lost and can still be shut down.
                if (mSingleThreadExecutor == executor) {
                    mSingleThreadExecutor = null;
                }
            }
        });
    }

    /**
     * 上传游戏日志
     *
     * @param logPath  游戏日志所在目录
     * @param callBack 上传结果回调
     */
    public static void uploadGameLogFile(String playerId, String logPath, XinydInterface.onUploadGameLogFileListener callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SDK's own log is uploaded first, independently of the game log result below.
                SDKLog.uploadSdkLog(false);

                Map<String, String> params;//参数
                XinydUtils.logE("uploadGameLogFile logPath: " + logPath);
                File mDownLoadPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir returns null when shared storage is unavailable, in which
                // case nothing is merged or uploaded.
                if (mDownLoadPath == null) {
                    callBack.onFailed("log path file is null: " + logPath);
                    return;
                }
                // e.g. gameID 12, deviceID "d1" and playerId "p9" give log_12_d1_p9.log; an empty
                // playerId gives log_12_d1.log.
                String gameLogPath = mDownLoadPath.getAbsolutePath() + "/log_" + Constant.gameID + "_" + Constant.deviceID + (TextUtils.isEmpty(playerId) ? "" : "_" + playerId) + ".log";
                String temp = gameLogPath + ".tmp";
                File file = new File(logPath);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    // listFiles returns null when logPath is not a directory or cannot be read;
                    // both cases and an empty directory end here.
                    if (files == null || files.length == 0) {
                        XinydUtils.logE("文件夹是空的!");
                        if (callBack != null) {
                            callBack.onFailed("文件夹是空的!");
                        }
                        return;
                    } else {
                        // 排序，按照时间先后整理文件
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File file1, File file2) {
                                int res = 0;
                                long interval = file1.lastModified() - file2.lastModified();
                                if (interval > 0) {
                                    res = 1;
                                } else if (interval == 0) {
                                    res = 0;
                                } else {
                                    res = -1;
                                }
                                return res;
                            }

                            @Override
                            public boolean equals(Object obj) {
                                return true;
                            }
                        });
                        try {
                            // 将所有文件整理成整个文件
                            File tempFile = new File(temp);

                            // FileWriter truncates any temp file left from an earlier run before
                            // merging.
                            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(tempFile));
                            try {
                                for (File fileTmp : files) {
                                    // Subdirectories are skipped; only files directly inside
                                    // logPath are merged.
                                    if (!fileTmp.isFile()) {
                                        continue;
                                    }
                                    String line = null;
                                    BufferedReader br = new BufferedReader(new FileReader(fileTmp));
                                    try {
                                        // readLine drops each line terminator and newLine writes
                                        // the platform separator, so lines from all files are
                                        // joined with one uniform line ending.
                                        while ((line = br.readLine()) != null) {
                                            bufferedWriter.write(line);
                                            bufferedWriter.newLine();
                                        }
                                    } finally {
                                        br.close();
                                    }
                                }
                            } finally {
                                bufferedWriter.close();
                            }
                            File oldFile = new File(gameLogPath);
                            // 限制文件大小，检测文件大小是否超过4m，需要对文件进行切割处理以后再上传, 超过就只保留最后4m
                            if (tempFile.length() > 4 * 1024 * 1024) {
                                RandomAccessFile raf = new RandomAccessFile(tempFile, "r");
                                try {
                                    raf.seek(tempFile.length() - 4 * 1024 * 1024);
                                    RandomAccessFile raf1 = new RandomAccessFile(oldFile, "rw");
                                    try {
                                        byte[] buffer = new byte[1024];
                                        int len = 0;
                                        while ((len = raf.read(buffer)) != -1) {
                                            raf1.write(buffer, 0, len);
                                        }
                                    } finally {
                                        raf1.close();
                                    }
                                } finally {
                                    raf.close();
                                }
                            } else {
                                // Under the limit the merged file itself becomes the upload file.
                                tempFile.renameTo(oldFile);
                            }
                            JSONArray jsonArray = new JSONArray();
                            // Copies under the lock so the report and upload below run without
                            // holding it while pings may still append.
                            synchronized (mPingResultArray) {
                                for (int i = 0; i < mPingResultArray.length(); i++) {
                                    jsonArray.put(mPingResultArray.get(i));
                                }
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("type", "active_game_connect");
                            map.put("player_id", Constant.currentPlayerID);
                            map.put("data", String.valueOf(jsonArray));
                            // Sent before the upload and regardless of its outcome.
                            SdkReport.receiveSdkErrorInfo(map);

                            params = new HashMap<>();
                            params.put("player_id", Constant.currentPlayerID);
                            params.put("type", "game");
                            // Returns the response body as a string; a null or non-JSON body makes
                            // the parse below throw and ends in the generic failure callback.
                            String res = XinydFileUtils.uploadFile(Constant.origPlatformURL + "apis/sdk/upload_sdk_logs_new", oldFile, params, "log_file");

                            XinydUtils.logE("uploadGameLogFile res: " + res);
                            JSONObject object = new JSONObject(res);
                            // Success requires "error_code" to be 0. A missing field counts as -1,
                            // which is a failure.
                            if (object.optInt("error_code", -1) == 0) {
                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onFailed(object.optString("error_msg"));
                                }
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onFailed(XinydUtils.getMessage("unknown_error"));
                            }
                        }
                    }
                } else {
                    // Reached when logPath does not exist.
                    callBack.onFailed("File path not exists!");
                }
            }
        }).start();
    }
}
