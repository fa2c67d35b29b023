package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorView;

/**
 * Copy and reply popup of this game; it has the default look.
 */
public class SSSelectorView extends CSSelectorView {

    public SSSelectorView(Activity activity) {
        super(activity);
    }
}
