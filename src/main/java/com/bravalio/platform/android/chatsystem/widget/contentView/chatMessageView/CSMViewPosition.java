/*
 * Builds a chat-list row for a position message: a time label, an avatar, and a bubble holding a
 * vertical column of a title strip with text drawn over it, then a content text. The column uses
 * negative margins to spread into the bubble's edge padding. On each setMessage, updatePosition
 * recomputes those margins and matching paddings from the message's bubble, swapping left and
 * right for messages not from the user. Both the whole row and the avatar handle clicks, and their
 * handlers read the message field at click time, so they report the last bound message.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageBubbleLayout;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageBubbleView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTimeView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTitleView;

public class CSMViewPosition extends RelativeLayout implements View.OnClickListener{

    //Basic
    public Context mContext;
    public Activity mActivity;

    //Message object
    private ChatMessage message;

    //Child view
    private CSMessageTimeView timeView;
    private CSMessageAvatarView avatarView;
    private CSMessageBubbleLayout bubbleLayout;
    private CSMessageBubbleView bubbleView;

    //Content layout
    private LinearLayout contentLayout;
    /**
     * Kept as a field so updatePosition can change the margins of this same params object on each
     * bind instead of building a new one.
     */
    private RelativeLayout.LayoutParams cLp;
    private View titleBg;
    private CSMessageTitleView titleView;
    private CSMessageContent contentView;

    //Constructor function
    public CSMViewPosition(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    //Initialize the view
    private void initView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(lp);
        setClipChildren(false);
        setClipToPadding(false);

        initChildView();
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
            bubbleView.setClipChildren(false);
            bubbleView.setClipToPadding(false);
            bubbleLayout.addView(bubbleView);

        //Content layout
        contentLayout = new LinearLayout(mContext);
        cLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The default pull-out is 12 UI units on left, top and right, used until a message with a
        // bubble supplies real values.
        cLp.setMargins(-ChatSystemUtils.ui2px(12), -ChatSystemUtils.ui2px(12), -ChatSystemUtils.ui2px(12), 0);
        contentLayout.setLayoutParams(cLp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleView.addView(contentLayout);

            //Title
            titleBg = new View(mContext);
            // The 55-unit background strip and the title view below it have the same height. The
            // title's -55 top margin lifts it back onto the strip, so the text draws over the
            // background even though a vertical LinearLayout would otherwise stack them.
            LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(55));
            titleBg.setLayoutParams(bLp);
            titleBg.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_position_message_title_bg"));
            contentLayout.addView(titleBg);

            //Title content
            titleView = new CSMessageTitleView(mContext);
            titleView.getLayoutParams().height = ChatSystemUtils.ui2px(55);
            titleView.setMarginTop(-ChatSystemUtils.ui2px(55));
            contentLayout.addView(titleView);

            //Content view
            contentView = new CSMessageContent(mContext);
            // The 12-unit side padding cancels the default 12-unit negative margins, keeping the
            // text inside the bubble's visible area until updatePosition sets real values.
            contentView.setPadding(ChatSystemUtils.ui2px(12), 0, ChatSystemUtils.ui2px(12), 0);
            contentLayout.addView(contentView);
    }

    //Change information
    public void setMessage(ChatMessage message, long lastTime) {
        //Update
        this.message = message;

        //Fit the content layout to the bubble padding
        updatePosition(message);

        //Update the time view
        timeView.setTime(this.message, lastTime);
        //Update the bubble owned by the layout
        bubbleLayout.updatePosition(message.isFromUser());

        //Update avatar
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        avatarView.setAvatarViewPosition(this.message.isFromUser());

        //Bubble
        bubbleView.setChatBubble(this.message.getChatBubble(), this.message.isFromUser());

        //Position the title
        titleView.setTitleViewData(this.message);
        // Both title text colours are fixed on every bind rather than taken from the message.
        titleView.setTeamTextColor(-538476);
        titleView.setNameTextColor(-538476);
        contentView.setMessage(this.message);
    }

    //Fill Layout according to the position message
    private void updatePosition(ChatMessage message) {
        // With no message or no bubble, cLp and the paddings keep their previous values, which on
        // a reused row may come from an earlier message's bubble.
        if (message == null || message.getChatBubble() == null)
            return;

        //Mirror the horizontal padding for messages from others
        Rect rect = message.getChatBubble().getEdgePaddingRect();
        // Example: edge padding left 30, right 10. From the user this gives left 30 and right 10;
        // from others it gives left 10 and right 30, mirroring the bubble. The margins then become
        // -ui2px(30), -ui2px(top), -ui2px(10), pulling the column out to the bubble edges, and the
        // same values as padding push the text back in.
        int left = message.isFromUser() ? rect.left : rect.right;
        int right = message.isFromUser() ? rect.right : rect.left;
        cLp.setMargins(-ChatSystemUtils.ui2px(left), -ChatSystemUtils.ui2px(rect.top), -ChatSystemUtils.ui2px(right), 0);
        //Set paramater
        contentLayout.setLayoutParams(cLp);
        //Title text
        titleView.setPadding(ChatSystemUtils.ui2px(left), 0, ChatSystemUtils.ui2px(right), 0);
        //Position content
        contentView.setPadding(ChatSystemUtils.ui2px(left), 0, ChatSystemUtils.ui2px(right), 0);
    }

    //Open the event of click
    private void initEvents() {
        //Open the click event
        this.setOnClickListener(this);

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

    //Click event
    @Override
    public void onClick(View v) {
        // Reads the message field at click time; before any setMessage it passes null.
        ChatSystem.onMsgClickCallUnity(message);
    }
}
