/*
 * Shows a chat image full screen in a dialog that grows out of the tapped thumbnail and shrinks
 * back into it, with a save-to-album button. init must run once first: it builds the dialog, a
 * black FrameLayout, a SmoothImageView and the button, and keeps them in static fields. preview
 * then reuses them for each image. The image view's alpha callbacks drive the background darkness
 * through setBgAlpha, and a finished zoom-out dismisses the dialog.
 */
package com.bravalio.platform.android.chatsystem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatImageHelper;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.common.SmoothImageView.SmoothImageView;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;

public class ChatImagePreviewer {
    private static Dialog dialog;
    private static SmoothImageView imgView;
    private static ImageView downloadBtn;
    private static Context mContext;
    private static String imgUrl;
    private static Boolean canDownload = false;

    private static SmoothImageView.OnAlphaChangeListener onAlphaChangeListener;
    private static FrameLayout bgView;
    /**
     * The thumbnail the preview started from; its on-screen rectangle is where the zoom-in starts
     * and where the zoom-out ends.
     */
    private static View rawView;

    public static void init(Context context) {

        mContext = context;
        dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(colorDrawable);
        // A transparent window background and zero dim keep the screen behind visible until the
        // black layer fades in.
        window.getAttributes().dimAmount = 0f;

        bgView = new FrameLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(params);
        bgView.setBackgroundColor(Color.rgb(0x00, 0x00, 0x00));

        imgView = new SmoothImageView(mContext);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both exit paths share this listener, so the dialog is dismissed only after the zoom-out
        // animation completes.
        final SmoothImageView.onTransformListener listener = new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                dialog.dismiss();
            }
        };

        onAlphaChangeListener = new SmoothImageView.OnAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                setBgAlpha(alpha);
            }
        };
        // 点击图片,缩小消失
        imgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 动态计算返回小图位置
                Rect thumbRect = new Rect();
                if (rawView != null) {
                    rawView.getGlobalVisibleRect(thumbRect);
                    imgView.setThumbRect(thumbRect);
                }
                imgView.transformOut(listener);
            }
        });
        // 监听返回事件，实现缩小消失效果
        imgView.setTransformOutListener(new SmoothImageView.OnTransformOutListener() {
            @Override
            public void onTransformOut() {
                imgView.transformOut(listener);
            }
        });

        imgView.setAlphaChangeListener(onAlphaChangeListener);

        dialog.setContentView(bgView);
        // The image view is added before the button, so the FrameLayout draws the button on top of
        // the image.
        bgView.addView(imgView);

        // 下载按钮
        downloadBtn = new ImageView(mContext);
        downloadBtn.setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "grand_chat_download_icon"));

        // A 72-unit square pinned to the bottom-right corner with a 50-unit margin on both sides,
        // all sizes scaled by ui2px.
        FrameLayout.LayoutParams fl =  new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(72), ChatSystemUtils.ui2px(72));
        fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        fl.setMargins(0,0,ChatSystemUtils.ui2px(50),ChatSystemUtils.ui2px(50));
        downloadBtn.setLayoutParams(fl);
        bgView.addView(downloadBtn);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // preview sets this from the current URL, so taps do nothing for a picture with an
                // empty or null URL.
                if (!canDownload){
                    return;
                }
                try {
                    // A bitmap already in the disk cache under this URL is saved directly;
                    // otherwise the image is downloaded by URL into the album. Both paths show the
                    // same success toast, and any exception thrown here is printed and dropped.
                    Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromDiskCache(imgUrl);
                    if (bitmap == null) {
                        Xinyd.downloadImageToAlbum(imgUrl, new XinydInterface.onSaveImageToAlbumListener() {
                            @Override
                            public void onSuccess() {
                                XinydToastUtil.showMessage(Constant.activity, ChatSystemUtils.getMessage("download_success"));
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }else {
                        LocalPictureHelper.saveImageToAlbum(bitmap, new XinydInterface.onSaveImageToAlbumListener() {
                            @Override
                            public void onSuccess() {
                                XinydToastUtil.showMessage(Constant.activity, ChatSystemUtils.getMessage("download_success"));
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Caps the background alpha at 210 so the black layer never becomes fully opaque; for example,
     * 255 becomes 210, while 120 is applied unchanged.
     */
    private static void setBgAlpha(int alpha) {
        Drawable bg = bgView.getBackground();
        if (bg != null) {
            if (alpha > 210) {
                alpha = 210;
            }
            bg.setAlpha(alpha);
        }
    }

    public static void preview(View view, ImageMessage imgMsg) {
        rawView = view;
        imgUrl = imgMsg.getImgUrl();
        // The URL and raw view are stored before this check, so they change even when the preview
        // does not open; a null view, or init not yet run, ends here.
        if (dialog == null || view == null)
            return;
        // A local path is decoded at the message's width and height; if there is no local path, or
        // decoding gives no bitmap, the image is loaded asynchronously by URL.
        if (!TextUtils.isEmpty(imgMsg.getLocalUrl())) {

            Bitmap bitmap = ChatImageHelper.getChatImage(imgMsg.getLocalUrl(), imgMsg.getWidth(), imgMsg.getHeight());
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);

            } else {

                AsyncImageLoader.getInstance().setImageBitmapAsync(imgView, imgUrl);
            }

        } else {

            AsyncImageLoader.getInstance().setImageBitmapAsync(imgView, imgUrl);
        }

        // Starts from a fully transparent background; later alpha callbacks from the image view
        // raise it toward the 210 cap.
        setBgAlpha(0);
        // 动态计算点击小图位置
        Rect thumbRect = new Rect();
        // rawView cannot be null here because a null view returned above; its visible rectangle is
        // where the zoom-in starts.
        rawView.getGlobalVisibleRect(thumbRect);
        imgView.setThumbRect(thumbRect);
        imgView.transformIn(null);

        imgView.setBackgroundColor(Color.TRANSPARENT);
        dialog.show();

        // Each preview decides again: a picture without a URL (one just sent) cannot be saved.
        canDownload = !TextUtils.isEmpty(imgUrl);
    }
}
