/*
 * Records a requested launcher icon, reports it to the server, and later switches the app's
 * enabled launcher component to an activity alias named after it. changeAppIcon stores the flag
 * and name in static fields and posts them on a background thread. changeIcon reads those fields,
 * so it does nothing until changeAppIcon has run. changeIcon also needs Constant.activity to be
 * set, and it ends the process after switching.
 */
package com.bravalio.platform.android.utils;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

public class IconChangeUtils {

    /**
     * Starts false, so changeIcon returns early until changeAppIcon sets it.
     */
    private static boolean shouldChangeIcon;
    private static String iconName = "";

    public static void changeAppIcon(boolean shouldChangeIcon, String iconName) {
        IconChangeUtils.shouldChangeIcon = shouldChangeIcon;
        IconChangeUtils.iconName = iconName;

        // The request runs off the calling thread. Its result callback is empty, and any exception
        // is only printed, so the caller never learns whether the report arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 请求参数
                    HashMap<String, String> params = new HashMap<>();
                    params.put("os_type", "android");
                    params.put("package_name", Constant.packageName);
                    params.put("subtype", "fcm");
                    // The icon name travels as app_name, next to the package name and the fixed
                    // os_type and subtype values.
                    params.put("app_name", iconName);

                    // 发送请求
                    XinydNetwork.makeRequest(params, "apis/sdk/record_reg_id", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String message, JSONObject data) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void changeIcon() {
        if (!shouldChangeIcon) {
            XinydUtils.logD("shouldChangeIcon is false");
            return;
        }

        if (TextUtils.isEmpty(iconName)) {
            XinydUtils.logD("icon name is empty");
            return;
        }

        // Example: with package com.x and a launch intent for com.x.IconA, this yields "IconA"; if
        // iconName is also "IconA", the names match and nothing changes.
        String currentActivity = getActivityName();
        String activityName = Constant.activity.getPackageName() + "." + currentActivity;
        String newActivityName = Constant.activity.getPackageName() + "." + iconName;

        if (activityName.equals(newActivityName)) {
            return;
        } else {
            try {
                PackageManager packageManager = Constant.activity.getPackageManager();
                // The target component is enabled before the running one is disabled, so a failure
                // in the second call leaves both enabled rather than neither.
                packageManager.
                        setComponentEnabledSetting(new ComponentName(Constant.activity, newActivityName),PackageManager.
                                COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                packageManager.
                        setComponentEnabledSetting(Constant.activity.getComponentName(),PackageManager
                                .COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // The process ends right after a successful switch. DONT_KILL_APP only keeps the
                // package manager itself from killing the app.
                System.exit(0);
            } catch (Exception e){
                SDKLog.writeExceptionLog(e);
            }
        }
    }

    /**
     * Strips the "<package>." prefix from the launch intent's component class name; a class
     * outside the package keeps its full name, and an intent without a component throws
     * NullPointerException.
     */
    public static String getActivityName() {
        ComponentName cn = Constant.activity.getIntent().getComponent();
        String currentActivityName = cn.getClassName();
        return currentActivityName.replace(Constant.activity.getPackageName() + ".", "");
    }
}
