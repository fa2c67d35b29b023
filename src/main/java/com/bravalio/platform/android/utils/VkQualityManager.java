/*
 * Picks a graphics API override for the game by running the VKQuality device rating in a separate
 * service process, so that a hang or crash there cannot block the game process. CheckVkQuality
 * must run first. It enables the feature and loads the cached result into apiOverride when the
 * cache key still matches; the key is the build fingerprint plus the app's lastUpdateTime.
 * probeInBackground then binds VkQualityProbeService and sends it a Messenger request.
 * ProbeConnection waits for whichever comes first: a reply, a disconnect or a ten second timeout.
 * A reply is cached for the next launch, and any failure records the firmware fingerprint so that
 * firmware is not probed again.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.games.vkquality.VKQuality;
import com.bravalio.platform.android.log.SDKLog;

/** VKQuality 显卡评级与独立进程测性能
 * 防止sdk的函数卡死导致游戏卡死，把probe这个函数放在独立进程中执行
 */
public class VkQualityManager {

    /**
     * These are the values of apiOverride. probe returns one of them, and the cache stores it as
     * an int.
     */
    public static final int OVERRIDE_NONE = 0;
    public static final int OVERRIDE_GLES = 1;
    public static final int OVERRIDE_VULKAN = 2;

    private static final String SP_NAME = "xyd_vkquality";
    private static final String KEY_CACHE = "cache_key";         // "fingerprint#lastUpdateTime"
    private static final String KEY_CACHE_RESULT = "cache_result";// 上次检测结果：0=未知 1=GLES 2=Vulkan
    private static final String KEY_DISABLED = "disabled_fingerprint"; // 检测失败过的固件指纹，命中直接禁用
    /**
     * If this passes with no reply and no disconnect, the probe counts as failed and the
     * fingerprint is disabled.
     */
    private static final long PROBE_TIMEOUT_MS = 10_000L;     // 进程可能死掉收不到reply，靠超时收尾

    private static final String TAG = "VKQUALITY"; // Log TAG: VKQUALITY
    /**
     * Only CheckVkQuality sets this field. A background probe writes only to the cache, so its
     * result shows up here on a later launch.
     */
    public static int apiOverride = OVERRIDE_NONE;
    /**
     * Only CheckVkQuality sets this to true. probeInBackground returns early until then, which is
     * why CheckVkQuality must be called first.
     */
    private static boolean isEnabled = false;

    // ---------- 主进程入口 ----------

    /** 应用上次检测结果 */
    public static void CheckVkQuality(Activity activity) {

        isEnabled = true;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String key = cacheKey(activity);
        // The key misses on first run, after a firmware change and after an app update, because
        // each of these changes the key. getString returns null when nothing is stored, so equals
        // is false.
        if (key.equals(sp.getString(KEY_CACHE, null))) {
            apiOverride = sp.getInt(KEY_CACHE_RESULT, OVERRIDE_NONE);
        } else {
            apiOverride = OVERRIDE_NONE; // 缓存失效（固件或版本变化）：按缺省，后台重测
        }
        Log.d(TAG, "CheckVkQuality apiOverride: " + apiOverride);
    }

    /** 后台绑定探针服务进行检测 */
    public static void probeInBackground(Context ctx) {

        if(!isEnabled){
            return;
        }

        // The application context is used so that this bind and the unbind later in done go
        // through the same long-lived context.
        ctx = ctx.getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String key = cacheKey(ctx);
        // The probe is skipped when a successful result exists for this exact key, or when this
        // firmware fingerprint failed before. The disabled mark has no app-update part, so an app
        // update does not retry a disabled firmware.
        if (key.equals(sp.getString(KEY_CACHE, null))
                || Build.FINGERPRINT.equals(sp.getString(KEY_DISABLED, null))) {
            return; // 命中缓存 或 检测失败过的固件
        }
        ProbeConnection conn = new ProbeConnection(ctx, sp, key);
        boolean bound;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A false return is logged
            // below as the service not being declared.
            bound = ctx.bindService(new Intent(ctx, VkQualityProbeService.class), conn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            XinydUtils.logE(e);
            bound = false;
        }
        if (!bound) {
            SDKLog.writeTOFileLog("VkQualityManager: VkQualityProbeService not declared","SDK_OTHER_LOG");
            // unbindService is still called after a failed bind so that the connection is
            // released. Any exception it throws is ignored.
            try { ctx.unbindService(conn); } catch (Exception ignore) {}
            return;
        }
        // The timeout is armed only after a successful bind, so it never runs for a connection
        // that was never made.
        conn.startTimeout();
    }

    // ---------- 探针进程入口（VkQualityProbeService 调用） ----------

    /** 在探针进程里执行：VKQuality 等级→能力映射 */
    static int probe(Context probeContext) {
        int result;
        VKQuality objVkQuality = new VKQuality(probeContext);
        // This runs inside the probe process. A nonzero start code returns OVERRIDE_NONE without
        // reading a score.
        result = objVkQuality.StartVkQuality("");
        if (result != 0) {
            Log.e(TAG, "VkQuality start failed with result: " + result);
            return OVERRIDE_NONE;
        }
        int score = objVkQuality.GetVkQuality();
        objVkQuality.StopVkQuality();
        Log.d(TAG, "GetVkQuality: " + score);
        // Scores 0, 1 and 2 map to OVERRIDE_VULKAN. Any other score, for example 3 or -1, maps to
        // OVERRIDE_GLES.
        switch (score) {
            case 0:
            case 1:
            case 2:
                return OVERRIDE_VULKAN;
            default:
                return OVERRIDE_GLES;
        }
    }

    // ---------- 内部 ----------

    private static String cacheKey(Context ctx) {
        // This stays 0 if the package lookup fails, which gives a key of the form fingerprint#0.
        // That key still changes when the firmware changes.
        long luTime = 0L;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            luTime = pi.lastUpdateTime;
        } catch (Exception ignore) {}
        return Build.FINGERPRINT + "#" + luTime;
    }

    /** 跟踪一次探针绑定：等 reply / 进程死亡回调 / 超时，谁先到走谁（一次性） */
    private static class ProbeConnection implements ServiceConnection {
        /**
         * The timeout, the ServiceConnection callbacks and the reply handler all run on the main
         * looper, so finished is read and written on one thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final SharedPreferences sp;
        private final String key;
        /**
         * This flag makes done act only once. The first of reply, send failure, disconnect or
         * timeout decides the outcome, and any later one is dropped.
         */
        private boolean finished = false;

        ProbeConnection(Context context, SharedPreferences sp, String key) {
            this.context = context;
            this.sp = sp;
            this.key = key;
        }

        void startTimeout() {
            handler.postDelayed(new Runnable() {
                @Override public void run() { done(OVERRIDE_NONE, false, "timeout"); }
            }, PROBE_TIMEOUT_MS);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 绑定成功 != 进程活着；真正的存活以「收到 reply」为准
            Message msg = Message.obtain();
            // The reply handler takes the chosen override from arg1, which is where
            // VkQualityProbeService puts it.
            msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message m) {
                    done(m.arg1, true, "success");
                }
            });
            try {
                new Messenger(service).send(msg);
            } catch (RemoteException e) {
                done(OVERRIDE_NONE, false, "send failed");
            }
        }

        /**
         * If this arrives before any reply, it counts as a failure, the same as a timeout.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 探针进程退出：该固件记为禁用
            done(OVERRIDE_NONE, false, "probe process died");
        }

        private void done(int result, boolean ok, String desc) {
            if (finished) return;
            finished = true;
            // The pending timeout is cleared here so that it cannot fire after completion.
            handler.removeCallbacksAndMessages(null);
            try { context.unbindService(this); } catch (Exception ignore) {}
            SDKLog.writeTOFileLog("VkQualityManager probe " + desc + ", result: " + result , "SDK_OTHER_LOG");
            if (ok) {
                // Only a real reply writes the cache, even when the result it carries is
                // OVERRIDE_NONE.
                sp.edit().putString(KEY_CACHE, key).putInt(KEY_CACHE_RESULT, result).apply();
            } else {
                // A single stored fingerprint is overwritten on each failure. Any earlier success
                // cache is left unchanged.
                sp.edit().putString(KEY_DISABLED, Build.FINGERPRINT).apply();
            }
        }
    }

}
