/*
 * Handles Firebase Cloud Messaging callbacks for the SDK. Incoming data messages are screened and
 * passed to XinydNotification.pushNotification for display. Each new token goes to Adjust, is
 * reported to the backend once XinydConfig.isGetGamePackageInfoFinished is set, and is saved to
 * fcm_token.txt. reportTokenInFile later reads that same file name to send a token that arrived
 * before the flag was set, so the two paths must name the same file.
 */
package com.bravalio.platform.android.notification;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.IconChangeUtils;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        Map<String, String> data = remoteMessage.getData();
        // Messages the Adjust SDK recognizes as its uninstall-detection payload are dropped here,
        // so they never appear as a notification.
        if(Util.isAdjustUninstallDetectionPayload(data)){
            return;
        }
        XinydNotification.pushNotification(this, data);
    }

    //Called when a new FCM token is generated.
    @Override
    public void onNewToken(String token) {
        //设置FCM token
        Adjust.setPushToken(token, this);
        XinydUtils.logD("FCM new token: " + token);

        //在游戏配置信息获取成功后上报token
        if(XinydConfig.isGetGamePackageInfoFinished){
            XinydUtils.logD("report Token");
            reportToken(token);
        }

        // The token is saved whether or not it was reported above, so reportTokenInFile can send
        // it once the game package info has loaded; until then reportToken is skipped.
        File file = XinydFileUtils.getLocalFile(this, null, "", "fcm_token.txt");
        XinydFileUtils.writeContentToFile(file, token, false);
    }

    //上报Token
    public static void reportToken(final String token) {
        XinydUtils.logD("Start reportToken,token=" + token);
        if(!TextUtils.isEmpty(token)){
            // An empty or null token sends nothing. Otherwise the request is built and sent on a
            // new thread, so the caller returns at once, and any exception is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("reg_id", token);
                        map.put("os_type", "android");
                        map.put("package_name", Constant.packageName);
                        map.put("subtype", "fcm");
                        map.put("app_name", IconChangeUtils.getActivityName());

                        XinydNetwork.makeRequest(map, "apis/sdk/record_reg_id", new XinydInterface.onRequestListener() {
                            @Override
                            public void onResult(int code, String msg, JSONObject jsonObject) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static void reportTokenInFile(){
        XinydUtils.logD("Start reportTokenInFile");
        File file = XinydFileUtils.getLocalFile(null, "", "fcm_token.txt");

        // A missing file or empty content ends the call without a report.
        if (file.exists() && file.isFile()) {
            String fcmToken = XinydFileUtils.readContentFromFile(file);
            XinydUtils.logD("report token in file: " + fcmToken);
            if(!TextUtils.isEmpty(fcmToken)){
                reportToken(fcmToken);
            }
        } else {
            XinydUtils.logD("fcm_token is not a file");
        }
    }
}
