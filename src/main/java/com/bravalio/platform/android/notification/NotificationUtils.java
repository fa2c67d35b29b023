/*
 * Small helpers that read the app's notification permission state and open system settings, so the
 * user can turn notifications back on.
 */
package com.bravalio.platform.android.notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.bravalio.platform.android.Constant;

public class NotificationUtils {

    /**
     * This is the same string as the platform's application-details settings action.
     */
    private static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
    /**
     * Reads Constant.activity, so that must be set before this overload is called; the Context
     * overload has no such dependency.
     */
    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(Constant.activity).areNotificationsEnabled();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void jumpToAppSettings() {
        if (Constant.activity == null) {
            return;
        }

        try {
            String packageName = Constant.activity.getPackageName();
            // The package: URI selects this app's own details page, where its notification
            // settings are reached.
            Intent intent = new Intent()
                    .setAction(SETTINGS_ACTION)
                    .setData(Uri.fromParts("package", packageName, null));

            Constant.activity.startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            //应用详情页无法打开时，依次尝试应用列表页和系统设置页
            try {
                // Each fallback is tried only when the previous screen cannot be resolved; if even
                // general settings fail, the call does nothing.
                Intent intent2 = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                Constant.activity.startActivity(intent2);
            } catch (ActivityNotFoundException ane2) {
                try {
                    Intent intent3 = new Intent("android.settings.SETTINGS");
                    Constant.activity.startActivity(intent3);
                } catch (ActivityNotFoundException ignore) {
                }
            }
        }
    }

    public static void uploadNotificaitonToken(){
    }


}
