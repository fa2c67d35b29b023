/*
 * Builds a reusable chat list row for red-packet messages: a time header, an avatar, and a packet
 * view that takes the place of a bubble. The constructor builds and wires the child views once.
 * setMessage rebinds them to each new ChatMessage. Gesture handlers read the message field when
 * they fire, so they act on the message bound last. The context must be an Activity.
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
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessagePacketView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTimeView;

public class CSMViewRedPacket extends RelativeLayout {

    public Context mContext;
    public Activity mActivity;

    private ChatMessage message;

    private CSMessageTimeView timeView; // 时间
    private CSMessageAvatarView avatarView; // 头像
    private CSMessagePacketView packetView; // 红包视图

    public CSMViewRedPacket(Context context) {
        super(context);
        mContext = context;
        // Throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setClipChildren(false);
        setClipToPadding(false);
        // 20 ui units of bottom padding separate this row from the next one.
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        // 初始化子view
        initChildView();
        // 初始化事件监听
        initEvents();
    }

    private void initChildView() {
        // 时间视图
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        // 头像视图
        avatarView = new CSMessageAvatarView(mContext);
        avatarView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
        avatarView.setAlignBottom();
        addView(avatarView);

        packetView = new CSMessagePacketView(mContext);
        // The packet view takes the id that other rows give to their bubble area.
        packetView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID);
        addView(packetView);
    }

    /**
     * The message must be non-null. Unlike the bubble row, there is no dimming or toBlack handling
     * here, so alpha is never changed.
     */
    public void setMessage(ChatMessage message, long expireTime) {
        this.message = message;

        // 设置时间视图内容
        timeView.setTime(message, expireTime);
        // 设置头像视图内容
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        // 设置头像视图对齐方向
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        // 设置红包视图内容
        packetView.setRedPacket(this.message);
    }

    // 初始化事件监听
    private void initEvents() {
        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        // Avatar tap and long-press call the same callback, with the boolean marking a long press.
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

        // Gestures sit on the packet view itself. A long press anchors the content selector to the
        // packet view.
        ChatGestureDetector.setMessageViewGestureListener(packetView, new ChatGestureDetector.OnChatGestureListener() {
            @Override
            public void onClick() {
                ChatSystem.onMsgClickCallUnity(message);
            }

            @Override
            public void onLongPress() {
                ChatContentSelector.show(message, packetView);
            }
        });
    }
}
