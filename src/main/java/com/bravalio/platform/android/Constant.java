package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.login.model.XinydUserSession;

/**
 * The SDK's settings and state, shared by every part. {@link Xinyd#init} fills the host's settings,
 * the game package info answer ({@code apis/sdk/init}) the game's configuration.
 */
public class Constant {
    // the host game
    public static Activity activity;
    public static int gameID;
    public static String language = "en_EN";
    public static String packageName;
    public static String resPackageName;
    public static String appVersion;
    public static String deviceID;
    public static boolean isDebugMode = false;
    public static boolean isTesting = false;

    // the platform
    public static String platformName;
    public static String platformURL;
    public static String origPlatformURL;
    public static String balancePlatformURL;
    public static String platform;
    public static String platformID;
    public static boolean networkRetry = true;

    // the game's configuration (game package info)
    public static String mode = "";
    public static int useFBWeb = 0;
    public static int useGGWeb = 0;
    public static int openFacebookInstallMeasurement = 0;
    public static String fbAppID;
    public static String googleClientID;
    public static String googlePaymentID;
    public static String googlePaymentCurrency;
    public static String channel = "";
    public static boolean isDoNotSell = false;
    public static boolean marketing = false;
    public static String deviceCreateTime = "";
    public static String deviceCreateCountryCode = "";
    public static boolean isNewInstall = false;
    public static boolean isReturnInstall = false;
    public static boolean isFirstInstall = false;
    public static String attributeLang = "";
    public static long calibrateTime = 0;

    // the user and player
    public static XinydUser currentUser = newUser();
    public static String currentPlayerID = "";
    public static String playerName = "";
    public static String displayPlayerID = "";

    // pay
    public static String channelID = "";
    public static String serverId = "";
    public static String purchaseExtra = "";
    public static String priceCurrencyCode = "";
    public static String refillOrderPlayerId = "";
    public static XinydInterface.onMonitorRefillOrderListener mOnMonitorRefillOrderListener;
    public static boolean openPayLoading = false;

    // device and network state
    public static String localIp = "";
    public static boolean hasRestart = false;
    public static boolean isEmulator = false;
    public static String CPUType = "";
    public static boolean isPhotoWall = false;

    // the help document to open (set by the host before starting the help screens; -1/"" = none)
    public static int helperTargetId = -1;
    public static String helperTargetTiele = "";
    public static DocumentObject targetDocumentObject = null;

    static XinydUser newUser() {
        XinydUser user = new XinydUser();
        user.setUserSession(new XinydUserSession());
        return user;
    }
}
