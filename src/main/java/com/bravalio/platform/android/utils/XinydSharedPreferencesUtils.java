/*
 * Wraps one private SharedPreferences file, "SDK_PREF", tied to the application context. init must
 * run first, or every accessor throws IllegalStateException. Getters return "", 0 or false for
 * missing keys. Writes use apply, so they are visible in memory at once and reach disk in the
 * background.
 */
package com.bravalio.platform.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class XinydSharedPreferencesUtils {
    private XinydSharedPreferencesUtils() {
        // Throwing blocks creation even through reflection; the class is only a holder of statics.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static final String PREF_NAME = "SDK_PREF";
    private static volatile Context appContext;

    /**
     * Only the first non-null context is kept, and later calls are ignored; the double check on
     * the volatile field keeps concurrent first calls from racing.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (appContext == null) {
            synchronized (XinydSharedPreferencesUtils.class) {
                if (appContext == null) {
                    // Storing the application context avoids holding on to an Activity.
                    appContext = context.getApplicationContext();
                }
            }
        }
    }

    private static SharedPreferences getSp() {
        if (appContext == null) {
            throw new IllegalStateException("XinydSharedPreferencesUtils is not initialized, please call init(context) first.");
        }
        // Looked up on each call; Android caches the instance per file name, so repeated lookups
        // return the same object.
        return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringValue(String key, String value) {
        getSp().edit()
                .putString(key, value)
                .apply();
    }

    public static String getStringValue(String key) {
        // A missing key and a stored empty string both come back as "".
        return getSp().getString(key, "");
    }

    public static void saveIntValue(String key, int value) {
        getSp().edit()
                .putInt(key, value)
                .apply();
    }

    public static int getIntValue(String key) {
        return getSp().getInt(key, 0);
    }

    public static void saveLongValue(String key, long value) {
        getSp().edit()
                .putLong(key, value)
                .apply();
    }

    public static long getLongValue(String key) {
        return getSp().getLong(key, 0);
    }

    public static void saveBooleanValue(String key, boolean value) {
        getSp().edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBooleanValue(String key) {
        return getSp().getBoolean(key, false);
    }

    public static void removeKey(String key) {
        getSp().edit()
                .remove(key)
                .apply();
    }

    /**
     * Removes every key in "SDK_PREF", not just the ones this class wrote.
     */
    public static void clear() {
        getSp().edit()
                .clear()
                .apply();
    }
}
