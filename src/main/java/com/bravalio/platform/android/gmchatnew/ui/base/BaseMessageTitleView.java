/*
 * Base for the name line above a message: a LinearLayout whose subclasses fill it from a
 * ChatMessage in setTitleViewData.
 */
package com.bravalio.platform.android.gmchatnew.ui.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;

/**
 * The name line of a message row.
 */
public abstract class BaseMessageTitleView extends LinearLayout {

    public BaseMessageTitleView(Context context) {
        super(context);
    }

    public abstract void setTitleViewData(ChatMessage message);
}
