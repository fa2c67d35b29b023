/*
 * Starts the SDK from the game's activity and relays that activity's lifecycle, results, intents
 * and permission answers to the SDK's helpers. init fills Constant from the settings JSON,
 * restores or creates the device id, starts tracking, attribution and sign-in services, asks for
 * the game package info and runs the start-up login, whose session is sent to Unity as JSON.
 * Logins started later through tpLogin and tpLoginNew are wrapped so the shared after-login steps
 * run before the caller hears of success. The forum page's listener waits in a static field from
 * openMafiaForumActivity until onActivityResult delivers its result.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.chatsystem.utils.ChatImageHelper;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.emulator.checker.EmulatorChecker;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.forum.GameForumActivityNew;
import com.bravalio.platform.android.google.utils.GoogleLoginHelperNew;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydLogin;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.provider.PreferenceProviderHelper;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.IconChangeUtils;
import com.bravalio.platform.android.utils.VkQualityManager;
import com.bravalio.platform.android.utils.XinydDeeplinkValueUtils;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoUtils;
import com.bravalio.platform.android.webPay.WebPayActivity;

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

    /** Request code of the forum page; its result code 1007 carries a jump. */
    static final int FORUM_REQUEST_CODE = 1007;
    /**
     * Set by openMafiaForumActivity and cleared by onActivityResult when the forum result arrives.
     * Opening a second page before the first returns replaces the earlier listener, which then
     * never hears back.
     */
    private static XinydInterface.onCloseMafiaForumActivityListener forumListener;

    /**
     * Starts the SDK from the game's activity. {@code settings} is the settings JSON; null reads
     * {@link #SETTINGS_FILE} from the assets. Keys: game_id, language, platform_name, platforms
     * (name to list of base URLs, tried in order), orig_platform_url, balance_platform_url,
     * platform, platform_id, app_version, is_debug_mode, is_testing.
     */
    public static void init(Activity activity, String settings) {
        // Stored first because later code in this class, such as the package-info callback,
        // openApp and openMafiaForumActivity, reads Constant.activity as its context.
        Constant.activity = activity;
        Constant.packageName = activity.getPackageName();
        Constant.resPackageName = activity.getPackageName();
        Constant.networkRetry = true;
        // Each init replaces whatever user an earlier init left in Constant.currentUser with a new
        // one.
        Constant.currentUser = Constant.newUser();
        try {
            // If the JSON is malformed or the asset cannot be opened, the error is only logged and
            // init goes on. applySettings then never runs, so gameID, language and every other
            // setting keep the values Constant already held.
            applySettings(new JSONObject(settings != null ? settings : readAsset(activity, SETTINGS_FILE)));
        } catch (Exception e) {
            XinydUtils.logE(e);
        }

        XinydSharedPreferencesUtils.init(activity);
        SDKLog.init(activity);
        // The key depends on gameID from the settings, so this must follow applySettings. With
        // game_id 12 and package a.b, the key is "12:a.b_device_id".
        String deviceIdKey = Constant.gameID + ":" + Constant.packageName + "_device_id";
        Constant.deviceID = PreferenceProviderHelper.getDeviceIdFromContentProvider(deviceIdKey);
        // An empty or missing stored id gets a new random UUID. It is saved, so later starts read
        // the same id back instead of making another.
        if (TextUtils.isEmpty(Constant.deviceID)) {
            Constant.deviceID = UUID.randomUUID().toString();
            PreferenceProviderHelper.saveDeviceIdToContentProvider(Constant.deviceID);
        }
        XinydFileUtils.initPlayerInfo();
        PingUtils.checkOnCreate();
        BigDataTrack.initReqId(activity);
        BigDataTrack.registerNetworkCallback(activity);
        BigDataTrack.trackStart();
        VkQualityManager.CheckVkQuality(activity);
        XinydAdjust.init(activity.getApplication());
        XinydAdjust.initSessionParameter();
        XinydAdjust.updateAttribution();
        FacebookHelper.initFacebookSDK();
        GooglePlayGamesHelperNew.initGamsSDK(activity);
        GooglePlayGamesHelperNew.initSignInClient(activity);
        GoogleLoginHelperNew.initGoogleSignIn(activity);
        // Reads a deep link from the intent that launched the activity; links arriving while it
        // runs come through onNewIntent.
        XinydDeeplinkValueUtils.parseIntentData(activity.getIntent().getData());
        // The emulator check's answer, the CPU type, is only written to the debug log here.
        new EmulatorChecker().checkEmulator(new EmulatorChecker.CheckResult() {
            @Override
            public void onReceive(String type) {
                XinydUtils.logD("cpu type: " + type);
            }
        });
        XinydGooglePay.resumeUnfinishedOrders(activity);

        XinydNetwork.phpServerCanRetry();
        // The steps in onSuccessed wait for the game package info. If the request fails, they are
        // skipped for this start and only an error line is logged.
        XinydConfig.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
                SDKLog.writeTOFile("game package info loaded", SDKLog.LogLevel.LOG_NETWORK);
                XinydUtils.checkInstallReferrer();
                MyFirebaseMessagingService.reportTokenInFile();
                SDKLog.checkUploadLog();
                VkQualityManager.probeInBackground(Constant.activity);
                // A found IP is kept in Constant.localIp; a failed lookup leaves the value as it
                // was.
                PingUtils.getIp(new XinydInterface.onGetIpListener() {
                    @Override
                    public void onSuccessed(String ip) {
                        Constant.localIp = ip;
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed() {
                SDKLog.writeTOFile(XinydUtils.getMessage("get_game_package_info_fail"), SDKLog.LogLevel.LOG_NETWORK,
                        SDKLog.Level.ERROR);
            }
        });
        // the start-up login waits for the package info, then logs in as the game's mode says
        XinydLogin.login(new XinydInterface.onXinydLoginListener() {
            @Override
            public void onSuccessed(XinydUser user) {
                // The after-login steps run before Unity is told, so they have finished by the
                // time the game reacts to the message.
                afterLogin();
                // Unity gets {"opCode":1,"sessionID":…,"loginToken":…,"platformID":n}. platformID
                // goes through Integer.valueOf, so a platform_id of "0" becomes the number 0,
                // while a non-numeric one throws. Any throw is logged, and the JSON built so far
                // is still sent without the keys after the failing one.
                JSONObject loginInfo = new JSONObject();
                try {
                    loginInfo.put("opCode", 1);
                    loginInfo.put("sessionID", user.getUserSession().getSID());
                    loginInfo.put("loginToken", user.getUserSession().getToken());
                    loginInfo.put("platformID", Integer.valueOf(Constant.platformID));
                } catch (Exception e) {
                    XinydUtils.logE(e);
                }
                UnityCallBack.unitySendMesage(loginInfo.toString());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // A failed or cancelled start-up login is only written to the login log; no
                // message goes to Unity here.
                SDKLog.writeTOFile("start-up login failed: " + errorCode + " " + msg, SDKLog.LogLevel.LOG_LOGIN);
            }

            @Override
            public void onCanceled() {
                SDKLog.writeTOFile("start-up login canceled", SDKLog.LogLevel.LOG_LOGIN);
            }
        });
    }

    /** What follows every login of the player. */
    private static void afterLogin() {
        // Shared by the start-up login and every wrapped third-party login.
        PingUtils.checkAfterLogin();
        BigDataTrack.trackOnAfterLogin();
        // initSessionParameter was already called in init; calling it again here repeats it once
        // the player has logged in.
        XinydAdjust.initSessionParameter();
    }

    /** Hands a login's answer on, running the after-login steps first. */
    private static XinydInterface.onXinydLoginListener afterLogin(final XinydInterface.onXinydLoginListener listener) {
        // Only success gains the after-login steps; failure and cancel reach the listener
        // unchanged. The listener must not be null, because every branch calls it.
        return new XinydInterface.onXinydLoginListener() {
            @Override
            public void onSuccessed(XinydUser user) {
                afterLogin();
                listener.onSuccessed(user);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }

            @Override
            public void onCanceled() {
                listener.onCanceled();
            }
        };
    }

    /**
     * Third-party login by code; the listener's onSuccessed comes after the shared after-login
     * steps.
     */
    public static void tpLogin(String tpCode, XinydInterface.onXinydLoginListener listener) {
        XinydLogin.tpLogin(tpCode, afterLogin(listener));
    }

    /** A third-party login after the privacy consent. */
    public static void tpLoginNew(String tpCode, XinydInterface.onXinydLoginListener listener) {
        XinydLogin.tpLoginNew(tpCode, afterLogin(listener));
    }

    /**
     * Email binding, query and unbinding each pass the player id and listener unchanged to
     * XinydThirdPartyUtils.
     */
    public static void bindUserEmail(String playerId, String email, XinydInterface.onBindEmailListener listener) {
        XinydThirdPartyUtils.bindUserEmail(playerId, email, listener);
    }

    public static void queryUserEmail(String playerId, XinydInterface.onQueryEmailListener listener) {
        XinydThirdPartyUtils.queryUserEmail(playerId, listener);
    }

    public static void unbindUserEmail(String playerId, XinydInterface.onUnbindEmailListener listener) {
        XinydThirdPartyUtils.unbindUserEmail(playerId, listener);
    }

    public static void openBrowser(String url) {
        XinydUtils.openBrowser(url);
    }

    /**
     * Missing keys fall back in two ways. game_id and language keep Constant's current values,
     * while the rest are reset: strings to "" (platform_id to "0") and both flags to false.
     */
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

        // Cleared first so that platforms from an earlier init do not survive a second one.
        XinydConfig.platformMap.clear();
        JSONObject platforms = settings.optJSONObject("platforms");
        if (platforms != null) {
            Iterator<String> names = platforms.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray urls = platforms.optJSONArray(name);
                ArrayList<String> list = new ArrayList<>();
                // A platform whose value is not an array is still stored, with an empty list.
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    list.add(urls.optString(i));
                }
                XinydConfig.platformMap.put(name, list);
            }
        }
        // The first URL of the list named by platform_name becomes platformURL. With platform_name
        // "eu" and platforms {"eu": ["u1", "u2"]}, it is "u1". A name with no list, or an empty
        // list, leaves "".
        ArrayList<String> urls = XinydConfig.platformMap.get(Constant.platformName);
        Constant.platformURL = urls != null && !urls.isEmpty() ? urls.get(0) : "";
    }

    private static String readAsset(Activity activity, String name) throws Exception {
        // The asset must exist; a missing file throws here, and init only logs it.
        InputStream in = activity.getAssets().open(name);
        return XinydNetwork.readInputStream(in);
    }

    /**
     * A Google Play purchase: a special order waiting for this giftbag is offered, else the order
     * is created and paid through Play Billing.
     */
    public static void googleStorePay(String serverID, final String giftbagID, String channelID, String extra) {
        // checkSpecialOrder decides the order. On onSuccessed, the giftbag and order number go to
        // offerSpecialOrder, and orderNums is not used here.
        XinydUtils.checkSpecialOrder("google", giftbagID, serverID, channelID, extra, new XinydInterface.onCheckSpecialOrderListener() {
            @Override
            public void onSuccessed(String giftbagId, String orderSn, int orderNums) {
                XinydUtils.offerSpecialOrder(giftbagId, orderSn);
            }

            @Override
            public void onFailed(String msg) {
                // A failed check reaches Unity as a failed payment with code -1. It carries the
                // giftbag id the game asked for, not one from the callback.
                UnityCallBack.payFailed(true, msg, -1, giftbagID);
            }
        });
    }

    public static void onResume() {
        BigDataTrack.trackOnResume();
        PreferenceProviderHelper.uploadOtherAppDeviceIdWhenBack();
    }

    public static void onPause() {
        BigDataTrack.trackOnPause();
        // changeIcon runs on every pause of the game's activity.
        IconChangeUtils.changeIcon();
        ApmAgent.onPause();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all four helpers, whatever its request code, before the forum and
        // web pay cases below.
        XinydThirdPartyUtils.onActivityResult(requestCode, resultCode, data);
        XinydShareUtils.onActivityResult(requestCode, resultCode, data);
        LocalPictureHelper.onActivityResult(requestCode, resultCode, data);
        VideoUtils.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FORUM_REQUEST_CODE) {
            // The listener is taken and cleared before it is called, so a callback that opens
            // another forum page keeps its new listener.
            XinydInterface.onCloseMafiaForumActivityListener listener = forumListener;
            forumListener = null;
            // Result code 1007 means a jump: onJumpTo gets the "params" extra, or "" when there is
            // no data. Any other result code gives onClosed.
            if (listener != null && resultCode == 1007) {
                listener.onJumpTo(data != null ? data.getStringExtra("params") : "");
            } else if (listener != null) {
                listener.onClosed();
            }
        } else if (requestCode == WebPayActivity.REQUEST_CODE) {
            // The page only shows the order; the paid state comes from the server, so leaving it
            // is reported as the player closing the pay page.
            UnityCallBack.payCancel(true, data != null ? data.getStringExtra("giftbag_id") : "");
        }
    }

    /** Picks a picture from the album for the chat, through the upload window. */
    public static void getImageFromAlbum(XinydInterface.onSelectChatImageListener listener) {
        // a chat picture, not one for the photo wall (the upload window's size message tells them apart)
        Constant.isPhotoWall = false;
        LocalPictureHelper.getImageFromAlbum(listener);
    }

    /** Takes a photo for the game's photo wall, through the upload window. */
    public static void getImageFromCameraToPhotoWall(XinydInterface.onSelectChatImageListener listener) {
        // The flag stays true until getImageFromAlbum sets it back to false.
        Constant.isPhotoWall = true;
        LocalPictureHelper.getImageFromCamera(listener);
    }

    public static void downloadImageToAlbum(String imageUrl, XinydInterface.onSaveImageToAlbumListener listener) {
        LocalPictureHelper.downloadImageToAlbum(imageUrl, listener);
    }

    /** Opens appLink in the app that handles it, or url in the browser when none does. */
    public static void openApp(String appLink, String url) {
        // An empty appLink, or one that no installed activity resolves with MATCH_DEFAULT_ONLY,
        // falls through to opening url in the browser.
        if (!TextUtils.isEmpty(appLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
            if (Constant.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                Constant.activity.startActivity(intent);
                return;
            }
        }
        XinydUtils.openBrowser(url);
    }

    /**
     * Opens the forum (or form) page at url with the given title. Closing it calls
     * listener.onClosed(); a page that calls android.closeAndJumpTo(params) gives onJumpTo(params).
     */
    public static void openMafiaForumActivity(String title, String url, XinydInterface.onCloseMafiaForumActivityListener listener) {
        // The listener is stored before the page starts, and FORUM_REQUEST_CODE routes the page's
        // result back to it in onActivityResult.
        forumListener = listener;
        Intent intent = new Intent(Constant.activity, GameForumActivityNew.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        Constant.activity.startActivityForResult(intent, FORUM_REQUEST_CODE);
    }

    public static void onNewIntent(Intent intent) {
        // A deep link in a new intent is parsed the same way init parses the launching intent.
        XinydThirdPartyUtils.onNewIntent(intent);
        GoogleLoginHelperNew.onNewIntent(intent);
        XinydDeeplinkValueUtils.parseIntentData(intent.getData());
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XinydPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
