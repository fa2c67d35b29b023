/*
 * Collects device facts: total RAM, free and total external storage, CPU core count, display
 * density and a JSON array of CPU names from three sources. Each call reads the platform or file
 * system directly with no caching, and those that use Constant.activity need it set.
 */
package com.bravalio.platform.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class SystemInfoUtils {
    private final static String CPU_PATH = "/sys/devices/system/cpu/";

    public static int getSystemTotalMemory() {
        ActivityManager mActivityManager = (ActivityManager) Constant.activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(info);
        // Shifting by 20 divides bytes by 1,048,576, giving MiB: 4,294,967,296 bytes becomes 4096.
        return (int) (info.totalMem >> 20);
    }

    public static String getCpuTypeByCpuinfo() {
        String cpuinfoPath = "/proc/cpuinfo";
        try (FileReader fileReader = new FileReader(cpuinfoPath);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String str = null;
            String lastLine = null;
            // Only the last line is kept; a line like "Hardware : X" yields "X", and any other
            // last line or a read error yields "".
            while ((str = bufferedReader.readLine()) != null) {
                lastLine = str;
            }
            if (lastLine != null && lastLine.startsWith("Hardware")) {
                int index = lastLine.indexOf(':');
                return lastLine.substring(index + 1).trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fixed order: /proc/cpuinfo, the ro.soc.model property, then Build.HARDWARE; the helpers
     * return "" on failure, so positions stay aligned.
     */
    public static String getCpuType(){
        JSONArray list = new JSONArray();
        try {
            list.put(getCpuTypeByCpuinfo());
            list.put(getCpuTypeByReflection());
            list.put(Build.HARDWARE);
        }  catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
        return list.toString();

    }

    public static String getCpuTypeByReflection() {
        try {
            // Reaches the hidden SystemProperties.get(key, default) by reflection; the receiver is
            // ignored for this static method, and an unset property or any failure gives "".
            Class cls = Class.forName("android.os.SystemProperties");
            Method mget = cls.getDeclaredMethod("get", String.class, String.class);
            Object cpuAbi = mget.invoke(cls, "ro.soc.model", "");
            return (String) cpuAbi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static long getAvailableStorageSize() {
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            long availSize = getAvailSpace(filePath);
            XinydUtils.logD("absolutePath: " + filePath + ", availSpace: " + availSize);
            // Two integer divisions turn bytes into MiB rounded down: 5,368,709,120 bytes becomes
            // 5120.
            return availSize/1024/1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static long getTotalStorageSize() {
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            long totalSize = getTotalSpace(filePath);
            XinydUtils.logD("absolutePath" + filePath + ", total space: " + totalSize);
            return totalSize/1024/1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static int getCpuCoreNumber(){
        int coreNums = 0;
        try {
            File dir = new File(CPU_PATH);
            File[] files = dir.listFiles();
            // Counts entries named cpu plus digits, so cpu0 to cpu7 gives 8 while cpufreq and
            // cpuidle are skipped; if listing fails, the exception is logged and the count so far,
            // 0, is returned.
            for (File file: files){
                if (!file.exists()){
                    continue;
                }
                String name = file.getName();
                if (name.matches("cpu\\d+")){
                    coreNums++;
                }
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
        return coreNums;
    }

    public static float getDisplayMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        Constant.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density is dpi over 160, so a 480 dpi screen returns 3.0.
        return metrics.density;
    }


    private static long getAvailSpace(String path) {
        StatFs statFs = new StatFs(path);
        long blocks = statFs.getAvailableBlocksLong();
        long blocksSize = statFs.getBlockSizeLong();
        // Counts only blocks available to apps, times the block size, in bytes.
        return blocks * blocksSize;
    }

    private static long getTotalSpace(String path){
        StatFs statFs = new StatFs(path);
        long blocks = statFs.getBlockCountLong();
        long blocksSize = statFs.getBlockSizeLong();
        return blocks * blocksSize;
    }
}
