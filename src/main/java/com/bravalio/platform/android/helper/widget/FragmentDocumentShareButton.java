/*
 * Builds the share button for the title bar, placed by FrameLayout params at the right end and
 * centred vertically, 15 units in from the edge.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The share button at the right end of the title bar, shown for articles that may be shared.
 */
public class FragmentDocumentShareButton extends Button {

    public FragmentDocumentShareButton(Context context) {
        super(context);
        Activity activity = (Activity) context;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(activity, 200),
                XinydUtils.getPXHeight(activity, 100), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.rightMargin = XinydUtils.getPXHeight(activity, 15);
        setLayoutParams(params);
        HelperWidgetStyle.button(this, activity, XinydUtils.getMessage("help_share"), 0xFFE08A1E);
        // Starts GONE and takes no room in the bar, so code that opens a shareable article has to
        // make it visible.
        setVisibility(View.GONE);
    }
}
