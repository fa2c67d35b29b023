/*
 * Builds a chat-list row for a red-packet message: a time label, an avatar and a packet view,
 * created once and rebound by setMessage. The packet view receives the sender flag, the packet
 * data and the message timestamp. Clicks on the packet view and on the avatar are forwarded to
 * ChatSystem with the most recently bound message.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessagePacketView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTimeView;

public class CSMViewRedPacket extends RelativeLayout {

    //Basic
    public Context mContext;
    public Activity mActivity;

    //Message object
    private ChatMessage message;

    //Child view
    private CSMessageTimeView timeView;
    private CSMessageAvatarView avatarView;
    private CSMessagePacketView packetView;

    //Constructor function
    public CSMViewRedPacket(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException for a non-Activity context, so the row must be
        // created from an Activity.
        mActivity = (Activity) context;
        initView();
    }

    //Initialize the view
    private void initView() {
        //Setup
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        this.setClipChildren(false);
        this.setClipToPadding(false);
        // Adds 20 UI units of spacing below the row, and disabled clipping lets children draw into
        // that space.
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        //Child view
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

        //Launch red envelope view
        packetView = new CSMessagePacketView(mContext);
        // Uses the same ids 4 and 8 for avatar and content as the fight, normal and position rows.
        packetView.setId(8);
        addView(packetView);
    }

    //Set red packet type message
    public void setMessage(ChatMessage message, long lastTime) {
        //Update
        this.message = message;

        //Update time view
        timeView.setTime(this.message, lastTime);
        //Update avatar view
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        //Update launch red envelope view
        packetView.setRedPacket(this.message.isFromUser(), this.message.getRedPacket(), this.message.getTimeStamp());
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
                // true marks a long press; the tap handler above passes false for the same
                // message.
                ChatSystem.onAvatarClickCallUnity(message, true);
            }
        });

        //Launch red pocket
        packetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the message field at click time, so a reused row reports its current
                // message.
                ChatSystem.onMsgClickCallUnity(message);
            }
        });
    }
}
