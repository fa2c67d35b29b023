/*
 * RelativeLayout that holds a message bubble and places itself below the sibling with view id 6
 * and beside the sibling with view id 4. It goes to the left of that sibling for the user's own
 * messages and to the right otherwise. updatePosition swaps the horizontal rule and margins only
 * on its first call or when the side changes.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageBubbleLayout extends RelativeLayout {

    private RelativeLayout.LayoutParams mLp;

    private boolean mFromUser;

    private boolean mInit = false;

    public CSMessageBubbleLayout(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        mLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLp.addRule(BELOW, 6);
        setLayoutParams(mLp);
    }

    public void updatePosition(boolean fromUser) {
        if (mFromUser == fromUser && mInit) {
            return;
        }

        mInit = true;

        mFromUser = fromUser;

        int len = 4;

        if (fromUser) {
            mLp.removeRule(RIGHT_OF);
            mLp.addRule(LEFT_OF, len);
            // Margins: 30 units on top and a 20-unit gap on the anchor side. The negative 4-unit
            // bottom margin pulls whatever follows up by 4 units.
            mLp.setMargins(0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), -ChatSystemUtils.ui2px(4));
        } else {
            mLp.removeRule(LEFT_OF);
            mLp.addRule(RIGHT_OF, len);
            mLp.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), 0, -ChatSystemUtils.ui2px(4));
        }

        setLayoutParams(mLp);
    }
}
