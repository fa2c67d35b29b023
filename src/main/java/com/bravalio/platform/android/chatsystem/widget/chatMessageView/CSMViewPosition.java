/*
 * Builds a reusable chat list row that shows a time header, an avatar and a bubble. Inside the
 * bubble, a vertical column stacks a title banner, the message content, a reminder area and a like
 * area. The constructor creates every child view once and wires the gesture handlers. setMessage
 * then rebinds all children to a new ChatMessage, so one row instance can show different messages
 * in turn. The handlers read the message field when the event fires, so they always act on the
 * message bound last. The context passed in must be an Activity.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatContentSelector;
import com.bravalio.platform.android.chatsystem.ChatGestureDetector;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageBubbleLayout;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageBubbleView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageLikeView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageReminderView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTimeView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTitleView;

public class CSMViewPosition extends RelativeLayout {

    public Context mContext;
    public Activity mActivity;

    /**
     * Message bound by the latest setMessage call. It is null until the first bind, so a tap
     * before binding hands null to the ChatSystem callbacks.
     */
    private ChatMessage message;

    private CSMessageTimeView timeView; // 时间
    private CSMessageAvatarView avatarView; // 头像
    private CSMessageBubbleLayout bubbleLayout; // 气泡区域
    private CSMessageBubbleView bubbleView; // 气泡
    private LinearLayout contentLayout;
    /**
     * Layout params for the inner column, kept as a field so updatePosition can rewrite the
     * margins of this same object for each message.
     */
    private RelativeLayout.LayoutParams cLp;
    private View titleBg;
    private CSMessageTitleView titleView; // 标题区域
    private CSMessageContent contentView; // 内容区域
    private CSMessageReminderView csMessageReminderView; // 提醒区域
    private CSMessageLikeView csMessageLikeView; // 点赞区域

    public CSMViewPosition(Context context) {
        super(context);
        mContext = context;
        // Throws ClassCastException when the context is not an Activity, for example an
        // application context.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        // AbsListView params make the row a list item: full width, with height following its
        // content.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(lp);
        // Clipping is off here and on the bubble view so the column, which uses negative margins,
        // can draw past its parent's content edges.
        setClipChildren(false);
        setClipToPadding(false);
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

        // 气泡区域
        bubbleLayout = new CSMessageBubbleLayout(mContext);
        bubbleLayout.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID);
        addView(bubbleLayout);

        // 气泡视图
        bubbleView = new CSMessageBubbleView(mContext);
        bubbleView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_ID);
        bubbleView.setClipChildren(false);
        bubbleView.setClipToPadding(false);
        bubbleLayout.addView(bubbleView);

        contentLayout = new LinearLayout(mContext);
        cLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Default margins let the column extend 12 ui units past the bubble view's content edge on
        // the left, top and right. updatePosition replaces them whenever the message carries a
        // bubble.
        cLp.setMargins(-ChatSystemUtils.ui2px(12), -ChatSystemUtils.ui2px(12), -ChatSystemUtils.ui2px(12), 0);
        contentLayout.setLayoutParams(cLp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleView.addView(contentLayout);

        titleBg = new View(mContext);
        // Full-width backdrop 55 ui units tall, matching the title view's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(55));
        titleBg.setLayoutParams(layoutParams);
        Drawable titleBgDrawable = ChatSystemUtils.getLocalDrawable("grand_chat_position_message_title_bg");
        titleBg.setBackground(titleBgDrawable);
        contentLayout.addView(titleBg);

        // titleView
        titleView = new CSMessageTitleView(mContext);
        // This line assumes CSMessageTitleView already holds layout params after construction. Its
        // height is set to the same 55 units as titleBg.
        titleView.getLayoutParams().height = ChatSystemUtils.ui2px(55);
        // A LinearLayout cannot stack children, so a negative top margin of 55 pulls the title
        // back up over titleBg. The backdrop then sits exactly behind the title.
        titleView.setMarginTop(-ChatSystemUtils.ui2px(55));
        contentLayout.addView(titleView);

        // content
        contentView = new CSMessageContent(mContext);
        // Default 12-unit side padding; updatePosition overwrites it for messages that have a
        // bubble.
        contentView.setPadding(ChatSystemUtils.ui2px(12), 0, ChatSystemUtils.ui2px(12), 0);
        contentLayout.addView(contentView);

        // reminder
        csMessageReminderView = new CSMessageReminderView(mContext);
        // The reminder and like areas keep this fixed 12-unit padding, because updatePosition
        // never touches them.
        csMessageReminderView.setPadding(ChatSystemUtils.ui2px(12), 0, ChatSystemUtils.ui2px(12), 0);
        contentLayout.addView(csMessageReminderView);

        // like
        csMessageLikeView = new CSMessageLikeView(mContext);
        csMessageLikeView.setPadding(ChatSystemUtils.ui2px(12), 0, ChatSystemUtils.ui2px(12), 0);
        contentLayout.addView(csMessageLikeView);
    }

    /**
     * The message must be non-null, since its methods are called unconditionally. expireTime is
     * used only by the time view. updatePosition runs first, so the column geometry is in place
     * before the children receive their content.
     */
    public void setMessage(ChatMessage message, long expireTime) {
        this.message = message;
        this.updatePosition(message);
        
        // 设置时间视图内容
        timeView.setTime(this.message, expireTime);
        // 设置气泡区域对齐方向
        bubbleLayout.updatePosition(message.isFromUser());
        // 设置头像视图内容
        avatarView.setAvatarViewData(this.message.getChatAvatar());
        // 设置头像视图对齐方向
        avatarView.setAvatarViewPosition(this.message.isFromUser());
        // 设置气泡视图内容
        bubbleView.setChatBubble(this.message.getChatBubble(), this.message.isFromUser());

        titleView.setTitleViewData(this.message);
        // The title uses one fixed ARGB color for both team and name. It is set after
        // setTitleViewData, so these are the last colors applied.
        titleView.setTeamTextColor(0xfff7c894);
        titleView.setNameTextColor(0xfff7c894);

        contentView.setMessage(this.message);
        csMessageReminderView.setChatMessage(this.message);
        csMessageLikeView.setChatMessage(this.message);

        // A message flagged toBlack shows its bubble at 30% opacity, then returns to full opacity
        // after 500 ms.
        if(this.message.isToBlack()) {
            bubbleView.setAlpha(0.3f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubbleView.setAlpha(1f);
                }
            }, 500);
            // Clearing the flag means the dimming shows only once per message, even if the same
            // message is bound again later.
            this.message.setToBlack(false);
        }else{
            // The row is reused, so alpha must be reset here. Otherwise a previous message could
            // leave it at 0.3.
            bubbleView.setAlpha(1f);
        }
    }

    /**
     * Does nothing when the message or its bubble is null, which keeps whatever margins and
     * padding were set before. For messages not from the user, the left and right edge values swap
     * to mirror the bubble. For example, with rect.left=10 and rect.right=20, a user message gets
     * margins -10/-20 and side padding 10/20. Another sender gets -20/-10 and 20/10.
     */
    private void updatePosition(ChatMessage message) {
        if(message != null && message.getChatBubble() != null) {
            Rect rect = message.getChatBubble().getEdgePaddingRect();
            int left = message.isFromUser() ? rect.left : rect.right;
            int right = message.isFromUser() ? rect.right : rect.left;
            cLp.setMargins(-ChatSystemUtils.ui2px(left), -ChatSystemUtils.ui2px(rect.top), -ChatSystemUtils.ui2px(right), 0);
            // Passing the params back through setLayoutParams requests a new layout. Changing the
            // margins on the object alone would not.
            contentLayout.setLayoutParams(cLp);
            // Side padding equal to the negative margins keeps the title and content text inside
            // the bubble's edge insets, while the backdrop still spans the full width.
            titleView.setPadding(ChatSystemUtils.ui2px(left), 0, ChatSystemUtils.ui2px(right), 0);
            contentView.setPadding(ChatSystemUtils.ui2px(left), 0, ChatSystemUtils.ui2px(right), 0);
        }
    }

    // 初始化事件监听
    private void initEvents() {
        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        // Tap and long-press both go to the same callback, told apart only by the boolean flag.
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

        // Gestures are attached to the whole inner column. A tap forwards the message; a long
        // press opens the content selector anchored on that column.
        ChatGestureDetector.setMessageViewGestureListener(contentLayout, new ChatGestureDetector.OnChatGestureListener() {
            @Override
            public void onClick() {
                ChatSystem.onMsgClickCallUnity(message);
            }

            @Override
            public void onLongPress() {
                ChatContentSelector.show(message, contentLayout);
            }
        });
    }

}
