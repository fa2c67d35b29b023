package com.bravalio.platform.android.chatsystem.widget.channelTab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatTabManager;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatTab;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One button per tab: its name (or "typing"), the active one highlighted, a red dot for unread
 * messages where the tab shows them, and the channel's tag. A tap opens the tab's channel.
 */
public class CSChannelTabButtonLayout extends LinearLayout {
    private Context mContext;
    private ArrayList<ChatTab> tabs = new ArrayList<>();
    private final ArrayList<FrameLayout> buttons = new ArrayList<>();

    public CSChannelTabButtonLayout(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        EventBus.EventListener refresh = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                changeTab();
            }
        };
        EventBus.getDefault().registerListener(EventCode.UPDATE_TAB_UNREAD, refresh);
        EventBus.getDefault().registerListener(EventCode.SET_CHANNEL_TAG, refresh);
        ChatTabManager.bindView(this);
    }

    public void updateTabs(ArrayList<ChatTab> tabs) {
        this.tabs = tabs;
        removeAllViews();
        buttons.clear();
        for (final ChatTab tab : tabs) {
            FrameLayout button = new FrameLayout(mContext);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(ChatSystemUtils.ui2px(6), ChatSystemUtils.ui2px(12), ChatSystemUtils.ui2px(6), 0);
            button.setLayoutParams(lp);

            TextView name = new TextView(mContext);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine();
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
            button.addView(name, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            View dot = new View(mContext);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.rgb(214, 48, 38));
            dot.setBackground(red);
            FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), Gravity.TOP | Gravity.END);
            dotLp.setMargins(0, ChatSystemUtils.ui2px(8), ChatSystemUtils.ui2px(8), 0);
            button.addView(dot, dotLp);

            TextView tag = new TextView(mContext);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(22));
            tag.setTextColor(Color.WHITE);
            tag.setBackgroundColor(Color.rgb(214, 48, 38));
            tag.setPadding(ChatSystemUtils.ui2px(6), 0, ChatSystemUtils.ui2px(6), 0);
            button.addView(tag, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatSystemStatus.changeCurChannel(tab.getChannelId());
                }
            });
            addView(button);
            buttons.add(button);
        }
        changeTab();
    }

    /** Redraws every button from its tab's state. */
    public void changeTab() {
        for (int i = 0; i < buttons.size() && i < tabs.size(); i++) {
            ChatTab tab = tabs.get(i);
            FrameLayout button = buttons.get(i);
            TextView name = (TextView) button.getChildAt(0);
            View dot = button.getChildAt(1);
            TextView tag = (TextView) button.getChildAt(2);
            ChatChannel channel = ChatChannelUtils.getChatChannel(tab.getChannelId());

            name.setText(tab.isTyping() ? ChatSystemUtils.getMessage("typing") : tab.getTabName());
            name.setTextColor(tab.isActive() ? Color.rgb(40, 36, 31) : Color.rgb(234, 219, 154));
            button.setBackgroundColor(tab.isActive() ? Color.rgb(232, 200, 140) : Color.rgb(70, 62, 52));
            dot.setVisibility(tab.isShowUnread() && channel != null && channel.getUnreadNum() > 0 ? VISIBLE : GONE);
            boolean showTag = channel != null && channel.isShowChannelTag() && !TextUtils.isEmpty(channel.getChannelTagContent());
            tag.setVisibility(showTag ? VISIBLE : GONE);
            tag.setText(showTag ? channel.getChannelTagContent() : "");
        }
    }
}
