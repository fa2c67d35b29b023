package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class PoliceWarToastSingleView extends CSToastSingleView {

    public PoliceWarToastSingleView(Activity activity) {
        super(activity, 0xE6264064, 0xFFFFFFFF);
    }
}
