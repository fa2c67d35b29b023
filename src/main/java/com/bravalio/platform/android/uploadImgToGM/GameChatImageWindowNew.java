/*
 * Shows a full-screen overlay that previews a picked image and lets the user send it either as is
 * or as a compressed copy. The constructor sizes a preview bitmap and fixes the output path.
 * showWindow then works on the UI thread: it builds the root layout, fills it from a per-game
 * layout description, wires the click actions and adds the view to the activity's WindowManager.
 * The send action picks between writing the held bitmap as a JPEG and compressing the image behind
 * originalUri, based on the original byte size and the "original" toggle. Sending paths report
 * through LocalPictureHelper or a dialog and then remove the overlay; the one exception is a
 * refused original, which only shows a message.
 */
package com.bravalio.platform.android.uploadImgToGM;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.utils.ImageCompressorUtils;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.HashMap;

import xyd.platform.android.uianalysis.UIAnalysisHelper;
import xyd.platform.android.uianalysis.widget.CustomImageView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class GameChatImageWindowNew {
    private Activity mActivity;
    private RelativeLayout main;
    /**
     * Full-size picked bitmap; sendOriginal writes this one, not the preview.
     */
    private Bitmap mBitmap;
    /**
     * Handed to ImageCompressorUtils when the file is too big to write straight from mBitmap.
     */
    private final Uri originalUri;
    private CustomImageView imageView;
    private CustomRelativeLayout originalCheckBox;
    /**
     * Preview shown in imageView: either mBitmap itself or a scaled copy that fits the screen
     * width and 60% of its height.
     */
    private Bitmap showBitmap;
    private CustomTextView titleView;
    private CustomTextView originalText;
    private CustomTextView sendBtnText;
    private UIAnalysisHelper uiAnalysisHelper;

    /**
     * Set once in initData, so every send from one window targets the same timestamped file.
     */
    private String targetPath = "";
    /**
     * Byte size passed by the caller; this value, not the bitmap, decides between writing directly
     * and compressing.
     */
    private long originSize = 0;
    private String showImageSize = "";
    /**
     * Toggled by the checkbox and starts unchecked.
     */
    private boolean useOriImage = false;

    /**
     * Filled by initClickListeners under the action names backAction, originalCheckAction and
     * sendAction, then passed to the layout helper, which binds them to views.
     */
    public HashMap<String, View.OnClickListener> clickListenerMap = new HashMap<>();

    /**
     * 4 × 1024 × 1024 bytes. At or below this the bitmap is written directly; above it the
     * compression path runs with this as the target size.
     */
    private static final long MAX_SIZE = 4194304;
    private static final long SELECTED_MAX_SIZE = 20971520; // 20M

    public GameChatImageWindowNew(Activity act, Bitmap bitmap, long originSize, Uri originalUri){
        mActivity = act;
        mBitmap = bitmap;
        this.originalUri = originalUri;
        // initData reads the display through mActivity, so the fields above must be set first;
        // unlike showWindow, it runs on the caller's thread.
        initData(bitmap, originSize);
    }

    public void showWindow(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: main must exist before the helper builds views into it, and the
                // listeners must be registered before the view is added. Any exception stops the
                // overlay from showing without crashing the host.
                try {
                    setMainLayout();
                    setUIAnalysisHelper();
                    addWindowToWindowManager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addWindowToWindowManager() {
        // 添加view到WindowManager中，这里使用了当前activity的WindowManager
        RelativeLayout v = this.main;
        WindowManager.LayoutParams params = setupWindowParams(v);
        // 不要遮档到刘海屏区域
        handleDisplayCutout(params, v);
        // 把这个view放置在合适的位置
        params.gravity = Gravity.CENTER; //gravity属性
        // Using the activity's WindowManager ties the panel to that activity's window, and
        // removeWindow removes it through the same manager.
        mActivity.getWindowManager().addView(v, params);
    }

    private WindowManager.LayoutParams setupWindowParams(View v) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // Hides the status and navigation bars in sticky immersive mode.
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Re-applies the same flags on every visibility change, so bars revealed by a swipe or a
        // dialog are hidden again.
        v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
        return params;
    }

    private void handleDisplayCutout(WindowManager.LayoutParams params, View v) {
        // On R and later the insets arrive through a listener handed to KeyboardHeightUtils. The
        // cutout's safe insets become padding on the overlay, so its content stays clear of the
        // cutout while the background still covers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            KeyboardHeightUtils.addApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        int left = displayCutout.getSafeInsetLeft();
                        int right = displayCutout.getSafeInsetRight();
                        int top = displayCutout.getSafeInsetTop();
                        int bottom = displayCutout.getSafeInsetBottom();
                        v.setPadding(left, top, right, bottom);
                    } else {
                        v.setPadding(0, 0, 0, 0); // 無切口則重置 padding
                    }
                    return windowInsets;
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Reads insets from the host activity's decor view inside a post, since
            // getRootWindowInsets can be null before that view is attached and laid out.
            final View rootView = Constant.activity.getWindow().getDecorView(); // 獲取最頂層的 DecorView
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = rootView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            int left = displayCutout.getSafeInsetLeft();
                            int right = displayCutout.getSafeInsetRight();
                            int top = displayCutout.getSafeInsetTop();
                            int bottom = displayCutout.getSafeInsetBottom();
                            v.setPadding(left, top, right, bottom);
                        } else {
                            v.setPadding(0, 0, 0, 0); // 無切口則重置 padding
                        }
                    } else {
                        v.setPadding(0, 0, 0, 0); // WindowInsets 為 null 時重置 padding
                    }
                }
            });
        } else {
            v.setPadding(0, 0, 0, 0); // API 低於 28 重置 padding
        }
    }

    private void setMainLayout(){
        main = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(mainLP);
        // 依遊戲 ID 設定背景顏色
        switch (Constant.gameID){
            case 93:
            case 97:
            case 107:
            case 127:
            case 140:
            case 141:
            case 143:
            case 169:
            case 172:
                main.setBackgroundColor(0xFF000000);
                break;
            case 137:
                main.setBackgroundColor(0x7F000000);
                break;
            case 138:
            case 170:
            case 175:
                main.setBackgroundColor(0xCC000000);
                break;
            case 144:
            case 168:
            case 173:
            case 174:
                main.setBackgroundColor(0xFF4C463F);
                break;
            case 176:
                main.setBackgroundColor(0xFF293A57);
                break;
        }
    }

    private void setUIAnalysisHelper(){
        // The layout description is looked up by game ID plus "_image_upload", so each game
        // supplies its own; initListeners null-checks every view fetched below before using it.
        uiAnalysisHelper = new UIAnalysisHelper(mActivity, Constant.gameID + "_image_upload");
        uiAnalysisHelper.createViewsFromJson(main);
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("titleView");
        imageView = (CustomImageView) uiAnalysisHelper.getViewByName("imageView");
        originalCheckBox = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("originalCheckBox");
        originalText = (CustomTextView) uiAnalysisHelper.getViewByName("originalText");
        sendBtnText = (CustomTextView) uiAnalysisHelper.getViewByName("sendBtnText");
        initListeners();
        // Must follow initListeners, because that is what fills clickListenerMap.
        uiAnalysisHelper.initClickListenersToView(clickListenerMap);
    }

    private void initListeners() {
        if (titleView != null) {
            titleView.setText(XinydUtils.getMessage("upload_image"));
        }
        if (imageView != null) {
            imageView.setImageBitmap(showBitmap);
        }
        if (originalText != null) {
            // 給 原圖 後面加上圖片大小
            originalText.setText(XinydUtils.getMessage("original_image") + "  (" + showImageSize + ")");
        }
        // The layout's own send label stays unless XinydUtils.isShowSendText() allows replacing
        // it.
        if (sendBtnText != null && XinydUtils.isShowSendText()) {
            sendBtnText.setText(XinydUtils.getMessage("send_image"));
        }
        initClickListeners();
    }

    private void initClickListeners() {
        View.OnClickListener backListener = view -> {
            removeWindow();
        };
        clickListenerMap.put("backAction", backListener);
        
        View.OnClickListener orgCheckboxListener = view -> {
            useOriImage = !useOriImage;
            // Index 1 shows the checked image and 0 the unchecked one.
            int cur = 0;
            if (useOriImage) {
                cur = 1;
            }
            if (originalCheckBox != null) {
              originalCheckBox.changeImageByIndex(cur);
            }
        };
        clickListenerMap.put("originalCheckAction", orgCheckboxListener);

        View.OnClickListener sendImgListener = view -> {
            // Both branches send directly at or below MAX_SIZE. Above it, an unchecked toggle
            // always compresses, while a checked toggle compresses only for isTGMGameID games,
            // adding a dialog; for other games it shows a size message and leaves the window open.
            // Example: a 6,000,000-byte file with the toggle checked on another game shows the
            // message; with it unchecked, the file is compressed toward 4 MiB.
            if(useOriImage){
                if(originSize <= MAX_SIZE){
                    sendOriginal();
                }else{
                    if(XinydUtils.isTGMGameID()){
                        handleImageExceedingSize(true);
                    }else{
                        show_exceptTGMUploadErrorMessage();
                    }
                }
            }else{
                if(originSize <= MAX_SIZE){
                    sendOriginal();
                }else{
                    handleImageExceedingSize(false);
                }
            }
        };
        clickListenerMap.put("sendAction", sendImgListener);
    }

    /**
     * Writes the picked bitmap to targetPath, then reports that file (it was reported unwritten).
     */
    private void sendOriginal() {
        if (LocalPictureHelper.saveBitmapToJpeg(mBitmap, targetPath, 100)) {
            LocalPictureHelper.onSuccess(mBitmap, targetPath);
        } else {
            LocalPictureHelper.onFailed();
        }
        // Runs whether or not the save succeeded, so a failed save also closes the overlay.
        removeWindow();
    }

    public void removeWindow(){
        // Skips a window that was never built. If the view is no longer attached, the exception
        // from removeView is caught, so a second call only logs it.
        if (main != null && mActivity != null) {
            mActivity.runOnUiThread(() -> {
                try {
                    mActivity.getWindowManager().removeView(main);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void initData(Bitmap bitmap, long size){
        targetPath = getTargetPath();
        originSize = size;
        showImageSize = getImageSize(originSize);
        XinydUtils.logE("getRowBytes: "+bitmap.getRowBytes());
        XinydUtils.logE("memory: "+size);

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int screenWidth = display.getWidth();
        // The preview may use the full screen width but only 60% of the height; a 1080 × 2400
        // display gives a 1080 × 1440 box.
        int screenHeight = (int) (display.getHeight() * 0.6);

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        XinydUtils.logE("imageWidth: "+imageWidth);
        XinydUtils.logE("imageHeight: "+imageHeight);

        XinydUtils.logE("screenWidth: "+screenWidth);
        XinydUtils.logE("screenHeight: "+screenHeight);

        // Only an image larger than the box on some side is scaled, and the smaller of the two
        // ratios keeps the aspect ratio while fitting both sides. Example: 4000 × 3000 in a 1080 ×
        // 1440 box gives ratios 0.27 and 0.48, so the scale is 0.27 and the preview is 1080 × 810.
        if(imageWidth > screenWidth || imageHeight > screenHeight){
            float scaleWidth = screenWidth / (float)imageWidth;
            float scaleHeight = screenHeight / (float)imageHeight;
            float scale;
            if(scaleWidth < scaleHeight){
                scale = scaleWidth;
            }else{
                scale = scaleHeight;
            }
            showBitmap = compressionBitmap(bitmap, imageWidth * scale, imageHeight * scale);
        }else{
            // Smaller images are shown as is, so showBitmap and mBitmap are then the same object.
            showBitmap = bitmap;
        }
        XinydUtils.logE("bitmapWidth: "+showBitmap.getWidth());
        XinydUtils.logE("bitmapHeight: "+showBitmap.getHeight());
    }

    private Bitmap compressionBitmap(Bitmap source, float newWidth, float newHeight){
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Turns the target size back into ratios for the Matrix; createBitmap with filtering
        // builds the scaled copy and leaves the source bitmap as it was for sendOriginal.
        float scaleWidth = newWidth / sourceWidth;
        float scaleHeight = newHeight / sourceHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Uses binary units. 1536000 bytes is about 1.46 × 2^20 and prints "1.5M"; 204800 bytes is 200
     * × 1024 and prints "200K"; 51200 bytes prints "50.0KB"; anything under 1024 prints the raw
     * count, such as "512B". The decimal separator follows the default locale.
     */
    static String getImageSize(long memory){
        String size;
        if(memory >= 1 << 20){
            float size_m = memory / (float)(1 << 20);
            size = String.format("%.1fM", size_m);
        }else if(memory >= 1 << 10){
            float size_k = memory / (float)(1 << 10);
            if(size_k > 100){
                size = String.format("%.0fK", size_k);
            }else{
                size = String.format("%.1fKB", size_k);
            }
        }else{
            size = String.format("%dB", memory);
        }
        return size;
    }

    private String getTargetPath(){
        File pictureDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String mSaveDirectoryPath;
        // Falls back to a Pictures folder under internal storage when getExternalFilesDir returns
        // null, and creates the directory if it is missing.
        if(pictureDir == null){
            File filesDir = Constant.activity.getFilesDir();
            mSaveDirectoryPath = filesDir.getAbsolutePath() + "/Pictures";
        }else{
            mSaveDirectoryPath = pictureDir.getAbsolutePath();
        }
        File saveDirectory = new File(mSaveDirectoryPath);
        if(!saveDirectory.exists()){
            saveDirectory.mkdirs();
        }
        // The millisecond timestamp keeps files from separate windows apart.
        File iconFile = new File(saveDirectory, "upload_" + System.currentTimeMillis() + ".jpg");
        String targetPath = iconFile.getAbsolutePath();
        XinydUtils.logE("icon --> %@" + targetPath);
        return targetPath;
    }

    private void showTGMUploadErrorMessage() {
        // The wording differs only by whether Constant.isPhotoWall is set.
        if (Constant.isPhotoWall){
            XinydToastUtil.showDialog(Constant.activity, XinydUtils.getMessage("grand_upload_msg_to_photo_wall"));
        }else {
            XinydToastUtil.showDialog(Constant.activity, XinydUtils.getMessage("grand_upload_msg"));
        }
    }

    private void show_exceptTGMUploadErrorMessage() {
        // Reached only when the original is chosen, exceeds MAX_SIZE and the game is not an
        // isTGMGameID one; the overlay stays open afterward.
        if(XinydUtils.isMAFIACITYGameID()){
            XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_msg"));
        }else{
            XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_image_size_limit"));
        }
    }

    private void handleImageExceedingSize(boolean isID32) {
        // 標記為 true 代表需要做額外的上傳錯誤提示
        // 由於超過 4MB 需要壓縮，故直接不讓用戶上傳原圖
        // 在使用第三方開源庫壓縮圖片時，傳遞自定義的 目標檔案大小 與 原始檔案的最大大小
        // 當圖片大小於原始檔案的最大大小時顯示錯誤，否則顯示目前系統回傳的錯誤提示
        ImageCompressorUtils.mCompressorSize = MAX_SIZE;
        // These are static fields on ImageCompressorUtils, so they are set right before
        // compressImage and stay set after this call returns.
        ImageCompressorUtils.mSelectedMaxSize = SELECTED_MAX_SIZE;
        ImageCompressorUtils.compressImage(Constant.activity, originalUri, new XinydInterface.onCompressorImageFromAlbumListener() {
            @Override
            public void onSuccess(int width, int height, String imagePath) {
                // Decodes the compressed file instead of reusing mBitmap, so the reported bitmap
                // matches the file at imagePath.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                LocalPictureHelper.onSuccess(bitmap, imagePath);
                // The compressed image is reported before this dialog appears. Each of the three
                // callbacks ends by removing the overlay.
                if(isID32){
                    showTGMUploadErrorMessage();
                }
                removeWindow();
            }

            @Override
            public void onExceedsMaxValue() {
                XinydToastUtil.showDialog(Constant.activity, XinydUtils.getMessage("upload_image_max_limit"));
                removeWindow();
            }

            @Override
            public void onFailed(String message) {
                XinydToastUtil.showDialog(Constant.activity, message);
                removeWindow();
            }
        });
    }
}
