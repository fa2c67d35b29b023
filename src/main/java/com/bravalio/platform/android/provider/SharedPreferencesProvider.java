/*
 * Lets other apps read and write this app's key-value store through a content provider. The system
 * creates it with the no-argument constructor and calls onCreate, which sets CONTENT_URI from the
 * app's own package. A client creates it with a package name only to build that app's URIs. query,
 * insert, update and delete all work on one SharedPreferences file. The key comes from the last
 * URI segment, or from the "key" value on insert.
 */
package com.bravalio.platform.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Shares one SharedPreferences file with the other games of the same maker, under the authority
 * "<package>.SharedPreferencesProvider": insert a "key" with one of string_value, int_value,
 * boolean_value, long_value or float_value; query a key (or all) as rows of key, value, type;
 * delete a key, or all. Built with a package name, it only builds that app's URIs.
 */
public class SharedPreferencesProvider extends ContentProvider {

    /**
     * The one SharedPreferences file that every operation reads or writes.
     */
    private static final String PREFS_NAME = "xyd_shared_provider";
    private static final String BASE_PATH = "preferences";
    /**
     * The order decides which column wins in insert when a request carries more than one
     * "<type>_value".
     */
    private static final String[] TYPES = {"string", "int", "boolean", "long", "float"};

    /**
     * Set by the package-name constructor or by onCreate, and null until one of them runs. Every
     * URI that insert returns and buildKeyUri builds starts from it.
     */
    public Uri CONTENT_URI;

    /**
     * The system needs a public no-argument constructor to create the provider. CONTENT_URI is
     * then set later, in onCreate.
     */
    public SharedPreferencesProvider() {

    }

    public SharedPreferencesProvider(String packageName) {
        CONTENT_URI = contentUri(packageName);
    }

    private static Uri contentUri(String packageName) {
        return Uri.parse("content://" + packageName + ".SharedPreferencesProvider/" + BASE_PATH);
    }

    public Uri getContentURI() {
        return CONTENT_URI;
    }

    /**
     * For example, a key of "coins" gives ".../preferences/coins", which keyOf then reads back as
     * "coins".
     */
    public Uri buildKeyUri(String key) {
        return CONTENT_URI.buildUpon().appendPath(key).build();
    }

    @Override
    public boolean onCreate() {
        CONTENT_URI = contentUri(getContext().getPackageName());
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The key a URI names, or null for the whole store. */
    private static String keyOf(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every stored entry is scanned and filtered by key. The value is given as text, and the
        // type column tells the reader how to convert it back.
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value", "type"});
        String key = keyOf(uri);
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (key == null || key.equals(entry.getKey())) {
                Object value = entry.getValue();
                cursor.addRow(new Object[]{entry.getKey(), String.valueOf(value), typeOf(value)});
            }
        }
        return cursor;
    }

    /**
     * Any type not listed, such as a string set, is labelled "string", and query gives its
     * String.valueOf text.
     */
    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Float) {
            return "float";
        }
        return "string";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The key comes from the values, not from the URI. Without a key nothing is written.
        String key = values.getAsString("key");
        if (key == null) {
            return null;
        }
        SharedPreferences.Editor editor = prefs().edit();
        // Only the first value column found in TYPES order is stored. If a request has both
        // int_value and string_value, the int is kept and the string is ignored.
        for (String type : TYPES) {
            String column = type + "_value";
            if (!values.containsKey(column)) {
                continue;
            }
            switch (type) {
                case "int":
                    editor.putInt(key, values.getAsInteger(column));
                    break;
                case "boolean":
                    editor.putBoolean(key, values.getAsBoolean(column));
                    break;
                case "long":
                    editor.putLong(key, values.getAsLong(column));
                    break;
                case "float":
                    editor.putFloat(key, values.getAsFloat(column));
                    break;
                default:
                    editor.putString(key, values.getAsString(column));
            }
            // apply writes to disk in the background. Reads in this process see the new value at
            // once.
            editor.apply();
            return CONTENT_URI.buildUpon().appendPath(key).build();
        }
        // Nothing is written when the request has no recognised value column.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = keyOf(uri);
        SharedPreferences prefs = prefs();
        if (key == null) {
            // Counts the entries before clearing them, so the caller learns how many were removed.
            int count = prefs.getAll().size();
            prefs.edit().clear().apply();
            return count;
        }
        if (!prefs.contains(key)) {
            return 0;
        }
        prefs.edit().remove(key).apply();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same as insert, so the URI's path is ignored and the key comes from the values. Returns
        // 1 if a value was written, 0 if not.
        return insert(uri, values) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
