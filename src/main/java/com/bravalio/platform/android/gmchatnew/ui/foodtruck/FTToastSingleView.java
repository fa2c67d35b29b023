package com.bravalio.platform.android.gmchatnew.ui.foodtruck;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class FTToastSingleView extends CSToastSingleView {

    public FTToastSingleView(Activity activity) {
        super(activity, 0xE6FFF6E8, 0xFF7A657B);
    }
}
