/*
 * Builds a rounded, fixed-size text button with the same height and margins as SendButton but a
 * smaller width and text size. It sets no click behaviour of its own, so any tap handling is left
 * to the code that creates it.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * The button that sends a picture from the album.
 */
public class SendImageButton extends TextView {

    public SendImageButton(Context context) {
        super(context);
        // The height and the top, right and bottom margins match SendButton's, so both sit at the
        // same height in a horizontal LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(150), ChatSystemUtils.ui2px(96));
        lp.setMargins(0, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20));
        lp.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(lp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF5A6B7D);
        bg.setCornerRadius(ChatSystemUtils.ui2px(12));
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setText("Photo");
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
    }
}
