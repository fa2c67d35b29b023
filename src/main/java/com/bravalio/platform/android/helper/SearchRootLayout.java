package com.bravalio.platform.android.helper;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The search block of the old help screen: its heading above the search row.
 */
public class SearchRootLayout extends LinearLayout {

    public SearchRootLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
