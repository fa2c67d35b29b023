/*
 * Builds one chat-list row for a fight message: a time label, an avatar and a fight card inside a
 * RelativeLayout sized for an AbsListView. Children and click handlers are created once in the
 * constructor, and setMessage rebinds them, which lets a list adapter reuse the row. Both click
 * handlers read the message field at click time, so they report whatever message was most recently
 * passed to setMessage. A click before any setMessage passes null.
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
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageFightView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTimeView;

public class CSMViewFight extends RelativeLayout {

    //Basic
    public Context mContext;
    public Activity mActivity;

    //Message object
    private ChatMessage message;

    //Child view
    private CSMessageAvatarView avatarView;
    private CSMessageTimeView timeView;
    private CSMessageFightView fightView;

    //Constructor function
    public CSMViewFight(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException when the context is not an Activity, so this row can
        // only be built from an Activity context.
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
        // Fixed ids 4 and 8 identify the avatar and the content child within this RelativeLayout.
        // The Normal, Position and RedPacket rows use the same two ids for the same roles.
        avatarView.setId(4);
        avatarView.setAlignBottom();
        addView(avatarView);

        //Fight view
        fightView = new CSMessageFightView(mContext);
        fightView.setId(8);
        addView(fightView);
    }

    //Set fight type message
    public void setMessage(ChatMessage message, long lastTime) {
        //Update
        this.message = message;

        //Update time view
        timeView.setTime(this.message, lastTime);
        //Update avatar view
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        // The sender flag sets the avatar's side on every bind, because a reused row may last have
        // shown a message from the other side.
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        //Update the fight view
        fightView.setFightMessage(message);
    }

    //Open the event of click
    private void initEvents() {
        //Avatar
        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        avatarView.openClickEvent(new CSMessageAvatarView.OnGestureListener() {
            @Override
            public void onClick() {
                // false marks a tap and true a long press, so the receiver can tell the two
                // gestures apart for the same message.
                ChatSystem.onAvatarClickCallUnity(message, false);
            }

            @Override
            public void onLongPress() {
                ChatSystem.onAvatarClickCallUnity(message, true);
            }
        });

        //Fight view
        fightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the fight card forwards the currently bound message, not the one bound
                // when the listener was created.
                ChatSystem.onMsgClickCallUnity(message);
            }
        });
    }
}
