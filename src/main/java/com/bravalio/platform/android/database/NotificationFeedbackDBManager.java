/*
 * Keeps notification feedback entries, each a type, body and time, in the notification_feedback
 * table so they can be read back as a list and later pruned. Every method skips its work on a null
 * context. Each one catches any exception by printing its stack trace, so a caller never sees a
 * failure, only a missing write or a short list.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.model.NotificationFeedback;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class NotificationFeedbackDBManager {
    public static final String TABLE_NAME = "notification_feedback";

    public static void insertFeedback(Context context, NotificationFeedback feedback) {
        if (context != null && feedback != null) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
                ContentValues contentValues = new ContentValues();
                contentValues.put("type", feedback.getType());
                contentValues.put("body", feedback.getBody());
                contentValues.put("time", feedback.getTime());
                xinydDBManager.insert(context, TABLE_NAME, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses moveToFirst, then moveToNext, so an empty table skips the loop entirely. An exception
     * during the read leaves the rows already added in the returned list.
     */
    public static ArrayList<NotificationFeedback> selectAllFeedback(Context context) {
        ArrayList<NotificationFeedback> feedbackList = new ArrayList<>();
        if (context != null) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
                Cursor cursor = xinydDBManager.select(TABLE_NAME, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String type = cursor.getString(cursor.getColumnIndex("type"));
                            String body = cursor.getString(cursor.getColumnIndex("body"));
                            String time = cursor.getString(cursor.getColumnIndex("time"));
                            // Each row's type and body are logged at error level as it is read.
                            XinydUtils.logE("type:" + type + "body:" + body);
                            NotificationFeedback feedback = new NotificationFeedback(type, body, time);
                            feedbackList.add(feedback);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return feedbackList;
    }

    /**
     * Deletes rows whose time compares less than the current epoch milliseconds, which are passed
     * as a string argument. Entries stamped before this call are removed, and any with a later
     * time stay.
     */
    public static void deleteFeedback(Context context) {
        if (context != null) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
                xinydDBManager.delete(context, TABLE_NAME, "time<?", new String[]{String.valueOf(System.currentTimeMillis())});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
