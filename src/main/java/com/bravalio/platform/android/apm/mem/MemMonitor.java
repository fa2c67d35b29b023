/*
 * Samples the app's proportional set size on a TickTask thread between start() and stop(). Each
 * sample is written to the SaveThread under "mem" when upload is enabled. Gathering ends by itself
 * once the time limit since the latest start() has passed. Constructing a monitor also refreshes
 * the shared static device total.
 */
package com.bravalio.platform.android.apm.mem;

import android.content.Context;
import android.os.Debug;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.model.TickTask;
import com.bravalio.platform.android.apm.save.SaveThread;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Samples the app's memory (PSS, MiB) every interval while a scene is measured.
 */
public class MemMonitor implements ApmMonitor {
    /**
     * The device's total memory in MiB.
     */
    public static int memSysTotal;

    private final ConfigItem configItem;
    private final SaveThread saveThread;
    private final TickTask tickTask;
    private long startTime;

    public MemMonitor(Context context, ConfigItem configItem, SaveThread saveThread) {
        this.configItem = configItem;
        this.saveThread = saveThread;
        // The TickTask runs collectMemInfo every monitorInterval ms on its own thread, not on the
        // caller's.
        this.tickTask = new TickTask(configItem.monitorInterval, this::collectMemInfo);
        // This is static, so every construction overwrites the one value that all instances share.
        memSysTotal = SystemInfoUtils.getSystemTotalMemory();
    }

    private void collectMemInfo() {
        try {
            MemItem item = new MemItem();
            // Debug.getPss() reports KiB, and integer division turns it into MiB, e.g. 153600
            // becomes 150.
            item.memoryAppUsed = (int) (Debug.getPss() / 1024);
            // With upload off, sampling still runs, but its samples are dropped.
            if (configItem.isEnableUpload()) {
                saveThread.write("mem", item);
            }
            // The elapsed milliseconds since start() are compared with XydApm.maxSecond. Calling
            // stop() here, on the tick thread, prevents any further ticks.
            if (System.currentTimeMillis() - startTime > XydApm.maxSecond) {
                XinydUtils.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");
                stop();
            }
        } catch (Exception e) {
            XinydUtils.logE(e);
        }
    }

    @Override
    public void start() {
        // With gathering disabled, start() does nothing, so no ticks run and startTime is left
        // unchanged.
        if (!configItem.isEnableGather()) {
            return;
        }
        startTime = System.currentTimeMillis();
        tickTask.start();
    }

    @Override
    public void stop() {
        tickTask.stop();
    }
}
