/*
 * Lets the user pick a gallery video, checks its length, compresses it, uploads it and reports the
 * result to a listener; it also opens VideoActivity to play a video. uploadVideo stores the
 * listener in a static field and launches the picker with request code 1016, and the host must
 * forward its onActivityResult here for the flow to continue. Videos of at most 16 seconds get a
 * thumbnail and are compressed into the SDK's "video" folder, then uploaded on a background thread
 * with the game and device IDs. Failures are reported as codes, and a cancelled pick reports
 * nothing.
 */
package com.bravalio.platform.android.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.videocompressor.VideoCompress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUtils {

    /**
     * Holds one listener at a time; a second uploadVideo call replaces it, and every result path
     * reads it when it fires, so a late result from an earlier pick goes to the newer listener.
     */
    private static XinydInterface.onUploadVideoListener mOnUploadVideoListener;

    public static void uploadVideo(XinydInterface.onUploadVideoListener listener) {
        mOnUploadVideoListener = listener;
        // When write storage permission is already granted the picker opens at once; otherwise it
        // opens only from the grant callback.
        if (XinydPermission.selfPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            Intent videoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            videoPickIntent.setType("video/*");
            // 1016 must match the request code checked in onActivityResult, or the pick result is
            // ignored.
            Constant.activity.startActivityForResult(videoPickIntent, 1016);
        } else {
            XinydPermission.requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new XinydInterface.onRequestPermissionListener() {
                @Override
                public void onSuccessed() {
                    Intent videoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    videoPickIntent.setType("video/*");
                    Constant.activity.startActivityForResult(videoPickIntent, 1016);
                }

                @Override
                public void onFailed(int code) {
                    if (mOnUploadVideoListener != null) {
                        // A denied permission is reported as 997, the same code as a cursor with
                        // no rows.
                        mOnUploadVideoListener.onFailed(997);
                    }
                }
            });
        }

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks return without notifying the listener.
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK) {
            Uri videoUri = data.getData();

            ContentResolver contentResolver = Constant.activity.getContentResolver();
            if (videoUri != null) {
                Cursor videoCursor = contentResolver.query(videoUri, null, null, null, null);
                if (videoCursor != null) {
                    if (videoCursor.moveToFirst()) {
                        // The duration in ms comes from the "duration" column;
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // missing, and nothing here catches it.
                        int duration = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("duration"));
                        XinydUtils.logE("duration ----> " + duration);
                        // The limit is 16 000 ms inclusive: 16 000 passes, while 16 001 shows the
                        // "upload_video_limit" toast and reports 999.
                        if (duration <= 16 * 1000) {

                            // Both names share one timestamp so the thumbnail and the video pair
                            // up, for example video_<gameID>_<deviceID>_<millis>.mp4 and
                            // video_one_image_<gameID>_<deviceID>_<millis>.png.
                            long millis = System.currentTimeMillis();
                            String videoName = "video_" + Constant.gameID + "_" + Constant.deviceID + "_" + millis + ".mp4";
                            String imageName = "video_one_image_" + Constant.gameID + "_" + Constant.deviceID + "_" + millis + ".png";

                            int videoId = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("_id"));
                            XinydUtils.logE("imageId ----> " + videoId);
                            // A micro-size thumbnail looked up by media id; when it is null, no
                            // image file is written and the success callback reports 0 x 0.
                            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);


                            File imageFile = XinydFileUtils.getLocalFile(null, "video", imageName);
                            if (bitmap != null) {
                                XinydPictureUtils.saveBitmapToLocal(bitmap, imageFile);
                            }

                            long size = videoCursor.getLong(videoCursor.getColumnIndexOrThrow("_size"));
                            XinydUtils.logE("size ----> " + size);

                            // The "_data" column gives the source file path that compression
                            // reads.
                            String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow("_data"));
                            XinydUtils.logE("path ----> " + path);

                            File videoFile = XinydFileUtils.getLocalFile(null, "video", videoName);
                            XinydUtils.logE("videoFile: " + videoFile.getAbsolutePath());

                            // The compressed output is written to videoFile, and that file is what
                            // gets uploaded; on failure nothing is uploaded.
                            VideoCompress.compressVideoLow(path, videoFile.getAbsolutePath(), new VideoCompress.CompressListener() {
                                @Override
                                public void onStart() {
                                    XinydUtils.logE("compressVideoHigh start");
                                }

                                @Override
                                public void onSuccess() {
                                    XinydUtils.logE("compressVideoHigh onsuccess");
                                    // The upload runs on a new thread, so onSuccess and onFailed
                                    // from this branch are called off the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("type", "sdk");
                                                params.put("game_id", String.valueOf(Constant.gameID));
                                                params.put("device_id", Constant.deviceID);
                                                // Posts videoFile as the multipart field
                                                // "video_file" with type video/mp4 to platformURL
                                                // plus the upload path, along with the type, game_id
                                                // and device_id fields.
                                                String result = XinydFileUtils.uploadFile(Constant.platformURL + "apis/sdk/upload_gm_video", videoFile, params, "video_file", "video/mp4", false);
                                                XinydUtils.logE("upload_gm_video: " + result);
                                                JSONObject jsonObject = new JSONObject(result);
                                                // A missing error_code counts as -1 and is reported
                                                // as a failure. Exceptions, such as an unparseable
                                                // response, are printed and also reported as -1.
                                                int errorCode = jsonObject.optInt("error_code", -1);
                                                if (errorCode == 0) {
                                                    String url = jsonObject.optString("data", "");
                                                    if (mOnUploadVideoListener != null) {
                                                        // Passes the thumbnail's size and local path, plus
                                                        // the URL from the response's "data" field; with
                                                        // no thumbnail, 0 x 0 and its unwritten path.
                                                        mOnUploadVideoListener.onSuccess(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight(), imageFile.getAbsolutePath(), url);
                                                    }
                                                } else {
                                                    if (mOnUploadVideoListener != null) {
                                                        mOnUploadVideoListener.onFailed(errorCode);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (mOnUploadVideoListener != null) {
                                                    mOnUploadVideoListener.onFailed(-1);
                                                }
                                            }
                                        }
                                    }).start();
                                }

                                @Override
                                public void onFail() {
                                    XinydUtils.logE("compressVideoHigh onfailed");
                                    if (mOnUploadVideoListener != null) {
                                        // 998 means compression failed, and no upload is
                                        // attempted.
                                        mOnUploadVideoListener.onFailed(998);
                                    }
                                }

                                @Override
                                public void onProgress(float v) {
                                    XinydUtils.logE("compressVideoHigh onProgress: " + v);
                                }
                            });
                        } else {
                            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("upload_video_limit"));
                            if (mOnUploadVideoListener != null) {
                                mOnUploadVideoListener.onFailed(999);
                            }
                        }
                    } else {
                        // 997 here means the query returned no rows.
                        XinydUtils.logE("cursor is not move to first");
                        if (mOnUploadVideoListener != null) {
                            mOnUploadVideoListener.onFailed(997);
                        }
                    }
                    // Closed once every branch has read its columns; the compression callbacks use
                    // only values already copied out: path, the two files and the bitmap.
                    videoCursor.close();
                } else {
                    XinydUtils.logE("cursor is null");
                    if (mOnUploadVideoListener != null) {
                        // 996 means the content query returned no cursor.
                        mOnUploadVideoListener.onFailed(996);
                    }
                }
            } else {
                XinydUtils.logE("video uri is null");
                if (mOnUploadVideoListener != null) {
                    // 995 means the picker returned no URI.
                    mOnUploadVideoListener.onFailed(995);
                }
            }


        }
    }

    public static void playVideo(String path) {
        String videoUrl = path;
        // Takes the text after the last '/', so "a/b/clip.mp4" gives "clip.mp4"; a path with no
        // slash is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        String videoName = path.substring(path.lastIndexOf("/") + 1);
        XinydUtils.logE("videoName ---> " + videoName);
        File videoFile = XinydFileUtils.getLocalFile(null, "video", videoName);
        // When a file of that name already exists in the local "video" folder, it is played
        // instead of the given path.
        if (videoFile.exists()) {
            videoUrl = videoFile.getAbsolutePath();
        }

        XinydUtils.logE("videoUrl: " + videoUrl);
        // Starts VideoActivity from Constant.activity with the chosen path or URL as its "url"
        // extra.
        Intent intent = new Intent(Constant.activity, VideoActivity.class);
        intent.putExtra("url", videoUrl);
        Constant.activity.startActivity(intent);
    }
}
