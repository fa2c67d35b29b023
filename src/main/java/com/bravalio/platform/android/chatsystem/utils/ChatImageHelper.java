package com.bravalio.platform.android.chatsystem.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of the chat: picking one from the album and sending it, decoding the local file, and
 * saving a previewed picture to the album.
 */
public class ChatImageHelper {
    /** The album picker's request code, as the SDK's other album pick uses. */
    public static final int ALBUM_REQUEST = 1006;

    private static XinydInterface.onSelectChatImageListener albumListener;

    /**
     * Opens the album; the picked picture comes back through onActivityResult.
     */
    public static void getImageFromAlbum(XinydInterface.onSelectChatImageListener listener) {
        albumListener = listener;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            Constant.activity.startActivityForResult(intent, ALBUM_REQUEST);
        } catch (Exception e) {
            albumListener = null;
            listener.onFailed();
        }
    }

    /**
     * Copies the picked picture into the app's files and reports its size and path.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ALBUM_REQUEST || albumListener == null) {
            return;
        }
        XinydInterface.onSelectChatImageListener listener = albumListener;
        albumListener = null;
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            listener.onFailed();
            return;
        }
        File file = new File(new File(Constant.activity.getFilesDir(), "chat_send"), "img_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (InputStream in = Constant.activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            listener.onFailed();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            listener.onFailed();
            return;
        }
        listener.onSuccess(options.outWidth, options.outHeight, file.getPath());
    }

    /**
     * Downloads the picture off the main thread, then saves it; an empty URL does nothing.
     */
    public static void downloadImageToAlbum(final String imageUrl, final XinydInterface.onSaveImageToAlbumListener listener) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    try (InputStream in = new BufferedInputStream(connection.getInputStream(), 8192)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        saveImageToAlbum(result, listener);
                    }
                });
            }
        }).start();
    }

    /**
     * Saves a JPEG into the shared Pictures folder (through MediaStore from Android 10).
     */
    public static void saveImageToAlbum(Bitmap bitmap, XinydInterface.onSaveImageToAlbumListener listener) {
        if (bitmap == null) {
            listener.onFailed();
            return;
        }
        String name = "dImg_" + System.currentTimeMillis() + ".jpg";
        try {
            OutputStream stream;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = Constant.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                stream = Constant.activity.getContentResolver().openOutputStream(uri);
            } else {
                stream = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
            }
            try (OutputStream out = stream) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            listener.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }

    /**
     * Decodes a local picture sampled down to about width x height; null when it is missing or
     * cannot be decoded.
     */
    public static Bitmap getChatImage(String localPath, int width, int height) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(localPath, options);
    }

    /**
     * Shows the picture as the user's image message in the current channel and sends it to Unity
     * (sendImage); Unity's answer fills its img_url.
     */
    public static void sendImage(int width, int height, String path) {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel == null) {
            return;
        }
        ChatMessage message = channel.buildUserMessage(ChatMessage.IMAGE);
        ImageMessage imageMessage = new ImageMessage();
        imageMessage.setLocalUrl(path);
        imageMessage.setWidth(width);
        imageMessage.setHeight(height);
        message.setImageMessage(imageMessage);
        channel.sendUserMessage(message);
    }
}
