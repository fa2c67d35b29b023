/*
 * Shows a full-screen panel over the game's window so the user can confirm an image before sending
 * it. showWindow builds the views on the UI thread and adds them as an application panel. The back
 * button and the end of send both call removeWindow. send saves the full-size bitmap, not the
 * scaled preview, as a JPEG in the app's pictures directory. It then reports the file path, or a
 * failure, to LocalPictureHelper.
 */
package com.bravalio.platform.android.uploadImgToGM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageBackButton;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageBottomLayout;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageCheckBox;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageMainLayout;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageNavBar;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageSendButton;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageShowImageView;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageTitleTextView;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;

/**
 * The chat image panel built in code from the per-game widgets (GameChatImageWindowNew lays the
 * same panel out from JSON): the picked image, an "original image" box and a send button. Send
 * writes the image as a JPEG and reports it through LocalPictureHelper.onSuccess.
 */
public class GameChatImageWindow {
    /**
     * The activity whose window manager holds the panel and whose UI thread does all view work.
     */
    private final Activity mActivity;
    private final Bitmap mBitmap;
    /**
     * The byte size of the original image, shown only in the checkbox label.
     */
    private final long originSize;
    /**
     * Set on the UI thread by showWindow. It stays null if removeWindow runs before the posted
     * work, and then removeWindow does nothing.
     */
    private View main;

    public GameChatImageWindow(Activity act, Bitmap bitmap, long originSize) {
        mActivity = act;
        mBitmap = bitmap;
        this.originSize = originSize;
    }

    public void showWindow() {
        mActivity.runOnUiThread(() -> {
            try {
                main = createWindow();
                // The panel fills the parent window and is translucent. FLAG_KEEP_SCREEN_ON keeps
                // the screen awake while it is shown.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.CENTER;
                mActivity.getWindowManager().addView(main, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The removal is posted to the UI thread. If the view is already gone, removeView throws, and
     * the exception is caught and printed.
     */
    public void removeWindow() {
        if (main != null) {
            mActivity.runOnUiThread(() -> {
                try {
                    mActivity.getWindowManager().removeView(main);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private View createWindow() {
        GameImageMainLayout layout = new GameImageMainLayout(mActivity);

        GameImageNavBar navBar = new GameImageNavBar(mActivity);
        // The bar is matched to the parent's width, and its height is 118 units converted to
        // pixels by XinydUtils.getPXHeight.
        RelativeLayout.LayoutParams navParams = params(navBar, ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 118));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // RelativeLayout rules can refer only to views that have ids.
        navBar.setId(View.generateViewId());
        GameImageBackButton backButton = new GameImageBackButton(mActivity);
        params(backButton, XinydUtils.getPXHeight(mActivity, 90), XinydUtils.getPXHeight(mActivity, 90))
                .addRule(RelativeLayout.CENTER_VERTICAL);
        // Going back closes the panel without reporting success or failure.
        backButton.setOnClickListener(v -> removeWindow());
        GameImageTitleTextView titleView = new GameImageTitleTextView(mActivity);
        params(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setText(XinydUtils.getMessage("upload_image"));
        navBar.addView(backButton);
        navBar.addView(titleView);

        // shrunk to the screen width and 60% of its height, as the JSON window does
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // The smaller ratio wins, and the scale is capped at 1 so the image is never enlarged.
        // With a 1080x1920 display and a 2160x4000 image, the width ratio is 0.5 and the height
        // ratio is 1152/4000 = 0.288. So scale is 0.288 and the preview is 622x1152.
        float scale = Math.min(1f, Math.min(display.getWidth() / (float) mBitmap.getWidth(),
                display.getHeight() * 0.6f / mBitmap.getHeight()));
        GameImageShowImageView imageView = new GameImageShowImageView(mActivity);
        // Math.max(1, ...) keeps each side at least 1 pixel, which createScaledBitmap needs.
        imageView.setImageBitmap(scale < 1f ? Bitmap.createScaledBitmap(mBitmap,
                Math.max(1, (int) (mBitmap.getWidth() * scale)), Math.max(1, (int) (mBitmap.getHeight() * scale)), true) : mBitmap);

        GameImageBottomLayout bottomLayout = new GameImageBottomLayout(mActivity);
        GameImageCheckBox checkBox = new GameImageCheckBox(mActivity);
        // The label adds the original size, formatted by GameChatImageWindowNew.getImageSize.
        checkBox.setText(XinydUtils.getMessage("original_image") + "  (" + GameChatImageWindowNew.getImageSize(originSize) + ")");
        GameImageSendButton sendButton = new GameImageSendButton(mActivity);
        // When no send text is wanted, the button keeps whatever text the widget gives it.
        if (XinydUtils.isShowSendText()) {
            sendButton.setText(XinydUtils.getMessage("send_image"));
        }
        sendButton.setOnClickListener(v -> send());
        bottomLayout.addView(checkBox);
        bottomLayout.addView(sendButton);

        layout.addView(navBar);
        layout.addView(imageView);
        layout.addView(bottomLayout);
        return layout;
    }

    /** The view's RelativeLayout params, made with the given size when the skin set none. */
    private static RelativeLayout.LayoutParams params(View view, int width, int height) {
        // Params that a skin has already set are kept. The returned object is the view's own, so
        // addRule on it changes the view's layout directly.
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * Runs on the UI thread from the send button, so the JPEG is written there.
     */
    private void send() {
        // getExternalFilesDir returns null when shared storage is unavailable. The internal files
        // directory is used instead.
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(mActivity.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        // The current time in milliseconds makes the name, for example upload_1700000000000.jpg,
        // distinct for each send.
        String path = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The full-size bitmap is saved at quality 100, whatever the preview scale.
        if (LocalPictureHelper.saveBitmapToJpeg(mBitmap, path, 100)) {
            LocalPictureHelper.onSuccess(mBitmap, path);
        } else {
            LocalPictureHelper.onFailed();
        }
        // The panel closes whether saving worked or not.
        removeWindow();
    }
}
