/*
 * Builds a fixed-size, rounded button with centred text, which setIconViewImage can swap for a
 * drawable. Both children are created once in the constructor, and afterwards only their
 * visibility changes. Nothing in the class shows the text again after an icon has been set.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * The send button: the word "Send" on a green button; skins with a send icon show the icon
 * instead.
 */
public class SendButton extends FrameLayout {
    private final ImageView iconView;
    private final TextView textView;

    public SendButton(Context context) {
        super(context);
        // The params are LinearLayout's, so the size, gravity and margins take effect when the
        // parent is a LinearLayout. There is a right margin but no left one.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(180), ChatSystemUtils.ui2px(96));
        lp.setMargins(0, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20));
        lp.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(lp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF2E9E4F);
        bg.setCornerRadius(ChatSystemUtils.ui2px(12));
        setBackground(bg);

        iconView = new ImageView(context);
        iconView.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60), Gravity.CENTER));
        // The icon starts hidden, so only the text shows until an icon is set.
        iconView.setVisibility(GONE);
        addView(iconView);

        textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView.setText("Send");
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        addView(textView);
    }

    /** Shows the named drawable in place of the word. */
    public void setIconViewImage(String drawableName) {
        // getLocalDrawable looks the drawable up by its name. The two visibility changes below
        // follow whatever it returns.
        iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(drawableName));
        iconView.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }
}
