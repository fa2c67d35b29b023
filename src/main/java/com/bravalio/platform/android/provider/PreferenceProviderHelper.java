/*
 * Moves device ids between this app and other installed apps through content providers at the
 * authority "<package>.SharedPreferencesProvider", and wraps typed put, get, contains, remove and
 * clear calls on such a provider. getOtherAppDeviceId turns "x:package" link entries into provider
 * lookups, falls back to this app's own provider, and posts the ids it finds to the server as one
 * JSON object. The link list stays in a shared static field until the server answers with code 0,
 * so uploadOtherAppDeviceIdWhenBack can send it again. saveDeviceIdToOtherApp writes this app's id
 * the other way.
 */
package com.bravalio.platform.android.provider;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceProviderHelper {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "xydSDK_PreferenceProviderHelper";
    /**
     * Last non-empty link list given to getOtherAppDeviceId; it is reset to an empty array only
     * after the server accepts that same array. It is volatile so uploadOtherAppDeviceIdWhenBack
     * sees the newest list written from any thread.
     */
    private static volatile JSONArray deviceLinkRead = new JSONArray();

    /**
     * 静态方法：检查目标应用的 SharedPreferencesProvider 是否可用
     *
     * @param context     当前 Context
     * @param packageName 目标应用包名
     * @return true 表示可用；false表示应用未安装或Provider不存在
     */
    private static boolean isProviderAvailable(Context context, String packageName) {
        try {
            // 检查应用是否安装
            context.getPackageManager().getPackageInfo(packageName, 0);

            // 检查 Provider 是否可访问
            String authority = packageName + ".SharedPreferencesProvider";
            // The URI is only used to resolve the authority; a non-null client means the system
            // found a provider registered for it.
            Uri testUri = Uri.parse("content://" + authority + "/preferences");
            // 使用 ContentProviderClient 检查 Provider 是否存在
            ContentProviderClient client = null;
            try {
                // An unstable client is used so a crash in the other app's provider process is not
                // fatal to this process.
                client = context.getContentResolver().acquireUnstableContentProviderClient(testUri);
                return client != null;
            } finally {
                // Released in finally so the client is let go on the return path as well as on
                // exceptions.
                if (client != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.release();
                    } else {
                        client.release();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException when the package manager cannot see the
            // package, so the provider is treated as unavailable.
            android.util.Log.w(TAG, "\u76ee\u6807\u5e94\u7528\u672a\u5b89\u88c5: " + packageName);
            return false;
        } catch (Exception e) {
            // Any other failure, such as a null context or a security error, also counts as
            // unavailable rather than propagating.
            android.util.Log.w(TAG, "\u68c0\u67e5 Provider \u53ef\u7528\u6027\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * Retries with the stored list; once a successful upload has emptied it, the empty check in
     * getOtherAppDeviceId returns at once and nothing is sent.
     */
    public static void uploadOtherAppDeviceIdWhenBack() {
        getOtherAppDeviceId(deviceLinkRead);
    }

    /**
     * Returns immediately; all provider reads and the network call happen on a new thread. The
     * list is remembered first so a later retry can resend it if this run fails.
     */
    public static void getOtherAppDeviceId(JSONArray array) {
        try {
            // A null or empty list returns without replacing the stored list.
            if (array == null || array.length() == 0) {
                return;
            }

            // Same lock as the success callback, so this write cannot interleave with its
            // compare-and-clear.
            synchronized (PreferenceProviderHelper.class) {
                deviceLinkRead = array;
            }
            // Provider queries are cross-process calls and the request goes to the network, so the
            // work runs off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Example: entry "7:pkg.b" reads key "7:pkg.b_device_id" from pkg.b's
                        // provider and, if found, adds "7:pkg.b" -> id to the JSON object.
                        for (int i = 0; i < array.length(); i++) {
                            String deviceLinkInfo = array.getString(i);
                            if (deviceLinkInfo.isEmpty()) {
                                continue;
                            }

                            String[] strings = deviceLinkInfo.split(":");
                            // Only entries with exactly one colon pass; "pkg.b" or "7:pkg.b:x" are
                            // skipped. The part after the colon is taken as the other app's
                            // package name.
                            if (strings.length != 2) {
                                continue;
                            }
                            String otherAppKey = strings[1];
                            // The key is the whole entry plus the suffix, matching the key the
                            // other app builds from its own gameID and package in
                            // saveDeviceIdToOtherApp.
                            String deviceIdKey = deviceLinkInfo + "_device_id";

                            // 检查目标应用 Provider 是否可用
                            String otherAppDeviceId = "";
                            // Constant.activity serves as the Context; if it is unusable the check
                            // returns false and the lookup falls back to the local provider.
                            boolean providerAvailable = isProviderAvailable(Constant.activity, otherAppKey);
                            if (providerAvailable) {
                                SharedPreferencesProvider provider =
                                        new SharedPreferencesProvider(otherAppKey);
                                otherAppDeviceId = getString(Constant.activity, provider,
                                        deviceIdKey,"");
                                android.util.Log.e(TAG,deviceIdKey+" in otherApp: "+otherAppDeviceId);
                            } else {
                                android.util.Log.w(TAG, "\u76ee\u6807\u5e94\u7528 Provider \u4e0d\u53ef\u7528\uff0c\u8df3\u8fc7: " + otherAppKey);
                            }

                            // 目标应用中没有取到时，再查本地是否有此值
                            if (otherAppDeviceId.isEmpty()) {
                                // When the other app gives nothing, the same key is looked up in
                                // this app's own provider.
                                otherAppDeviceId = getDeviceIdFromContentProvider(deviceIdKey);
                                android.util.Log.e(TAG,deviceIdKey+" in self: "+otherAppDeviceId);
                            }

                            // Empty ids are left out; a repeated entry overwrites the earlier
                            // value in the JSON object.
                            if (!otherAppDeviceId.isEmpty()) {
                                jsonObject.put(deviceLinkInfo, otherAppDeviceId);
                            }
                        }

                        // When no id was found, no request is made and the stored list remains for
                        // the next retry.
                        if (jsonObject.length() != 0) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("device_link", jsonObject.toString());

                            XinydNetwork.makeRequest(params, "apis/sdk_new/account/record_device_link", new XinydInterface.onRequestListener() {
                                @Override
                                public void onResult(int code, String msg, JSONObject object) {
                                    // Code 0 is taken as success. The list is cleared only if it
                                    // is still this exact array instance, so a newer list stored
                                    // while the request was in flight is kept.
                                    if (code == 0) {
                                        synchronized (PreferenceProviderHelper.class) {
                                            if (deviceLinkRead == array) {
                                                deviceLinkRead = new JSONArray();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure ends this run; the stored list is left as is, so a later
                        // uploadOtherAppDeviceIdWhenBack can retry.
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes deviceId into the provider of every linked app that is reachable, on a new thread;
     * this method returns before any write is done and reports no result.
     */
    public static void saveDeviceIdToOtherApp(JSONArray array, String deviceId) {
        try {
            if (array == null || array.length() == 0) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            String deviceLinkInfo = array.getString(i);
                            if (deviceLinkInfo.isEmpty()) {
                                continue;
                            }

                            String[] strings = deviceLinkInfo.split(":");
                            if (strings.length != 2) {
                                continue;
                            }
                            String otherAppKey = strings[1];

                            // 检查目标应用 Provider 是否可用
                            if (!isProviderAvailable(Constant.activity, otherAppKey)) {
                                android.util.Log.w(TAG, "\u76ee\u6807\u5e94\u7528 Provider \u4e0d\u53ef\u7528\uff0c\u8df3\u8fc7\u4fdd\u5b58: " + otherAppKey);
                                continue;
                            }

                            // The key comes from this app's own gameID and package, not from the
                            // entry, so every target app gets the same key.
                            String deviceIdKey = Constant.gameID + ":" + Constant.packageName + "_device_id";
                            SharedPreferencesProvider provider =
                                    new SharedPreferencesProvider(otherAppKey);
                            android.util.Log.e(TAG, "save other app, " + " " + deviceLinkInfo + " : " + deviceId);
                            // The boolean result is ignored; a failed insert shows only as the
                            // error log inside putString.
                            putString(Constant.activity, provider.getContentURI(), deviceIdKey, deviceId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the provider at this app's own authority; gives "" when the key is missing, is
     * not a string, or the query fails.
     */
    public static String getDeviceIdFromContentProvider(String key){
        SharedPreferencesProvider provider =
                new SharedPreferencesProvider(Constant.packageName);
        return  getString(Constant.activity, provider,
                key,"");
    }

    /**
     * Stores the id locally under the same own key that saveDeviceIdToOtherApp writes into other
     * apps.
     */
    public static void saveDeviceIdToContentProvider(String deviceId){
        String deviceIdKey = Constant.gameID + ":" + Constant.packageName + "_device_id";
        SharedPreferencesProvider provider =
                new SharedPreferencesProvider(Constant.packageName);
        putString(Constant.activity, provider.getContentURI(), deviceIdKey, deviceId);
    }

    /**
     * 存储字符串
     */
    public static boolean putString(Context context, Uri contentUri, String key, String value) {
        // Sends one row with the key and a "string_value" column; the other put methods differ
        // only in the column name and value type.
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("string_value", value);
            Uri insertUri= context.getContentResolver().insert(contentUri, values);
            // A null URI from insert is reported as failure; exceptions such as a denied write
            // also give false.
            return insertUri!=null;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u5b58\u50a8\u5b57\u7b26\u4e32\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 存储整数
     */
    public static boolean putInt(Context context, Uri contentUri, String key, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("int_value", value);
            Uri insertUri = context.getContentResolver().insert(contentUri, values);
            return insertUri != null;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u5b58\u50a8\u6574\u6570\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 存储布尔值
     */
    public static boolean putBoolean(Context context, Uri contentUri, String key, boolean value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("boolean_value", value);
            Uri insertUri = context.getContentResolver().insert(contentUri, values);
            return insertUri != null;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u5b58\u50a8\u5e03\u5c14\u503c\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 存储长整型
     */
    public static boolean putLong(Context context, Uri contentUri, String key, long value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("long_value", value);
            Uri insertUri = context.getContentResolver().insert(contentUri, values);
            return insertUri != null;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u5b58\u50a8\u957f\u6574\u578b\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 存储浮点数
     */
    public static boolean putFloat(Context context, Uri contentUri, String key, float value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("float_value", value);
            Uri insertUri = context.getContentResolver().insert(contentUri, values);
            return insertUri != null;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u5b58\u50a8\u6d6e\u70b9\u6570\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取字符串
     */
    public static String getString(Context context, SharedPreferencesProvider provider, String key, String defaultValue) {
        Cursor cursor = null;
        try {
            Uri keyUri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(keyUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when a column is absent, which lands in the catch
                // and yields the default.
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                // Only a row whose type is "string" is returned; a value stored under another type
                // gives the default and is not converted.
                if ("string".equals(type)) {
                    return value;
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u83b7\u53d6\u5b57\u7b26\u4e32\u5931\u8d25: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached on a null cursor, an empty result, a type mismatch or any exception.
        return defaultValue;
    }

    /**
     * 获取整数
     */
    public static int getInt(Context context, SharedPreferencesProvider provider, String key, int defaultValue) {
        Cursor cursor = null;
        try {
            Uri keyUri = provider.buildKeyUri(key);
            // Same lookup as getString; a row typed "int" with value "12" returns 12, while a row
            // typed "long" returns defaultValue.
            cursor = context.getContentResolver().query(keyUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                if ("int".equals(type)) {
                    // A value that cannot be parsed throws NumberFormatException, which is caught
                    // and gives the default.
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u83b7\u53d6\u6574\u6570\u5931\u8d25: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /**
     * 获取布尔值
     */
    public static boolean getBoolean(Context context, SharedPreferencesProvider provider, String key, boolean defaultValue) {
        Cursor cursor = null;
        try {
            Uri keyUri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(keyUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                if ("boolean".equals(type)) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text gives false, not the default.
                    return Boolean.parseBoolean(value);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u83b7\u53d6\u5e03\u5c14\u503c\u5931\u8d25: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /**
     * 获取长整型
     */
    public static long getLong(Context context, SharedPreferencesProvider provider, String key, long defaultValue) {
        Cursor cursor = null;
        try {
            Uri keyUri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(keyUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                if ("long".equals(type)) {
                    // Parse failures are caught below and give defaultValue.
                    return Long.parseLong(value);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u83b7\u53d6\u957f\u6574\u578b\u5931\u8d25: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /**
     * 获取浮点数
     */
    public static float getFloat(Context context, SharedPreferencesProvider provider, String key, float defaultValue) {
        Cursor cursor = null;
        try {
            Uri keyUri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(keyUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                if ("float".equals(type)) {
                    // Float.parseFloat accepts any text Float.valueOf accepts; a parse failure
                    // gives defaultValue.
                    return Float.parseFloat(value);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u83b7\u53d6\u6d6e\u70b9\u6570\u5931\u8d25: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /**
     * 检查key是否存在
     */
    public static boolean contains(Context context, SharedPreferencesProvider provider, String key) {
        Cursor cursor = null;
        try {
            Uri keyUri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(keyUri, null, null, null, null);
            // True when the query returns at least one row, whatever its stored type; the cursor
            // is still closed in finally.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u68c0\u67e5key\u5b58\u5728\u5931\u8d25: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除指定key
     */
    public static boolean remove(Context context, SharedPreferencesProvider provider, String key) {
        try {
            Uri keyUri = provider.buildKeyUri(key);
            int deleted = context.getContentResolver().delete(keyUri, null, null);
            // Zero deleted rows, such as for a missing key, count as failure.
            return deleted > 0;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u5220\u9664key\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 清空所有数据
     */
    public static boolean clear(Context context, SharedPreferencesProvider provider) {
        try {
            int deleted = context.getContentResolver().delete(provider.CONTENT_URI, null, null);
            // Any non-negative count counts as success, so clearing an already empty store returns
            // true; only an exception gives false.
            return deleted >= 0;
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u6e05\u7a7a\u6570\u636e\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取所有数据（用于调试）
     */
    public static void getAllPreferences(Context context, SharedPreferencesProvider provider) {
        Cursor cursor = null;
        try {
            // Queries the provider's base URI rather than a key URI, so every stored row comes
            // back.
            cursor = context.getContentResolver().query(provider.CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                android.util.Log.d(TAG, "\u6240\u6709SharedPreferences\u6570\u636e:");
                // do-while because moveToFirst already put the cursor on the first row; each row
                // is logged with its key, value and type.
                do {
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                    android.util.Log.d(TAG, "  " + key + " = " + value + " (" + type + ")");
                } while (cursor.moveToNext());
            } else {
                android.util.Log.d(TAG, "\u6ca1\u6709\u5b58\u50a8\u4efb\u4f55SharedPreferences\u6570\u636e");
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "\u83b7\u53d6\u6240\u6709\u6570\u636e\u5931\u8d25: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
