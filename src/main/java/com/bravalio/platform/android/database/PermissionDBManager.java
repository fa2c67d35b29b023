/*
 * Records and looks up whether each named permission has been requested. Constant.activity serves
 * as the database context, so that field must be set before either method is called.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

public class PermissionDBManager {
    public static final String TABLE_NAME = "permission_status";

    /**
     * Inserts a row for the permission with the given flag. An empty name is ignored, and any
     * failure is only printed.
     */
    public static void insertPermissionStatus(String permissionName, int isRequested) {
        if (!TextUtils.isEmpty(permissionName)) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(Constant.activity);
                ContentValues contentValues = new ContentValues();
                contentValues.put("permission_name", permissionName);
                contentValues.put("is_requested", isRequested);
                xinydDBManager.insert(Constant.activity, TABLE_NAME, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the is_requested value of the first row for this name. It returns -1 when the name
     * is empty, no row matches or any exception occurs. The cursor is closed on both the found and
     * the not-found paths.
     */
    public static int selectPermissionStatus(String permissionName) {
        if (!TextUtils.isEmpty(permissionName)) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(Constant.activity);
                Cursor cursor = xinydDBManager.select(TABLE_NAME, new String[]{"is_requested"}, "permission_name=?", new String[]{permissionName}, null);
                if (cursor.moveToFirst()) {
                    int isRequested = cursor.getInt(cursor.getColumnIndex("is_requested"));
                    cursor.close();
                    return isRequested;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
