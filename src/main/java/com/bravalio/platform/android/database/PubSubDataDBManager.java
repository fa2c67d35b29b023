/*
 * Buffers pub/sub payloads in the pub_sub_data table, each row holding a data_id, an int mode and
 * the payload text. Rows are added one at a time, either through XinydDBManager.insert or through
 * an INSERT OR IGNORE statement. They are read back either all at once or in batches ordered by
 * _id. With getRowCount and batchDeleteByIds, a caller can size the backlog, take the lowest-_id
 * batch and then delete those rows by data_id.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.track.PubSubData;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.LinkedList;
import java.util.List;

public class PubSubDataDBManager {
    public static final String TABLE_NAME = "pub_sub_data";

    /**
     * A null object or an empty payload only logs a message and writes nothing; data_id is not
     * checked here.
     */
    public static void insertPubSubData(Context context, PubSubData pubSubData) {
        if (pubSubData == null || TextUtils.isEmpty(pubSubData.getData())) {
            XinydUtils.logD("insert user error: user is null");
        } else {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("data_id", pubSubData.getDataId());
            contentValues.put("mode", pubSubData.getMode());
            contentValues.put("pub_sub_data", pubSubData.getData());
            xinydDBManager.insert(context, TABLE_NAME, contentValues);
        }
    }

    /**
     * Returns every row with no ordering clause, or an empty list when no cursor comes back.
     */
    public static LinkedList<PubSubData> getAllData(Context context) {
        LinkedList<PubSubData> pubSubDataList = new LinkedList<>();
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PubSubData pubSubData = new PubSubData();
                pubSubData.setDataId(cursor.getString(cursor.getColumnIndex("data_id")));
                pubSubData.setData(cursor.getString(cursor.getColumnIndex("pub_sub_data")));
                pubSubData.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                pubSubDataList.add(pubSubData);
            }

            cursor.close();
        }

        return pubSubDataList;
    }

    /**
     * Deletes every row with this data_id; an empty id only logs.
     */
    public static void deletePubSubData(Context context, String dataId) {
        if (TextUtils.isEmpty(dataId)) {
            XinydUtils.logD("delete user by id error: dataId is null");
        } else {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            xinydDBManager.delete(context, TABLE_NAME, "data_id=?", new String[]{dataId});
        }
    }

    /**
     * INSERT OR IGNORE makes SQLite skip a row that would break a unique or primary key constraint
     * instead of raising an error. Where the table has such a constraint, inserting the same row
     * twice adds nothing. Other failures are printed and dropped.
     */
    public static void insertPubSubDataSync(Context context, PubSubData pubSubData) {
        if (pubSubData != null && !TextUtils.isEmpty(pubSubData.getData())) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
                String sql = "INSERT OR IGNORE INTO " + TABLE_NAME + " (data_id, mode, pub_sub_data) VALUES (?, ?, ?)";
                Object[] bindArgs = {pubSubData.getDataId(), pubSubData.getMode(), pubSubData.getData()};
                xinydDBManager.execSQL(sql, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            XinydUtils.logD("insertPubSubDataSync error: data is null");
        }
    }

    /**
     * Returns the COUNT(*) value from the first column of the single result row, or 0 when the
     * query fails. A result of 0 therefore covers both an empty table and an error.
     */
    public static int getRowCount(Context context) {
        int count = 0;

        try {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
            Cursor cursor = xinydDBManager.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public static LinkedList<PubSubData> getDataWithLimit(Context context, int limit) {
        LinkedList<PubSubData> pubSubDataList = new LinkedList<>();

        try {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            // limit is an int concatenated into the SQL. With limit 50 the statement ends in ORDER
            // BY _id ASC LIMIT 50 and returns the 50 rows with the lowest _id. SQLite treats a
            // negative limit as no limit.
            String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY _id ASC LIMIT " + limit;
            Cursor cursor = xinydDBManager.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PubSubData pubSubData = new PubSubData();
                    pubSubData.setDataId(cursor.getString(cursor.getColumnIndex("data_id")));
                    pubSubData.setData(cursor.getString(cursor.getColumnIndex("pub_sub_data")));
                    pubSubData.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                    pubSubDataList.add(pubSubData);
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pubSubDataList;
    }

    /**
     * Issues one parameterised DELETE per non-empty id and skips empty ones. An exception ends the
     * loop, so ids after the failing one stay in the table.
     */
    public static void batchDeleteByIds(Context context, List<String> dataIds) {
        if (dataIds != null && !dataIds.isEmpty()) {
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
                for (String dataId : dataIds) {
                    if (!TextUtils.isEmpty(dataId)) {
                        String sql = "DELETE FROM " + TABLE_NAME + " WHERE data_id = ?";
                        Object[] bindArgs = new Object[]{dataId};
                        xinydDBManager.execSQL(sql, bindArgs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs every row at debug level with all of its columns, each followed by a separator. For
     * example, values a, 1 and x give a|1|x|.
     */
    public static void showTable(Context context) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, null, null, null);
        XinydUtils.logD("____打印表 pub_sub_data 内容_______");
        XinydUtils.logD("data_id | pub_sub_data");

        while (cursor.moveToNext()) {
            int columnCount = cursor.getColumnCount();
            String result = "";

            for (int i = 0; i < columnCount; ++i) {
                result = result + cursor.getString(i) + "|";
            }

            XinydUtils.logD(result);
        }

        cursor.close();
        XinydUtils.logD("____打印表 pub_sub_data 结束_______");
    }
}
