package com.bravalio.platform.android.apm.model;

/**
 * One measurement of a scene (fps, cpu, memory, ping), started at the scene's load and stopped at
 * its end.
 */
public interface ApmMonitor {
    void start();

    void stop();
}
