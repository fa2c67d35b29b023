package com.bravalio.platform.android.apm.model;

/**
 * The settings of one monitor type from the APM config: whether it gathers, whether its samples
 * are kept for the upload, and its sampling interval in milliseconds.
 */
public class ConfigItem {
    public String type;
    public int monitorInterval;
    private final boolean enableGather;
    private final boolean enableUpload;

    public ConfigItem(String type, int monitorInterval, boolean enableGather, boolean enableUpload) {
        this.type = type;
        this.monitorInterval = monitorInterval;
        this.enableGather = enableGather;
        this.enableUpload = enableUpload;
    }

    public boolean isEnableGather() {
        return enableGather;
    }

    public boolean isEnableUpload() {
        return enableUpload;
    }
}
