package com.bravalio.platform.android.autoupdate;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

/**
 * The game's update: opens its page in the store app, or in the browser when no store app is
 * there.
 */
public class AutoUpdater {

    public static void updateApp() {
        Xinyd.openApp("market://details?id=" + Constant.packageName,
                "https://play.google.com/store/apps/details?id=" + Constant.packageName);
    }
}
