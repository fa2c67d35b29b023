/*
 * Stores and reads a version string for the current game, keyed by the game_id taken from
 * Constant.gameID rather than from a parameter.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

public class HtmlGameVersionManager {

    private static final String TABLE_NAME = "html_game_note";

    /**
     * Only inserts a row for the current game id; no existing row is looked up or updated here. A
     * null context or an empty version does nothing.
     */
    public static void insertOrUpdateVersion(Context context, String version) {
        if (context == null || TextUtils.isEmpty(version)) {
            return;
        }
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("game_id", String.valueOf(Constant.gameID));
        contentValues.put("version", version);
        xinydDBManager.insert(context,TABLE_NAME,contentValues);
    }

    /**
     * Returns the version from the first row for Constant.gameID, or an empty string when the
     * context is null, no cursor comes back or no row matches. The finally block closes the cursor
     * even on the early return.
     */
    public static String getVersionByGameId(Context context) {
        if (context != null) {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            Cursor cursor = xinydDBManager.select(TABLE_NAME,null,"game_id=?",new String[]{String.valueOf(Constant.gameID)},null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        return cursor.getString(cursor.getColumnIndex("version"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return "";
    }
}
