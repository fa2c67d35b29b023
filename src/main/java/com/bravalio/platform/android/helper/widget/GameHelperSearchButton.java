/*
 * A search button 220 units wide that takes the full height of the search row, labelled with the
 * help_search message and coloured through HelperWidgetStyle.button, which darkens it while
 * pressed.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Starts the search, at the end of the search row.
 */
public class GameHelperSearchButton extends Button {

    public GameHelperSearchButton(Context context) {
        super(context);
        Activity activity = (Activity) context;
        setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.getPXHeight(activity, 220), LinearLayout.LayoutParams.MATCH_PARENT));
        HelperWidgetStyle.button(this, activity, XinydUtils.getMessage("help_search"), 0xFF2E8B57);
    }
}
