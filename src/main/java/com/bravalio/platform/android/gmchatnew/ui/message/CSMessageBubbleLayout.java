package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Holds the bubble (id 4), the translate button and the send state; placed under the name line
 * (id 7) beside the avatar (id 2), on the sender's side.
 */
public class CSMessageBubbleLayout extends RelativeLayout {
    private final LayoutParams mLp;

    public CSMessageBubbleLayout(Context context) {
        super(context);
        mLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLp.addRule(BELOW, 7);
        setLayoutParams(mLp);
        setClipChildren(false);
    }

    public void updatePosition(boolean fromUser) {
        if (fromUser) {
            mLp.removeRule(RIGHT_OF);
            mLp.addRule(LEFT_OF, 2);
            mLp.setMargins(ChatSystemUtils.ui2px(120), ChatSystemUtils.ui2px(6), ChatSystemUtils.ui2px(10), 0);
        } else {
            mLp.removeRule(LEFT_OF);
            mLp.addRule(RIGHT_OF, 2);
            mLp.setMargins(ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(6), ChatSystemUtils.ui2px(120), 0);
        }
        setLayoutParams(mLp);
    }
}
