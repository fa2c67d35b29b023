/*
 * Static image helpers that load bitmaps and drawables from assets, app resources found by name
 * under Constant.resPackageName, local files and byte arrays. They also turn file and content URIs
 * into paths, read EXIF rotation, rotate or mirror bitmaps, save PNGs and render the app icon as a
 * bitmap. Most loaders catch their failures, log them and return null. The file loader falls back
 * to the "picture_loading" drawable, and several helpers rely on Constant.activity being set.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class XinydPictureUtils {
    /**
     * Returns null when the asset is missing or cannot be opened; decodeStream itself yields null
     * for data it cannot decode. The stream is closed in finally on every path.
     */
    public static Bitmap getBitmapFromAssets(String fileName) {
        AssetManager asset = Constant.activity.getAssets();
        InputStream is = null;
        try {
            is = asset.open(fileName);

            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            SDKLog.writeTOFile("getBitmapFromAssets file failed: " + fileName, "SDK_EXCEPTION_LOG");
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
     * Resources.NotFoundException, which is caught here and turned into null after logging.
     */
    public static Drawable getDrawableFromResource(Context context, String fileName) {

        if (context == null) {
            SDKLog.writeTOFile("getDrawableFromResource mActivity is null: " + fileName, "SDK_EXCEPTION_LOG");
            return null;
        }
        try {
            Resources res = context.getResources();
            int i = res.getIdentifier(fileName, "drawable", Constant.resPackageName);

            return res.getDrawable(i);
        } catch (Exception e) {
            SDKLog.writeTOFile("getDrawableFromResource file failed: " + fileName, "SDK_EXCEPTION_LOG");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chosen over the Context overload when the argument's static type is Activity; it logs
     * through writeTOFileLog and also returns null on failure.
     */
    public static Drawable getDrawableFromResource(Activity activity, String fileName) {
        if (activity == null) {
            SDKLog.writeTOFileLog("getDrawableFromResource mActivity failed: " + fileName, "SDK_EXCEPTION_LOG");
            return null;
        }
        Resources res;
        try {
            res = activity.getResources();
            int i = res.getIdentifier(fileName, "drawable", Constant.resPackageName);
            return res.getDrawable(i);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.writeTOFileLog("getDrawableFromResource file failed: " + fileName + ",resPackageName:" + Constant.resPackageName, "SDK_EXCEPTION_LOG");

        }
        return null;
    }

    /** 以 bitmap 形式获取资源文件 */
    public static Bitmap getBitmapFromResource(Activity activity, String fileName) {
        if (activity == null) {
            return null;
        }
        Resources res =activity.getResources();
        int i = res.getIdentifier(fileName, "drawable", Constant.resPackageName);

        return BitmapFactory.decodeResource(res, i);
    }

    /**
     * 以平铺 bitmap 形式获取资源文件
     *
     * @param fileName 文件名（不含后缀）
     */
    public static BitmapDrawable getTileDrawableFromResource(Activity activity,
                                                             String fileName) {
        if (activity == null) {
            SDKLog.writeTOFile("getTileDrawableFromResource mActivity is null: " + fileName, "SDK_EXCEPTION_LOG");
            return null;
        }
        Resources res = activity.getResources();
        int i = res.getIdentifier(fileName, "drawable", Constant.resPackageName);
        Bitmap bmp = BitmapFactory.decodeResource(res, i);
        BitmapDrawable bd = new BitmapDrawable(bmp);
        // Repeat on both axes makes the bitmap tile across bounds larger than itself instead of
        // stretching.
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);// 图像抖动

        return bd;
    }

    /** 从本地路径加载图片，失败时返回 loading 图 */
    public static Drawable getDrawable(String rootPath, String fileName) {
        if (fileName == null || "".equals(fileName)) {
            return null;
        }
        // rootPath is joined with no separator, so it needs a trailing one; "/data/img/" with
        // "Btn.9.PNG" gives "/data/img/btn.9.png".
        String path = rootPath + fileName.toLowerCase(Locale.getDefault());// 文件名转小写
        File file = new File(path);
        if (!file.exists()) {
            return getDrawableFromResource(Constant.activity, "picture_loading");
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return getDrawableFromResource(Constant.activity, "picture_loading");
        }
        if (bitmap == null && bitmap.toString().length() <= 3) {
            return getDrawableFromResource(Constant.activity, "picture_loading");
        }

        byte[] chunk = bitmap.getNinePatchChunk();
        // The suffix check uses the name as passed, not the lowercased one, and only controls
        // logging.
        if (fileName.endsWith(".9.png")) {
            XinydUtils.logE(
                    "name : " + fileName + " get chunk : " +
                            (chunk == null ? "null " : "get ") + (NinePatch.isNinePatchChunk(chunk) ? "isNinePatchChunk" : "isNotNinePatchChunk")
            );
        }
        // Only a compiled nine-patch PNG carries a valid chunk; it gets stretchable regions with
        // an empty padding Rect, and anything else becomes a plain BitmapDrawable.
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(Constant.activity.getResources(), bitmap,
                    chunk, new Rect(), null);
        } else {
            return new BitmapDrawable(Constant.activity.getResources(), bitmap);
        }
    }

    /**
     * options is optional; null data returns null without decoding.
     */
    public static Bitmap getBitmapFromByte(byte[] data, BitmapFactory.Options options) {

        if (data != null) {
            if (null != options) {
                return BitmapFactory.decodeByteArray(data, 0, data.length,
                        options);
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);

        }

        return null;
    }

    /**
     * 根据Uri获取图片的绝对路径，API19以上
     */
    public static String getRealPathFromUriAboveApi19(Activity context, Uri uri){
        try {
            // A document id such as "image:42" yields "42", which is looked up by _ID in external
            // images; an id without ':' throws and ends in null.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);
                String id = wholeID.split(":")[1];
                String sel = MediaStore.Images.Media._ID + "=?";

                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sel, new String[]{id, });
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }else if ("file".equals(uri.getScheme())) {
                // Schemes other than content and file fall through to null.
                return uri.getPath();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the DATA column of the first row, or null when there are no rows or the query fails;
     * the cursor is closed either way.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs){
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e){
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 读取照片exif信息中的旋转角度
     * @param path 照片路径
     * @return角度
     */
    public static int readPictureDegree(String path) {
        if(path == null) {
            return 0;
        }

        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees; flips, transposes and a missing tag
            // stay at 0, as does a read error.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        XinydUtils.logE("拍照图片被旋转的角度：" + degree);
        return degree;
    }

    /**
     * 读取照片exif信息中的旋转角度
     * @param context
     * @param uri
     * @return
     */
    public static int readPictureDegree(Context context, Uri uri) {
        if(context == null || uri == null) {
            return 0;
        }

        int degree = 0;
        // Below API 24 the URI is first resolved to a file path, which works only when context is
        // an Activity; otherwise 0 is returned.
        if (Build.VERSION.SDK_INT < 24) {
            if (context instanceof Activity) {
                String pathString = getRealPathFromUriAboveApi19((Activity) context,uri);

                degree = readPictureDegree(pathString);
            }
        } else {
            try {
                // From API 24 ExifInterface can read a stream, so no file path is needed here.
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(inputStream);
                        // 读取图片中相机方向信息
                        int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        switch (ori) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                            default:
                                break;
                        }
                    } finally {
                        // Closed in finally so the stream is released even when EXIF parsing
                        // throws.
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return degree;
    }

    /**
     *  旋转bitmap
     * @param degree 旋转角度
     * @param bitmap 旋转前的bitmap
     * @return 旋转后的bitmap
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBitmap = null;
        //创建新的图片
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The last argument, true, filters pixels while the matrix rotates them.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0,width, height, matrix, true);
        } catch (OutOfMemoryError error) {

        }
        // After an OutOfMemoryError the unrotated input comes back unchanged.
        if(newBitmap == null) {
            newBitmap = bitmap;
        }
        // When a new bitmap was made the input is recycled, so callers must use only the returned
        // one; a degree of 0 can return the same object, which then stays alive.
        if(bitmap != newBitmap) {
            bitmap.recycle();
        }

        return newBitmap;
    }

    /**水平翻转图片*/
    public static Bitmap flipImage(Bitmap orgBmp) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors left to right; unlike the rotate helper, the input bitmap is not
        // recycled.
        matrix.setScale(-1, 1);
        return Bitmap.createBitmap(orgBmp, 0, 0, orgBmp.getWidth(),
                orgBmp.getHeight(),matrix, true);

    }

    public static String getRealFilePath(Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        // A missing or file scheme gives the path directly; any other scheme except content gives
        // null.
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = Constant.activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // If the DATA column is absent from the result, null is returned.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 保存图片到本地
     * @param orgBmp bitmap
     * @param saveLocal 保存到本地的文件
     */
    public static void saveBitmapToLocal(Bitmap orgBmp, File saveLocal) {
        File file = saveLocal;
        FileOutputStream outputStream = null;
        try {
            XinydUtils.logE("saveBitmapToLocal: " + saveLocal.getAbsolutePath());
            // The parent directory must already exist or createNewFile throws, and the save is
            // lost; an existing file is truncated by the stream.
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            orgBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 获取应用图标的 Bitmap */
    public static Bitmap getAppIcon(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Drawable icon = context.getApplicationContext().getPackageManager()
                    .getApplicationIcon(context.getApplicationContext().getPackageName());
            // On API 26+ a BitmapDrawable icon gives its bitmap, an adaptive icon is drawn onto an
            // ARGB_8888 canvas at its intrinsic size, and other drawable types give null.
            if (Build.VERSION.SDK_INT < 26) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            } else if (icon instanceof AdaptiveIconDrawable) {
                Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
