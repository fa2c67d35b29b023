/*
 * Writes log records to one text file and uploads that file when the server allows it. Each record
 * is a single line of fields ending in "|#)", under a heading line. init must run first: it picks
 * the folder, removes a file left over above 10MB and sets up the crash handler. Appends, trims
 * and the rename before upload all lock on SDKLog.class, so a write never lands in a file that is
 * being trimmed or moved. An upload starts with a config request on a new thread. It goes ahead
 * only for a device the server marks as white, and the file is deleted once the server accepts it.
 */
package com.bravalio.platform.android.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.json.JSONObject;

public class SDKLog {

    private static final String PROJECT_ID = "sdk_log";
    /**
     * appendData puts this after every field, the last one too, which matches the trailing
     * separator in HEADING.
     */
    private static final String CSV_SEPARATOR = "|#)";
    private static final String HEADING = "project_id|#)category|#)type|#)timestamp|#)level"
            + "|#)tid|#)content|#)device_id|#)\n";
    private static final String LOG_PATH = "log_v3";
    private static final String UPLOAD_LOG_MID = "apis/sdk/upload_sdk_logs_new";

    private static final long FILE_INIT_MAX_SIZE = 10 * 1024 * 1024; // 10MB
    private static final long FILE_MAX_SIZE = 5 * 1024 * 1024; // 5MB - 超过后裁剪
    private static final long FILE_TRIM_SIZE = FILE_MAX_SIZE / 2; // 2.5MB - 保留最新数据

    /**
     * This is set only by init. While it is null, writeTOFile writes nothing.
     */
    private static String path;
    private static String fileName;

    /**
     * These strings fill the category column. A record's severity comes from the Level enum, not
     * from here.
     */
    public class LogLevel {
        public static final String LOG_PURCHASE = "SDK_PURCHASE_LOG";
        public static final String LOG_LOGIN = "SDK_LOGIN_LOG";
        public static final String LOG_NETWORK = "SDK_NETWORK_LOG";
        public static final String LOG_EXCEPTION = "SDK_EXCEPTION_LOG";
        public static final String LOG_CRASH = "SDK_CRASH_LOG";
        public static final String LOG_OTHER = "SDK_OTHER_LOG";
    }

    public static void init(Context context) {

        // This can be null when external storage is not available, so app-private internal storage
        // is used as a fallback.
        File root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (root == null) {
            root = context.getFilesDir();
        }

        path = root.getAbsolutePath() + "/" + LOG_PATH;
        fileName = PROJECT_ID + ".txt";

        try {
            File f = new File(path + "/" + fileName);
            // A file over 10MB from an earlier run is thrown away and replaced by one holding only
            // the heading. Smaller files are kept and trimmed later, on write, once they pass 5MB.
            if (f.exists() && f.length() > FILE_INIT_MAX_SIZE) {
                f.delete();
                XinydFileUtils.writeContentToFile(f, HEADING, false);
            }
        } catch (Exception e) {
            XinydUtils.logE(e);
        }

        CrashHandler.getInstance().init(context);
    }

    /**
     * Each public write helper logs the text to logcat as an error and then appends it to the
     * file. The Exception overloads first turn the exception into text with getExceptionAllInfo.
     */
    public static void writeTOFileLog(String log, String type) {
        XinydUtils.logE(log);
        SDKLog.writeTOFile(log, type);
    }

    public static void writeOtherLog(String log) {
        XinydUtils.logE(log);
        SDKLog.writeTOFile(log, LogLevel.LOG_OTHER);
    }

    public static void writeTOFileLog(Exception e, String type) {
        String log = XinydNetwork.getExceptionAllInfo(e);
        XinydUtils.logE("writeTOFileLog，Exception： " + log);
        SDKLog.writeTOFile(log, type);
    }

    public static void writeExceptionLog(Exception e) {
        String log = XinydNetwork.getExceptionAllInfo(e);
        XinydUtils.logE("writeTOFileLog，Exception： " + log);
        SDKLog.writeTOFile(log, LogLevel.LOG_EXCEPTION);
    }

    public static void writeTOFile (String log, String category) {
        SDKLog.writeTOFile(log, category, Level.INFO);
    }

    /**
     * The record is dropped silently if the text or category is empty, if Constant.activity is
     * null, or if init has not set path.
     */
    public static void writeTOFile (String log, String category, Level level) {

        if (TextUtils.isEmpty(log) || TextUtils.isEmpty(category)
                || Constant.activity == null) {
            return;
        }

        // Formatting happens before the lock, so the lock covers only the file I/O.
        final String data = formatData(log, category, level);
        if (Constant.activity != null && path != null) {
            File dirs = new File(path);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            String absPath =  path + "/" + fileName;
            File file = new File(absPath);
            synchronized (SDKLog.class) {
                // A missing file gets the heading first. This happens on the first write and again
                // after uploadSdkLog has renamed the file away.
                if (!file.exists()) {
                    XinydFileUtils.writeContentToFile(file, HEADING, false);
                }
                XinydFileUtils.writeContentToFile(file, data, true);

                // 实时检查并裁剪文件
                checkFileSize(file);
            }
        }
    }

    /**
     * 检查是否能上传日志
     */
    public static void checkUploadLog() {
        // Nothing to send means no config request is made.
        File f = new File(path + "/" + fileName);
        if (!f.exists()) {
            return;
        }

        // The request runs on its own thread, so this method returns at once. onAllowed runs only
        // for a white-listed device.
        isAllowedUpload(new onAllowedUploadListener() {

            @Override
            public void onAllowed() {
                XinydUtils.logD("allow upload sdk log");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "sdk");
                try {
                    uploadSdkLog(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public static void uploadSdkLog(boolean is_del) {
        // The upload runs on the calling thread, and its failures are logged here rather than
        // thrown.
        String url = Constant.balancePlatformURL + UPLOAD_LOG_MID;
        File srcFile = new File(path + "/" + fileName);
        if (!srcFile.exists()) {
            XinydUtils.logE("file don't exists: " + srcFile.getAbsolutePath());
            return;
        }

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", "sdk");
        try {
            // The upload name is built from the game and device IDs. An old file with this name,
            // one whose upload failed, is deleted and its records lost.
            String dstName = "log_" + Constant.gameID + "_" + Constant.deviceID + ".txt";
            File dstFile = new File(path, dstName);
            if (dstFile.exists()) {
                dstFile.delete();
            }

            // The rename takes the same lock as writes, so no append is split across it. The next
            // write creates a new log file with a heading.
            synchronized (SDKLog.class) {
                srcFile.renameTo(dstFile);
            }
            String response = XinydFileUtils.uploadFile(url, dstFile, dataMap, "log_file");
            JSONObject jsonObject = new JSONObject(response);
            // A missing error_code reads as -1 and is treated as failure. In that case the renamed
            // file stays in place until the next upload deletes it.
            int error_code = jsonObject.optInt("error_code", -1);
            if (error_code == 0) {
                dstFile.delete();
                if (is_del) {
                    // After a successful upload the server is asked to drop this device's log
                    // config, and the reply is ignored.
                    XinydNetwork.makeRequest(new HashMap<String, String>(),
                            "apis/sdk/del_sdk_log_config_device_id",
                            new XinydInterface.onRequestListener() {
                                @Override
                                public void onResult(int error_code, String msg,
                                                     JSONObject extra) {}
                    });
                }
            }
        } catch (Exception e) {
            XinydUtils.logE(e);
        }
    }

    /**
     * A record has nine fields, each followed by the separator: project ID, package name,
     * category, millisecond time, level, tid, content and device ID, with a newline at the end.
     */
    public static String formatData(String log, String category, Level level) {

        XinydUtils.logD("log: " + log);
        long time = System.currentTimeMillis();
        StringBuilder buffer = new StringBuilder();
        appendData(buffer, SDKLog.PROJECT_ID);
        appendData(buffer, Constant.packageName);
        appendData(buffer, category);
        appendData(buffer, String.valueOf(time));
        appendData(buffer, level.getValue());
        appendData(buffer, generateTid(time));
        // Newlines in the text become "<br>", so each record stays on one line. trimFileToSize
        // needs this to cut only at record boundaries.
        appendData(buffer, parseContent(log));
        appendData(buffer, Constant.deviceID);
        buffer.append("\n");

        return buffer.toString();
    }

    private static void appendData(StringBuilder sb, String value) {
        sb.append(value);
        sb.append(CSV_SEPARATOR);
    }

    public enum Level {

        INFO("info"),
        WARNING("warning"),
        ERROR("error");

        private String value;

        private Level(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static String parseContent(String log) {
        return log.replaceAll("\\n", "<br>");
    }

    /**
     * The milliseconds are turned into microseconds, the last 14 digits kept, and those
     * Base64-encoded. For example, 1700000000123 gives 1700000000123000, which gives
     * "00000000123000".
     */
    private static String generateTid(long unixTime) {
        long micro = unixTime * 1000;
        String time = String.valueOf(micro);
        time = time.substring(time.length() - 14);
        return new String(Base64.encode(time.getBytes(),Base64.NO_WRAP));
    }

    private static void isAllowedUpload (final onAllowedUploadListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> dataMap = new HashMap<String, String>();
                String mid = "apis/sdk/get_sdk_log_config";
                XinydNetwork.makeRequest(dataMap, mid, new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int error_code, String msg, JSONObject extra) {
                        // Any failure, a missing data object or is_white_device being false ends
                        // here without calling the listener.
                        if (error_code == 0) {
                            try {
                                JSONObject jsonObject =
                                        extra.optJSONObject("data");
                                if (jsonObject != null) {
                                    boolean is_white_device =
                                            jsonObject.optBoolean("is_white_device", false);
                                    if (is_white_device) {
                                        listener.onAllowed();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static void checkFileSize(File file) {
        try {
            // Past 5MB the file is cut down to about its newest 2.5MB, which leaves room for many
            // appends before the next trim.
            if (file.exists() && file.length() > FILE_MAX_SIZE) {
                trimFileToSize(file, FILE_TRIM_SIZE, HEADING);
            }
        } catch (Exception e) {
            XinydUtils.logE(e);
        }
    }

    /**
     * 裁剪文件到指定大小，保留最新的数据
     * @param file 要裁剪的文件
     * @param sizeToKeep 要保留的大小（字节）
     * @param header 新文件的头部内容（可选，用于CSV文件）
     */
    public static void trimFileToSize(File file, long sizeToKeep, String header) {
        try {
            // Files already within the limit are left alone. When called from checkFileSize, this
            // always goes on to trim.
            long fileSize = file.length();
            if (fileSize <= sizeToKeep) {
                return; // 文件还没超过限制
            }

            // 读取最后部分的数据
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            byte[] remainingData;
            try {
                // For example, a 5,500,000-byte file with 2,621,440 bytes to keep starts reading
                // at 2,878,560.
                long startPos = fileSize - sizeToKeep;
                raf.seek(startPos);

                // 找到第一个换行符，跳过非完整行
                while (raf.getFilePointer() < fileSize) {
                    if (raf.read() == '\n') {
                        break;
                    }
                }

                // 读取保留的数据
                long remainingSize = fileSize - raf.getFilePointer();
                // The kept part is at most sizeToKeep bytes, so the int cast fits for the sizes
                // this class uses.
                remainingData = new byte[(int) remainingSize];
                raf.readFully(remainingData);
            } finally {
                raf.close();
            }

            // 写回文件
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                if (header != null) {
                    fos.write(header.getBytes("UTF-8"));
                }
                fos.write(remainingData);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            XinydUtils.logE(e);
        }
    }

    /**
     * Called at most once for each checkUploadLog call, on the thread that delivers the config
     * response.
     */
    public interface onAllowedUploadListener {
        void onAllowed();
    }

}
