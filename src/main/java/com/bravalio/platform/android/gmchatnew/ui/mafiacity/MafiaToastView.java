package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class MafiaToastView extends CSToastSingleView {

    public MafiaToastView(Activity activity) {
        super(activity, 0xE6201A14, 0xFFFFAF06);
    }
}
