package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTabHost;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The three tabs above the pager: the open menu and its neighbours.
 */
public class GameHelperTabHost extends FragmentTabHost {

    public GameHelperTabHost(Context context) {
        super(context);
        // As high as the tab row: the fragments of the tabs themselves show in the menu layout.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                XinydUtils.getPXHeight((Activity) context, 110)));
        setBackgroundColor(0xFF3E6C9E);
    }
}
