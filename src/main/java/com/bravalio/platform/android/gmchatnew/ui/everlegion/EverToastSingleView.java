package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class EverToastSingleView extends CSToastSingleView {

    public EverToastSingleView(Activity activity) {
        super(activity, 0xE6102030, 0xFFB7DCEC);
    }
}
