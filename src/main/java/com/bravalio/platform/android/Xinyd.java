package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's start and the calls the game's activity forwards to it.
 */
public class Xinyd {

    /** The settings file shipped in assets, read when the game passes no settings of its own. */
    public static final String SETTINGS_FILE = "xinyd_settings.json";

    /**
     * Starts the SDK from the game's activity. {@code settings} is the settings JSON; null reads
     * {@link #SETTINGS_FILE} from the assets. Keys: game_id, language, platform_name, platforms
     * (name to list of base URLs, tried in order), orig_platform_url, balance_platform_url,
     * platform, platform_id, app_version, is_debug_mode, is_testing.
     */
    public static void init(Activity activity, String settings) {
        Constant.activity = activity;
        Constant.packageName = activity.getPackageName();
        Constant.resPackageName = activity.getPackageName();
        Constant.networkRetry = true;
        Constant.currentUser = Constant.newUser();
        try {
            applySettings(new JSONObject(settings != null ? settings : readAsset(activity, SETTINGS_FILE)));
        } catch (Exception e) {
            XinydUtils.logE(e);
        }

        XinydSharedPreferencesUtils.init(activity);
        SDKLog.init(activity);
        Constant.deviceID = XinydSharedPreferencesUtils.getStringValue("device_id");
        if (TextUtils.isEmpty(Constant.deviceID)) {
            Constant.deviceID = UUID.randomUUID().toString();
            XinydSharedPreferencesUtils.saveStringValue("device_id", Constant.deviceID);
        }
        XinydFileUtils.initPlayerInfo();
        BigDataTrack.initReqId(activity);
        BigDataTrack.registerNetworkCallback(activity);
        BigDataTrack.trackStart();
        XinydGooglePay.resumeUnfinishedOrders(activity);

        XinydNetwork.phpServerCanRetry();
        XinydConfig.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
                SDKLog.writeTOFile("game package info loaded", SDKLog.LogLevel.LOG_NETWORK);
            }

            @Override
            public void onFailed() {
                SDKLog.writeTOFile(XinydUtils.getMessage("get_game_package_info_fail"), SDKLog.LogLevel.LOG_NETWORK,
                        SDKLog.Level.ERROR);
            }
        });
    }

    private static void applySettings(JSONObject settings) {
        Constant.gameID = settings.optInt("game_id", Constant.gameID);
        Constant.language = settings.optString("language", Constant.language);
        Constant.platformName = settings.optString("platform_name", "");
        Constant.origPlatformURL = settings.optString("orig_platform_url", "");
        Constant.balancePlatformURL = settings.optString("balance_platform_url", "");
        Constant.platform = settings.optString("platform", "");
        Constant.platformID = settings.optString("platform_id", "0");
        Constant.appVersion = settings.optString("app_version", "");
        Constant.isDebugMode = settings.optBoolean("is_debug_mode", false);
        Constant.isTesting = settings.optBoolean("is_testing", false);

        XinydConfig.platformMap.clear();
        JSONObject platforms = settings.optJSONObject("platforms");
        if (platforms != null) {
            Iterator<String> names = platforms.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray urls = platforms.optJSONArray(name);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    list.add(urls.optString(i));
                }
                XinydConfig.platformMap.put(name, list);
            }
        }
        ArrayList<String> urls = XinydConfig.platformMap.get(Constant.platformName);
        Constant.platformURL = urls != null && !urls.isEmpty() ? urls.get(0) : "";
    }

    private static String readAsset(Activity activity, String name) throws Exception {
        InputStream in = activity.getAssets().open(name);
        return XinydNetwork.readInputStream(in);
    }

    /**
     * A Google Play purchase: a special order waiting for this giftbag is offered, else the order
     * is created and paid through Play Billing.
     */
    public static void googleStorePay(String serverID, final String giftbagID, String channelID, String extra) {
        XinydUtils.checkSpecialOrder("google", giftbagID, serverID, channelID, extra, new XinydInterface.onCheckSpecialOrderListener() {
            @Override
            public void onSuccessed(String giftbagId, String orderSn, int orderNums) {
                XinydUtils.offerSpecialOrder(giftbagId, orderSn);
            }

            @Override
            public void onFailed(String msg) {
                UnityCallBack.payFailed(true, msg, -1, giftbagID);
            }
        });
    }

    public static void onResume() {
        BigDataTrack.trackOnResume();
    }

    public static void onPause() {
        BigDataTrack.trackOnPause();
        ApmAgent.onPause();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XinydPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
