/*
 * Serves calendar, event and reminder rows from an in-memory SQLite database built in onCreate, so
 * each provider instance starts with only the one seeded calendar. Every operation takes its table
 * from the URI's first path segment. Query, update and delete also narrow the caller's selection
 * to the id a URI ends with.
 */
package com.bravalio.platform.example;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the device's calendar provider (Robolectric has none): one local calendar and
 * its calendars, events and reminders tables, addressed as Android's calendar provider does.
 */
public class DeviceCalendar extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so nothing written here outlives this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, visible INTEGER, calendar_access_level INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, "
                + "dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        // As the first row of an empty table, this calendar gets _id 1.
        db.execSQL("INSERT INTO calendars (calendar_displayName, visible, calendar_access_level) VALUES ('Phone', 1, 700)");
        return true;
    }

    /** The table a URI names (its first path segment). */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row id a URI ends with. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // A last segment that is not a number makes parseId throw. For events/5 with selection
        // "deleted=0" the result is "(deleted=0) AND _id=5"; the brackets keep an OR in the
        // caller's selection from escaping the id test.
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the new
        // id is appended, so events becomes events/3.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
