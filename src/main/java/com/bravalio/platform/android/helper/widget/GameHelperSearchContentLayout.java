/*
 * Builds the white horizontal row that holds the search widgets. It is 120 units high with a
 * 20-unit margin on every side. Its children are centred vertically, so the smaller ring and clear
 * button line up with the full-height field and search button.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The search row: icon, text field, clear button and search button.
 */
public class GameHelperSearchContentLayout extends LinearLayout {

    public GameHelperSearchContentLayout(Context context) {
        super(context);
        Activity activity = (Activity) context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(activity, 120));
        params.leftMargin = params.rightMargin = params.topMargin = params.bottomMargin = XinydUtils.getPXHeight(activity, 20);
        setLayoutParams(params);
        setBackgroundColor(0xFFFFFFFF);
    }
}
