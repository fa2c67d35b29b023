/*
 * Returns the device's model name as Build.MODEL gives it.
 */
package com.bravalio.platform.android.apm;

import android.os.Build;

public class DeviceUtils {
    public static String getDeviceType() {
        return Build.MODEL;
    }
}
