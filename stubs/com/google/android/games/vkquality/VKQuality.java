package com.google.android.games.vkquality;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Vulkan quality library (not served by any registry here): rates the device by
 * the Vulkan version it declares. 0 means Vulkan 1.1 or newer is there, 1 Vulkan 1.0, 3 none.
 */
public class VKQuality {

    private static final int VULKAN_1_0 = 0x400000;
    private static final int VULKAN_1_1 = 0x401000;

    private final Context context;
    private boolean started;

    public VKQuality(Context context) {
        this.context = context;
    }

    /** 0 when started. */
    public int StartVkQuality(String deviceList) {
        started = true;
        return 0;
    }

    public int GetVkQuality() {
        if (!started) {
            return 3;
        }
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, VULKAN_1_1)) {
            return 0;
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, VULKAN_1_0)) {
            return 1;
        }
        return 3;
    }

    public void StopVkQuality() {
        started = false;
    }
}
