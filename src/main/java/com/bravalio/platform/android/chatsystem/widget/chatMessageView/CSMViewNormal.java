/*
 * Draws a list row for an ordinary chat message: a time header, an avatar and a bubble layout. The
 * bubble layout holds the bubble with its content, a translate button and, for NORMAL and IMAGE
 * types only, a send-status view. The type given to the constructor fixes which children exist.
 * setMessage rebinds every child in turn and, for a message flagged toBlack, dims the bubble to
 * 30% opacity for 500 ms, only once per flag.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageBubbleLayout;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageBubbleView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageContentView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageSendStatusView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTimeView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTranslateButton;

public class CSMViewNormal extends RelativeLayout {

    public Context mContext;
    public Activity mActivity;

    /**
     * Fixed at construction: it sets the content view's type and decides whether sendStatusView is
     * created.
     */
    private int mType;

    private CSMessageTimeView timeView;

    private CSMessageBubbleLayout bubbleLayout;
    private CSMessageBubbleView bubbleView;
    private CSMessageContentView contentView;
    private CSMessageTranslateButton translateButton;

    private CSMessageAvatarView avatarView;

    /**
     * Stays null unless the type is NORMAL or IMAGE; setMessage checks the same condition before
     * using it.
     */
    private CSMessageSendStatusView sendStatusView;

    private ChatMessage message;

    public CSMViewNormal(Context context, int type) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        mType = type;
        initView();
    }

    private void initView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(params);

        setClipChildren(false);
        setClipToPadding(false);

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

        bubbleLayout = new CSMessageBubbleLayout(mContext);
        bubbleLayout.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID);
        addView(bubbleLayout);

        bubbleView = new CSMessageBubbleView(mContext);
        bubbleView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_ID);
        // Nesting is bubbleLayout, then bubbleView, then contentView; translateButton and
        // sendStatusView sit beside bubbleView inside bubbleLayout.
        bubbleLayout.addView(bubbleView);

        contentView = new CSMessageContentView(mContext, mType);
        bubbleView.addView(contentView);

        translateButton = new CSMessageTranslateButton(mContext);
        bubbleLayout.addView(translateButton);

        // only these chat types show a send status
        if (mType == ChatMessage.NORMAL || mType == ChatMessage.IMAGE) {
            sendStatusView = new CSMessageSendStatusView(mContext);
            bubbleLayout.addView(sendStatusView);
        }
    }

    public void setMessage(ChatMessage message, long dateDiff) {
        this.message = message;
        timeView.setTime(message, dateDiff);
        // The bubble's side and the avatar's side both follow isFromUser.
        bubbleLayout.updatePosition(message.isFromUser());
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        bubbleView.setChatBubble(this.message.getChatBubble(), this.message.isFromUser());
        contentView.setChatMessage(this.message);
        translateButton.changeLayout(this.message);
        translateButton.setStatus(this.message);
        // This must match the creation condition in initChildView, or sendStatusView would be null
        // here.
        if (mType == ChatMessage.NORMAL || mType == ChatMessage.IMAGE) {
            sendStatusView.changeLayout(this.message);
            sendStatusView.setStatus(this.message.getSendStatus(), this.message);
        }

        // The bubble is dimmed to 0.3 and restored after 500 ms. Clearing the flag stops a later
        // rebind of the same message, such as on scrolling, from flashing again.
        if (this.message.isToBlack()) {
            bubbleView.setAlpha(0.3f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubbleView.setAlpha(1f);
                }
            }, 500);
            this.message.setToBlack(false);
        } else {
            // Alpha is reset so a reused row never stays dimmed from an earlier message.
            bubbleView.setAlpha(1f);
        }
    }

    /**
     * Only avatar gestures are wired here; unlike CSMViewFight, the bubble gets no click or
     * long-press listener.
     */
    private void initEvents() {
        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        avatarView.openClickEvent(new CSMessageAvatarView.OnGestureListener() {
            @Override
            public void onClick() {
                ChatSystem.onAvatarClickCallUnity(message, false);
            }

            @Override
            public void onLongPress() {
                ChatSystem.onAvatarClickCallUnity(message, true);
            }
        });
    }

}
