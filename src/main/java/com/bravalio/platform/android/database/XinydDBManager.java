/*
 * Provides a process-wide SQLite database shared by the SDK's tables. getInstance creates a single
 * SQLiteOpenHelper on first use, bound to the application context. onCreate runs every statement
 * in TABLES, and onUpgrade runs the same statements again. The insert, update, delete, query and
 * raw-SQL wrappers are synchronized on that instance and open the database through
 * getWritableDatabase or getReadableDatabase on each call.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite store: one shared database, safe to use from any thread.
 */
public class XinydDBManager extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION makes the helper call onUpgrade on existing installs.
     */
    private static final String DB_NAME = "xinyd_sdk.db";
    private static final int DB_VERSION = 1;

    /**
     * Every statement uses IF NOT EXISTS, so running them again adds only missing tables and never
     * alters existing ones. In permission_status and html_game_note, ON CONFLICT REPLACE makes
     * inserting an existing name replace its row, so a status can be stored more than once without
     * error.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS user_info (user_id TEXT PRIMARY KEY, user_tp_type TEXT DEFAULT '', "
                    + "user_tp_id TEXT DEFAULT '', user_tp_data TEXT DEFAULT '', user_last_login TEXT DEFAULT '', "
                    + "user_session TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS permission_status (permission_name TEXT UNIQUE ON CONFLICT REPLACE, "
                    + "is_requested INTEGER)",
            "CREATE TABLE IF NOT EXISTS html_game_note (game_id TEXT UNIQUE ON CONFLICT REPLACE, version TEXT)",
            "CREATE TABLE IF NOT EXISTS notification_feedback (type TEXT, body TEXT, time INTEGER)",
            "CREATE TABLE IF NOT EXISTS qa_repository (qa_id INTEGER, lang TEXT, quesiton TEXT)",
            "CREATE TABLE IF NOT EXISTS pub_sub_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_id TEXT UNIQUE, "
                    + "mode INTEGER, pub_sub_data TEXT)",
            "CREATE TABLE IF NOT EXISTS google_order_new (user_id TEXT, player_id TEXT, order_sn TEXT PRIMARY KEY, "
                    + "sku TEXT, price_amount_micros TEXT, price_currency_code TEXT, order_status INTEGER, "
                    + "trade_seq TEXT, purchase_data TEXT, extra TEXT)"
    };

    private static XinydDBManager instance;

    private XinydDBManager(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized on the class, so two threads that call it first together still get one
     * instance.
     */
    public static synchronized XinydDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new XinydDBManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the creation statements: tables added in a newer TABLES appear, while columns of
        // tables that already exist stay as they were.
        onCreate(db);
    }

    public synchronized long insert(Context context, String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public synchronized int update(Context context, String table, ContentValues values, String where, String[] args) {
        // Returns the number of rows changed; a null where clause updates every row.
        return getWritableDatabase().update(table, values, where, args);
    }

    public synchronized int delete(Context context, String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public synchronized Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // The lock covers only the query itself. The caller owns the returned Cursor and must
        // close it.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public synchronized void execSQL(String sql, Object[] bindArgs) {
        // bindArgs fill the ? placeholders in order. This is for statements that return no rows.
        getWritableDatabase().execSQL(sql, bindArgs);
    }

    public synchronized Cursor rawQuery(String sql, String[] args) {
        // As with select, the returned Cursor belongs to the caller.
        return getReadableDatabase().rawQuery(sql, args);
    }
}
