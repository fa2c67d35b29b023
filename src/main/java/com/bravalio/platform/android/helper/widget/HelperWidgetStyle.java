/*
 * Holds the two styling helpers the help widgets call: text sets a colour and a text size of 42
 * units, and button builds a two-state solid background and then applies text in white.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The look the help widgets share: text buttons in a solid colour that darkens while pressed.
 */
class HelperWidgetStyle {

    static void button(Button button, Activity activity, String text, int color) {
        StateListDrawable background = new StateListDrawable();
        // The pressed state has to be added before the empty state set, which matches every state
        // and would otherwise always win. The mask keeps only bits 0x80 and 0x20 of each colour
        // channel, so the colour darkens: 0xFF2E8B57 becomes 0xFF208000, with alpha untouched.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color & 0xFFA0A0A0));
        background.addState(new int[]{}, new ColorDrawable(color));
        button.setBackground(background);
        button.setPadding(0, 0, 0, 0);
        button.setAllCaps(false);
        button.setText(text);
        text(button, activity, 0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
    }

    static void text(TextView view, Activity activity, int color) {
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(activity, 42));
    }
}
