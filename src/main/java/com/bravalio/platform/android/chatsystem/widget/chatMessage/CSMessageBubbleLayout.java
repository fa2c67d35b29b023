/*
 * Holds a message bubble's content in a relative layout placed below the message time and beside
 * the avatar, located by sibling view ids. updatePosition puts it on the avatar's left for the
 * user's own messages and on the right for others. It does nothing on repeat calls for the same
 * side, and mInit makes sure the first call always applies.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageBubbleLayout extends RelativeLayout {

    private boolean mFromUser;
    private boolean mInit = false;

    private LayoutParams mLp;

    public CSMessageBubbleLayout(Context context) {
        super(context);

        initView();
    }

    @SuppressLint("ResourceType")
    private void initView() {
        mLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Ids must match ids set on siblings in the same RelativeLayout. SuppressLint
        // silences the resource-type check.
        mLp.addRule(BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
        setLayoutParams(mLp);
    }

    public void setAlignBottom() {
        mLp.addRule(ALIGN_PARENT_BOTTOM);
    }

    public void updatePosition(boolean fromUser) {
        if (mFromUser == fromUser && mInit) {
            return;
        }
        mInit = true;
        mFromUser = fromUser;

        if (fromUser) {
            // from me
            mLp.removeRule(RIGHT_OF);
            mLp.addRule(LEFT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            // Leaves a 30-unit top gap and a 20-unit gap toward the avatar; the negative 4-unit
            // bottom margin lets the bubble overlap what lies below it by that amount.
            mLp.setMargins(0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), -ChatSystemUtils.ui2px(4));
        } else {
            mLp.removeRule(LEFT_OF);
            mLp.addRule(RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            mLp.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), 0, -ChatSystemUtils.ui2px(4));
        }
        setLayoutParams(mLp);
    }
}
