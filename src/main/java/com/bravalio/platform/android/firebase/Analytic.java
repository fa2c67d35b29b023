/*
 * Sends Firebase Analytics calls using Constant.activity as the context, and does nothing when no
 * activity is set. One method logs a purchase event tagged with the game and player ids. The other
 * turns the player's EEA location and two consent choices into Firebase consent statuses.
 */
package com.bravalio.platform.android.firebase;

import android.os.Bundle;

import com.bravalio.platform.android.Constant;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Firebase Analytics: the platform purchase event, and the player's consent.
 */
public class Analytic {

    public static void logPlatformEvent() {
        if (Constant.activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // gameID is turned into a string so both bundle values have the same type.
        bundle.putString("game_id", String.valueOf(Constant.gameID));
        bundle.putString("player_id", Constant.currentPlayerID);
        // The event carries only the two ids, with no amount or currency.
        FirebaseAnalytics.getInstance(Constant.activity).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    /**
     * Outside the EEA both consents count as granted.
     */
    public static void setPrivacyStatus(boolean isEeaLocation, boolean analyticsConsent, boolean adConsent) {
        if (Constant.activity == null) {
            return;
        }
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // Inside the EEA the player's choice decides. For example, isEeaLocation true with
        // analyticsConsent false gives ANALYTICS_STORAGE DENIED, while isEeaLocation false gives
        // GRANTED whatever the choice.
        consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status(!isEeaLocation || analyticsConsent));
        consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status(!isEeaLocation || adConsent));
        FirebaseAnalytics.getInstance(Constant.activity).setConsent(consent);
    }

    private static FirebaseAnalytics.ConsentStatus status(boolean granted) {
        return granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
    }
}
