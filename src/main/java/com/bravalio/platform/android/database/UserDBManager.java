/*
 * Stores account records in the user_info table keyed by user_id, including third-party login
 * fields, a last-login value and the session. insertOrUpdateUser reads the stored row through
 * getUserByID to choose between a partial update and a full insert. The read paths rebuild each
 * session by passing the stored text to the XinydUserSession constructor. Because the session is
 * written as its toString output, that text and the constructor must stay compatible.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class UserDBManager {
    public static final String TABLE_NAME = "user_info";

    /**
     * A null user or an empty user_id only logs a message.
     */
    public static void insertOrUpdateUser(Context context, XinydUser user) {
        if (user != null && !TextUtils.isEmpty(user.getUserID())) {
            // Looks up the stored row first so the branches below know whether one exists.
            XinydUser oldUser = getUserByID(context, user.getUserID());
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            ContentValues contentValues = new ContentValues();
            // For example, when only the last login differs and the user has no session, the
            // update writes that single column.
            if (oldUser != null) {
                // Each field is replaced only when it differs and the new value is non-empty, so an
                // empty value never clears a stored one. Stored values must be non-null for equals.
                if (!oldUser.getUserTpType().equals(user.getUserTpType()) && !TextUtils.isEmpty(user.getUserTpType())) {
                    contentValues.put("user_tp_type", user.getUserTpType());
                }

                if (!oldUser.getUserTpID().equals(user.getUserTpID()) && !TextUtils.isEmpty(user.getUserTpID())) {
                    contentValues.put("user_tp_id", user.getUserTpID());
                }

                if (!oldUser.getUserTpData().equals(user.getUserTpData()) && !TextUtils.isEmpty(user.getUserTpData())) {
                    contentValues.put("user_tp_data", user.getUserTpData());
                }

                if (!oldUser.getUserLastLogin().equals(user.getUserLastLogin()) && !TextUtils.isEmpty(user.getUserLastLogin())) {
                    contentValues.put("user_last_login", user.getUserLastLogin());
                }

                // The session is written whenever one is present, even if it is unchanged, unlike
                // the fields above.
                if (user.getUserSession() != null) {
                    contentValues.put("user_session", user.getUserSession().toString());
                }

                // The update is matched on user_id, which this path never changes.
                xinydDBManager.update(context, TABLE_NAME, contentValues, "user_id=?", new String[]{user.getUserID()});
            } else {
                // A new row takes every field as given, empty or not. The user must carry a
                // session, because toString is called on it without a null check.
                contentValues.put("user_id", user.getUserID());
                contentValues.put("user_tp_type", user.getUserTpType());
                contentValues.put("user_tp_id", user.getUserTpID());
                contentValues.put("user_tp_data", user.getUserTpData());
                contentValues.put("user_last_login", user.getUserLastLogin());
                contentValues.put("user_session", user.getUserSession().toString());
                xinydDBManager.insert(context, TABLE_NAME, contentValues);
            }
        } else {
            XinydUtils.logD("insert user error: user is null");
        }
    }

    /**
     * Returns the first row for this id as a user, or null when the id is empty or no row matches.
     * The cursor is closed on both paths.
     */
    public static XinydUser getUserByID(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            XinydUtils.logD("get user by id error: user is null");
            return null;
        } else {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            Cursor cursor = xinydDBManager.select(TABLE_NAME, null, "user_id=?", new String[]{uid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                XinydUser user = new XinydUser();
                user.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
                user.setUserTpType(cursor.getString(cursor.getColumnIndex("user_tp_type")));
                user.setUserTpID(cursor.getString(cursor.getColumnIndex("user_tp_id")));
                user.setUserTpData(cursor.getString(cursor.getColumnIndex("user_tp_data")));
                user.setUserSession(new XinydUserSession(cursor.getString(cursor.getColumnIndex("user_session"))));
                user.setUserLastLogin(cursor.getString(cursor.getColumnIndex("user_last_login")));
                cursor.close();
                return user;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }
    }

    /**
     * Sorted by user_last_login descending, so the row with the greatest stored value comes first.
     * An empty table or a null cursor gives an empty list.
     */
    public static ArrayList<XinydUser> getAllUser(Context context) {
        ArrayList<XinydUser> userList = new ArrayList<>();
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, null, null, "user_last_login DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                XinydUser user = new XinydUser();
                user.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
                user.setUserTpType(cursor.getString(cursor.getColumnIndex("user_tp_type")));
                user.setUserTpID(cursor.getString(cursor.getColumnIndex("user_tp_id")));
                user.setUserTpData(cursor.getString(cursor.getColumnIndex("user_tp_data")));
                user.setUserSession(new XinydUserSession(cursor.getString(cursor.getColumnIndex("user_session"))));
                user.setUserLastLogin(cursor.getString(cursor.getColumnIndex("user_last_login")));
                userList.add(user);
            }

            cursor.close();
        }

        return userList;
    }

    /**
     * Removes every row with this user_id; an empty id only logs.
     */
    public static void deleteUser(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            XinydUtils.logD("delete user by id error: uid is null");
        } else {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            xinydDBManager.delete(context, TABLE_NAME, "user_id=?", new String[]{uid});
        }
    }

    /**
     * Logs every row at debug level, each column value followed by a separator.
     */
    public static void showTable(Context context) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, null, null, null);
        XinydUtils.logD("____打印表 user_info 内容_______");
        XinydUtils.logD("user_id | user_tp_type | user_tp_id | user_tp_data | user_session | user_last_login");

        while (cursor.moveToNext()) {
            int columnCount = cursor.getColumnCount();
            String result = "";

            for (int i = 0; i < columnCount; ++i) {
                result = result + cursor.getString(i) + "|";
            }

            XinydUtils.logD(result);
        }

        cursor.close();
        XinydUtils.logD("____打印表 user_info 结束_______");
    }
}
