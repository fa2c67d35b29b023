/*
 * A full-width divider exactly 2 pixels high; the literal height bypasses XinydUtils.getPXHeight,
 * so it stays 2 pixels on every screen.
 */
package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A thin divider below the search row.
 */
public class GameHelperLine extends View {

    public GameHelperLine(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        setBackgroundColor(0xFFC5CDD5);
    }
}
