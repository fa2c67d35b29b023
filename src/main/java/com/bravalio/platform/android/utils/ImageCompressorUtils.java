/*
 * Turns an image picked by Uri into a new file in the app's external Pictures directory, either an
 * unchanged copy or a downscaled re-encode, and reports width, height and path through a listener.
 * compressImage reads the byte size from the content provider and chooses a path. At or below
 * mCompressorSize it copies the bytes. At or above mSelectedMaxSize it reports the limit.
 * Otherwise it decodes a scaled bitmap, writes it at quality 90, and falls back to stepwise JPEG
 * quality reduction if the file is still too large. Both static limits must be set before calling,
 * and Constant.activity supplies the cache and output directories.
 */
package com.bravalio.platform.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCompressorUtils {
    /**
     * Byte size at or below which the file is copied unchanged; it is also the target for size
     * estimates and for the quality fallback.
     */
    public static long mCompressorSize; // 初始压缩大小
    /**
     * Checked only after the copy test, so a file at or below mCompressorSize is copied even if it
     * also reaches this limit.
     */
    public static long mSelectedMaxSize; // 超过这个大小就失败

    /**
     * 获取压缩后的图片并保存到外部存储的 Pictures 目录
     *
     * @param context   上下文
     * @param imageUri  图片的 Uri
     *
     */
    public static void compressImage(Context context, Uri imageUri, XinydInterface.onCompressorImageFromAlbumListener listener) {

        // 检查文件大小
        long fileSize = 0;
        // getFileSize returns 0 for a failed query, an empty cursor or a missing size column, so
        // each of those cases ends in onFailed below.
        fileSize = getFileSize(context, imageUri);

        // Integer division logs whole megabytes, so any file under 1 MB logs 0.
        XinydUtils.logE("fileSize --> "+(fileSize/1024/1024));

        if (fileSize == 0) {
            listener.onFailed("file size is 0");
            return;
        }

        // 识别文件格式
        ContentResolver contentResolver = context.getContentResolver();
        String mimeType = contentResolver.getType(imageUri);
        XinydUtils.logE("mimeType -> " + mimeType);

        // 生成目标文件路径
        String targetPath = generateTargetPath(mimeType);
        if (targetPath.isEmpty()) {
            listener.onFailed("Environment.DIRECTORY_PICTURES is empty");
            return;
        }

        try {
            // 使用 inputStream 获取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without allocating pixels; these
            // dimensions are what the copy branch reports.
            options.inJustDecodeBounds = true;
            try (InputStream inputStream = contentResolver.openInputStream(imageUri)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            }

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            // 如果不大于 mCompressorSize，直接拷贝
            if (fileSize <= mCompressorSize) {
                copyUriToFile(context, imageUri, targetPath, originalWidth, originalHeight, listener);
                return;
            }

            // 超过 mSelectedMaxSize，返回失败
            if (fileSize >= mSelectedMaxSize) {
                listener.onExceedsMaxValue();
                return;
            }

            // 尝试压缩
            Bitmap bitmap = compressBySize(context, imageUri, mimeType, mCompressorSize, originalWidth, originalHeight);

            if (bitmap == null) {
                listener.onFailed("Failed to compress image by size");
                return;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 输出文件并设置正确的压缩格式
            Bitmap.CompressFormat format = getCompressFormat(mimeType);
            try (OutputStream fos = new FileOutputStream(targetPath)) {
                // Uses the same format and quality 90 as the size estimates in compressBySize.
                bitmap.compress(format, 90, fos);
                fos.flush();
            }

            // 检查压缩后的文件大小
            File outputFile = new File(targetPath);
            // Example: with mCompressorSize at 500 KB, a 600 KB output goes to quality
            // compression, while a 450 KB output is reported as is.
            if (outputFile.length() > mCompressorSize) {
                // 如果尺寸压缩后仍然大于 mCompressorSize，进一步尝试质量压缩
                XinydUtils.logE("Size compression not enough, switching to quality compression and JPG format");
                
                // 对于quality压缩，即使原文件是PNG/WEBP，也要转换为JPG格式以确保有损压缩
                String qualityTargetPath = targetPath.replaceAll("\\.(png|webp|jpeg|jpg)$", ".jpg");
                if (!qualityTargetPath.equals(targetPath)) {
                    outputFile.delete();
                }
                
                // compressByQuality returns true whenever no exception occurs, even if the final
                // file is still above mCompressorSize, so onSuccess can receive an oversized file.
                if (compressByQuality(bitmap, qualityTargetPath, mCompressorSize)) {
                    // 使用新的JPG文件路径
                    listener.onSuccess(width, height, qualityTargetPath);
                } else {
                    listener.onFailed(XinydUtils.getMessage("sdk_save_failed"));
                }
            } else {
                listener.onSuccess(width, height, targetPath);
            }

            // 释放资源
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

        } catch (Throwable e) {
            try {
                listener.onFailed(e.getLocalizedMessage());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 按尺寸缩放图片，根据估算大小在 25%、50%、75% 之间选择
     */
    private static Bitmap compressBySize(Context context, Uri imageUri, String mimeType, long targetSize, int originalWidth, int originalHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 先尝试使用适当的采样率
            options.inSampleSize = calculateInSampleSize(originalWidth, originalHeight);

            // 对于 png，不要强制使用 RGB_565
            if (!"image/png".equalsIgnoreCase(mimeType)) {
                // RGB_565 stores 2 bytes per pixel and has no alpha channel; PNG keeps the default
                // config so its transparency is preserved.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }

            try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap == null) return null;

                int currentWidth = bitmap.getWidth();
                int currentHeight = bitmap.getHeight();

                XinydUtils.logE("Original size: " + originalWidth + "x" + originalHeight);
                XinydUtils.logE("After initial sampling: " + currentWidth + "x" + currentHeight);

                // 首先尝试50%尺寸
                float scale = 0.5f;
                int newWidth = (int)(currentWidth * scale);
                int newHeight = (int)(currentHeight * scale);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                long scaledSize = estimateBitmapSize(scaledBitmap, mimeType, 90);

                XinydUtils.logE("50% scale - Size: " + scaledSize + ", Dimensions: " + newWidth + "x" + newHeight);

                if (scaledSize > targetSize) {
                    // 如果50%还是大于目标大小，继续减小尺寸
                    XinydUtils.logE("50% scale is still too large, trying 25%");
                    if (!scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                    
                    scale = 0.25f;
                    newWidth = (int)(currentWidth * scale);
                    newHeight = (int)(currentHeight * scale);
                    
                    // This bitmap is returned even if its estimate still exceeds the target; the
                    // caller's quality pass handles the rest.
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    scaledSize = estimateBitmapSize(smallBitmap, mimeType, 90);
                    
                    XinydUtils.logE("25% scale - Size: " + scaledSize + ", Dimensions: " + newWidth + "x" + newHeight);
                    
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // The sampled source is recycled, and the returned bitmap becomes the caller's
                    // to recycle.
                    return smallBitmap;
                } else {
                    // 50%是可接受的，尝试75%看看
                    XinydUtils.logE("50% scale is acceptable, trying 75%");
                    if (!scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                    
                    scale = 0.75f;
                    newWidth = (int)(currentWidth * scale);
                    newHeight = (int)(currentHeight * scale);
                    
                    Bitmap largerBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    long largerSize = estimateBitmapSize(largerBitmap, mimeType, 90);
                    
                    XinydUtils.logE("75% scale - Size: " + largerSize + ", Dimensions: " + newWidth + "x" + newHeight);
                    
                    // 如果75%也小于目标大小，就使用75%
                    
                    if (largerSize <= targetSize) {
                        XinydUtils.logE("75% scale is acceptable and better than 50%");
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return largerBitmap;
                    } else {
                        // 75%大于目标大小，重新回到50%
                        XinydUtils.logE("75% scale is too large, using 50%");
                        if (!largerBitmap.isRecycled()) {
                            largerBitmap.recycle();
                        }
                        
                        // 重新创建50%的bitmap
                        scale = 0.5f;
                        newWidth = (int)(currentWidth * scale);
                        newHeight = (int)(currentHeight * scale);
                        // Rebuilt because the first 50% bitmap was recycled before trying 75%.
                        Bitmap finalScaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return finalScaledBitmap;
                    }
                }
            }
        } catch (Throwable e) {
            XinydUtils.logE("Error in compressBySize: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 估算bitmap保存到文件后的大小
     */
    private static long estimateBitmapSize(Bitmap bitmap, String mimeType, int quality) {
        File tempFile = null;
        try {
            // 创建临时文件来获取真实的编码大小
            tempFile = File.createTempFile("img_estimate_", ".tmp", Constant.activity.getCacheDir());
            
            Bitmap.CompressFormat format = getCompressFormat(mimeType);
            try (OutputStream out = new FileOutputStream(tempFile)) {
                bitmap.compress(format, quality, out);
                out.flush();
            }
            
            return tempFile.length();
        } catch (Exception e) {
            XinydUtils.logE("estimateBitmapSize error: " + e.getMessage());
            return 0;
        } finally {
            // 清理临时文件
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * 通过质量压缩进一步降低文件大小
     */
    private static boolean compressByQuality(Bitmap bitmap, String targetPath, long targetSize) {
        try {
            File file = new File(targetPath);
            // Qualities run 70, 50, 30, 10, with at most four encodes. The loop stops once the
            // file fits or quality drops to 10, so the result can still exceed targetSize.
            int quality = 70;
            
            try (OutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            }

            // 进一步压缩以满足目标大小
            while (file.length() > targetSize && quality > 10) {
                XinydUtils.logE("Quality compression: quality=" + quality + ", size=" + file.length());
                quality -= 20;
                
                try (OutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                }
            }

            XinydUtils.logE("Final quality: " + quality + ", final size: " + file.length());
            return true;
        } catch (Throwable e) {
            XinydUtils.logE("Error in compressByQuality: " + e.getMessage());
            return false;
        }
    }

    private static String generateTargetPath(String mimeType) {
        // Null, empty, unknown and "image/jpg" types all end with ".jpg", matching
        // getCompressFormat's JPEG default for those types.
        String suffixName = ".jpg";
        if (mimeType != null && !mimeType.isEmpty()) {
            switch (mimeType.toLowerCase()) {
                case "image/png":
                    suffixName = ".png";
                    break;
                case "image/webp":
                    suffixName = ".webp";
                    break;
                case "image/jpeg":
                case "image/jpg":
                default:
                    suffixName = ".jpg";
                    break;
            }
        }

        XinydUtils.logE("suffixName -> "+suffixName);
        // 使用外部存储目录
        File outputDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (outputDir != null) {
            // The name is "upload_" plus the current time in milliseconds, so each call gets a new
            // file in the same directory.
            return outputDir.getAbsolutePath() + "/upload_" + System.currentTimeMillis() + suffixName;
        }
        return "";
    }

    private static void copyUriToFile(Context context, Uri imageUri, String targetPath, int originalWidth, int originalHeight, XinydInterface.onCompressorImageFromAlbumListener listener) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imageUri);
            outputStream = new FileOutputStream(targetPath);
            // The bytes are copied unchanged, so the file keeps the original encoding even though
            // its suffix comes from the MIME type.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            // onSuccess runs inside the try, so an exception it throws is reported again as an
            // onFailed call with the copy-failed message.
            listener.onSuccess(originalWidth, originalHeight, targetPath);
        } catch (Exception e) {
            listener.onFailed(XinydUtils.getMessage("sdk_copy_failed"));
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * 获取文件大小，单位为字节
     */
    private static long getFileSize(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider has no SIZE column; getLong(-1) then
                // throws, and the catch turns that into 0.
                return cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 计算 inSampleSize 值，减小解码图像尺寸
     */
    private static int calculateInSampleSize(int width, int height) {
        // Doubles the sample size while half of either side, divided by it, is still at least
        // 2048. Example: 5000x3000 gives halves 2500x1500, and 2500 ≥ 2048 sets the size to 2,
        // then 1250 stops it, for a decode of about 2500x1500. Images with both sides at or under
        // 2048 keep 1.
        int inSampleSize = 1;

        if (width > 2048 || height > 2048) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;

            while ((halfWidth / inSampleSize) >= 2048 || (halfHeight / inSampleSize) >= 2048) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 根据 MIME 类型选择 Bitmap 压缩格式
     */
    private static Bitmap.CompressFormat getCompressFormat(String mimeType) {
        // A null type falls back to JPEG, the same as any unlisted type.
        if (mimeType == null) {
            return Bitmap.CompressFormat.JPEG;
        }
        switch (mimeType.toLowerCase()) {
            case "image/png":
                return Bitmap.CompressFormat.PNG;
            case "image/webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }



}
