package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.CSToastSingleView;

/**
 * The customer-service chat's toast in this game's colours.
 */
public class HollywoodToastSingleView extends CSToastSingleView {

    public HollywoodToastSingleView(Activity activity) {
        super(activity, 0xE6FFFFFF, 0xFF69657B);
    }
}
