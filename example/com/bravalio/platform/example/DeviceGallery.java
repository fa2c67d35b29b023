/*
 * Keeps the gallery as a static list of rows, where item id n sits at position n-1, with each
 * item's bytes in a file under the cache's gallery folder. addPicture and addVideo append a row
 * through add and then write the file that row names. query, openFile and getType find the row
 * again by the URI's trailing id, so pictures and videos share one id sequence. The static methods
 * work from outside the provider, but only after onCreate has set the folder and cleared the list.
 */
package com.bravalio.platform.example;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's media store (Robolectric has none): the pictures and videos of the
 * gallery under content://media/external/{images|video}/media/<id>, each a file with its row
 * (_id, _data, _size, duration, mime_type); pictures saved to the album are added to it.
 */
public class DeviceGallery extends ContentProvider {

    /**
     * Rows are read by position elsewhere: 1 is the file path, 2 the size and 4 the MIME type, so
     * add must build its arrays in this order.
     */
    private static final String[] COLUMNS = {"_id", "_data", "_size", "duration", "mime_type", "_display_name"};
    private static final List<Object[]> rows = new ArrayList<>();
    private static File folder;

    @Override
    public boolean onCreate() {
        // The list is static and outlives provider instances, so clearing it here restarts ids at
        // 1.
        rows.clear();
        folder = new File(getContext().getCacheDir(), "gallery");
        folder.mkdirs();
        return true;
    }

    /** Adds a picture of the given size (a green frame on blue, so a crop shows) to the gallery. */
    public static Uri addPicture(int width, int height) throws Exception {
        Uri uri = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png", 0);
        try (OutputStream out = new FileOutputStream(file(uri))) {
            picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Adds a video of the given length to the gallery (its bytes stand for the clip). */
    public static Uri addVideo(long durationMs) throws Exception {
        Uri uri = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", durationMs);
        try (OutputStream out = new FileOutputStream(file(uri))) {
            // 64 KiB of zeros, so query reports a _size of 65536 for every video.
            out.write(new byte[64 * 1024]);
        }
        return uri;
    }

    /** The picture the gallery and the camera hand out. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 200, 90));
        // For 480x360 the frame spans 120 to 360 across and 90 to 270 down, the middle half each
        // way.
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        return bitmap;
    }

    private static Uri add(Uri table, String mime, long duration) {
        // The id is one past the count, so the third item added gets 3 whatever its kind.
        long id = rows.size() + 1;
        Uri uri = ContentUris.withAppendedId(table, id);
        // The file name is the table URI's second segment plus the id, e.g. images_3 or video_4
        // for the stock URIs; _size is stored as 0 because query fills it in.
        rows.add(new Object[]{id, new File(folder, table.getPathSegments().get(1) + "_" + id).getPath(), 0L, duration, mime, "item_" + id});
        return uri;
    }

    private static Object[] row(Uri uri) {
        long id = ContentUris.parseId(uri);
        // Ids outside 1..size give null, which file turns into FileNotFoundException and query
        // into an empty cursor.
        return id >= 1 && id <= rows.size() ? rows.get((int) id - 1) : null;
    }

    private static File file(Uri uri) throws FileNotFoundException {
        Object[] row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File((String) row[1]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = row(uri);
        if (row != null) {
            // The clone takes the live file length, leaving the stored row's _size at 0.
            Object[] values = row.clone();
            values[2] = new File((String) row[1]).length();
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        // Only a row is recorded here, with image/jpeg when no MIME type is given; its file comes
        // into being when something writes to it through openFile.
        return add(uri, mime == null ? "image/jpeg" : mime, 0);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode string such as "r" or "w" into the flags the descriptor is opened
        // with.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = row(uri);
        // Index 4 holds the MIME type given when the row was added.
        return row == null ? null : (String) row[4];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
