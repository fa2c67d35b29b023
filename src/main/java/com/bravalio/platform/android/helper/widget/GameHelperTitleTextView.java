/*
 * Builds the centred, bold, white title of the title bar, one line long with an ellipsis, sized
 * through XinydUtils.getPXHeight like the other help widgets.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The title in the middle of the title bar, on one line.
 */
public class GameHelperTitleTextView extends TextView {

    public GameHelperTitleTextView(Context context) {
        super(context);
        Activity activity = (Activity) context;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Margins of 230 units on each side keep the centred text off the buttons at the ends of
        // the bar. Each button is 200 units wide with a 15-unit edge margin, 215 in all, which
        // leaves a 15-unit gap.
        params.leftMargin = params.rightMargin = XinydUtils.getPXHeight(activity, 230);
        setLayoutParams(params);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(activity, 50));
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
