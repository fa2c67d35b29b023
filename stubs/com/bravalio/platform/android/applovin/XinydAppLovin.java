package com.bravalio.platform.android.applovin;

import com.bravalio.platform.android.log.SDKLog;

/**
 * Stand-in for the AppLovin rewarded-ad module (an ad service that can't run here): it starts,
 * and no ad is ever ready, so nothing is shown.
 */
public class XinydAppLovin {

    public static void initAppLovin(boolean isFacebookPlatform, boolean isHCVN) {
        SDKLog.writeOtherLog("AppLovin stand-in started");
    }

    public static String isAppLovinReady() {
        return "0";
    }

    public static void createRewardedAd(String adUnitId) {
        SDKLog.writeOtherLog("AppLovin stand-in: no ad for " + adUnitId);
    }

    public static void showRewardedAd(String adUnitId) {
        SDKLog.writeOtherLog("AppLovin stand-in: no ad to show for " + adUnitId);
    }

    public static String isAdReady() {
        return "0";
    }
}
