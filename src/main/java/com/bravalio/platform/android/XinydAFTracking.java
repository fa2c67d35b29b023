/*
 * Reports the player to AppsFlyer: login and registration events carrying the user id and
 * third-party type, the customer user id, and the GDPR consent state. Every call catches Throwable
 * and writes it to the SDK's other log, so an AppsFlyer failure never reaches the caller.
 */
package com.bravalio.platform.android;

import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer tracking: the player as customer user id, login and registration events, and the
 * player's privacy consent.
 */
public class XinydAFTracking {

    public static void loginTracking(XinydUser user) {
        logUserEvent(AFInAppEventType.LOGIN, user);
    }

    public static void registerTracking(XinydUser user) {
        logUserEvent(AFInAppEventType.COMPLETE_REGISTRATION, user);
    }

    /**
     * Skipped silently before init has set Constant.activity or when no user is given. The event
     * carries the user id, with the user's third-party type as the registration method.
     */
    private static void logUserEvent(String event, XinydUser user) {
        if (Constant.activity == null || user == null) {
            return;
        }
        try {
            Map<String, Object> values = new HashMap<>();
            values.put(AFInAppEventParameterName.CUSTOMER_USER_ID, user.getUserID());
            values.put(AFInAppEventParameterName.REGISTRATION_METHOD, user.getUserTpType());
            AppsFlyerLib.getInstance().logEvent(Constant.activity, event, values);
        } catch (Throwable e) {
            SDKLog.writeOtherLog("AppsFlyer " + event + " failed: " + e);
        }
    }

    public static void setAFCustomerUserID(String playerID) {
        // An empty or null player id is not sent.
        if (TextUtils.isEmpty(playerID)) {
            return;
        }
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(playerID);
        } catch (Throwable e) {
            SDKLog.writeOtherLog("AppsFlyer customer id failed: " + e);
        }
    }

    /**
     * Outside the EEA no consent is asked, so AppsFlyer is told the player is no GDPR user.
     */
    public static void savePrivacyStatus(boolean isEeaLocation, boolean timeConsent, boolean targetedConsent) {
        try {
            // Inside the EEA the two consent flags pass as given; for example, timeConsent true
            // and targetedConsent false give forGDPRUser(true, false).
            AppsFlyerConsent consent = isEeaLocation
                    ? AppsFlyerConsent.forGDPRUser(timeConsent, targetedConsent)
                    : AppsFlyerConsent.forNonGDPRUser();
            AppsFlyerLib.getInstance().setConsentData(consent);
        } catch (Throwable e) {
            SDKLog.writeOtherLog("AppsFlyer consent failed: " + e);
        }
    }
}
