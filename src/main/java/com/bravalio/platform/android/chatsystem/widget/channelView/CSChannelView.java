package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * One row of the channel panel, 850 x 178 units: icon, name, last message (or "tagged" /
 * "typing"), time and unread count. Sliding the row aside uncovers the pin / delete panel at its
 * far end.
 */
public class CSChannelView extends RelativeLayout {
    private static final int PANEL_WIDTH = 210;

    private Context mContext;
    private ChatChannel channel;
    private boolean panelShown;

    private RelativeLayout rowLayout;
    private CSChannelIconView iconView;
    private TextView nameView, lastMessageView, timeView, unreadView;
    private CSChannelTopPanel topPanel;

    public CSChannelView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new AbsListView.LayoutParams(ChatSystemUtils.ui2px(850), ChatSystemUtils.ui2px(178)));
        initChildView();
    }

    private boolean isRtl() {
        return Constant.language.equals("ar_SA");
    }

    private void initChildView() {
        topPanel = new CSChannelTopPanel(mContext);
        ((LayoutParams) topPanel.getLayoutParams()).addRule(isRtl() ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        addView(topPanel);

        // The row covers the panel until it slides aside.
        rowLayout = new RelativeLayout(mContext);
        rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rowLayout.setBackgroundColor(Color.rgb(92, 81, 67));
        addView(rowLayout);

        iconView = new CSChannelIconView(mContext);
        iconView.setId(1);
        rowLayout.addView(iconView);

        timeView = newText(28, 0xFFBDAF95);
        LayoutParams timeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLp.addRule(isRtl() ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        timeLp.setMargins(ChatSystemUtils.ui2px(24), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(24), 0);
        timeView.setId(2);
        rowLayout.addView(timeView, timeLp);

        nameView = newText(36, 0xFFF7E7C6);
        LayoutParams nameLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameLp.addRule(isRtl() ? LEFT_OF : RIGHT_OF, 1);
        nameLp.addRule(isRtl() ? RIGHT_OF : LEFT_OF, 2);
        nameLp.setMargins(ChatSystemUtils.ui2px(24), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(24), 0);
        nameView.setId(3);
        rowLayout.addView(nameView, nameLp);

        lastMessageView = newText(30, 0xFFD8C8A8);
        LayoutParams lastLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lastLp.addRule(isRtl() ? LEFT_OF : RIGHT_OF, 1);
        lastLp.addRule(BELOW, 3);
        lastLp.setMargins(ChatSystemUtils.ui2px(24), ChatSystemUtils.ui2px(16), ChatSystemUtils.ui2px(90), 0);
        rowLayout.addView(lastMessageView, lastLp);

        unreadView = newText(26, Color.WHITE);
        unreadView.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.rgb(214, 48, 38));
        badge.setCornerRadius(ChatSystemUtils.ui2px(22));
        unreadView.setBackground(badge);
        unreadView.setMinWidth(ChatSystemUtils.ui2px(44));
        LayoutParams unreadLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(44));
        unreadLp.addRule(isRtl() ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        unreadLp.addRule(BELOW, 2);
        unreadLp.setMargins(ChatSystemUtils.ui2px(24), ChatSystemUtils.ui2px(16), ChatSystemUtils.ui2px(24), 0);
        rowLayout.addView(unreadView, unreadLp);
    }

    private TextView newText(int size, int color) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(size));
        textView.setTextColor(color);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public void updateViewData(ChatChannel channel) {
        if (channel == null) {
            return;
        }
        if (this.channel != channel) {
            slideLeft(false);
        }
        this.channel = channel;
        iconView.updateViewData(channel);
        topPanel.updateStatus(channel);
        nameView.setText(channel.getChannelName());
        rowLayout.setBackgroundColor(ChatSystemStatus.getCurChannelId() == channel.getChannelId()
                ? Color.rgb(122, 107, 84) : Color.rgb(92, 81, 67));

        ChatMessage last = channel.getLastMessage();
        timeView.setText(last == null ? "" : ChatSystemUtils.timeFormat(last.getTimeStamp()));
        if (ChatSystemStatus.getTypingChannelId() == channel.getChannelId()) {
            lastMessageView.setTextColor(0xFFE8951E);
            lastMessageView.setText(ChatSystemUtils.getMessage("typing"));
        } else if (channel.isAtMe()) {
            lastMessageView.setTextColor(0xFFE8951E);
            lastMessageView.setText(ChatSystemUtils.getMessage("at_me"));
        } else {
            lastMessageView.setTextColor(0xFFD8C8A8);
            lastMessageView.setText(lastMessageText(last));
        }
        int unread = channel.getUnreadNum();
        unreadView.setVisibility(unread > 0 ? VISIBLE : GONE);
        unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    private static String lastMessageText(ChatMessage message) {
        if (message == null) {
            return "";
        }
        if (message.getChatType() == ChatMessage.IMAGE) {
            return message.getAvatarName() + ": " + ChatSystemUtils.getMessage("picture");
        }
        String name = message.getAvatarName();
        return (TextUtils.isEmpty(name) ? "" : name + ": ") + message.getCommonContent();
    }

    /** Covers the pin / delete panel again. */
    public void slideLeft(boolean isSlide) {
        panelShown = false;
        slideTo(0, isSlide);
    }

    /** Uncovers the pin / delete panel. */
    public void slideRight() {
        panelShown = true;
        int width = ChatSystemUtils.ui2px(PANEL_WIDTH);
        slideTo(isRtl() ? width : -width, true);
    }

    private void slideTo(float x, boolean animate) {
        if (animate) {
            ObjectAnimator.ofFloat(rowLayout, "translationX", rowLayout.getTranslationX(), x).setDuration(200).start();
        } else {
            rowLayout.setTranslationX(x);
        }
    }

    /**
     * A tap on the uncovered panel goes on to its buttons (false); elsewhere it covers the panel,
     * or opens the channel and closes the channel panel.
     */
    public boolean onSingleTap(MotionEvent e) {
        if (channel == null) {
            return false;
        }
        if (panelShown) {
            int edge = ChatSystemUtils.ui2px(850 - PANEL_WIDTH);
            boolean onPanel = isRtl() ? e.getX() < ChatSystemUtils.ui2px(PANEL_WIDTH) : e.getX() >= edge;
            if (onPanel) {
                return false;
            }
            ChatChannelUtils.setShowTopId(-1, true);
            return true;
        }
        ChatSystemStatus.changeCurChannel(channel.getChannelId());
        ChatSystemStatus.hideChannelView();
        return true;
    }

    /**
     * A fling towards the panel's side uncovers it; the other way covers it.
     */
    public void onFling(boolean isSwipeL) {
        if (channel == null) {
            return;
        }
        if (!isSwipeL) {
            ChatChannelUtils.setShowTopId(channel.getChannelId(), true);
        } else if (panelShown) {
            ChatChannelUtils.setShowTopId(-1, true);
        }
    }

    public void onLongPress() {
        if (channel != null) {
            ChatChannelUtils.setShowTopId(panelShown ? -1 : channel.getChannelId(), true);
        }
    }
}
