package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;

/**
 * The body of the help screens, below the title bar: search, results, menus, tabs and pages, top
 * to bottom.
 */
public class GameHelperBodyLayout extends LinearLayout {

    public GameHelperBodyLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both help activities give the title bar this id.
        params.addRule(RelativeLayout.BELOW, GameHelperDocumentActivity.TITLELAYOUT_ID);
        setLayoutParams(params);
    }
}
