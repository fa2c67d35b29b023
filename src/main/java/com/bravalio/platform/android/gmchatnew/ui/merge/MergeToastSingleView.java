package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class MergeToastSingleView extends CSToastSingleView {

    public MergeToastSingleView(Activity activity) {
        super(activity, 0xE6FFF4FA, 0xFF7A657B);
    }
}
