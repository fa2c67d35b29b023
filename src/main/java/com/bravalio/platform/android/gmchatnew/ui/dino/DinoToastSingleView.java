package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class DinoToastSingleView extends CSToastSingleView {

    public DinoToastSingleView(Activity activity) {
        super(activity, 0xE63B2F22, 0xFFF3E6C8);
    }
}
