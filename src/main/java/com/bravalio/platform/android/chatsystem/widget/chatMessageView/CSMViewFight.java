/*
 * Draws a list row for a fight-type chat message: a time header, an avatar and a
 * CSMessageFightView body. The children and their gesture listeners are created once in the
 * constructor, and setMessage rebinds them to each new message. The listeners read the message
 * field when they fire, so after the row is reused they act on the currently bound message. The
 * context must be an Activity, because the constructor casts it.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatContentSelector;
import com.bravalio.platform.android.chatsystem.ChatGestureDetector;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageFightView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTimeView;

public class CSMViewFight extends RelativeLayout {

    public Context mContext;
    public Activity mActivity;

    private CSMessageTimeView timeView;
    private CSMessageFightView fightView;
    private CSMessageAvatarView avatarView;

    /**
     * Last message given to setMessage; the listeners read it at event time, so an event before
     * the first setMessage passes null.
     */
    private ChatMessage message;

    public CSMViewFight(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        // AbsListView params make this a list row that fills the width and wraps its height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // With clipping off, children can draw past this row's bounds and its 20-unit bottom
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));

        initChildView();
        initEvents();
    }

    private void initChildView() {
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        avatarView = new CSMessageAvatarView(mContext);
        avatarView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
        avatarView.setAlignBottom();
        addView(avatarView);

        fightView = new CSMessageFightView(mContext);
        // Uses the same ID as the bubble layout in CSMViewNormal, so any relative rule keyed to
        // that ID positions the fight view too.
        fightView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID);
        addView(fightView);
    }

    /**
     * dateDiff is passed straight to the time view together with the message.
     */
    public void setMessage(ChatMessage message, long dateDiff) {
        this.message = message;

        timeView.setTime(message, dateDiff);

        avatarView.setAvatarViewData(this.message.getChatAvatar());
        // The avatar's side follows isFromUser.
        avatarView.setAvatarViewPosition(this.message.isFromUser());

        fightView.setFightMessage(message);
    }

    private void initEvents() {
        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        avatarView.openClickEvent(new CSMessageAvatarView.OnGestureListener() {
            @Override
            public void onClick() {
                // The same callback serves both gestures; false marks a click and true marks a
                // long press.
                ChatSystem.onAvatarClickCallUnity(message, false);
            }

            @Override
            public void onLongPress() {
                ChatSystem.onAvatarClickCallUnity(message, true);
            }
        });

        ChatGestureDetector.setMessageViewGestureListener(fightView, new ChatGestureDetector.OnChatGestureListener() {
            @Override
            public void onClick() {
                ChatSystem.onMsgClickCallUnity(message);
            }

            @Override
            public void onLongPress() {
                // A long press on the body opens the content selector anchored to the fight view.
                ChatContentSelector.show(message, fightView);
            }
        });
    }

}
