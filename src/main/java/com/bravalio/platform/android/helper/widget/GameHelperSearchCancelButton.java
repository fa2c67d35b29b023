/*
 * A square clear button, 80 units on each side and labelled "X", with a 15-unit gap before the
 * next view in the search row; its grey colour darkens while pressed through
 * HelperWidgetStyle.button.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Clears the search text.
 */
public class GameHelperSearchCancelButton extends Button {

    public GameHelperSearchCancelButton(Context context) {
        super(context);
        Activity activity = (Activity) context;
        int size = XinydUtils.getPXHeight(activity, 80);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = XinydUtils.getPXHeight(activity, 15);
        setLayoutParams(params);
        HelperWidgetStyle.button(this, activity, "X", 0xFFB0B8C0);
    }
}
