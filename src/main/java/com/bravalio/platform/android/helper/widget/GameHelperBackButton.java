/*
 * Builds the back button, 200 by 100 units, labelled with the help_back message.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The back button at the left end of the title bar.
 */
public class GameHelperBackButton extends Button {

    public GameHelperBackButton(Context context) {
        super(context);
        Activity activity = (Activity) context;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(activity, 200),
                XinydUtils.getPXHeight(activity, 100));
        // These rules take effect only in a RelativeLayout parent, such as GameHelperMainLayout.
        // The title bar itself is a FrameLayout, so the button is pinned 15 units from the
        // top-left of the root, over the bar rather than inside it.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = params.leftMargin = XinydUtils.getPXHeight(activity, 15);
        setLayoutParams(params);
        HelperWidgetStyle.button(this, activity, XinydUtils.getMessage("help_back"), 0xFF3E6C9E);
    }
}
