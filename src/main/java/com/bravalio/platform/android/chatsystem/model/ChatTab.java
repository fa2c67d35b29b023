/*
 * Describes one chat tab bound to a channel id, built from JSON by parseFromJSON. Its display name
 * falls back to the channel's own name. Whether the tab is active or being typed in is read from
 * the global ChatSystemStatus rather than stored on the tab.
 */
package com.bravalio.platform.android.chatsystem.model;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;

import org.json.JSONObject;

public class ChatTab {
    private int channelId;
    private String tabName;
    private int tabType;
    private boolean isChangeable;
    private boolean showUnread;

    /**
     * These defaults match what parseFromJSON gives when its flag keys are absent: not changeable,
     * with unread shown.
     */
    public ChatTab() {
        this.isChangeable = false;
        this.showUnread = true;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getTabName() {
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null) {
            // An empty tab name falls back to the channel's name; if the channel is unknown, the
            // stored name is returned as it is, even if empty or null.
            if(TextUtils.isEmpty(tabName)) {
                return channel.getChannelName();
            }
        }
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public boolean isChangeable() {
        return isChangeable;
    }

    public void setChangeable(boolean changeable) {
        isChangeable = changeable;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    public boolean isShowUnread() {
        return showUnread;
    }

    public static ChatTab parseFromJSON(JSONObject dataJson) {
        if(dataJson == null) {
            return null;
        }
        ChatTab chatTab = new ChatTab();
        // Missing keys default to channel 0, an empty name and tab type 0. Each flag is true only
        // for the value 1, so is_changeable 2 reads as false and a missing show_unread reads as
        // true.
        int channelId = dataJson.optInt("channel_id", 0);
        String name = dataJson.optString("tab_name", "");
        int isChangeable = dataJson.optInt("is_changeable", 0);
        int showUnread = dataJson.optInt("show_unread", 1);
        int tabType = dataJson.optInt("tab_type", 0);

        chatTab.setChannelId(channelId);
        chatTab.setTabName(name);
        chatTab.setChangeable(isChangeable == 1);
        chatTab.setShowUnread(showUnread == 1);
        chatTab.setTabType(tabType);
        return chatTab;
    }

    public boolean isActive() {
        // True when the globally tracked current channel is this tab's channel, so every tab
        // sharing that channel id reports active.
        return ChatSystemStatus.getCurChannelId() == channelId;
    }

    public boolean isTyping() {
        // Follows the same rule as isActive, but against the channel currently being typed in.
        return ChatSystemStatus.getTypingChannelId() == channelId;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }
}
