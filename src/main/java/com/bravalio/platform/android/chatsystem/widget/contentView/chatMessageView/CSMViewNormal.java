/*
 * Builds a chat-list row for plain bubble messages: a time label, an avatar, and a bubble layout
 * whose bubble holds a content view. The type passed to the constructor is fixed for the row's
 * lifetime and decides which children exist. Only type 0 also gets a translation text inside the
 * content view, plus a translate button and a send-status view in the bubble layout. setMessage
 * repeats the same type check, so those three fields are never used for other types, where they
 * stay null. Views and the avatar click handler are created once, and setMessage only rebinds
 * them.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageBubbleLayout;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageBubbleView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageContentView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageSendStatusView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTimeView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTranslateButton;

public class CSMViewNormal extends RelativeLayout {

    //Basic
    public Context mContext;
    public Activity mActivity;
    /**
     * The row type, read by both initChildView and setMessage. It must not change after
     * construction, because the optional children are created only once.
     */
    private int mType;

    //Message object
    private ChatMessage message;

    //Child view
    private CSMessageTimeView timeView;
    private CSMessageAvatarView avatarView;
    private CSMessageBubbleLayout bubbleLayout;
    private CSMessageBubbleView bubbleView;
    private CSMessageContentView contentView;
    private CSMessageContent translationView; //Type 0 only
    private CSMessageSendStatusView sendStatusView; //Type 0 only
    private CSMessageTranslateButton translateButton; //Type 0 only

    //Constructor function
    public CSMViewNormal(Context context, int type) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        mType = type;
        initView();
    }

    //Initialize the view
    private void initView() {
        //Setup
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Adds 20 UI units below each row as spacing, and the disabled clipping lets children draw
        // into that space.
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(lp);
        this.setClipChildren(false);
        this.setClipToPadding(false);

        //Child object
        initChildView();
        //Event
        initEvents();
    }

    //Initialize the child view
    private void initChildView() {
        //Time view
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        //Avatar view
        avatarView = new CSMessageAvatarView(mContext);
        avatarView.setId(4);
        avatarView.setAlignBottom();
        addView(avatarView);

        //Bubble view
        bubbleLayout = new CSMessageBubbleLayout(mContext);
        bubbleLayout.setId(8);
        addView(bubbleLayout);

            //Bubble
            bubbleView = new CSMessageBubbleView(mContext);
            bubbleView.setId(5);
            bubbleLayout.addView(bubbleView);

        //Content view
        contentView = new CSMessageContentView(mContext, mType);
        bubbleView.addView(contentView);

        //Type 0: translation and send status
        if (mType == 0) {
            //Translation view
            translationView = new CSMessageContent(mContext);
            translationView.setTranslationMode();
            contentView.addView(translationView);
            //Translation button
            translateButton = new CSMessageTranslateButton(mContext);
            bubbleLayout.addView(translateButton);
            //Send status view
            sendStatusView = new CSMessageSendStatusView(mContext);
            sendStatusView.setId(9);
            bubbleLayout.addView(sendStatusView);
        }
    }

    //Set message
    public void setMessage(ChatMessage message, long lastTime) {
        //Update
        this.message = message;

        //Update the time view
        timeView.setTime(this.message, lastTime);
        //Bubble layout
        bubbleLayout.updatePosition(message.isFromUser());

        //Update avatar
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        //Bubble
        bubbleView.setChatBubble(this.message.getChatBubble(), this.message.isFromUser());

        //Update content
        contentView.setChatMessage(this.message);

        //Update translation and status views (type 0)
        if (mType == 0) {
            // Runs only for type 0. For any other type these fields are null and these calls would
            // throw NullPointerException.
            translationView.setMessage(this.message);
            sendStatusView.setStatus(this.message.getSendStatus(), this.message);
            translateButton.setStatus(this.message);
        }
    }

    //Open the event of click
    private void initEvents() {
        //Avatar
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
