/*
 * Draws the search mark as an unfilled oval outline, 50 units square, with 20-unit margins on both
 * sides in the search row.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The search mark at the start of the search row: a ring.
 */
public class GameHelperSearchLeftImageView extends ImageView {

    public GameHelperSearchLeftImageView(Context context) {
        super(context);
        Activity activity = (Activity) context;
        int size = XinydUtils.getPXHeight(activity, 50);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = params.rightMargin = XinydUtils.getPXHeight(activity, 20);
        setLayoutParams(params);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is an eighth of the size but never under 2 pixels: a 50-pixel size gives 6,
        // while a size of 12 would give 1 and be raised to 2.
        ring.setStroke(Math.max(2, size / 8), 0xFF8A96A3);
        setImageDrawable(ring);
    }
}
