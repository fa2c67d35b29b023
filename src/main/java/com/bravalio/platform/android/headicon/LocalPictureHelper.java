/*
 * Picks or captures images through system intents and turns each result into a head icon, a chat
 * upload, a bitmap for the game, a compressed file or an album copy. Each start method stores its
 * listener in a static field, and the head-icon methods also store the requested sizes. It then
 * launches an activity with a fixed request code. The host must forward the result to
 * onActivityResult, which matches the code and hands the image to the clip window, a chat window,
 * a saved file or the listener. Both camera flows write the same temp.png under the app's external
 * Pictures/temp directory, and onActivityResult reads it back by that path.
 */
package com.bravalio.platform.android.headicon;

import static com.bravalio.platform.android.utils.XinydPictureUtils.getBitmapFromByte;
import static com.bravalio.platform.android.utils.XinydPictureUtils.readPictureDegree;
import static com.bravalio.platform.android.utils.XinydPictureUtils.rotaingImageView;
import static com.bravalio.platform.android.utils.XinydUtils.logD;
import static com.bravalio.platform.android.utils.XinydUtils.logE;
import static com.bravalio.platform.android.utils.XinydUtils.readStream;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.uploadImgToGM.GameChatImageWindow;
import com.bravalio.platform.android.uploadImgToGM.GameChatImageWindowNew;
import com.bravalio.platform.android.utils.ImageCompressorUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * All state is static, so only one request of each kind can be pending; a second start call
 * replaces the listener before the first result arrives.
 */
public class LocalPictureHelper {

    /**
     * Sizes passed to PhotoClipWindow when a 1004 or 1005 result arrives; both head-icon start
     * methods overwrite them.
     */
    private static int[] headIconSizes;
    /**
     * Each listener field is replaced on every matching start call, so a late result is delivered
     * to whichever listener was stored last.
     */
    private static XinydInterface.onGetHeadIconListener mOnGetHeadIconListener;
    private static XinydInterface.onSelectChatImageListener mOnSelectChatImageListener;
    private static XinydInterface.onSaveImageToAlbumListener mOnSaveImageToAlbumListener;
    /**
     * Called for every 1017 result, including a cancelled pick, so it must be set before that
     * request starts.
     */
    private static XinydInterface.OnGetBitmapFromAlbumListener onGetBitmapFromAlbumListener;
    /**
     * Read on the background thread started for request 1021, not on the thread that stored it.
     */
    private static XinydInterface.onCompressorImageFromAlbumListener mOnCompressorImageFromAlbumListener;

    /**
     * Opens the gallery for a head icon; the result comes back as request 1005 and goes through
     * handleBitmapByUri to the clip window.
     */
    public static void pickupGalleryToClip(int[] sizes, XinydInterface.onGetHeadIconListener onGetHeadIconListener) {
        headIconSizes = sizes;
        mOnGetHeadIconListener = onGetHeadIconListener;
        // A null listener is still stored but nothing is launched, so no 1005 result is expected.
        if (onGetHeadIconListener != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                // Only ActivityNotFoundException is caught; it is reported to the listener at
                // once, since no result will follow.
                Constant.activity.startActivityForResult(intent, 1005);
            } catch (ActivityNotFoundException e) {
                onGetHeadIconListener.onFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * Only checks grants and never asks for them; returns true when CAMERA is granted and, below
     * API 29, WRITE_EXTERNAL_STORAGE is too.
     */
    public static boolean requestCameraPermissions() {
        // From API 29 the capture target is app-specific external storage, so the write permission
        // is only checked on older versions.
        if (Build.VERSION.SDK_INT < 29 && !XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        if (!XinydPermission.selfPermissionGranted(Manifest.permission.CAMERA)) {
            return false;
        }

        return true;
    }

    /**
     * Captures a photo for a head icon; onActivityResult handles request 1004 by reading the temp
     * file back and opening the clip window.
     */
    public static void takePhotoToClip(int[] sizes, XinydInterface.onGetHeadIconListener onGetHeadIconListener) {
        try {
            headIconSizes = sizes;
            mOnGetHeadIconListener = onGetHeadIconListener;
            if (onGetHeadIconListener != null) {
                // A missing permission also ends in onNoSDCard, because this single branch handles
                // both checks.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && requestCameraPermissions()) {
                    // The directory and file name must stay in step with the path rebuilt for 1004
                    // in onActivityResult, or the capture is never found.
                    File photoDir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/");
                    if (!photoDir.exists()) {
                        photoDir.mkdirs();
                    }
                    File photoFile = new File(photoDir, "temp.png");
                    logE("take photo path: " + photoFile.getAbsolutePath());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From API 24 a file URI cannot be handed to another app, so a FileProvider
                    // content URI is passed with a read grant; the authority is the package name
                    // plus ".fileprovider".
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    Constant.activity.startActivityForResult(intent, 1004);
                } else {
                    onGetHeadIconListener.onNoSDCard();
                }
            }
        } catch (Exception e) {
            // Exceptions here, such as a FileProvider path that is not configured, are only logged
            // and the listener receives no callback.
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Captures a photo for a chat upload; the result arrives as request 1002 and is shown in a
     * chat image window.
     */
    public static void getImageFromCamera(XinydInterface.onSelectChatImageListener onSelectChatImageListener) {
        try {
            mOnSelectChatImageListener = onSelectChatImageListener;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && requestCameraPermissions()) {
                File photoDir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/");
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }
                // This is the same temp.png as takePhotoToClip, so each capture overwrites the
                // previous one.
                File photoFile = new File(photoDir, "temp.png");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                Constant.activity.startActivityForResult(intent, 1002);
            } else {
                // Both the unmounted case and a missing permission report onFailed here.
                onSelectChatImageListener.onFailed();
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Picks a chat image from the gallery; request 1006 decodes it, rotates it, then saves it or
     * shows the chat window.
     */
    public static void getImageFromAlbum(XinydInterface.onSelectChatImageListener onSelectChatImageListener) {
        mOnSelectChatImageListener = onSelectChatImageListener;
        if (onSelectChatImageListener != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                Constant.activity.startActivityForResult(intent, 1006);
            } catch (ActivityNotFoundException e) {
                onSelectChatImageListener.onFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks an image whose rotated bitmap is handed straight to the listener through request 1017.
     */
    public static void getBitmapFromAlbum(XinydInterface.OnGetBitmapFromAlbumListener onGetBitmapFromAlbumListener) {
        LocalPictureHelper.onGetBitmapFromAlbumListener = onGetBitmapFromAlbumListener;
        if (onGetBitmapFromAlbumListener != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                Constant.activity.startActivityForResult(intent, 1017);
            } catch (ActivityNotFoundException e) {
                onGetBitmapFromAlbumListener.onFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes are in megabytes and are stored on ImageCompressorUtils as bytes before the pick; the
     * compression itself runs when request 1021 returns.
     */
    public static void compressorImageFromAlbum(int targetSize, int maxSize, XinydInterface.onCompressorImageFromAlbumListener listener) {
        mOnCompressorImageFromAlbumListener = listener;
        // A maxSize of 1 or less becomes 10, and a targetSize of 0 or less becomes 1.
        if (maxSize <= 1) {
            maxSize = 10;
        }
        if (targetSize <= 0) {
            targetSize = 1;
        }
        // The long factor keeps the product from overflowing int; for example targetSize 2 becomes
        // 2 * 1024 * 1024 = 2097152 bytes.
        ImageCompressorUtils.mCompressorSize = targetSize * 1024L * 1024L;
        ImageCompressorUtils.mSelectedMaxSize = maxSize * 1024L * 1024L;
        if (listener != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                // Unlike the other pickers, this listener's onFailed receives the exception
                // message.
                Constant.activity.startActivityForResult(intent, 1021);
            } catch (ActivityNotFoundException e) {
                listener.onFailed(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches by request code. Each block tests its own code, so at most one of them runs for a
     * given result. Most blocks act only on RESULT_OK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver cr = Constant.activity.getContentResolver();
        if (requestCode == 1021 && resultCode == Activity.RESULT_OK) {
            // Compression runs off the calling thread, so the listener is called from that
            // background thread.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ImageCompressorUtils.compressImage(Constant.activity, data.getData(), mOnCompressorImageFromAlbumListener);
                        }
                    }
            ).start();
        }
        // 在相册获取图片给游戏
        if (requestCode == 1017) {
            // A cancelled or failed pick still calls onFailed, which is why this block checks the
            // result code inside.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Bitmap resultBitmap = getBitmapFromUri(cr, uri);
                if (resultBitmap != null) {
                    onGetBitmapFromAlbumListener.onSuccess(resultBitmap);
                } else {
                    onGetBitmapFromAlbumListener.onFailed();
                }
            } else {
                onGetBitmapFromAlbumListener.onFailed();
            }
        }

        // 拍照完成
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // Rebuilds the capture path by concatenating the directory's path string with
            // "/temp/temp.png". If the file is missing, no callback is made.
            File photoFile = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/temp/temp.png");
            if (photoFile.exists()) {
                Uri uri = Uri.fromFile(photoFile);
                handleBitmapByUri(cr, uri);
            }
        }

        // 从相机中选择图片
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            File photoFile = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/temp/temp.png");
            if (photoFile.exists()) {
                // Decoding and rotation go through getBitmapFromUri, which returns null on any
                // failure; null is reported through onFailed.
                Bitmap b = getBitmapFromUri(cr, Uri.fromFile(photoFile));
                if (b != null) {
                    // The size passed on is the temp file's length in bytes.
                    showChatImageWindow(b, photoFile.length(), Uri.fromFile(photoFile));
                } else {
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }

        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // A pick with no data cannot give a URI, so the head-icon listener is told it failed.
            if (data == null) {
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onFailed();
                }
            } else {
                Uri uri = data.getData();
                handleBitmapByUri(cr, uri);
            }
        }

        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // The whole stream is read into memory once. The same bytes are decoded, and
                    // their length becomes the size shown in the chat window.
                    byte[] imageByteArray = readStream(cr.openInputStream(uri));
                    Bitmap rawBitmap = getBitmapFromByte(imageByteArray, null);
                    // 处理图片旋转问题
                    int degree = readPictureDegree(Constant.activity, uri);
                    Bitmap rotateBitmap = rotaingImageView(degree, rawBitmap);

                    // For game ID 115 the image is written as a JPEG and its path is reported
                    // through the chat listener, with no window shown.
                    if (Constant.gameID == 115) {
                        saveBitmapToLocal(rotateBitmap);
                    } else {
                        showChatImageWindow(rotateBitmap, imageByteArray.length, uri);
                    }
                    // Returning here keeps the catch block's onFailed from running after a
                    // successful hand-off.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnSelectChatImageListener != null) {
                        mOnSelectChatImageListener.onFailed();
                    }
                }
            } else {
                if (mOnSelectChatImageListener != null) {
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }
    }

    /**
     * A game that ships the upload layout <gameID>_image_upload.json gets the JSON-laid window,
     * any other the one built from the widgets.
     */
    private static void showChatImageWindow(Bitmap bitmap, long size, Uri uri) {
        boolean hasLayout = false;
        try {
            // Lists the asset root. If listing throws, hasLayout stays false and the widget window
            // is used; for game ID 115 the name looked for is "115_image_upload.json".
            hasLayout = Arrays.asList(Constant.activity.getAssets().list("")).contains(Constant.gameID + "_image_upload.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (hasLayout) {
            new GameChatImageWindowNew(Constant.activity, bitmap, size, uri).showWindow();
        } else {
            new GameChatImageWindow(Constant.activity, bitmap, size).showWindow();
        }
    }

    /**
     * Reads all bytes from the URI, decodes them, and rotates the bitmap by the angle read from
     * the resolved file path.
     */
    public static Bitmap getBitmapFromUri(ContentResolver cr, Uri uri) {
        Bitmap bmp = null;
        try {
            byte[] imageByteArray = readStream(cr.openInputStream(uri));
            Bitmap rawBitmap = getBitmapFromByte(imageByteArray, null);
            // 处理图片旋转问题
            String selectedImagePath = XinydPictureUtils.getRealPathFromUriAboveApi19(Constant.activity, uri);
            int degree = readPictureDegree(selectedImagePath);
            bmp = rotaingImageView(degree, rawBitmap);
        } catch (Exception e) {
            // Any failure, including an unresolvable path, is written to the exception log and
            // null is returned.
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
        return bmp;
    }

    /**
     * Writes the bitmap as JPEG at the given quality (0 to 100), replacing any existing file;
     * returns false if any step throws.
     */
    public static boolean saveBitmapToJpeg(Bitmap bm, String targetPath, int quality) {
        try {
            File iconFilePath = new File(targetPath);
            // After a delete the file is not recreated here; opening the FileOutputStream creates
            // it.
            if (iconFilePath.exists()) {
                iconFilePath.delete();
            } else {
                iconFilePath.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iconFilePath));
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
            return false;
        }
    }

    /**
     * The clip window receives the sizes and listener stored when the pick or capture started.
     */
    private static void handleBitmapByUri(ContentResolver cr, Uri uri) {
        // Any failure while reading, decoding, rotating or creating the clip window ends in
        // onFailed on the head-icon listener.
        try {
            byte[] imageByteArray = readStream(cr.openInputStream(uri));
            Bitmap rawBitmap = getBitmapFromByte(imageByteArray, null);
            // 处理图片旋转问题
            String selectedImagePath = XinydPictureUtils.getRealFilePath(uri);
            int degree = readPictureDegree(selectedImagePath);
            Bitmap rotateBitmap = rotaingImageView(degree, rawBitmap);
            logE("handleBitmapByUri --> " + rawBitmap);
            // The circle (136, 142) and new (172) skins of the clip window are not in the tree;
            // every game gets PhotoClipWindow.
            new PhotoClipWindow(rotateBitmap, headIconSizes, mOnGetHeadIconListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnGetHeadIconListener != null) {
                mOnGetHeadIconListener.onFailed();
            }
        }
    }

    /**
     * Re-encodes the bitmap with quality falling by 1 each pass until the written file is smaller
     * than targetSize. It tries at most six times (quality 100 down to 95). It returns false only
     * when a write fails.
     */
    public static boolean compressToTargetSize(Bitmap bitmap, String savePath, long targetSize) {
        int quality = 100;
        long fileSize = Long.MAX_VALUE;
        int tryCount = 0;
        // Example: with a target of 200000 bytes, if quality 100 writes 350000 bytes and 99 writes
        // 190000, the loop exits after two passes and returns true.
        while (fileSize >= targetSize) {
            // After six passes it returns true even when the last file is still at or above
            // targetSize.
            if (tryCount > 5) {
                return true;
            }
            fileSize = compressBitmap(bitmap, savePath, quality);
            if (fileSize == -1) {
                return false;
            } else {
                quality--;
            }
            tryCount++;
        }
        return true;
    }

    /**
     * Returns the byte length of the JPEG written at savePath, or -1 if anything throws;
     * compressToTargetSize relies on that -1.
     */
    public static long compressBitmap(Bitmap bitmap, String savePath, int quality) {
        try {
            long size;
            File file = new File(savePath);
            //如果保存路径下已存在此文件，先删除
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            // The length is read after close, so it counts all the flushed bytes.
            size = file.length();
            return size;
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
            return -1;
        }
    }

    /**
     * Forwards a finished chat image's size and path to the stored chat listener; does nothing if
     * none is stored.
     */
    public static void onSuccess(Bitmap bitmap, String path) {
        if (mOnSelectChatImageListener != null) {
            mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), path);
        }
    }

    /**
     * Forwards a failure to the stored chat listener, if one is set.
     */
    public static void onFailed() {
        if (mOnSelectChatImageListener != null) {
            mOnSelectChatImageListener.onFailed();
        }
    }


    /**
     * Writes the bitmap as a full-quality JPEG named upload_<millis>.jpg and reports its path
     * through the chat listener. It prefers external Pictures, falling back to internal storage.
     */
    public static void saveBitmapToLocal(Bitmap bitmap) {
        File dirFile = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File rootFile = Constant.activity.getFilesDir();
        // If external storage is unavailable the internal files directory is used, and then the
        // second branch below handles it.
        if (dirFile == null) {
            logE("dirFile: " + dirFile);
            dirFile = rootFile;
        }
        String pathStr = "";
        if (dirFile != null) {
            pathStr = dirFile.getAbsolutePath();
        }
        String pathName = pathStr;
        // This branch runs when the external directory was found, or when there is no internal
        // directory at all. If both are missing, pathStr stays empty and onFailed is called.
        if (rootFile == null || !pathStr.equals(rootFile.getAbsolutePath())) {
            Log.i("TAG", "dir path:" + pathName);
            if (!TextUtils.isEmpty(pathName)) {
                try {
                    long ts = System.currentTimeMillis();
                    // The millisecond timestamp keeps names distinct, for example
                    // upload_1700000000000.jpg; an existing file of that name is deleted first.
                    String file = pathName + "/upload_" + ts + ".jpg";
                    File iconFilePath = new File(file);
                    if (iconFilePath.exists()) {
                        iconFilePath.delete();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iconFilePath));
                    long t = System.currentTimeMillis();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    logE("compress bitmap, cost time:" + (System.currentTimeMillis() - t));
                    bos.flush();
                    bos.close();
                    logE("file path: " + iconFilePath.getAbsolutePath());
                    if (mOnSelectChatImageListener != null) {
                        mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), iconFilePath.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnSelectChatImageListener != null) {
                        mOnSelectChatImageListener.onFailed();
                    }
                }
            } else {
                if (mOnSelectChatImageListener != null) {
                    mOnSelectChatImageListener.onFailed();
                }
            }
        } else {
            // With the internal fallback, images go into a Pictures subdirectory, which is created
            // on first use.
            String file = pathName + "/Pictures";
            File path = new File(file);
            if (!path.exists()) {
                path.mkdirs();
            }
            Log.i("TAG", "dir path:" + file);
            try {
                long st = System.currentTimeMillis();
                File iconFilePath = new File(file + "/upload_" + st + ".jpg");
                logE("icon --> %@" + iconFilePath.getAbsolutePath());
                if (iconFilePath.exists()) {
                    iconFilePath.delete();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iconFilePath));
                long t = System.currentTimeMillis();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                logE("compress bitmap, cost time:" + (System.currentTimeMillis() - t));
                bos.flush();
                bos.close();
                logE("file path: " + iconFilePath.getAbsolutePath());
                if (mOnSelectChatImageListener != null) {
                    mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), iconFilePath.getAbsolutePath());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (mOnSelectChatImageListener != null) {
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }
    }

    /**
     * Scales the bitmap so its width becomes the given width and keeps the aspect ratio. The
     * source is used in full, with filtering.
     */
    public static Bitmap compressBitmapToFixedWidth(Bitmap bitmap, int width) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = (float) width / (float) w;
        int realWidth = bitmap.getWidth();
        int realHeight = bitmap.getHeight();
        // Since realWidth equals w, scaleWidth and scaleHeight both come out as width / w; for an
        // 800x600 bitmap and width 400 both are 0.5, giving 400x300.
        float scaleWidth = ((float) w * scale) / (float) realWidth;
        float scaleHeight = ((float) h * scale) / (float) realHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, realWidth, realHeight, matrix, true);
    }

    /**
     * Saves a full-quality JPEG named dImg_<millis>.jpg into the shared Pictures album and reports
     * to the stored save listener. A null bitmap returns with no callback.
     */
    public static void saveImageToAlbum(Bitmap destBitmap) {
        if (destBitmap != null) {
            long st = System.currentTimeMillis();
            String pathName = "dImg_" + st + ".jpg";
            try {
                OutputStream stream;
                // From Android 10 the file is created through MediaStore with a relative Pictures
                // path, without needing direct file access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = Constant.activity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, pathName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    stream = resolver.openOutputStream(uri);
                } else {
                    // Below Android 10 the file is written directly into the public Pictures
                    // directory.
                    File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File file = new File(dirFile, pathName);
                    stream = new FileOutputStream(file);
                }
                destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                logE("SaveImageToAlbum: " + pathName);
                if (mOnSaveImageToAlbumListener != null) {
                    mOnSaveImageToAlbumListener.onSuccess();
                }
            } catch (Exception e) {
                logE("SaveImageToAlbum Error!");
                e.printStackTrace();
                if (mOnSaveImageToAlbumListener != null) {
                    mOnSaveImageToAlbumListener.onFailed();
                }
            }
        }
    }

    /**
     * Downloads the image at the URL on a new thread, decodes it and saves it to the album through
     * saveImageToAlbum.
     */
    public static void downloadImageToAlbum(final String imageUrl, XinydInterface.onSaveImageToAlbumListener listener) {
        logE("downloadImageToAlbum: " + imageUrl);
        // An empty URL returns before the listener is stored, so no callback is made.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        mOnSaveImageToAlbumListener = listener;
        // Network access and decoding run on a new thread. Failures there are logged and reported
        // to the listener.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        InputStream in = null;
                        try {
                            URL url = new URL(imageUrl);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            urlConnection.disconnect();
                            logE("downloadImageToAlbum: " + bitmap);
                            // If decoding yields null, saveImageToAlbum returns without calling
                            // the listener.
                            saveImageToAlbum(bitmap);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            if (mOnSaveImageToAlbumListener != null) {
                                mOnSaveImageToAlbumListener.onFailed();
                            }
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (final IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Copies a file from the app's external files root into the album, reporting to the given
     * listener.
     */
    public static void copyImageToAlbum(String fileName, XinydInterface.onSaveImageToAlbumListener listener) {
        mOnSaveImageToAlbumListener = listener;
        // fileName is relative to getExternalFilesDir(null); for example "a.png" resolves to that
        // directory plus "/a.png".
        String filePath = Constant.activity.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            logD("no file in " + filePath);
            // A missing file is reported directly to the passed listener, without going through
            // the stored field.
            listener.onFailed();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        saveImageToAlbum(bitmap);
    }

    /**
     * Stores the listener first, so the single-argument overload reports to it.
     */
    public static void saveImageToAlbum(Bitmap destBitmap, XinydInterface.onSaveImageToAlbumListener listener) {
        mOnSaveImageToAlbumListener = listener;
        saveImageToAlbum(destBitmap);
    }
}
