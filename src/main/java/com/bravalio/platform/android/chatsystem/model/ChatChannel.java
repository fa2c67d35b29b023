/*
 * Keeps the state of one chat channel. That state covers its settings, parsed from Unity JSON by
 * parseFromJSON, and the message list that addMessages, pullMessages and sendUserMessage grow. It
 * also covers the unread counters that setUnreadInfo, addMessages, setRead and clearMessages move.
 * A user send either goes out at once through sendUserMessage, or, for paid channels, waits in
 * waitPayMessage until sendWaitPayMessage. List changes post EventBus events, but list refreshes
 * are posted only when this channel is the one ChatSystemStatus reports as current. addMessages
 * does its work on the UI thread, while pullMessages, sendUserMessage and clearMessages change the
 * list on the caller's thread.
 */
package com.bravalio.platform.android.chatsystem.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.channel.ChatRoom;
import com.bravalio.platform.android.chatsystem.model.channel.CityAnnouncement;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chat channel: its settings from Unity, its messages (oldest first), unread markers, input
 * draft and the user's send path. Channel type 1 is public (or the alliance's), 2 and 4 private,
 * 3 a chat room.
 */
public class ChatChannel {
    private int channelId;
    private int channelType;
    private String channelName = "";
    private int tabType;
    private String channelImg = "";
    private String channelTip = "";
    /**
     * Unity's int flags, kept as ints because setters and getters pass them back as is.
     */
    private int isTop;
    private int muted;
    /**
     * Minimum time between sends in milliseconds, as used by isMsgCd. Zero turns the cooldown off.
     */
    private int msgCd;
    private boolean needPay;
    private boolean enableTool;
    private boolean onAt;
    private boolean alliance;
    /**
     * Starts true here and in parseFromJSON's default, unlike the other booleans, which start
     * false.
     */
    private boolean showMsgTeam = true;
    private boolean showAllianceJob;
    private boolean likeViewShow;
    private ChatRoom chatRoom;
    private String editDraft = "";

    /**
     * Shared by reference through getMsgList(). Callers that change the returned list change this
     * channel.
     */
    private ArrayList<ChatMessage> msgList = new ArrayList<>();
    private int unreadNum;
    private boolean atMe;
    /**
     * A value of -1 means no unread tag. addMessages sets it only while it is -1.
     */
    private long unreadTagId = -1;
    private long unreadJumpId = -1;
    /**
     * Time of the last send in elapsedRealtime milliseconds. A value of 0 means nothing has been
     * sent yet, and isMsgCd treats that as no cooldown.
     */
    private long lastSendTime;
    /**
     * Holds a paid message until Unity confirms the send. A later userSendPayMessage replaces it.
     */
    private ChatMessage waitPayMessage;

    private CityAnnouncement cityAnnouncement;
    private String responseIcon = "";
    private String responseTip = "";
    /**
     * Unlike the other strings, this one starts as null, not "".
     */
    private String redPacketTipIcon;
    private boolean showChannelTag;
    private String channelTagContent = "";

    public ChatChannel(int channelId, int channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
    }

    /**
     * One entry of setChannels; null without a channel_id. Flags are ints, 1 meaning on.
     */
    public static ChatChannel parseFromJSON(JSONObject json) {
        // A missing or non-numeric channel_id, or an explicit -1, makes optInt yield -1, and no
        // channel is built.
        if (json == null || json.optInt("channel_id", -1) == -1) {
            return null;
        }
        // Without channel_type the channel is treated as type 1.
        ChatChannel channel = new ChatChannel(json.optInt("channel_id"), json.optInt("channel_type", 1));
        channel.channelName = json.optString("channel_name", "");
        channel.tabType = json.optInt("tab_type", 0);
        channel.channelImg = json.optString("channel_img", "");
        channel.channelTip = json.optString("channel_tip", "");
        channel.isTop = json.optInt("is_top", 0);
        channel.muted = json.optInt("muted", 0);
        channel.msgCd = json.optInt("msg_cd", 0);
        // Flags count as on only when they equal 1, so a value such as 2 reads as off.
        channel.needPay = json.optInt("need_pay", 0) == 1;
        channel.enableTool = json.optInt("enable_tool", 0) == 1;
        // on_at and show_msg_team default to on when the key is missing. The other flags default
        // to off.
        channel.onAt = json.optInt("on_at", 1) == 1;
        channel.alliance = json.optInt("is_alliance", 0) == 1;
        channel.showMsgTeam = json.optInt("show_msg_team", 1) == 1;
        channel.showAllianceJob = json.optInt("show_alliance_job", 0) == 1;
        channel.likeViewShow = json.optInt("show_like_view", 0) == 1;
        channel.editDraft = json.optString("edit_draft", "");
        channel.unreadNum = json.optInt("unread_num", 0);
        // chat_room is optional. Without it, chatRoom stays null, so callers must check before
        // use.
        JSONObject room = json.optJSONObject("chat_room");
        if (room != null) {
            channel.chatRoom = new ChatRoom(ChatAvatar.parseFromJSON(room.optJSONObject("creator")));
            ArrayList<ChatAvatar> members = new ArrayList<>();
            JSONArray array = room.optJSONArray("members");
            // The loop guard covers a missing members array. Entries that parse to null are
            // skipped rather than stored.
            for (int i = 0; array != null && i < array.length(); i++) {
                ChatAvatar avatar = ChatAvatar.parseFromJSON(array.optJSONObject(i));
                if (avatar != null) {
                    members.add(avatar);
                }
            }
            channel.chatRoom.setMembers(members);
            channel.chatRoom.setNoDisturb(room.optInt("no_disturb", 0));
        }
        return channel;
    }

    /**
     * Takes Unity's unread counters: unread_num, at_me and the chat ids of the unread tag and the
     * unread jump target (-1 for none).
     */
    public void setUnreadInfo(JSONObject json) {
        // Each key falls back to the current value, so missing keys leave a counter unchanged. A
        // negative unread_num is clamped, for example -3 becomes 0.
        unreadNum = Math.max(json.optInt("unread_num", unreadNum), 0);
        atMe = json.optInt("at_me", atMe ? 1 : 0) == 1;
        unreadTagId = json.optLong("unread_tag_id", unreadTagId);
        unreadJumpId = json.optLong("unread_jump_id", unreadJumpId);
    }

    /**
     * Known chat ids are skipped. History goes in front, a live batch at the end. Unread messages
     * count, and the first one gets the unread tag. May run off the UI thread, so it is posted to
     * it.
     */
    public void addMessages(final ArrayList<ChatMessage> messages, final boolean isHistory) {
        // A null batch is ignored, and no events are posted.
        if (messages == null) {
            return;
        }
        // All merging runs in this posted Runnable, so the method returns before msgList and the
        // counters change.
        ChatSystemUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ChatMessage> added = new ArrayList<>();
                for (ChatMessage message : messages) {
                    // Only positive chat ids are checked against the list. Messages with id 0 or
                    // below are always added.
                    if (message.getChatId() > 0 && findIndexFromId(message.getChatId()) != -1) {
                        continue;
                    }
                    added.add(message);
                    // Only unread messages from others count. atMe stays true once any counted
                    // message mentions the player or everyone.
                    if (message.getReadStatus() == 0 && !message.isFromUser()) {
                        unreadNum++;
                        atMe = atMe || message.isAtMe() || message.isAtAll() == 1;
                        // The tag goes to the first counted message while no tag exists. Later
                        // unread messages leave it in place until it is cleared.
                        if (unreadTagId == -1) {
                            unreadTagId = message.getChatId();
                        }
                    }
                    // Requesting the translation and moving the status from 1 to 2 keeps the same
                    // message from being sent for translation again.
                    if (ChatConst.isAutoTranslate() && message.getTranslateStatus() == 1) {
                        ChatSystem.getTranslationCallUnity(message);
                        message.setTranslateStatus(2);
                    }
                }
                // The batch keeps its own order. For example, with list [5,6], history [3,4] gives
                // [3,4,5,6], while live [7,8] gives [5,6,7,8].
                msgList.addAll(isHistory ? 0 : msgList.size(), added);
                // Only the open channel redraws its list. Live batches also scroll, so history
                // loads do not move the view.
                if (channelId == ChatSystemStatus.getCurChannelId()) {
                    EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
                    if (!isHistory) {
                        EventBus.getDefault().postMessage(EventCode.PUSH_MESSAGES_SCROLL, null);
                    }
                }
                // Fired after every batch, even if no message was added.
                ChatChannelUtils.fireUnreadEvents();
            }
        });
    }

    /**
     * Older messages from Unity go in front; the pull-to-refresh ends (104) and a jump waiting
     * for its quoted message retries (108 with the count).
     */
    public void pullMessages(ArrayList<ChatMessage> messages) {
        // Uses the same duplicate rule as addMessages. Ids at or below 0 always pass.
        ArrayList<ChatMessage> added = new ArrayList<>();
        for (ChatMessage message : messages) {
            if (message.getChatId() <= 0 || findIndexFromId(message.getChatId()) == -1) {
                added.add(message);
            }
        }
        // Unlike addMessages, this runs on the caller's thread and changes neither the unread
        // counters nor the translation state.
        msgList.addAll(0, added);
        if (channelId == ChatSystemStatus.getCurChannelId()) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        }
        // Posted even when this is not the open channel.
        EventBus.getDefault().postMessage(EventCode.REFRESH_COMPLETE, null);
        try {
            // The count is what was actually inserted. For example, 20 received with 5 already
            // known gives 15.
            EventBus.getDefault().postMessage(EventCode.REF_PULL_MESSAGE_COMPLETE, new JSONObject().put("count", added.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list and unread state to their starting values. No event is posted, so views
     * refresh only on a later event.
     */
    public void clearMessages() {
        msgList.clear();
        unreadNum = 0;
        atMe = false;
        unreadTagId = -1;
        unreadJumpId = -1;
    }

    /**
     * A message shown for the first time counts off the unread badges.
     */
    public void setRead(long chatId) {
        // The count never goes below 0. atMe clears only once the count reaches 0, so going from 2
        // to 1 keeps it and going from 1 to 0 clears it.
        if (unreadNum > 0) {
            unreadNum--;
        }
        if (unreadNum == 0) {
            atMe = false;
        }
        // Fired even when the count was already 0.
        ChatChannelUtils.fireUnreadEvents();
    }

    /**
     * Builds the user's text message with the player's looks from ChatConst, the pending mentions
     * and reply, shows it and sends it to Unity; the cooldown starts.
     */
    public void userSendMessage(String content) {
        ChatMessage message = buildUserMessage(ChatMessage.NORMAL);
        message.setCommonContent(content);
        // A copy is taken because the shared mention list is cleared two steps later. Without the
        // copy, the message would lose its mentions.
        message.setAtNameArray(new ArrayList<>(ChatSystemStatus.getAtNames()));
        ChatMessage refChatMessage = ChatInputManager.getRefChatMessage();
        if (refChatMessage != null) {
            // The quoted message is stored in its reference form, not as the full message.
            message.setRefMessage(refChatMessage.toRefMessage());
        }
        // Clearing the pending mentions and reply after building keeps them from attaching to the
        // next message.
        ChatSystemStatus.getAtNames().clear();
        ChatInputManager.setRefChatMessage(null);
        sendUserMessage(message);
    }

    /**
     * A paid send waits until Unity answers checkIfSend with if_send 1 (sendWaitPayMessage).
     */
    public void userSendPayMessage(String content) {
        waitPayMessage = buildUserMessage(ChatMessage.NORMAL);
        waitPayMessage.setCommonContent(content);
        ChatSystem.checkIfSendCallUnity(channelId);
    }

    /**
     * Does nothing when no message is waiting, so a repeated confirmation cannot send twice.
     */
    public void sendWaitPayMessage() {
        if (waitPayMessage != null) {
            sendUserMessage(waitPayMessage);
            waitPayMessage = null;
        }
    }

    /**
     * A message of the current player in this channel, stamped now (Unix seconds).
     */
    public ChatMessage buildUserMessage(int chatType) {
        ChatMessage message = new ChatMessage();
        message.setChatType(chatType);
        message.setChannelId(channelId);
        message.setChatAvatar(ChatConst.getChatAvatar());
        message.setVipLevel(ChatConst.getVipLevel());
        // The alliance bubble is used only in the alliance channel and only when it is not -1.
        // Otherwise the player's normal bubble is used.
        message.setChatBubbleId(channelId == ChatConst.getAllianceChannelId() && ChatConst.getAllianceBubbleId() != -1
                ? ChatConst.getAllianceBubbleId() : ChatConst.getBubbleId());
        message.setAllianceJob(ChatConst.getAllianceJob());
        message.setTeamName(ChatConst.getAllianceShortName());
        message.setNameplateBg(ChatConst.getNameplateBg());
        message.setNameplateContent(ChatConst.getNameplateContent());
        // Own messages are marked read, so they never count toward unread.
        message.setReadStatus(1);
        // Milliseconds become whole seconds by integer division, for example 12345678 ms becomes
        // 12345.
        message.setTimeStamp(System.currentTimeMillis() / 1000);
        return message;
    }

    /**
     * Appends the message, refreshes and scrolls the list, and sends it through the temp-key path.
     */
    public void sendUserMessage(ChatMessage message) {
        // A send always goes at the end, as the newest message, whatever the channel's history
        // state.
        msgList.add(message);
        // elapsedRealtime is used because it is not affected by wall-clock changes, which keeps
        // the cooldown steady.
        lastSendTime = SystemClock.elapsedRealtime();
        if (channelId == ChatSystemStatus.getCurChannelId()) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
            // The scroll target is passed as the new list size.
            ChatSystemStatus.scrollListViewToPosition(msgList.size());
        }
        ChatMessageUtils.sendTempMessage(message);
        // Posted for any channel, since the channel list shows every channel's last message.
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
    }

    /**
     * True while less than msgCd ms have passed since the last send in this channel.
     */
    public boolean isMsgCd() {
        // For example, with msgCd 3000 and a send at 10000, the check is true at 12000 (2000 <
        // 3000) and false at 13000.
        return msgCd > 0 && lastSendTime > 0 && SystemClock.elapsedRealtime() - lastSendTime < msgCd;
    }

    /**
     * A linear scan that returns the first match, or -1. Each duplicate check in addMessages and
     * pullMessages pays this cost per message.
     */
    public int findIndexFromId(long chatId) {
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i).getChatId() == chatId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when no message has this id.
     */
    public ChatMessage getChatMessageFromId(long chatId) {
        int index = findIndexFromId(chatId);
        return index == -1 ? null : msgList.get(index);
    }

    /**
     * Returns null for an empty channel. Otherwise it returns the newest message, since sends and
     * live batches append.
     */
    public ChatMessage getLastMessage() {
        return msgList.isEmpty() ? null : msgList.get(msgList.size() - 1);
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * http or https values are kept; other names are relative to the resource URL.
     */
    public String getChannelImgUrl() {
        if (TextUtils.isEmpty(channelImg) || channelImg.matches("^https?://(.*)")) {
            return channelImg;
        }
        return ChatResources.getResURL() + channelImg;
    }

    public String getChannelTip() {
        return channelTip;
    }

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public ArrayList<ChatMessage> getMsgList() {
        return msgList;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public long getUnreadTagId() {
        return unreadTagId;
    }

    /**
     * Puts the tag back to "none", so the next unread message counted by addMessages gets it.
     */
    public void clearUnreadTagId() {
        unreadTagId = -1;
    }

    public long getUnreadJumpId() {
        return unreadJumpId;
    }

    /**
     * Puts the jump target back to "none". Only setUnreadInfo sets it again.
     */
    public void clearUnreadJumpId() {
        unreadJumpId = -1;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getMuted() {
        return muted;
    }

    public void setMuted(int muted) {
        this.muted = muted;
    }

    public int getMsgCd() {
        return msgCd;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isEnableTool() {
        return enableTool;
    }

    public boolean isOnAt() {
        return onAt;
    }

    public boolean isAlliance() {
        return alliance;
    }

    public boolean isShowMsgTeam() {
        return showMsgTeam;
    }

    public boolean isShowAllianceJob() {
        return showAllianceJob;
    }

    public boolean isLikeViewShow() {
        return likeViewShow;
    }

    public String getEditDraft() {
        return editDraft;
    }

    public void setEditDraft(String editDraft) {
        this.editDraft = editDraft;
    }

    public CityAnnouncement getCityAnnouncement() {
        return cityAnnouncement;
    }

    public void setCityAnnouncement(CityAnnouncement cityAnnouncement) {
        this.cityAnnouncement = cityAnnouncement;
    }

    public String getResponseIcon() {
        return responseIcon;
    }

    public void setResponseIcon(String responseIcon) {
        this.responseIcon = responseIcon;
    }

    public String getResponseTip() {
        return responseTip;
    }

    public void setResponseTip(String responseTip) {
        this.responseTip = responseTip;
    }

    public String getRedPacketTipIcon() {
        return redPacketTipIcon;
    }

    public void setRedPacketTipIcon(String redPacketTipIcon) {
        this.redPacketTipIcon = redPacketTipIcon;
    }

    public boolean isShowChannelTag() {
        return showChannelTag;
    }

    public void setShowChannelTag(boolean showChannelTag) {
        this.showChannelTag = showChannelTag;
    }

    public String getChannelTagContent() {
        return channelTagContent;
    }

    public void setChannelTagContent(String channelTagContent) {
        this.channelTagContent = channelTagContent;
    }
}
