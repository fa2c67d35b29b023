package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class SSToastView extends CSToastSingleView {

    public SSToastView(Activity activity) {
        super(activity, 0xE6301806, 0xFFF7C894);
    }
}
