package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Root of the help screens: fills the window with a light background.
 */
public class GameHelperMainLayout extends RelativeLayout {

    public GameHelperMainLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFFEEF1F5);
    }
}
