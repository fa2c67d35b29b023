package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * One page per menu among its siblings, below the tabs; fills the rest of the body.
 */
public class GameHelperViewPager extends ViewPager {

    public GameHelperViewPager(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
