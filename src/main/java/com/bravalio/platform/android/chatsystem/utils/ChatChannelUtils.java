package com.bravalio.platform.android.chatsystem.utils;

import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channels Unity set, by id, and their order in the channel panel: pinned first, then by
 * latest message.
 */
public class ChatChannelUtils {

    private static HashMap<Integer, ChatChannel> channelMap = new HashMap<>();
    private static ArrayList<Integer> channelList = new ArrayList<>();
    private static CSChannelListView mListView;

    /**
     * The default private id (-255) gives the default channel of the tabs; unknown ids null.
     */
    public static ChatChannel getChatChannel(int channelId) {
        if (channelId == ChatSystemStatus.DEFAULT_PRIVATE_ID) {
            return ChatSystemStatus.getDefaultChannel();
        }
        return channelMap.get(channelId);
    }

    public static ChatChannel getCurChannel() {
        return getChatChannel(ChatSystemStatus.getCurChannelId());
    }

    public static ArrayList<Integer> getChannelList() {
        return channelList;
    }

    /**
     * {"channels":[channel, ...]} replaces the channel set; a channel set again keeps its
     * messages.
     */
    public static void setChannels(JSONObject data) {
        JSONArray array = data.optJSONArray("channels");
        if (array == null) {
            return;
        }
        HashMap<Integer, ChatChannel> channels = new HashMap<>();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ChatChannel channel = ChatChannel.parseFromJSON(array.optJSONObject(i));
            if (channel == null || channels.containsKey(channel.getChannelId())) {
                continue;
            }
            ChatChannel old = channelMap.get(channel.getChannelId());
            if (old != null) {
                channel.getMsgList().addAll(old.getMsgList());
            }
            channels.put(channel.getChannelId(), channel);
            ids.add(channel.getChannelId());
        }
        channelMap = channels;
        channelList = ids;
        sortChannels();
        EventBus.getDefault().postMessage(EventCode.ADD_CHANNELS, null);
        // the current channel's settings (its tip, input, tools) may have changed
        EventBus.getDefault().postMessage(EventCode.CHANGE_CURRENT_CHANNEL, null);
        ChatInputManager.updateView();
        fireUpdateEvents();
    }

    /**
     * A removed current channel gives way to the first one left.
     */
    public static void removeChannel(int channelId) {
        if (channelMap.remove(channelId) == null) {
            return;
        }
        channelList.remove(Integer.valueOf(channelId));
        if (ChatSystemStatus.getCurChannelId() == channelId && !channelList.isEmpty()) {
            ChatSystemStatus.changeCurChannel(channelList.get(0));
        }
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
    }

    /**
     * {channel_id, unread_num, at_me, unread_tag_id, unread_jump_id} for one channel.
     */
    public static void updateUnreadInfo(JSONObject data) {
        ChatChannel channel = getChatChannel(data.optInt("channel_id", -1));
        if (channel != null) {
            channel.setUnreadInfo(data);
            fireUnreadEvents();
        }
    }

    /**
     * {"unread_infos":[updateUnreadInfo params, ...]}.
     */
    public static void updateAllUnreadInfos(JSONObject data) {
        JSONArray array = data.optJSONArray("unread_infos");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject info = array.optJSONObject(i);
            ChatChannel channel = info == null ? null : getChatChannel(info.optInt("channel_id", -1));
            if (channel != null) {
                channel.setUnreadInfo(info);
            }
        }
        fireUnreadEvents();
    }

    /**
     * May run on the pushAllMessages thread; the list belongs to the UI thread.
     */
    public static void sortList() {
        ChatSystemUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sortChannels();
                EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
            }
        });
    }

    private static void sortChannels() {
        Collections.sort(channelList, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                ChatChannel channelA = channelMap.get(a);
                ChatChannel channelB = channelMap.get(b);
                if (channelA.getIsTop() != channelB.getIsTop()) {
                    return channelA.getIsTop() == 1 ? -1 : 1;
                }
                return Long.compare(lastTime(channelB), lastTime(channelA));
            }
        });
    }

    private static long lastTime(ChatChannel channel) {
        ChatMessage message = channel.getLastMessage();
        return message == null ? 0 : message.getTimeStamp();
    }

    public static void fireUpdateEvents() {
        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        fireUnreadEvents();
    }

    public static void fireUnreadEvents() {
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
    }

    public static void setShowTopId(int channelId, boolean isSlide) {
        if (mListView != null) {
            mListView.setShowTopId(channelId, isSlide);
        }
    }

    public static void setListView(CSChannelListView listView) {
        mListView = listView;
    }

    public static void clear() {
        channelMap.clear();
        channelList.clear();
    }
}
