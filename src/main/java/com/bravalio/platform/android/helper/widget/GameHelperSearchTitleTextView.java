/*
 * A heading that wraps its text, set from the help_search_title message, indented 20 units from
 * the left and top so it lines up with the 20-unit margin of the search row below it.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The heading above the search row.
 */
public class GameHelperSearchTitleTextView extends TextView {

    public GameHelperSearchTitleTextView(Context context) {
        super(context);
        Activity activity = (Activity) context;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.topMargin = XinydUtils.getPXHeight(activity, 20);
        setLayoutParams(params);
        setText(XinydUtils.getMessage("help_search_title"));
        HelperWidgetStyle.text(this, activity, 0xFF24405F);
    }
}
