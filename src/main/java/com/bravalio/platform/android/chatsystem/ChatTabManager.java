/*
 * Keeps the chat tab bar's state in static fields: the parsed tabs, the channel ids of tabs that
 * cannot change, one changeable "personal" tab, and a default tab built from the same data.
 * setChatTabs rebuilds all of this from a JSON object, pushes the tabs to the bound
 * CSChannelTabButtonLayout, and may move the current channel so that it matches a known tab.
 * changeTab later rewrites tab channel ids and names as the user moves between channels. bindView
 * may run before or after the data arrives, because both paths hand the tabs to the view.
 */
package com.bravalio.platform.android.chatsystem;

import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatTab;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.widget.channelTab.CSChannelTabButtonLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTabManager {
    private static ArrayList<ChatTab> chatTabs = new ArrayList<>();

    private static CSChannelTabButtonLayout tabView;

    // channel ids of the tabs that cannot be changed
    private static ArrayList<Integer> fixedList = new ArrayList<>();
    /**
     * Holds the last changeable tab parsed; any earlier changeable tabs stay in chatTabs but are
     * not tracked here.
     */
    private static ChatTab personalTab;
    private static ChatTab defaultTab;

    public static ChatTab getDefaultTab() { return defaultTab;}

    public static void setChatTabs(JSONObject data) {
        // Everything is cleared first, so a payload without a "tabs" array leaves no tabs and a
        // null default tab, because setDefaultTab is never reached.
        clear();

        JSONArray tabsData = data.optJSONArray("tabs");
        if (tabsData == null)
            return;

        ArrayList<ChatTab> tabs = new ArrayList<>();
        for (int i = 0; i < tabsData.length(); i++) {
            ChatTab tab = ChatTab.parseFromJSON(tabsData.optJSONObject(i));
            if (tab == null)
                continue;

            tabs.add(tab);
            if (tab.isChangeable()) {
                personalTab = tab;
                // A negative channel id on the changeable tab is replaced by DEFAULT_PRIVATE_ID,
                // and the tab name is emptied.
                if (tab.getChannelId() < 0){
                    personalTab.setChannelId(ChatSystemStatus.DEFAULT_PRIVATE_ID);
                    personalTab.setTabName("");
                }
            } else {
                fixedList.add(tab.getChannelId());
            }
        }

        chatTabs = tabs;
        setDefaultTab(data);
        if (tabView != null)
            tabView.updateTabs(chatTabs);

        // If the current channel is neither fixed nor the personal tab's, switch to the first
        // fixed tab, or to the personal tab when there are no fixed tabs. Tabs need not have a
        // changeable one, so personalTab may be null.
        int curChannelId = ChatSystemStatus.getCurChannelId();
        // Example: with fixed ids [3, 5], the personal tab on 7 and the current channel 9, the
        // current channel switches to 3.
        if (!fixedList.contains(curChannelId) && (personalTab == null || personalTab.getChannelId() != curChannelId)) {
            if (fixedList.size() > 0) {
                ChatSystemStatus.changeCurChannel(fixedList.get(0));
            } else if (personalTab != null) {
                ChatSystemStatus.changeCurChannel(personalTab.getChannelId());
            }
        }
    }

    /**
     * Always builds a fresh tab on DEFAULT_PRIVATE_ID, named from "default_tab_name" or empty when
     * that key is absent, and registers it with ChatSystemStatus.
     */
    public static void setDefaultTab(JSONObject data){
        defaultTab = new ChatTab();
        defaultTab.setChannelId(ChatSystemStatus.DEFAULT_PRIVATE_ID);
        String tab_name = data.optString("default_tab_name", "");
        defaultTab.setTabName(tab_name);
        ChatSystemStatus.setDefaultChannel(defaultTab);
    }

    public static int getTabsNum() {
        return chatTabs.size();
    }

    public static void bindView(CSChannelTabButtonLayout view) {
        tabView = view;
        if (chatTabs.size() > 0)
            tabView.updateTabs(chatTabs);
    }

    /**
     * An unknown channel, or one with tab type 0, is shown on the personal tab unless its id
     * belongs to a fixed tab. Otherwise the first tab with the same tab type takes the channel.
     * The view is refreshed on every path whenever it is bound.
     */
    public static void changeTab(int channelId) {
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if (channel == null || channel.getTabType() == 0) {
            if (!fixedList.contains(channelId) && personalTab != null) {
                personalTab.setChannelId(channelId);
            }

            if (tabView != null)
                tabView.changeTab();
            return;
        }

        int tab_type = channel.getTabType();

        // Example: for channel 12 with tab type 2, the first tab of type 2 is renamed to channel
        // 12's name and pointed at 12. Later tabs of that type are left unchanged.
        for (ChatTab tab : chatTabs) {
            if (tab.getTabType() == tab_type) {
                tab.setTabName(channel.getChannelName());
                tab.setChannelId(channelId);
                if (tabView != null)
                    tabView.changeTab();
                return;
            }
        }

        // No tab matched the channel's type, so the channel falls back to the personal tab, just
        // as an untyped channel does.
        if (!fixedList.contains(channelId) && personalTab != null) {
            personalTab.setChannelId(channelId);
        }

        if (tabView != null)
            tabView.changeTab();

    }

    public static void checkTypingTab() {
        if (tabView != null)
            tabView.changeTab();
    }

    public static boolean isFixedTab(int channelId) {
        return fixedList.contains(channelId);
    }

    /**
     * After this call getDefaultTab returns null until setChatTabs reaches setDefaultTab again.
     */
    public static void clear() {
        chatTabs.clear();
        fixedList.clear();
        personalTab = null;
        defaultTab = null;
    }

}
