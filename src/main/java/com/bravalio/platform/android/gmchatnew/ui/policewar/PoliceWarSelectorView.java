package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorView;

/**
 * Copy and reply popup of this game; it has the default look.
 */
public class PoliceWarSelectorView extends CSSelectorView {

    public PoliceWarSelectorView(Activity activity) {
        super(activity);
    }
}
