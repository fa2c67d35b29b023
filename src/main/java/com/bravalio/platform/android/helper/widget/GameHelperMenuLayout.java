package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds the fragment of the root menu or of an open article; fills the rest of the body.
 */
public class GameHelperMenuLayout extends LinearLayout {

    public GameHelperMenuLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
