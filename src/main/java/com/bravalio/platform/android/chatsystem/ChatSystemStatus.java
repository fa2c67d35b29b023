/*
 * Holds the chat screen's global state in static fields: the current channel, whether the channel
 * view (curView 0) or the chat view (1) is up, the emoji panel, the typing channel, @ names, the
 * default private channel, the translation toggle and a pending share. Setters change a field,
 * announce it through EventBus codes and call ChatTabManager, ChatInputManager and ChatSystem, so
 * views react to events. changeCurChannel is the central path: it checks that the channel exists,
 * resets per-channel state, posts the refresh events and scrolls to the newest message.
 */
package com.bravalio.platform.android.chatsystem;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatTab;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.ListViewViewModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSystemStatus {
    /**
     * Starts at channel 1; clear restores this value.
     */
    private static int curChannelId = 1;
    private static int curView = 1;

    public static int getCurChannelId() {
        return curChannelId;
    }
    private static boolean ifShowEmoji = false;
    private static int typingChannelId = -1;
    private static ArrayList<String> atNames = new ArrayList<>();
    private static ChatChannel privateChannel;
    private static int keyboardHeight = 0;
    private static boolean showTranslation = true;

    /**
     * Id of the placeholder private channel; getChatInputStatus gives it a disabled input.
     */
    public final static int DEFAULT_PRIVATE_ID = -255;
    /**
     * Channel that has a share waiting; -1 means none.
     */
    private static int watchShareSendId = -1;
    private static String watchShareSendText = null;

    // 发起分享的频道是否允许输入
    public static boolean shareAllowInput = false;

    // 原始分享追踪中的chatMsgId
    public static long originalChatId = -1;

    // 回复追踪中的chatMsgId
    public static long refChatId = -1;

    public static ArrayList<String> getAtNames() {
        // The shared list itself is returned, not a copy, so callers see changes and can make them
        // directly.
        return atNames;
    }

    public static void setDefaultChannel(ChatTab tab) {
        privateChannel = new ChatChannel(DEFAULT_PRIVATE_ID, 2);
        privateChannel.setChannelName(tab.getTabName());
    }

    public static ChatChannel getDefaultChannel(){
        return privateChannel;
    }

    public static int getkeyboardHeight() {
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }

    public static int getTypingChannelId() {
        return typingChannelId;
    }

    public static void setTypingChannelId(int channelId) {
        // An id with no known channel is stored as -1, the same value the field starts with and
        // clear restores.
        if (ChatChannelUtils.getChatChannel(channelId) == null) {
            typingChannelId = -1;
        } else {
            typingChannelId = channelId;
        }
        checkIsTyping();
    }

    public static boolean getShowTranslation() {
        return showTranslation;
    }

    public static int getWatchShareSendId() {
        return watchShareSendId;
    }

    public static String getWatchSendText() {
        return watchShareSendText;
    }

    public static void clearCurrentUnreadTag() {
        ChatChannel chatChannel = ChatChannelUtils.getCurChannel();
        if (chatChannel != null) {
            chatChannel.clearUnreadTagId();
            chatChannel.clearUnreadJumpId();
        }
    }

    public static void changeCurChannel(int channelId) {
        // 检查历史频道是否存在
        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
        if (chatChannel == null)
            return;

        // Per-channel state (@ names, unread tags, the reply reference) is reset only on a real
        // switch; reselecting the same channel keeps it but still reruns every refresh below.
        if (curChannelId != channelId) {
            atNames.clear();
            clearCurrentUnreadTag();
            ChatInputManager.setRefChatMessage(null);
            refChatId = -1;
        }
        // The draft-save event is posted while curChannelId still holds the previous channel,
        // before the assignment below.
        EventBus.getDefault().postMessage(EventCode.SAVE_EDIT_DRAFT, null);

        curChannelId = channelId;

        EventBus.getDefault().postMessage(EventCode.CHANGE_CURRENT_CHANNEL, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);

        EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);

        EventBus.getDefault().postMessage(EventCode.UPDATE_RESPONSE_TIP, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_RED_PACKET_TIP, null);
        ListViewViewModel.backToOriginalBtnChatId.setValue(-1L);

        ChatTabManager.changeTab(curChannelId);
        ChatInputManager.updateView();
        checkIsTyping();

        ChatSystem.changeChannelCallUnity(channelId);
        // Scrolls to the message count, one past the last index; for example, a channel with 30
        // messages posts position 30.
        scrollListViewToPosition(chatChannel.getMsgList().size());

        // A share pending for this channel is announced again once the user switches into it.
        if (needWatchShare()) {
            EventBus.getDefault().postMessage(EventCode.WATCH_SHARE_SEND, null);
        }

    }

    // 当前tab锁定，切换到tab下的频道
    public static void changePrivateChannel(int channelId) {
        // The full switch is skipped only when the current channel is a fixed tab and the target
        // is not; then the tab changes and its unread count refreshes, but curChannelId stays.
        if (ChatTabManager.isFixedTab(channelId) || !ChatTabManager.isFixedTab(curChannelId)) {
            changeCurChannel(channelId);
            return;
        }
        // 检查历史频道是否存在
        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
        if (chatChannel == null)
            return;
        ChatTabManager.changeTab(channelId);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
    }

    public static void showChannelView() {
        // The guards make show and hide act only on an actual change, so the events and the
        // ChatSystem callback fire once per change.
        if (curView == 0)
            return;
        curView = 0;
        EventBus.getDefault().postMessage(EventCode.SHOW_CHANNEL_VIEW, null);
        ChatViewManager.hideInput();
        ChatSystem.onChannelViewChangeCallUnity(curView == 0);
    }

    public static void hideChannelView() {
        if (curView == 1)
            return;
        curView = 1;
        EventBus.getDefault().postMessage(EventCode.HIDE_CHANNEL_VIEW, null);
        ChatSystem.onChannelViewChangeCallUnity(curView == 0);

        ChatChannelUtils.setShowTopId(-1, true);
    }

    public static void triggerChannelView() {
        if (curView == 0){
            hideChannelView();
        }else {
            showChannelView();
        }
    }

    public static boolean isChannelView(){
        return curView == 0;
    }

    public static boolean isEmojiView() {
        return ifShowEmoji;
    }

    public static void showEmojiView(){
        ifShowEmoji = true;
        changeEmojiViewStatus(true);
        // Opening the emoji panel hides the keyboard; closing it leaves the keyboard alone.
        KeyboardUtils.hideKeyboard();
        ChatViewManager.showEmoji();
    }

    public static void hideEmojiView(){
        ifShowEmoji = false;
        changeEmojiViewStatus(false);
    }

    public static void triggerEmojiView() {
        if (ifShowEmoji){
            hideEmojiView();
        }else {
            showEmojiView();
        }

    }

    public static void changeEmojiViewStatus(boolean showEmoji) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ifShow", showEmoji);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event payload is {"ifShow": true} or {"ifShow": false}.
        EventBus.getDefault().postMessage(EventCode.CHANGE_EMOJI_VIEW, jsonObject);
    }

    public static void scrollListViewToPosition(int position) {
        JSONObject jsonObject = null;
        // -1 posts a null payload instead of a position; for example, 12 posts {"position":12}.
        if (position != -1) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().postMessage(EventCode.SCROLL_TO_BOTTOM, jsonObject);
    }

    public static void atPlayer(String name) {
        // Null or empty names and names already listed are skipped, so each name appears once.
        if (!TextUtils.isEmpty(name) && !atNames.contains(name)) {
            atNames.add(name);
        }

    }

    private static void checkIsTyping() {
        ChatTabManager.checkTypingTab();
    }

    public static void showOrHideTranslation(boolean show) {
        // An unchanged setting returns early, which avoids a needless message-list refresh.
        if (showTranslation == show) {
            return;
        }
        showTranslation = show;
        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
    }

    public static void setWatchShareSend(int channelId, String shareText, boolean allowSend) {
        watchShareSendId = channelId;
        watchShareSendText = shareText;
        shareAllowInput = allowSend;
        // Posted right away whichever channel is current; changeCurChannel posts it again when the
        // user enters the share's channel.
        EventBus.getDefault().postMessage(EventCode.WATCH_SHARE_SEND, null);
    }

    public static boolean needWatchShare() {
        // True only for a positive current channel, so the -255 private placeholder and -1 never
        // match; for example, a pending share on 3 with current channel 3 gives true.
        return watchShareSendId == curChannelId && curChannelId > 0;
    }

    public static void clearWatchShare() {
        watchShareSendId = -1;
        watchShareSendText = null;
    }

    public static void sendShare() {
        if (watchShareSendId == curChannelId && curChannelId > 0) {
            ChatSystem.sendShareCallUnity(curChannelId);
            // Clearing after sending means a second call sends nothing.
            clearWatchShare();
        }
    }

    /**
     * Resets the fields listed below to the values they start with.
     */
    public static void clear(){
        curChannelId = 1;
        curView = 1;
        ifShowEmoji = false;
        typingChannelId = -1;
        atNames.clear();
        privateChannel = null;
        showTranslation = true;
        watchShareSendId = -1;
        watchShareSendText = null;
    }

}
