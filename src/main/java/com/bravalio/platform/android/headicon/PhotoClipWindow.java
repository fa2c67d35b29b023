/*
 * Shows a full-screen panel over the current activity in which the user rotates and crops a
 * bitmap, then writes the crop as square PNG files in each requested size and reports the outcome
 * through the listener. The constructor stores its inputs, reads the screen size and calls
 * showWindow, which builds the view tree with createWindow on the UI thread and adds it to the
 * activity's WindowManager. createWindow puts a MyCropView, fed by setMyCropViewBitmap, under
 * either three top buttons or, for game 176, a bottom tool bar. Rotate replaces mBitmap and
 * refeeds the crop view. Save hands the cropped image to saveBitmap, and every exit path detaches
 * the panel through removeView.
 */
package com.bravalio.platform.android.headicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪
 */
public class PhotoClipWindow {
    /**
     * Source image. rotateBitmap replaces it with a rotated copy, so later displays and crops use
     * the rotated version. setMyCropViewBitmap reads it without a null check.
     */
    public Bitmap mBitmap;
    /**
     * Edge lengths in pixels. saveBitmap writes one square file named cached_icon_<size>.png per
     * entry, so a repeated size rewrites the same file.
     */
    public int[] mSizes;
    /**
     * Root view cached by createWindow, so later calls return the same tree. The close handlers
     * pass this to removeView.
     */
    public View mWindow;
    public Activity mActivity;
    /**
     * Read once in the constructor and not updated afterwards. Used for the fit-to-screen scale
     * and for the 5% top margin of the plain buttons.
     */
    private float screenWidth, screenHeight;
    public XinydInterface.onGetHeadIconListener mOnGetHeadIconListener;
    /**
     * Never set to true here, so MyCropView is always built with true.
     */
    private boolean isMessageImage = false;
    /**
     * Created in createWindow. setMyCropViewBitmap and the save handlers dereference it, so
     * createWindow must have run before them.
     */
    private MyCropView cc;

    /**
     * Takes its activity from Constant.activity, which must already be set. The window is shown
     * right away, so callers don't call showWindow themselves.
     */
    public PhotoClipWindow(Bitmap bitmap, int[] sizes, XinydInterface.onGetHeadIconListener onGetHeadIconListener) {
        mActivity = Constant.activity;
        mBitmap = bitmap;
        mSizes = sizes;
        mOnGetHeadIconListener = onGetHeadIconListener;
        WindowManager windowManager = (WindowManager)Constant.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The work is posted to the UI thread, so the constructor can return before the panel
        // appears and may be called from another thread.
        showWindow();
    }

    public void showWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure anywhere in building the views or adding the window, such as a
                    // missing font asset, lands in the catch below and is reported as onFailed.
                    final View w = createWindow();
                    // Default parameters: a translucent full-size panel that keeps the screen on.
                    // It is not flagged fullscreen, so the status bar can stay visible.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                    // For these game IDs, and for landscape or isHollywood games, the parameters
                    // are rebuilt as fullscreen and the navigation and status bars are hidden in
                    // immersive sticky mode.
                    if (Constant.gameID == 134 || Constant.gameID == 136
                        || XinydUtils.isHollywood()
                        || Constant.gameID == 142
                        || XinydUtils.isLandscapeGame()
                        || Constant.gameID == 141
                    ) {
                        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                        w.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        );
                        // Reapplies the hiding flags every time system UI visibility changes, so
                        // the bars hide again after the user swipes them in.
                        w.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                w.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                );
                            }
                        });
                        // Display cutout fields and insets only exist from API 28 (P).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Lets the panel's content extend into the cutout along the short
                            // edges.
                            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            if (XinydUtils.isLandscapeGame()
                                    || Constant.gameID == 141
                            ) {
                                // The insets are read from the activity's decor view, because the
                                // new panel isn't attached yet. The root is then padded by the
                                // safe insets so the controls stay clear of the cutout.
                                DisplayCutout displayCutout = Constant.activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                                if(displayCutout != null){
                                    w.setPadding(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                                }
                            }
                        }
                    }
                    lp.gravity = Gravity.CENTER;
                    // The panel stays on screen until removeView detaches it.
                    mActivity.getWindowManager().addView(w, lp);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the panel can't be shown, the listener hears onFailed and no window is
                    // left behind.
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 创建界面
     */
    public View createWindow() {
        // Returns the cached tree, so the crop view, the buttons and the current rotation survive
        // a second call.
        if (mWindow != null) {
            return mWindow;
        }
        RelativeLayout ll = new RelativeLayout(mActivity);
        ll.setBackgroundColor(Color.BLACK);

        // Must be created before setMyCropViewBitmap runs, because that method calls setBitmap on
        // this field.
        cc = new MyCropView(mActivity, !isMessageImage);
        RelativeLayout.LayoutParams cc_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cc.setLayoutParams(cc_lp);
        setMyCropViewBitmap();

        // RelativeLayout draws children in the order they are added, so the controls added after
        // this view sit on top of the image.
        ll.addView(cc);

        // Game 176 gets an icon-and-label tool bar along the bottom. Every other game gets three
        // text buttons across the top: cancel at the left, rotate in the centre and save at the
        // right.
        if (Constant.gameID == 176) {
            initToolView(ll);
        } else {
            // 取消按钮
            Button btn1 = new Button(mActivity);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Left margin of 20 px, top margin of 5% of the screen height. For example, a height
            // of 1920 gives (int)96.0 = 96 px.
            lp1.setMargins(20, (int) (screenHeight * 0.05f), 0, 0);
            btn1.setLayoutParams(lp1);
            btn1.setText(XinydUtils.getMessage("cut_cancel"));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the panel. No listener callback fires on this path.
                    removeView(mWindow);
                }
            });

            // 旋转按钮
            Button btn2 = new Button(mActivity);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0, (int) (screenHeight * 0.05f), 0, 0);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btn2.setLayoutParams(lp2);
            btn2.setText(XinydUtils.getMessage("cut_rotate"));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rotates mBitmap first, then refits it to the screen and pushes it to the
                    // crop view. Reversing the order would show the stale image.
                    rotateBitmap();
                    setMyCropViewBitmap();
                }
            });

            // 保存按钮
            Button btn3 = new Button(mActivity);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp3.setMargins(0, (int) (screenHeight * 0.05f), 20, 0);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btn3.setLayoutParams(lp3);
            btn3.setText(XinydUtils.getMessage("cut_save"));
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null crop is reported as onFailed. Otherwise saveBitmap reports onComplete
                    // or onFailed itself, and the panel is closed either way.
                    Bitmap bm = cc.getCropedImage();
                    if (bm != null) {
                        saveBitmap(bm);
                    } else {
                        if(mOnGetHeadIconListener != null){
                            mOnGetHeadIconListener.onFailed();
                        }
                    }
                    removeView(mWindow);
                }
            });

            ll.addView(btn1);
            ll.addView(btn2);
            ll.addView(btn3);
        }

        mWindow = ll;
        return mWindow;
    }

    /**
     * 初始化操作界面
     */
    private void initToolView(RelativeLayout ll) {
        // Bottom bar, 180 units high as converted by getPXHeight. It is added after the crop view,
        // so it covers the bottom of the image.
        RelativeLayout toolRl = new RelativeLayout(mActivity);
        toolRl.setBackgroundColor(Color.parseColor("#1e304e"));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 180));
        llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolRl.setLayoutParams(llParams);
        ll.addView(toolRl);

        // 旋转按钮布局
        LinearLayout rotateLl = new LinearLayout(mActivity);
        rotateLl.setOrientation(LinearLayout.VERTICAL);
        // Each of the three actions is a 200 x 140 vertical LinearLayout holding an 84 x 84 icon
        // over a 50-high label. The whole layout is the tap target: rotate is centred, and cancel
        // and save sit 120 in from the left and right edges.
        RelativeLayout.LayoutParams rotateParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 200), XinydUtils.getPXHeight(mActivity, 140));
        rotateParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotateLl.setLayoutParams(rotateParams);
        rotateLl.setGravity(Gravity.CENTER_HORIZONTAL);
        toolRl.addView(rotateLl);
        rotateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateBitmap();
                setMyCropViewBitmap();
            }
        });

        // 旋转按钮图标
        ImageView rotateIcon = new ImageView(mActivity);
        LinearLayout.LayoutParams rotateIconParams = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 84), XinydUtils.getPXHeight(mActivity, 84));
        rotateIcon.setLayoutParams(rotateIconParams);
        rotateIcon.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "pw_photo_clip_rotate"));
        rotateLl.addView(rotateIcon);

        // 旋转按钮文字
        TextView rotateTv = new TextView(mActivity);
        LinearLayout.LayoutParams rotateTvParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 50));
        rotateTv.setLayoutParams(rotateTvParams);
        rotateTv.setText(XinydUtils.getMessage("cut_rotate"));
        rotateTv.setTextColor(Color.parseColor("#b7c9dd"));
        // Typeface.createFromAsset throws when the font asset is absent. The exception propagates
        // out of createWindow into showWindow's catch.
        rotateTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"));
        rotateTv.setGravity(Gravity.CENTER);
        rotateTv.setMaxLines(1);
        rotateTv.setIncludeFontPadding(false);
        // With one line allowed, the label shrinks in 1 px steps between 20 and 42 px instead of
        // wrapping, so longer localized text still fits the 50-high slot.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rotateTv, XinydUtils.getPXHeight(mActivity, 20), XinydUtils.getPXHeight(mActivity, 42), 1, TypedValue.COMPLEX_UNIT_PX);
        rotateLl.addView(rotateTv);

        // 取消按钮
        LinearLayout cancelLl = new LinearLayout(mActivity);
        cancelLl.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams cancelLlParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 200), XinydUtils.getPXHeight(mActivity, 140));
        cancelLlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelLlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLlParams.setMargins(XinydUtils.getPXHeight(mActivity, 120), 0, 0, 0);
        cancelLl.setLayoutParams(cancelLlParams);
        cancelLl.setGravity(Gravity.CENTER_HORIZONTAL);
        toolRl.addView(cancelLl);
        cancelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as the plain cancel button: the panel closes and no callback
                // fires.
                removeView(mWindow);
            }
        });

        // 取消按钮图标
        ImageView cancelIcon = new ImageView(mActivity);
        LinearLayout.LayoutParams cancelIconParams = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 84), XinydUtils.getPXHeight(mActivity, 84));
        cancelIcon.setLayoutParams(cancelIconParams);
        cancelIcon.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "pw_photo_clip_back"));
        cancelLl.addView(cancelIcon);

        // 取消按钮文字
        TextView cancelTv = new TextView(mActivity);
        LinearLayout.LayoutParams cancelTvParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 50));
        cancelTv.setLayoutParams(cancelTvParams);
        cancelTv.setText(XinydUtils.getMessage("cut_cancel"));
        cancelTv.setTextColor(Color.parseColor("#b7c9dd"));
        cancelTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"));
        cancelTv.setGravity(Gravity.CENTER);
        cancelTv.setMaxLines(1);
        cancelTv.setIncludeFontPadding(false);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cancelTv, XinydUtils.getPXHeight(mActivity, 20), XinydUtils.getPXHeight(mActivity, 42), 1, TypedValue.COMPLEX_UNIT_PX);
        cancelLl.addView(cancelTv);

        // 保存按钮
        LinearLayout saveLl = new LinearLayout(mActivity);
        saveLl.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams saveLlParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 200), XinydUtils.getPXHeight(mActivity, 140));
        saveLlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        saveLlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveLlParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 120), 0);
        saveLl.setLayoutParams(saveLlParams);
        saveLl.setGravity(Gravity.CENTER_HORIZONTAL);
        toolRl.addView(saveLl);
        saveLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save flow as the plain save button: crop, save or fail, then close.
                Bitmap bm = cc.getCropedImage();
                if (bm != null) {
                    saveBitmap(bm);
                } else {
                    if(mOnGetHeadIconListener != null){
                        mOnGetHeadIconListener.onFailed();
                    }
                }
                removeView(mWindow);
            }
        });

        // 保存按钮图标
        ImageView saveIcon = new ImageView(mActivity);
        LinearLayout.LayoutParams saveIconParams = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 84), XinydUtils.getPXHeight(mActivity, 84));
        saveIcon.setLayoutParams(saveIconParams);
        saveIcon.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "pw_photo_clip_save"));
        saveLl.addView(saveIcon);

        // 保存按钮文字
        TextView saveTv = new TextView(mActivity);
        LinearLayout.LayoutParams saveTvParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 50));
        saveTv.setLayoutParams(saveTvParams);
        saveTv.setText(XinydUtils.getMessage("cut_save"));
        saveTv.setTextColor(Color.parseColor("#b7c9dd"));
        saveTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"));
        saveTv.setGravity(Gravity.CENTER);
        saveTv.setMaxLines(1);
        saveTv.setIncludeFontPadding(false);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(saveTv, XinydUtils.getPXHeight(mActivity, 20), XinydUtils.getPXHeight(mActivity, 42), 1, TypedValue.COMPLEX_UNIT_PX);
        saveLl.addView(saveTv);
    }

    /**
     * Scales the width and the height independently to the exact target size, so the aspect ratio
     * is kept only when both ratios match. For example, 400x300 scaled to 200x200 uses 0.5 and
     * about 0.667, which squeezes the image into a square. Filtering is on. Bitmap.createBitmap
     * may return the source itself when the matrix is the identity.
     */
    public Bitmap compressionBitmap(Bitmap bit, float newWidth, float newHeight) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        // 计算缩放比例
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Fits mBitmap inside the screen width and 70% of the screen height, scaling by the smaller
     * ratio. For example, a 1080x1920 screen and a 2160x1440 bitmap give 0.5 and 1344/1440 ≈
     * 0.933, so the bitmap shows at 1080x720. Smaller images are passed through unscaled and are
     * never enlarged.
     */
    public void setMyCropViewBitmap() {
        // 缩放图片显示到屏幕上
        if(mBitmap.getWidth() >= screenWidth || mBitmap.getHeight() >= screenHeight * 0.7f){
            float scaleToScreenWidth = screenWidth / mBitmap.getWidth();
            float scaleToScreenHeight = screenHeight * 0.7f / mBitmap.getHeight();
            float scaleToScreen = scaleToScreenWidth;
            if(scaleToScreen > scaleToScreenHeight){
                scaleToScreen = scaleToScreenHeight;
            }
            // Logs the target display size before scaling.
            XinydUtils.logE("width:" + mBitmap.getWidth() * scaleToScreen + ",height:" + mBitmap.getHeight() * scaleToScreen);
            cc.setBitmap(compressionBitmap(mBitmap, mBitmap.getWidth() * scaleToScreen, mBitmap.getHeight() * scaleToScreen));
        }else{
            cc.setBitmap(mBitmap);
        }
    }

    /**
     * 旋转
     */
    private void rotateBitmap() {
        // With no bitmap, rotation does nothing.
        if (mBitmap == null) {
            return;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Matrix m = new Matrix();
        // A positive angle rotates clockwise in Android's y-down screen coordinates. The result
        // has its width and height swapped, and four calls bring it back to its starting
        // orientation.
        m.setRotate(90);
        // Filtering is off because a 90° turn maps pixels exactly.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, false);
    }

    /**
     * 保存图片到本地
     */
    private void saveBitmap(Bitmap bitmap) {
        // Prefers the app's external Pictures directory and falls back to the internal files
        // directory when external storage gives null.
        File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File internalDirFile = mActivity.getFilesDir();
        if(dirFile == null){
            dirFile = internalDirFile;
        }
        String dirPath = "";
        if(dirFile != null) {
            dirPath = dirFile.getAbsolutePath();
        }
        // A path equal to the internal files directory means the fallback was taken. In that case
        // a Pictures subdirectory is created under it so that the file names match the external
        // layout.
        if(internalDirFile != null && dirPath.equals(internalDirFile.getAbsolutePath())){
            dirPath = dirPath + "/Pictures";
            File file = new File(dirPath);
            if (!file.exists()) {
                // The mkdirs result is not checked. If the directory can't be made, the
                // FileOutputStream below throws, and the catch reports onFailed.
                file.mkdirs();
            }
            Log.i("TAG", "dir path:" + dirPath);
            try{
                // Writes one file per size; for example, {64, 128} gives cached_icon_64.png and
                // cached_icon_128.png. The first exception stops the loop, keeps any files already
                // written, and reports onFailed.
                for(int i = 0; i < mSizes.length; i++){
                    int size = mSizes[i];
                    // Equal sides are passed in, so a crop that isn't square is stretched to a
                    // square.
                    Bitmap saveBitmap = compressionBitmap(bitmap, size, size);
                    File file1 = new File(dirPath + "/cached_icon_" + size + ".png");
                    if (file1.exists()) {
                        file1.delete();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
                    try {
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                        saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                    } finally {
                        // Closes the stream even if compress or flush throws. The exception still
                        // reaches the outer catch.
                        bos.close();
                    }
                }
                if(mOnGetHeadIconListener != null){
                    // The callback receives an empty string, not a file path.
                    mOnGetHeadIconListener.onComplete("");
                }
            }catch (Exception e) {
                e.printStackTrace();
                if(mOnGetHeadIconListener != null){
                    mOnGetHeadIconListener.onFailed();
                }
            }
        } else{
            Log.i("TAG", "dir path:" + dirPath);
            // An empty path means both directory lookups returned null, so there is nowhere to
            // write.
            if(!TextUtils.isEmpty(dirPath)) {
                try {
                    for (int i = 0; i < mSizes.length; i++) {
                        int size = mSizes[i];
                        Bitmap saveBitmap = compressionBitmap(bitmap, size, size);
                        File file1 = new File(dirPath + "/cached_icon_" + size + ".png");
                        if (file1.exists()) {
                            file1.delete();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
                        try {
                            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                    }
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onComplete("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
            } else {
                // Reported as a failure without writing anything.
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onFailed();
                }
            }
        }
    }

    /**
     * Detaches the panel on the UI thread and swallows any exception, such as one for a view that
     * is not attached. mWindow stays cached, and no listener callback is made here.
     */
    private void removeView(final View view) {
        if (view != null && this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mActivity.getWindowManager().removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
