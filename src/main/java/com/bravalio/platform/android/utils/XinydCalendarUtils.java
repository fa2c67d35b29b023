/*
 * Adds, updates, queries and deletes device calendar events through the calendar content provider,
 * using the content resolver of Constant.activity. Each public method wraps its work in a
 * Runnable, and that Runnable runs only after READ_CALENDAR and WRITE_CALENDAR are granted. A
 * denial reports ERROR_PERMISSION_DENIED. Results go to the listener as onSuccess with the event
 * id, or as onFailed with one of the negative codes, or with 0 for most unexpected exceptions.
 * Every callback is skipped when the listener is null. Start and end times arrive as numeric
 * strings in seconds or milliseconds, and parseTimestamp converts them to milliseconds.
 */
package com.bravalio.platform.android.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;

import java.util.TimeZone;

/**
 * 日历事件增删改查工具，操作前先申请日历读写权限
 */
public class XinydCalendarUtils {

    /**
     * These are the error codes passed to onFailed. Add, update and delete report any other
     * exception with code 0.
     */
    public static final int ERROR_INVALID_TIMESTAMP = -1;
    public static final int ERROR_PERMISSION_DENIED = -2;
    public static final int ERROR_EVENT_NOT_FOUND   = -3;
    public static final int ERROR_NO_CALENDAR       = -4;

    /**
     * Add and update both use this default when the caller passes zero or a negative reminder. For
     * example, 0 or -5 becomes a 10 minute reminder.
     */
    private static final int DEFAULT_REMINDER_MINUTES = 10;

    /**
     * Both calendar permissions are requested together in one call.
     */
    private static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    // ========================================================================
    // 公开接口方法
    // ========================================================================

    /**
     * 新增日历事件
     */
    public static void addCalendarEvent(final String title, final String description,
                                        final String startTime, final String endTime,
                                        final int reminderTime,
                                        final XinydInterface.onCalendarEventListener listener) {
        // The same listener receives both the denial callback and the operation result.
        requestPermissionAndExecute(new Runnable() {
            @Override
            public void run() {
                doAdd(title, description, startTime, endTime, reminderTime, listener);
            }
        }, listener);
    }

    /**
     * 修改日历事件（基于 eventId）
     */
    public static void updateCalendarEvent(final long eventId, final String title,
                                           final String description,
                                           final String startTime, final String endTime,
                                           final int reminderTime,
                                           final XinydInterface.onCalendarEventListener listener) {
        requestPermissionAndExecute(new Runnable() {
            @Override
            public void run() {
                doUpdate(eventId, title, description, startTime, endTime, reminderTime, listener);
            }
        }, listener);
    }

    /**
     * 查询日历事件是否存在（基于 eventId）
     */
    public static void queryCalendarEvent(final long eventId,
                                          final XinydInterface.onCalendarEventListener listener) {
        requestPermissionAndExecute(new Runnable() {
            @Override
            public void run() {
                doQuery(eventId, listener);
            }
        }, listener);
    }

    /**
     * 删除日历事件（基于 eventId）
     */
    public static void deleteCalendarEvent(final long eventId,
                                           final XinydInterface.onCalendarEventListener listener) {
        requestPermissionAndExecute(new Runnable() {
            @Override
            public void run() {
                doDelete(eventId, listener);
            }
        }, listener);
    }

    // ========================================================================
    // 权限申请
    // ========================================================================

    private static void requestPermissionAndExecute(final Runnable action,
                                                    final XinydInterface.onCalendarEventListener listener) {
        // The provider work runs synchronously inside onSuccessed, on whatever thread delivers
        // that callback.
        XinydPermission.requestPermission(
                CALENDAR_PERMISSIONS,
                new XinydInterface.onRequestPermissionListener() {
                    @Override
                    public void onSuccessed() {
                        action.run();
                    }
                    @Override
                    public void onFailed(int errCode) {
                        if (listener != null) {
                            listener.onFailed(ERROR_PERMISSION_DENIED, "请求日历权限被拒绝");
                        }
                    }
                }
        );
    }

    // ========================================================================
    // 增删改查实现（供 requestPermissionAndExecute 回调执行）
    // ========================================================================

    /**
     * 新增日历事件
     */
    private static void doAdd(String title, String description,
                               String startTime, String endTime,
                               int reminderTime,
                               XinydInterface.onCalendarEventListener listener) {
        try {
            ContentResolver resolver = Constant.activity.getContentResolver();

            // The calendar is checked before the times are parsed. On a device with no visible
            // writable calendar, the result is ERROR_NO_CALENDAR even if the times are bad.
            long calendarId = getCalendarId(resolver);
            if (calendarId == -1) {
                if (listener != null) {
                    listener.onFailed(ERROR_NO_CALENDAR, "未找到可用日历账户");
                }
                return;
            }

            // A non-numeric string throws NumberFormatException, which the catch below reports as
            // ERROR_INVALID_TIMESTAMP. Blank or non-positive input comes back as -1 and is
            // rejected here.
            long startMillis = parseTimestamp(startTime);
            long endMillis = parseTimestamp(endTime);
            if (startMillis <= 0 || endMillis <= 0) {
                if (listener != null) {
                    listener.onFailed(ERROR_INVALID_TIMESTAMP, "时间戳格式不对");
                }
                return;
            }
            if (reminderTime <= 0) {
                reminderTime = DEFAULT_REMINDER_MINUTES;
            }

            // 插入日历事件
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            // The event is tagged with the device's current default time zone, while DTSTART and
            // DTEND hold absolute epoch milliseconds.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // This marks the event as having an alarm, to match the reminder row inserted below.
            values.put(CalendarContract.Events.HAS_ALARM, 1);

            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            // A null Uri means the provider did not create the event. This case reuses
            // ERROR_NO_CALENDAR.
            if (eventUri == null) {
                if (listener != null) {
                    listener.onFailed(ERROR_NO_CALENDAR, "插入日历事件失败");
                }
                return;
            }

            // The event id is parsed from the end of the returned Uri. Callers pass this id to
            // update, query and delete.
            long eventId = ContentUris.parseId(eventUri);

            // 设置提醒，method 1 = METHOD_ALERT
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, reminderTime);
            reminderValues.put(CalendarContract.Reminders.METHOD, 1);
            // Success is reported from the event insert alone. The result of the reminder insert
            // is not read.
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

            if (listener != null) {
                listener.onSuccess(eventId);
            }
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onFailed(ERROR_INVALID_TIMESTAMP, "时间戳格式不对: " + e.getMessage());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(0, "添加异常: " + e.getMessage());
            }
        }
    }

    /**
     * 修改日历事件（基于 eventId）
     */
    private static void doUpdate(long eventId, String title, String description,
                                  String startTime, String endTime,
                                  int reminderTime,
                                  XinydInterface.onCalendarEventListener listener) {
        try {
            ContentResolver resolver = Constant.activity.getContentResolver();

            // Unlike add, update does not look up a calendar and does not set the time zone.
            long startMillis = parseTimestamp(startTime);
            long endMillis = parseTimestamp(endTime);
            if (startMillis <= 0 || endMillis <= 0) {
                if (listener != null) {
                    listener.onFailed(ERROR_INVALID_TIMESTAMP, "时间戳格式不对");
                }
                return;
            }
            if (reminderTime <= 0) {
                reminderTime = DEFAULT_REMINDER_MINUTES;
            }

            // Only the title, description, start and end are written. The calendar, time zone and
            // alarm flag keep their stored values.
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);

            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            // Zero rows updated means no event matched this id, so the reminders are left
            // untouched.
            int rows = resolver.update(eventUri, values, null, null);
            if (rows <= 0) {
                if (listener != null) {
                    listener.onFailed(ERROR_EVENT_NOT_FOUND, "未找到对应日历事件, eventId=" + eventId);
                }
                return;
            }

            // 删除旧提醒再插入新的
            resolver.delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + "=?",
                    new String[]{String.valueOf(eventId)});

            // After the delete above, the event is left with exactly one reminder, for example a
            // single 10 minute reminder when reminderTime was 0.
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, reminderTime);
            reminderValues.put(CalendarContract.Reminders.METHOD, 1);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

            if (listener != null) {
                listener.onSuccess(eventId);
            }
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onFailed(ERROR_INVALID_TIMESTAMP, "时间戳格式不对: " + e.getMessage());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(0, "修改异常: " + e.getMessage());
            }
        }
    }

    /**
     * 删除日历事件（基于 eventId）
     */
    private static void doDelete(long eventId,
                                  XinydInterface.onCalendarEventListener listener) {
        try {
            ContentResolver resolver = Constant.activity.getContentResolver();
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            // Zero rows deleted means no event matched this id, and it is reported as
            // ERROR_EVENT_NOT_FOUND.
            int rows = resolver.delete(eventUri, null, null);
            if (rows <= 0) {
                if (listener != null) {
                    listener.onFailed(ERROR_EVENT_NOT_FOUND, "未找到对应日历事件, eventId=" + eventId);
                }
                return;
            }
            if (listener != null) {
                listener.onSuccess(eventId);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(0, "删除异常: " + e.getMessage());
            }
        }
    }

    /**
     * 查询日历事件是否存在（基于 eventId）
     */
    private static void doQuery(long eventId,
                                 XinydInterface.onCalendarEventListener listener) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = Constant.activity.getContentResolver();
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            // The DELETED=0 filter makes an event that the provider keeps only as marked-deleted,
            // for example after doDelete, count as missing.
            cursor = resolver.query(eventUri,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.DELETED + "=?", new String[]{"0"}, null);

            // Any returned row means the event exists. The row's contents are not read.
            if (cursor != null && cursor.moveToFirst()) {
                if (listener != null) {
                    listener.onSuccess(eventId);
                }
            } else {
                if (listener != null) {
                    listener.onFailed(ERROR_EVENT_NOT_FOUND, "日历事件不存在, eventId=" + eventId);
                }
            }
        } catch (Exception e) {
            // Unlike add, update and delete, a query exception is reported as
            // ERROR_EVENT_NOT_FOUND rather than 0.
            if (listener != null) {
                listener.onFailed(ERROR_EVENT_NOT_FOUND, "日历事件查询异常: " + e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ========================================================================
    // 内部工具方法
    // ========================================================================

    /** 解析时间戳字符串为毫秒，<10000000000L 视为秒级需转毫秒 */
    private static long parseTimestamp(String timestamp) {
        // Null, empty or blank input gives -1. Non-numeric input throws NumberFormatException to
        // the caller.
        if (timestamp == null || timestamp.trim().isEmpty()) {
            return -1;
        }
        long value = Long.parseLong(timestamp.trim());
        if (value <= 0) {
            return -1;
        }
        // Values below 10000000000 are taken as seconds. For example, "1700000000" becomes
        // 1700000000000 ms, while "1700000000000" is kept as milliseconds.
        if (value < 10000000000L) {
            value *= 1000L;
        }
        return value;
    }

    /** 获取系统可用日历 ID，无则返回 -1 */
    private static long getCalendarId(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // This selects visible calendars with at least contributor access. Since no sort order
            // is given, the first row the provider returns is used.
            cursor = resolver.query(
                    CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=? AND "
                            + CalendarContract.Calendars.VISIBLE + "=?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR), "1"},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // A query error is logged and treated the same as having no calendar, so doAdd reports
            // ERROR_NO_CALENDAR.
            XinydUtils.logE("XinydCalendarUtils -> 查询日历账户异常: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

}
