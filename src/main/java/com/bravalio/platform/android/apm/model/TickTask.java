/*
 * Wraps a single-thread scheduled executor that repeats one Runnable at a fixed rate. start() and
 * stop() are synchronized, so they can be called from any thread.
 */
package com.bravalio.platform.android.apm.model;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task every interval on its own thread, from start() until stop().
 */
public class TickTask {
    private final int intervalMills;
    private final Runnable task;
    private ScheduledExecutorService executor;

    public TickTask(int intervalMills, Runnable task) {
        this.intervalMills = intervalMills;
        this.task = task;
    }

    public synchronized void start() {
        // A second start() while running is ignored, so the task never gets two schedules.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first run happens immediately. intervalMills must be above zero, or
        // scheduleAtFixedRate throws.
        executor.scheduleAtFixedRate(task, 0, intervalMills, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdown lets a running tick finish but cancels later ones. Setting the field to
            // null lets a later start() build a fresh executor.
            executor.shutdown();
            executor = null;
        }
    }
}
