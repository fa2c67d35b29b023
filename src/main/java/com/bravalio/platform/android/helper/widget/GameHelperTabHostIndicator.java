package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The frame of one tab; holds its GameHelperTabTextView.
 */
public class GameHelperTabHostIndicator extends RelativeLayout {

    public GameHelperTabHostIndicator(Context context) {
        super(context);
    }
}
