package com.bravalio.platform.android.gmchatnew.utils;

import android.graphics.drawable.Drawable;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * Helpers of the customer-service chat's screens.
 */
public class ChatSystemUtils {

    /** A drawable of the SDK's resources by name, from the game's activity. */
    public static Drawable getLocalDrawable(String name) {
        return XinydPictureUtils.getDrawableFromResource(Constant.activity, name);
    }
}
