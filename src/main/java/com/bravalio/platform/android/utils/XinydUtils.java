/*
 * Static helpers for the SDK, resting on the shared Constant state (current activity, game ID,
 * user and language) rather than on passed-in context. The helpers cover debug logging, hashing,
 * localized text, a shared loading dialog, screen-unit scaling and device checks (process, VPN,
 * orientation). Most network calls follow one pattern: a new Thread builds a HashMap of parameters
 * and calls XinydNetwork.makeRequest with an endpoint path. The callback then treats state 0 as
 * success and otherwise reports the server's error_msg, or the transport message when that is
 * absent. The purchase entry points (pay, checkSpecialOrder, createRefillOrder) write channel,
 * server and listener values into Constant before they dispatch, so later purchase steps can read
 * them. Because much of this reads Constant.activity and Constant.currentUser, those must be set
 * before most helpers are called.
 */
package com.bravalio.platform.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.applovin.XinydAppLovin;
import com.bravalio.platform.android.config.XinydMessages;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.libSupporter.XinydLibSupporter;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.pay.GooglePayRequestUtils;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.webPay.WebPayActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xyd.platform.android.epic.XinydEpic;

/**
 * Stateless apart from the two private static caches below and the public loadingDialog, so every
 * member is called statically.
 */
public class XinydUtils {
    /**
     * The dialog most recently built by createLoadingDialog; it is reset to null at the start of
     * each build, so it is null after a failed build.
     */
    private static Dialog dialog;
    /**
     * Cached result of ui2pxMin; 0 means not yet computed, and once set it is never recomputed for
     * the life of the process, even if the screen rotates.
     */
    private static float scale;

    /**
     * Writes only when Constant.isDebugMode is on and the text is non-empty, so null and "" are
     * dropped silently.
     */
    public static void logE(String content) {
        if (Constant.isDebugMode && !TextUtils.isEmpty(content)) {
            // Long text is split so that each Log.e call carries at most 4000 characters; for
            // example, 9500 characters are logged as 0–4000, 4000–8000 and 8000–9500.
            if (content.length() > 4000) {
                // The step is 4000, so the last chunk is whatever remains; the inner test picks
                // between a full 4000-character slice and the tail.
                for (int i = 0; i < content.length(); i = i + 4000) {
                    if (i + 4000 < content.length())
                        Log.e("xydSDK", content.substring(i, i + 4000));
                    else
                        Log.e("xydSDK", content.substring(i, content.length()));
                }
            } else
                Log.e("xydSDK", content);
        }
    }

    /**
     * Same chunking and debug gate as logE(String), but at debug level.
     */
    public static void logD(String content) {
        if (Constant.isDebugMode && !TextUtils.isEmpty(content)) {
            if (content.length() > 4000) {
                for (int i = 0; i < content.length(); i = i + 4000) {
                    if (i + 4000 < content.length())
                        Log.d("xydSDK", content.substring(i, i + 4000));
                    else
                        Log.d("xydSDK", content.substring(i, content.length()));
                }
            } else
                Log.d("xydSDK", content);
        }
    }

    /**
     * The debug log honours isDebugMode, but the file write through SDKLog is attempted on every
     * call, tagged "logAndWrite" at INFO level.
     */
    public static void logAndWrite(String logTxt) {
        logD(logTxt);
        SDKLog.writeTOFile(logTxt, "logAndWrite", SDKLog.Level.INFO);
    }

    /**
     * Expands the exception through XinydNetwork.getExceptionAllInfo and passes the text through
     * the chunked logE, so it is printed only in debug mode.
     */
    public static void logE(Exception e) {
        String exceptionMsg = XinydNetwork.getExceptionAllInfo(e);
        logE(exceptionMsg);
    }

    /**
     * Returns true when the current process name equals the app's default process name, and also
     * when the name cannot be found, so an unknown process is treated as the main one.
     */
    public static boolean isMainProcess(Context context) {
        String processName = "";
        // From API 28 the name comes straight from Application.getProcessName; older versions read
        // the kernel's command line for this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            // /proc/self/cmdline is NUL-separated with no newline, so readLine returns the whole
            // content, and any read failure leaves processName empty.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
                String line = reader.readLine();
                if (line != null) {
                    // trim() removes every character up to U+0020, which includes the trailing NUL
                    // bytes of cmdline.
                    processName = line.trim();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // An empty name short-circuits to true before the comparison.
        return TextUtils.isEmpty(processName) || processName
                .equals(context.getApplicationInfo().processName);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo, which reflects the manifest or build's
     * debuggable setting, not Constant.isDebugMode; any exception leaves the result false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            //debuggable variable will remain false
            e.printStackTrace();
        }

        return debuggable;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters; if MD5 is unavailable it returns "", and a null argument throws from getBytes.
     */
    public static String md5(String string) {
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] b = md.digest();
            ret = bytesToHexString(b);
        } catch (NoSuchAlgorithmException e) {
        }
        // The empty fallback also goes through toLowerCase, so a failed hash still returns "".
        return ret.toLowerCase();
    }

    /**
     * Renders each byte as exactly two hex digits, so a 16-byte digest gives 32 characters.
     */
    private static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte into 0–255; for example, byte -1 becomes 255
            // and then "ff" instead of a sign-extended "ffffffff".
            int value = b[i] & 0xFF;
            String str = Integer.toHexString(value);
            // Values below 16 give one digit, such as 0x0a giving "a", so a leading '0' keeps the
            // width at two.
            if (str.length() == 1) {
                sb.append('0');
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Falls back to the en_EN text when the current language has no table, no entry or only an
     * empty one.
     */
    public static String getMessage(String nameId) {
        // The language key is Constant.language; a missing language table yields null here and
        // goes to the fallback below.
        HashMap<String, String> table = XinydMessages.messages.get(Constant.language);
        String message = table != null ? table.get(nameId) : null;
        if (TextUtils.isEmpty(message)) {
            // The en_EN table must exist, and a key missing from it returns null.
            return XinydMessages.messages.get("en_EN").get(nameId);
        }
        return message;
    }

    /**
     * The single loading dialog shared by the show and hide methods; it is written and dismissed
     * only inside runOnUiThread blocks.
     */
    public static Dialog loadingDialog;

    /**
     * Posts to the UI thread of Constant.activity; each call builds a fresh dialog with the
     * "pay_loading" drawable and stores it in loadingDialog before showing it.
     */
    public static void showLoadingDialog(final String content) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // createLoadingDialog returns null on any build failure, which the null check
                // below relies on.
                loadingDialog = createLoadingDialog(Constant.activity, content, "pay_loading");
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Uses the localized "loading" text from getMessage.
     */
    public static void showLoadingDialog() {
        showLoadingDialog(getMessage("loading"));
    }

    /**
     * The pay-only variant stays silent for game IDs 138, 170 and 175 (the same set isHCAndHM
     * tests) and whenever Constant.openPayLoading is false.
     */
    public static void showPayLoadingDialog() {
        if (Constant.gameID == 138 || Constant.gameID == 170 || Constant.gameID == 175) {//no show loading pay
            return;
        }
        if (!Constant.openPayLoading) {//no show loading pay
            return;
        }
        final String content = getMessage("loading");
        showLoadingDialog(content);
    }

    /**
     * Behaves the same as hideLoadingDialog: it dismisses the shared loadingDialog on the UI
     * thread if it is currently showing.
     */
    public static void hidePayLoadingDialog() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Safe to call when nothing is showing, because it checks for null and isShowing before
     * dismissing, so callbacks can call it on every outcome.
     */
    public static void hideLoadingDialog() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Uses "pay_loading" as the spinning image's drawable name.
     */
    public static Dialog createLoadingDialog(Context context, String text) {
        return createLoadingDialog(context, text, "pay_loading");
    }

    /**
     * Builds a vertical layout with an animated image above a black text label, inside a Dialog
     * themed "AlertDialogCustom". Drawables, the animation and the style are resolved by name in
     * Constant.resPackageName. It returns the dialog without showing it, or null if anything
     * throws.
     */
    public static Dialog createLoadingDialog(Context context, String text, String drawable) {
        try {
            // Clearing the cached dialog first means a failure below leaves the method returning
            // null, not the previous dialog.
            if (dialog != null)
                dialog = null;

            LinearLayout ll = new LinearLayout(context);
            ImageView spaceshipImage = new ImageView(context);
            TextView tipTextView = new TextView(context);

            // layout
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setGravity(Gravity.CENTER);
            ll.setPadding(10, 10, 10, 10);
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws, which lands
            // in the catch and yields null.
            ll.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(
                    "loading_background", "drawable", Constant.resPackageName)));
            ll.setMinimumHeight(40);
            ll.setMinimumWidth(80);
            ll.setOrientation(LinearLayout.VERTICAL);

            // animation
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams spaceshipParams = new LinearLayout.LayoutParams(width,
                    height);
            spaceshipParams.gravity = Gravity.CENTER_HORIZONTAL;
            spaceshipImage.setLayoutParams(spaceshipParams);
            spaceshipImage.setBackgroundDrawable(
                    context.getResources().getDrawable(context.getResources().getIdentifier(
                            drawable, "drawable", Constant.resPackageName)));
            ll.addView(spaceshipImage);// add animation

            // text
            LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tipTextParams.setMargins(15, 15, 15, 0);
            tipTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            tipTextView.setLayoutParams(tipTextParams);
            ll.addView(tipTextView);// add text

            // animation
            final Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                    context.getResources().getIdentifier("loading_animation", "anim", Constant.resPackageName));

            // The animation starts before the dialog is shown, so it is already running when the
            // dialog appears.
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            // text
            tipTextView.setTextColor(Color.BLACK);
            tipTextView.setText(text);
            // dialog
            Dialog loadingDialog = new Dialog(context, context.getResources().getIdentifier("AlertDialogCustom", "style", Constant.resPackageName));
            // The content view is given fill-parent params, and the dialog theme decides how it
            // sits on screen.
            loadingDialog.setContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            // Only a fully built dialog reaches this assignment.
            dialog = loadingDialog;
        } catch (Exception e) {
            logE("create dialog exception:" + e.getMessage() + ",class:" + e.getClass().getName());
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : elements) {
                logD(stackTraceElement.toString());
            }
        }
        // Returns the shared field, which is null when building failed.
        return dialog;
    }

    /**
     * Multiplies by the display density and adds 0.5 so that the int cast rounds to nearest; for
     * example, 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Divides by density with the same +0.5 rounding; for example, 100px at density 2.75 gives
        // 36.36 + 0.5, which truncates to 36dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 判断是否是平板(运用 Configuration)
     */
    public static boolean isTablet(Activity activity) {
        // Masks the size bits of screenLayout and accepts both LARGE and XLARGE, since XLARGE has
        // the higher value.
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param spValue (DisplayMetrics类中属性scaledDensity)
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so the same sp value yields more
        // pixels when the system font is enlarged; rounding is +0.5 then truncation.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    // 获取屏幕 高度
    public static int getScreenHeight(Activity activity) {
        // Size of the default display as reported by the window manager for the current rotation,
        // so height and width swap when the device turns.
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    // 获取屏幕宽度
    public static int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    // 换算宽度
    public static int getPXWidth(Activity activity, int size) {
        // Scales a size designed for a 1920-wide landscape layout by the device's long side; the
        // 1920x1080 defaults apply when the orientation is neither landscape nor portrait, which
        // gives a factor of 1.
        WindowManager windowManager = activity.getWindowManager();
        int width = 1920;
        int height = 1080;
        int orientation = activity.getResources().getConfiguration().orientation;
        // In portrait the display's height is the long side, so the two are swapped to measure as
        // if in landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = windowManager.getDefaultDisplay().getHeight();
            width = windowManager.getDefaultDisplay().getWidth();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = windowManager.getDefaultDisplay().getHeight();
            height = windowManager.getDefaultDisplay().getWidth();
        }

        // A 1080-high screen wider than 1920 (for example 2400x1080) is clamped to 1920, so sizes
        // are not stretched on extra-wide phones and 30 stays 30.
        if (height == 1080 && width > 1920) {
            width = 1920;
            height = 1080;
        }
        // The result is truncated, not rounded; for example, a 2560 long side with size 30 gives
        // 30 × 1.333 = 40.
        return (int) (size * ((float) width / 1920));
    }

    // 换算高度
    public static int getPXHeight(Activity activity, int size) {
        // The height counterpart of getPXWidth, scaled by the short side against 1080; unlike the
        // width version it has no wide-screen clamp.
        WindowManager windowManager = activity.getWindowManager();
        int width = 1920;
        int height = 1080;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = windowManager.getDefaultDisplay().getHeight();
            width = windowManager.getDefaultDisplay().getWidth();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = windowManager.getDefaultDisplay().getHeight();
            height = windowManager.getDefaultDisplay().getWidth();
        }
        // For example, a 1440 short side turns size 30 into 30 × 1.333 = 40.
        return (int) (size * ((float) height / 1080));
    }

    /**
     * Uses height-based scaling on Constant.activity, so design sizes follow the screen's short
     * side.
     */
    public static int ui2px(int size) {
        return getPXHeight(Constant.activity, size);
    }

    /**
     * Uses the cached scale, or computes it from Constant.activity on first use.
     */
    public static int ui2pxMin(int size) {
        return ui2pxMin(Constant.activity, size);
    }

    /**
     * Scales by the smaller of long side / 1980 and short side / 1080 so that a design fits both
     * dimensions; the activity matters only on the first call.
     */
    public static int ui2pxMin(Activity activity, int size) {
        // Computed only while scale is still 0; every later call reuses the value, including after
        // rotation or with a different activity.
        if (scale ==0) {
            WindowManager windowManager = activity.getWindowManager();
            int width = 1080;
            int height = 1980;
            int orientation = activity.getResources().getConfiguration().orientation;
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // As in getPXWidth, portrait swaps the metrics so that width holds the long side; with
            // an undefined orientation the 1080/1980 presets stand.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = metrics.heightPixels;
                width = metrics.widthPixels;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = metrics.heightPixels;
                height = metrics.widthPixels;
            }
            float scaleHeight = width;
            float scaleWidth = height;
            // For example, 1920x1080 gives min(1920/1980 ≈ 0.97, 1080/1080 = 1) = 0.97, so size
            // 100 becomes 96; 2400x1080 gives min(1.21, 1) = 1.
            scale = Math.min(scaleHeight / 1980, scaleWidth / 1080);
            logD("scale: " + scale);
        }
        // The int cast truncates toward zero.
        return (int) (size * scale);
    }

    /**
     * convert Internal Or External FileUri to ContentUri
     */
    public static Uri getFileContentUri(boolean isExternalResource, File file) {
        String filePath = file.getAbsolutePath();
        // The lookup always searches the external image table by the DATA path column, whatever
        // isExternalResource says.
        Cursor cursor = Constant.activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                        new String[] {filePath}, null);
        // Only the first matching row is used, so duplicate rows for the same path resolve to
        // whichever comes first.
        if (cursor.moveToFirst()) {
            @SuppressLint("Range") int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The flag picks only the base of the returned URI; the row ID found above is appended
            // to it.
            Uri baseUri = Uri.parse(isExternalResource ? "content://media/external/images/media"
                    : "content://media/internal/images/media");
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            // A missing file is not inserted, and the result is null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return isExternalResource
                            ?
                        Constant.activity.getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                            :
                        Constant.activity.getContentResolver()
                                .insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes, closing both the
     * output and the input stream on success; read errors propagate to the caller.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Runs the fan-page request on a new thread and always answers the listener with a JSON string
     * holding errorCode, errorMsg and data; the thread only prepares and sends the request.
     */
    public static void getFacebookFanCount(final XinydInterface.onGetResultFromWeb Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> paras = new HashMap<String, String>();
                    paras.put("game_id", String.valueOf(Constant.gameID));
                    XinydNetwork.makeRequest(paras, "apis/sdk/get_fb_fanpage_like_status", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                            try {
                                // The envelope is normalized so the listener sees the same three
                                // keys on success and failure.
                                JSONObject extraData = new JSONObject();
                                // On state 0 the server's own "error" value is passed through, so
                                // the request can succeed while errorCode is non-zero; transport
                                // failures become errorCode -1 with data "".
                                if (state == 0) {
                                    extraData.put("errorCode", data.optInt("error"));
                                    extraData.put("errorMsg", data.optString("error_description", ""));
                                    extraData.put("data", data.optString("result"));
                                } else {
                                    extraData.put("errorCode", -1);
                                    extraData.put("errorMsg", msg);
                                    extraData.put("data", "");
                                }
                                // If the listener throws, the catch below only prints the stack
                                // trace.
                                Listener.onResult(extraData.toString());
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens the URL with ACTION_VIEW from Constant.activity; any failure, such as no app to handle
     * the intent, is swallowed.
     */
    public static void openBrowser(String targetUrl) {
        try {
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // Starting from an Activity context means no new-task flag is needed.
            Constant.activity.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to apis/sdk/translate_frontend with sid and source included; the extra argument is not
     * put in the request.
     */
    public static void getTranslateFrontend(final String msgID, final String time, final String sid, final String text, final String target, final String source, final String extra, final XinydInterface.onGetResultFromWeb Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("msgID", msgID);
                    data.put("time", time);
                    data.put("sid", sid);
                    data.put("text", text);
                    data.put("target", target);
                    data.put("source", source);
                    data.put("game_id", String.valueOf(Constant.gameID));
                    XinydNetwork.makeRequest(data, "apis/sdk/translate_frontend", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject datas) {
                            try {
                                JSONObject extraData = new JSONObject();
                                if (state == 0) {
                                    extraData.put("errorCode", datas.optInt("error"));
                                    extraData.put("errorMsg", datas.optString("error_description", ""));
                                    // The data value is a JSONObject or null, and org.json's put
                                    // with a null value leaves the key out, so a response without
                                    // "data" produces an envelope without that key.
                                    extraData.put("data", datas.optJSONObject("data"));
                                } else {
                                    extraData.put("errorCode", -1);
                                    extraData.put("errorMsg", msg);
                                    extraData.put("data", "");
                                }
                                Listener.onResult(extraData.toString());
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This overload posts to home_api/translate_frontend, always sends sid as "" and sends no
     * source field; the envelope handling is the same as the other overload.
     */
    public static void getTranslateFrontend(final String msgID, final String time, final String text, final String target, final String extra, final XinydInterface.onGetResultFromWeb Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("msgID", msgID);
                    data.put("time", time);
                    data.put("sid", "");
                    data.put("text", text);
                    data.put("target", target);
                    data.put("game_id", String.valueOf(Constant.gameID));
                    // The endpoint path differs from the eight-argument overload's.
                    XinydNetwork.makeRequest(data, "home_api/translate_frontend", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject datas) {
                            try {
                                JSONObject extraData = new JSONObject();
                                if (state == 0) {
                                    extraData.put("errorCode", datas.optInt("error"));
                                    extraData.put("errorMsg", datas.optString("error_description", ""));
                                    extraData.put("data", datas.optJSONObject("data"));
                                } else {
                                    extraData.put("errorCode", -1);
                                    extraData.put("errorMsg", msg);
                                    extraData.put("data", "");
                                }
                                Listener.onResult(extraData.toString());
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Routes a purchase, first by is_on and then by payInterface. Most of the price and currency
     * arguments are only logged here, and only serverID, item_id, channelID and purchaseExtra
     * reach a payment path.
     */
    public static void pay(boolean useShop, String payInterface, final String serverID, final String item_id, String id, String price,
                           String currency, String price_decimal, boolean is_on, int integer, String currency_unuse_en,
                           String channelID, String purchaseExtra) {
        // These are stored in shared Constant fields before any branch, so even the paths below
        // that ignore them leave them set for later purchase steps.
        Constant.channelID = channelID;
        Constant.purchaseExtra = purchaseExtra;
        Constant.serverId = serverID;
        logD("is_on: " + is_on);
        logD("serverId: " + serverID + ", giftbagId: " + item_id + ", giftbagName: " + id + ", defaultPrice: " + price);
        logD("googleCurrency: " + currency + ", googlePrice: " + price_decimal + ", currencyAmount: " + integer + ", currencyUnit: " + currency_unuse_en + ", channelId: " + channelID + ", extra: " + purchaseExtra);
        // A true is_on sends the purchase to the web pay URL flow whatever payInterface says.
        if (is_on) {
            getDirectPayUrl(item_id, Constant.currentPlayerID, purchaseExtra);
            return;
        }
        // A null payInterface throws here once is_on is false; names are compared without case, so
        // "Google" also matches.
        if (payInterface.equalsIgnoreCase("google")) {
            XinydGooglePay.googleStorePayMode(useShop, serverID, item_id);
        } else if (payInterface.equalsIgnoreCase("epic")) {
            XinydEpic.getInstance().epicPay(item_id);
        } else if (XinydLibSupporter.checkPaymentHandler(payInterface)) {
            XinydLibSupporter.handlePaymentEvent(payInterface, serverID, item_id, channelID, purchaseExtra);
        } else if (payInterface.equalsIgnoreCase("onestore")) {
            // onestore payments are not started here
        } else if (payInterface.equalsIgnoreCase("wechat")) {
            // The wechat name is dispatched through GooglePayRequestUtils.googleStorePayMode with
            // the item and useShop flag.
            GooglePayRequestUtils.googleStorePayMode(item_id, useShop);
        }
    }

    /**
     * Asks the server for a direct pay URL for the giftbag and opens it in WebPayActivity for a
     * result. Constant.currentUser must be set, otherwise the exception is caught and only
     * printed.
     */
    public static void getDirectPayUrl(String giftbagId, String playerId, String extra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("giftbag_id", giftbagId);
                    datas.put("extra", extra);
                    datas.put("player_id", playerId);
                    datas.put("uid", Constant.currentUser.getUserID());
                    XinydNetwork.makeRequest(datas, "apis/sdk_new/pay/get_direct_pay_url", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                            // On state 0 without a usable url the method returns with no toast and
                            // no callback.
                            if (state == 0) {
                                JSONObject payData = data.optJSONObject("data");
                                if (payData != null) {
                                    String payUrl = payData.optString("url", "");
                                    if (!TextUtils.isEmpty(payUrl)) {
                                        Constant.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(Constant.activity, WebPayActivity.class);
                                                intent.putExtra("url", payUrl);
                                                intent.putExtra("giftbag_id", giftbagId);
                                                // The result comes back to Constant.activity's
                                                // onActivityResult under
                                                // WebPayActivity.REQUEST_CODE, with the giftbag ID
                                                // carried in the intent.
                                                Constant.activity.startActivityForResult(intent, WebPayActivity.REQUEST_CODE);
                                            }
                                        });
                                    }
                                }
                                return;
                            }
                            // The server's error_msg is preferred, falling back to the transport
                            // message when data is null or the key is missing.
                            String err = (data != null ? data.optString("error_msg", msg) : msg);
                            XinydToastUtil.showMessage(Constant.activity, err);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Like getDirectPayUrl, but it also sends server_id, opens the URL in the external browser,
     * and brackets the request with the shared loading dialog.
     */
    public static void getExternalPayUrl(final String giftbagId, final String playerId, final String serverId, final String extra) {
        // The dialog is requested on the caller's thread before the worker starts, and every
        // outcome below hides it again.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("giftbag_id", giftbagId);
                    datas.put("extra", extra);
                    datas.put("player_id", playerId);
                    datas.put("uid", Constant.currentUser.getUserID());
                    datas.put("server_id", serverId);
                    XinydNetwork.makeRequest(datas, "apis/sdk_new/pay/get_external_pay_url", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                            // Hidden before any branch, so success, an empty url and errors all
                            // clear the dialog.
                            hideLoadingDialog();
                            if (state == 0) {
                                JSONObject payData = data.optJSONObject("data");
                                if (payData != null) {
                                    String payUrl = payData.optString("url", "");
                                    if (!TextUtils.isEmpty(payUrl)) {
                                        Constant.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                openBrowser(payUrl);
                                            }
                                        });
                                    }
                                }
                                return;
                            }
                            String err = (data != null ? data.optString("error_msg", msg) : msg);
                            XinydToastUtil.showMessage(Constant.activity, err);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                    // The request-building failure path also hides the dialog, or it would stay on
                    // screen.
                    hideLoadingDialog();
                }
            }
        }).start();
    }

    /**
     * Same as the seven-argument overload with autoPay true, so an absent special order falls
     * through to a normal purchase.
     */
    public static void checkSpecialOrder(String platformType, String giftbagId, String serverId, String channelId, String extra, XinydInterface.onCheckSpecialOrderListener Listener) {
        checkSpecialOrder(platformType, giftbagId, serverId, channelId, extra, true, Listener);
    }

    /**
     * Asks the server whether a special order exists for this giftbag and platform. If one does,
     * the listener gets it; if none does, the method either starts pay or reports
     * "no_special_order", depending on autoPay. Order tracking codes 1001, 1002 and 1006 mark the
     * request, a found order and a missing order.
     */
    public static void checkSpecialOrder(String platformType, String giftbagId, String serverId, String channelId, String extra, boolean autoPay, XinydInterface.onCheckSpecialOrderListener Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Logged on the worker thread before the request, so it is recorded even if
                    // building the request then fails.
                    BigDataTrack.logOrderTracking(1001);
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("package_name", Constant.packageName);
                    datas.put("uid", Constant.currentUser.getUserID());
                    datas.put("server_id", serverId);
                    datas.put("giftbag_id", giftbagId);
                    datas.put("platform_type", platformType);
                    XinydNetwork.makeRequest(datas, "apis/sdk/check_special_order", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject datas) {
                            try {
                                if (state == 0) {
                                    String order_sn = datas.optString("order_sn", "");
                                    int order_nums = datas.optInt("order_nums", 0);
                                    if (!TextUtils.isEmpty(order_sn)) {
                                        if (Listener != null) {
                                            Listener.onSuccessed(giftbagId, order_sn, order_nums);
                                        }
                                        BigDataTrack.logOrderTracking(1002, order_sn);
                                    } else {
                                        BigDataTrack.logOrderTracking(1006);
                                        // The fallback purchase passes is_on false and empty price
                                        // fields, so it always goes through the payInterface
                                        // routing in pay, not the web pay URL.
                                        if (autoPay) {
                                            pay(false, platformType, serverId, giftbagId, "", "", "", "", false, 0, "", channelId, extra);
                                        } else if (Listener != null) {
                                            Listener.onFailed("no_special_order");
                                        }
                                    }
                                } else {
                                    if (Listener != null) {
                                        // On failure the listener gets the server's error_msg or
                                        // the transport message; a null listener means failures go
                                        // unreported.
                                        Listener.onFailed((datas != null ? datas.optString("error_msg", msg) : msg));
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Variant fixed to the google platform that keeps all of pay's arguments. It does not log code
     * 1001, and when no special order exists it always calls pay with the caller's original
     * values, never onFailed.
     */
    public static void checkSpecialOrder(String serverID, String item_id, String id, String price, String currency,
                                          String price_decimal, boolean is_on, int integer, String currency_unuse_en,
                                          String channelId, String extra, XinydInterface.onCheckSpecialOrderListener Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("package_name", Constant.packageName);
                    datas.put("uid", Constant.currentUser.getUserID());
                    datas.put("server_id", serverID);
                    datas.put("giftbag_id", item_id);
                    // The platform type is fixed here and again in the fallback pay call.
                    datas.put("platform_type", "google");
                    XinydNetwork.makeRequest(datas, "apis/sdk/check_special_order", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject datas) {
                            try {
                                if (state == 0) {
                                    String order_sn = datas.optString("order_sn", "");
                                    int order_nums = datas.optInt("order_nums", 0);
                                    if (!TextUtils.isEmpty(order_sn)) {
                                        if (Listener != null) {
                                            Listener.onSuccessed(item_id, order_sn, order_nums);
                                        }
                                        BigDataTrack.logOrderTracking(1002, order_sn);
                                    } else {
                                        BigDataTrack.logOrderTracking(1006);
                                        // The caller's is_on is passed through, so an enabled
                                        // direct-pay flag still wins inside pay.
                                        XinydUtils.pay(false, "google", serverID, item_id,
                                                id, price, currency, price_decimal, is_on,
                                                integer, currency_unuse_en,
                                                channelId, extra);
                                    }
                                } else {
                                    if (Listener != null) {
                                        Listener.onFailed((datas != null ? datas.optString("error_msg", msg) : msg));
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Claims an existing special order on the server; success is silent, and any other outcome is
     * reported as a purchase error with a toast and error info.
     */
    public static void offerSpecialOrder(String giftbagId, String orderSn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("uid", Constant.currentUser.getUserID());
                    datas.put("giftbag_id", giftbagId);
                    datas.put("order_sn", orderSn);
                    XinydNetwork.makeRequest(datas, "apis/sdk/offer_special_order", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject datas) {
                            if (state == 0) {
                                // A missing error_code defaults to -1, so only an explicit 0
                                // counts as success.
                                int errorCode = datas.optInt("error_code", -1);
                                if (errorCode == 0) {
                                    return;
                                }
                            }
                            SdkReport.reportSdkError(new ReportConfig.Builder((datas != null ? datas.optString("error_msg", msg) : msg),
                                    XinydErrorCode.OFFER_SPECIAL_ORDER_PLATFORM, SdkErrorType.purchase)
                                    .showToast(true)
                                    .showErrorInfo(true)
                                    .build());
                        }
                    });
                }catch (Exception e) {
                    SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(),
                            XinydErrorCode.OFFER_SPECIAL_ORDER_EXCEPTION, SdkErrorType.purchase)
                            .showToast(true)
                            .showErrorInfo(true)
                            .build());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches refill giftbags for the player and gives the listener the "data" object as a JSON
     * string; the request is always sent with platform_type google.
     */
    public static void queryRefillGiftbags(String playerId, final XinydInterface.onQueryRefillGiftbagsListener Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap datas = new HashMap();
                    datas.put("uid", Constant.currentUser.getUserID());
                    datas.put("player_id", playerId);
                    datas.put("platform_type", "google");
                    logD("query_refill_giftbags: " + datas);
                    XinydNetwork.makeRequest(datas, "apis/sdk/query_refill_giftbags", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject datas) {
                            try {
                                if (state == 0) {
                                    // getJSONObject throws when "data" is missing or not an
                                    // object, and the catch then only prints, so the listener gets
                                    // neither callback.
                                    JSONObject result = datas.getJSONObject("data");
                                    if(Listener != null){
                                        Listener.onSuccess(result.toString());
                                    }
                                } else {
                                    if(Listener != null){
                                        Listener.onFailed((datas != null ? datas.optString("error_msg", msg) : msg));
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates a refill order on the server and then starts a Google Play purchase for the returned
     * product and order number; errors on the way are reported as purchase errors with a toast.
     */
    public static void createRefillOrder(final String serverId, final String playerId, final String giftbagId, final XinydInterface.onMonitorRefillOrderListener mOnMonitorRefillOrderListener) {
        // Kept in shared Constant fields, so a second call before the first finishes replaces the
        // listener and player ID for both.
        Constant.mOnMonitorRefillOrderListener = mOnMonitorRefillOrderListener;
        Constant.refillOrderPlayerId = playerId;
        // Shown before the thread starts and hidden first thing in the callback; the outer catch
        // below does not hide it.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap datas = new HashMap();
                    datas.put("server_id", serverId);
                    datas.put("giftbag_id", giftbagId);
                    datas.put("pay_user_id", Constant.currentUser.getUserID());
                    datas.put("player_id", playerId);
                    datas.put("platform_type", "google");
                    logD("create_refill_order: " + datas);
                    XinydNetwork.makeRequest(datas, "apis/sdk/create_refill_order", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                            hideLoadingDialog();
                            try {
                                if (state == 0) {
                                    JSONObject result = data.getJSONObject("data");
                                    String productID = result.optString("third_product_id", "");
                                    String orderSn = result.optString("order_sn", "");
                                    // Empty third_product_id or order_sn values are passed on as
                                    // "" rather than rejected; the three boolean flags are passed
                                    // as given.
                                    XinydGooglePay.pay(Constant.activity, productID, orderSn, giftbagId, false, true, true);
                                } else {
                                    SdkReport.reportSdkError(new ReportConfig.Builder((data != null ? data.optString("error_msg", msg) : msg),
                                            XinydErrorCode.CREATE_REFILL_ORDER_PLATFORM, SdkErrorType.purchase)
                                            .showToast(true)
                                            .showErrorInfo(true)
                                            .build());
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(),
                                        XinydErrorCode.CREATE_REFILL_ORDER_EXCEPTION, SdkErrorType.purchase)
                                        .showToast(true)
                                        .showErrorInfo(true)
                                        .build());
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                    SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(),
                            XinydErrorCode.CREATE_REFILL_ORDER_EXCEPTION, SdkErrorType.purchase)
                            .showToast(true)
                            .showErrorInfo(true)
                            .build());
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget: the event is sent on a new thread and the response is ignored.
     */
    public static void recordSDKEvent(final String eventName, final String eventValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("event_name", eventName);
                    datas.put("event_value", eventValue);
                    XinydNetwork.makeRequest(datas, "apis/sdk/record_sdk_event", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The exact negation of isTGMGameID over the same three IDs: 127, 140 and 172.
     */
    public static boolean isShowSendText(){
        return Constant.gameID != 127 && Constant.gameID != 140 && Constant.gameID != 172;
    }
    /**
     * True only for game IDs 127, 140 and 172.
     */
    public static boolean isTGMGameID(){
        return Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 172;
    }

    /**
     * True only for game IDs 97, 93 and 169.
     */
    public static boolean isMAFIACITYGameID(){
        return Constant.gameID == 97 || Constant.gameID == 93 || Constant.gameID == 169;
    }

    /**
     * Packs the order number, code and message into a JSON string and sends it as a "payment_fail"
     * SDK event; a JSON failure means nothing is sent.
     */
    public static void logPayFailEvent(String orderSn, int unpaidCode, String unpaidMsg) {
        try {
            JSONObject data = new JSONObject();
            data.put("order_sn", orderSn);
            data.put("unpaid_code", unpaidCode);
            data.put("unpaid_msg", unpaidMsg);
            XinydUtils.recordSDKEvent("payment_fail", data.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the text under the single key "log" and ignores the response.
     */
    public static void recordFrontLog(String log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("log", log);
                    XinydNetwork.makeRequest(datas, "apis/sdk/record_front_log", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the caller's map as-is from another thread, so the caller should not change it after
     * this call.
     */
    public static void recordFrontLog(final HashMap<String, String> datas) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XinydNetwork.makeRequest(datas, "apis/sdk/record_front_log", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs only when Constant.isFirstInstall is set. It connects to the install referrer service
     * and forwards either the referrer details or an error string to updateGoogleInstallInfo, and
     * every outcome ends the connection.
     */
    public static void checkInstallReferrer() {
        if (!Constant.isFirstInstall) {
            return;
        }
        // Built from Constant.activity, which must be set by the time this is called.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(Constant.activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // The referrer details are read on a new thread; updateGoogleInstallInfo then
                // posts from yet another thread.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                updateGoogleInstallInfo(response.getInstallReferrer(),
                                        response.getReferrerClickTimestampServerSeconds(),
                                        response.getInstallBeginTimestampServerSeconds(),
                                        response.getReferrerClickTimestampSeconds(),
                                        response.getInstallBeginTimestampSeconds());
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateGoogleInstallInfo("ERROR_5:" + e.getLocalizedMessage(), 0, 0, 0, 0);
                            }finally {
                                // Ends the connection whether the read succeeded or threw.
                                referrerClient.endConnection();
                            }
                        }
                    }).start();
                }else {
                    // The error string is "ERROR_" plus the response code and a colon, followed by
                    // the constant's name when the code is one of those listed; for example,
                    // SERVICE_UNAVAILABLE gives "ERROR_<code>:SERVICE_UNAVAILABLE", and any other
                    // code leaves the name empty.
                    String err = "ERROR_" + responseCode + ":";
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            err += "SERVICE_UNAVAILABLE";
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            err += "FEATURE_NOT_SUPPORTED";
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                            err += "DEVELOPER_ERROR";
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
                            err += "PERMISSION_ERROR";
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                            err += "SERVICE_DISCONNECTED";
                            break;
                    }
                    // On every non-OK path all four timestamps are sent as 0.
                    updateGoogleInstallInfo(err, 0, 0, 0, 0);
                    referrerClient.endConnection();
                }
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Disconnection is sent with its own fixed tag and zero timestamps.
                updateGoogleInstallInfo("ERROR_6:onInstallReferrerServiceDisconnected", 0, 0, 0, 0);
                referrerClient.endConnection();
            }
        });
    }

    /**
     * Packs the referrer URL, the four referrer timestamps and the app's install time into one
     * JSON string. It sends that string as google_install_info to update_device_info on a new
     * thread and ignores the response.
     */
    private static void updateGoogleInstallInfo(final String referrerUrl, final long referrerClickTime, final long clickDownloadTime, final long localReferrerClickTime, final long localClickDownloadTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = Constant.activity.getApplicationContext().getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(Constant.activity.getPackageName(), 0);
                    // firstInstallTime is in epoch milliseconds and is offset by
                    // Constant.calibrateTime before sending; the referrer timestamps are passed
                    // through in seconds as received.
                    long app_install_time = pi.firstInstallTime - Constant.calibrateTime;
                    JSONObject installInfo = new JSONObject();
                    installInfo.put("referrer_url", referrerUrl);
                    installInfo.put("referrer_click_time", referrerClickTime);
                    installInfo.put("click_download_time", clickDownloadTime);
                    installInfo.put("local_referrer_click_time", localReferrerClickTime);
                    installInfo.put("local_click_download_time", localClickDownloadTime);
                    installInfo.put("app_install_time", app_install_time);
                    HashMap<String, String> datas = new HashMap<>();
                    // The nested object is sent as a JSON string inside a single form field.
                    datas.put("google_install_info", installInfo.toString());
                    XinydNetwork.makeRequest(datas, "apis/sdk/update_device_info", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {}
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A non-empty Constant.appVersion always wins; otherwise versionName is read from the package
     * each call and is not cached. A lookup failure returns "".
     */
    @SuppressLint({"WrongConstant", "PackageManagerGetSignatures"})
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(Constant.appVersion)) {
            String versionName = "";
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }
        return Constant.appVersion;
    }

    /**
     * Reads the int versionCode of this package on each call, or -1 if the package lookup fails.
     */
    @SuppressLint({"WrongConstant", "PackageManagerGetSignatures"})
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Checks whether the device advertises the system feature that marks the PC runtime for Google
     * Play Games.
     */
    public static boolean isGooglePlayGamesOnPC(){
        return Constant.activity.getPackageManager()
                .hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * True only for game ID 138.
     */
    public static boolean isHollywood(){
        return Constant.gameID == 138;
    }

    /**
     * True for game IDs 138, 170 and 175, the same set for which showPayLoadingDialog shows
     * nothing.
     */
    public static boolean isHCAndHM(){
        return Constant.gameID == 138 || Constant.gameID == 170 || Constant.gameID == 175;
    }

    // 是否为从右到左的国家
    public static boolean isRtl() {
        // Takes the layout direction from the activity's current configuration locale, so it
        // follows the device locale, not Constant.language.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Constant.activity.getResources().getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Game IDs 137, 139, 138, 143, 144 and 168 count as landscape before any other check; every
     * other game goes by the activity's requested orientation.
     */
    public static boolean isLandscapeGame() {
        // Because this runs first, the listed IDs return true even when Constant.activity is null.
        if (Constant.gameID == 137 || Constant.gameID == 139 || Constant.gameID == 138 || Constant.gameID == 143 || Constant.gameID == 144 || Constant.gameID == 168) {
            return true;
        } else {
            // Other games with no activity count as portrait.
            if (Constant.activity == null)
                return false;
            int activeOrientation = Constant.activity.getRequestedOrientation();
            // Only these three fixed and sensor landscape values count; other landscape-capable
            // settings, such as USER_LANDSCAPE or unspecified, return false.
            if (activeOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||//当前横屏
                    activeOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||//当前横屏
                    activeOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {//当前横屏
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the game's app version on a new thread, passing app_version to onSuccessed, or the
     * state and message to onFailed.
     */
    public static void getLatestVersion(final XinydInterface.onGetAppVersionListener onGetAppVersionListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> datas = new HashMap<>();
                XinydNetwork.makeRequest(datas, "apis/sdk/get_game_app_version", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int state, String msg, JSONObject json) {
                        try {
                            if (state == 0) {
                                JSONObject data = json.optJSONObject("data");
                                // A missing "data" object or key yields "", which is still
                                // reported through onSuccessed.
                                String app_version = data != null ? data.optString("app_version") : "";
                                onGetAppVersionListener.onSuccessed(app_version);
                            } else {
                                onGetAppVersionListener.onFailed(state, msg);
                            }
                        } catch (Exception e) {
                            // An exception thrown inside onSuccessed also lands here, so the
                            // listener can get onFailed(-1, …) after onSuccessed.
                            onGetAppVersionListener.onFailed(-1, e.getLocalizedMessage());
                            SDKLog.writeExceptionLog(e);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns "1_" or "0_" followed by the names of all up interfaces, each followed by "_"; for
     * example, with lo, wlan0 and tun0 up the result is "1_lo_wlan0_tun0_".
     */
    public static String getVPNInfo() {
        String interfaceNames = getNetworkInterfaceName();
        // The name checks are plain substring matches done before isVpnActive, which is only
        // consulted when no name matches.
        StringBuilder sb = interfaceNames.contains("tun") ||
                interfaceNames.contains("ppp") ||
                interfaceNames.contains("pptp") ||
                isVpnActive() ? new StringBuilder("1_") : new StringBuilder("0_");
        sb.append(interfaceNames);
        return sb.toString();
    }

    /**
     * Collects the up interfaces in enumeration order; any exception returns whatever names were
     * gathered up to that point, "" if none.
     */
    private static String getNetworkInterfaceName() {
        String result = "";
        try {
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis) {
                // Interfaces that are down are skipped, so they do not affect the VPN guess.
                if (ni.isUp()) result += ni.getName() + "_";
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the connectivity service whether the active network carries the VPN transport; no
     * service, no active network or no capabilities all give false.
     */
    public static boolean isVpnActive() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Constant.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        // getActiveNetwork needs API 23 or higher and the network-state permission.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Starts the AppLovin helper when its class is available; any exception, including
     * ClassNotFoundException, is swallowed, so the call then does nothing.
     */
    public static void initAppLovin(final boolean isFacebookPlatform, final boolean isHCVN) {
        try {
            // The lookup by name confirms the class is present before XinydAppLovin is used.
            Class.forName("com.bravalio.platform.android.applovin.XinydAppLovin");
            XinydAppLovin.initAppLovin(isFacebookPlatform, isHCVN);
        } catch (Exception e) {
        }
    }

    /**
     * Requests an add-friend link for the channel and opens it in the external browser; failures
     * are shown as a toast, and a success without a link does nothing.
     */
    public static void getaddfriendlink(String channel){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("channel", channel);
                    XinydNetwork.makeRequest(datas, "apis/sdk_new/account/get_add_friend_link", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                            // Hides the shared loading dialog on every outcome, although this
                            // method never shows it itself.
                            hideLoadingDialog();
                            if (state == 0) {
                                JSONObject linkData = data.optJSONObject("data");
                                if (linkData != null) {
                                    String linkUrl = linkData.optString("add_friend_link", "");
                                    if (!TextUtils.isEmpty(linkUrl)) {
                                        Constant.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                openBrowser(linkUrl);
                                            }
                                        });
                                    }
                                }
                                return;
                            }
                            String err = (data != null ? data.optString("error_msg", msg) : msg);
                            XinydToastUtil.showMessage(Constant.activity, err);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the server to bind the user's social account for the channel and passes the returned
     * status to UnityCallBack; any failure, or a success without "data", produces no callback.
     */
    public static void bindSocialAccount(String userId, String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("user_id", userId);
                    datas.put("channel", channel);
                    XinydNetwork.makeRequest(datas, "apis/sdk_new/account/bind_social_account", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int state, String msg, JSONObject data) {
                            // The status string is forwarded as-is, including "" when the key is
                            // absent.
                            if (state == 0) {
                                JSONObject linkData = data.optJSONObject("data");
                                if (linkData != null) {
                                    String status = linkData.optString("status", "");
                                    logD("bindSocialAccount -> " + status);
                                    UnityCallBack.bindSocialAccountCallback(status);
                                }
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
