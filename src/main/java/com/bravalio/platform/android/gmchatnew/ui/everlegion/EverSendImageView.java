/*
 * Shows a picked bitmap over the screen on a dark translucent layer, with Cancel and Send buttons
 * at the bottom. show stores the bitmap and raises the view, and Cancel clears it through hide.
 * Send writes the bitmap to a JPEG file in the app's files directory, then passes the file and the
 * bitmap's size to ChatMessageUtils.uploadAndSendImage, and then hides. mBitmap is the state these
 * steps share.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.log.SDKLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Game 133: the picked picture over the list with Send and Cancel; Send uploads and sends it.
 */
public class EverSendImageView extends FrameLayout {
    private final ImageView imageView;
    /**
     * Set by show and cleared by hide; send does nothing while it is null.
     */
    private Bitmap mBitmap;

    public EverSendImageView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xCC000000);
        // A clickable view consumes touches, so taps on the dark layer do not reach the views
        // beneath it.
        setClickable(true);

        imageView = new ImageView(context);
        LayoutParams imageLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The larger bottom margin keeps the picture clear of the button row.
        imageLp.setMargins(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(200));
        imageView.setLayoutParams(imageLp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(140), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        buttons.addView(button(context, "Cancel", 0xFF5A6B7D, new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        }));
        buttons.addView(button(context, "Send", 0xFF2E9E4F, new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        }));
        addView(buttons);
        setVisibility(GONE);
    }

    /**
     * Makes one fixed-size, flat coloured button with white text and the given click handler.
     */
    private static TextView button(Context context, String text, int color, OnClickListener listener) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(240), ChatSystemUtils.ui2px(96));
        lp.setMargins(ChatSystemUtils.ui2px(30), 0, ChatSystemUtils.ui2px(30), 0);
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        button.setBackgroundColor(color);
        button.setOnClickListener(listener);
        return button;
    }

    public void show(Bitmap bitmap) {
        mBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        setVisibility(VISIBLE);
        // Raises the overlay above its siblings so it covers views added after it.
        bringToFront();
    }

    private void hide() {
        setVisibility(GONE);
        // Drops both the displayed image and the stored reference to the bitmap.
        imageView.setImageBitmap(null);
        mBitmap = null;
    }

    /** Writes the picture as a JPEG file, then uploads and sends it. */
    private void send() {
        if (mBitmap == null) {
            return;
        }
        // The millisecond timestamp gives each send its own file name unless two sends fall in the
        // same millisecond.
        File file = new File(new File(getContext().getFilesDir(), "chat_send"), "img_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; a write failure is logged and returns before the upload, leaving
            // the overlay open with its bitmap.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
            return;
        }
        // The size is read from mBitmap before hide nulls it, which is why hide runs last.
        ChatMessageUtils.uploadAndSendImage(file, mBitmap.getWidth(), mBitmap.getHeight());
        hide();
    }
}
