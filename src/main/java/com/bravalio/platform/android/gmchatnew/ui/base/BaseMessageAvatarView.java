package com.bravalio.platform.android.gmchatnew.ui.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The avatar of a message row, on the player's or the GM's side.
 */
public abstract class BaseMessageAvatarView extends FrameLayout {

    public BaseMessageAvatarView(Context context) {
        super(context);
    }

    public abstract void setAvatarViewPosition(boolean fromUser);

    public abstract void setAvatarViewData(boolean fromUser);
}
