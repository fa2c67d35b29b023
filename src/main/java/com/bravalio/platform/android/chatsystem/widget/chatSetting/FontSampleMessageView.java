/*
 * Builds a simplified message row used as the font-size preview: an avatar and a bubble holding a
 * content view. It has no time header, title or gesture handling. The message type is fixed at
 * construction and passed to the content view. setMessage rebinds the alignment, avatar, bubble
 * and content for each new ChatMessage. The context must be an Activity.
 */
package com.bravalio.platform.android.chatsystem.widget.chatSetting;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageBubbleLayout;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageBubbleView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageContentView;

public class FontSampleMessageView extends RelativeLayout {

    public Context mContext;
    public Activity mActivity;

    private ChatMessage message;
    private int mType;

    private CSMessageAvatarView avatarView; // 头像
    private CSMessageBubbleLayout bubbleLayout; // 气泡区域
    private CSMessageBubbleView bubbleView; // 气泡
    private CSMessageContentView contentView; // 内容区域
    private ViewGroup.LayoutParams lp;

    public FontSampleMessageView(Context context, int type) {
        super(context);
        mContext = context;
        // Throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) context;
        this.mType = type;
        initView();
    }

    private void initView() {
        // Plain ViewGroup params with a fixed height of 230 ui units, because this row sits in a
        // LinearLayout rather than a list.
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(230));
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(lp);
        setClipChildren(false);
        setClipToPadding(false);

        // 初始化子view
        initChildView();
        // 初始化事件监听
        initEvents();
    }

    private void initChildView() {
        // 头像视图
        avatarView = new CSMessageAvatarView(mContext);
        avatarView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
        avatarView.setAlignBottom();
        addView(avatarView);

        // 气泡区域
        bubbleLayout = new CSMessageBubbleLayout(mContext);
        bubbleLayout.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID);
        // Unlike the list rows, the bubble area here is aligned to the bottom as well as the
        // avatar.
        bubbleLayout.setAlignBottom();
        addView(bubbleLayout);

        // 气泡视图
        bubbleView = new CSMessageBubbleView(mContext);
        bubbleView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_ID);
        bubbleLayout.addView(bubbleView);

        // 内容视图
        contentView = new CSMessageContentView(mContext, mType);
        bubbleView.addView(contentView);
    }

    /**
     * The message must be non-null. expireTime is not read here.
     */
    public void setMessage(ChatMessage message, long expireTime) {
        this.message = message;
        // 设置气泡区域对齐方向
        bubbleLayout.updatePosition(message.isFromUser());
        // 设置头像视图内容
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        // 设置头像视图对齐方向
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        // 设置气泡视图内容
        bubbleView.setChatBubble(this.message.getChatBubble(), this.message.isFromUser());
        // 设置气泡内容视图内容
        contentView.setChatMessage(this.message);
    }

    // 初始化事件监听
    private void initEvents() {
        // Leaves the row non-clickable, in line with ChatSettingView disabling clicks on it.
        this.setClickable(false);
    }
}
