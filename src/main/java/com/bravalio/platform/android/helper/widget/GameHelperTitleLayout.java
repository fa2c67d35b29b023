package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The title bar at the top of the help screens; the back button is laid over its left end.
 */
public class GameHelperTitleLayout extends FrameLayout {

    public GameHelperTitleLayout(Context context) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                XinydUtils.getPXHeight((Activity) context, 130));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);
        setBackgroundColor(0xFF24405F);
    }
}
