/*
 * Turns server JSON into ChatMessage objects, hands them to the ChatChannel found by channel id,
 * and tracks messages the local user is sending until a reply settles them. Incoming batches flow
 * from pushAllMessages or pushMessages through parseMsgList and parseMsg into
 * ChatChannel.addMessages, then trigger a channel re-sort. Outgoing messages get a generated key
 * in sendTempMessage or resendMessage and wait in tempMsgs. The reply reaches sendMessage, and
 * updateTempMessage merges it into the same object and removes the key. All state is static and
 * process-wide, and clear resets the pending map and the bound list view.
 */
package com.bravalio.platform.android.chatsystem.utils;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatAvatar;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.ArmsBanner;
import com.bravalio.platform.android.chatsystem.model.message.BuffStarBanner;
import com.bravalio.platform.android.chatsystem.model.message.CarBanner;
import com.bravalio.platform.android.chatsystem.model.message.FightMessage;
import com.bravalio.platform.android.chatsystem.model.message.HeroBanner;
import com.bravalio.platform.android.chatsystem.model.message.HtmlImgBanner;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystem.model.message.RedPacket;
import com.bravalio.platform.android.chatsystem.model.message.RefMessage;
import com.bravalio.platform.android.chatsystem.model.message.SingleTitleBanner;
import com.bravalio.platform.android.chatsystem.model.message.SpecialBanner;
import com.bravalio.platform.android.chatsystem.model.message.VoteBanner;
import com.bravalio.platform.android.chatsystem.widget.chatListView.CSMessageListView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageSendStatusView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageUtils {

    /**
     * List view bound through bindView; updateSingleMessage does nothing while it is null.
     */
    private static CSMessageListView mListView;
    /**
     * Counter behind getTempKey; it is pre-incremented, so the first key is "tempMsg2", and clear
     * does not reset it, so keys are not reused later in the process.
     */
    private static int tempIndex = 1;

    /**
     * Pending outgoing messages by temp key. An entry is added by sendTempMessage or resendMessage
     * and removed by updateTempMessage after the first reply for that key.
     */
    private static HashMap<String, ChatMessage> tempMsgs = new HashMap<>();

    /**
     * Parsing runs on a newly started thread, one per call, so this returns before any message is
     * added. Entries of "all_messages" are handed to pushMessages one at a time in array order.
     */
    public static void pushAllMessages(final JSONObject jsonObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("all_messages");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            pushMessages(jsonArray.optJSONObject(i));
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Adds a parsed "msg_list" to the channel named by "channel_id". An unknown or missing id
     * (default -1) adds nothing.
     */
    public static void pushMessages(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        int channelId = jsonObject.optInt("channel_id", -1);

        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
        if (chatChannel != null) {
            // Only the value 1 counts as history; 0, a missing key or any other number are passed
            // as false.
            int mark = jsonObject.optInt("is_history", 0);
            JSONArray jsonArray = jsonObject.optJSONArray("msg_list");

            // Null when "msg_list" is absent or parsing threw, unlike pullMessages, which
            // substitutes an empty array.
            ArrayList<ChatMessage> messages = parseMsgList(jsonArray);

            chatChannel.addMessages(messages, mark == 1);
        }
        // Runs even when no channel matched, so every push call re-sorts the channel list.
        ChatChannelUtils.sortList();
    }

    /**
     * Same lookup as pushMessages but hands the list to ChatChannel.pullMessages and does not
     * re-sort channels.
     */
    public static void pullMessages(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        int channelId = jsonObject.optInt("channel_id", -1);

        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);

        if (chatChannel != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("msg_list");
            // A missing list becomes an empty array, so parseMsgList returns an empty list and
            // never null here.
            if (jsonArray == null)
                jsonArray = new JSONArray();
            ArrayList<ChatMessage> messages = parseMsgList(jsonArray);
            chatChannel.pullMessages(messages);
        }
    }

    /**
     * Needs a non-null object, since it is logged and read without a check; the default id -2
     * simply matches no channel.
     */
    public static void clearMessages(JSONObject jsonObject) {

        ChatSystemUtils.log("clearMessages " + jsonObject);

        int channelId = jsonObject.optInt("channel_id", -2);

        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
        if (chatChannel != null) {
            chatChannel.clearMessages();
        }
        // Update events fire even when no channel matched the id.
        ChatChannelUtils.fireUpdateEvents();
    }

    /**
     * Reply to a send: "key" ties it to the pending entry, "msg" carries the server's copy of the
     * message, and "send_status" defaults to -1 when absent.
     */
    public static void sendMessage(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        JSONObject chatInfo = jsonObject.optJSONObject("msg");
        String key = jsonObject.optString("key");
        int sendStatus = jsonObject.optInt("send_status", -1);

        updateTempMessage(key, chatInfo, sendStatus);
    }

    /**
     * Passes the translation to the message with this chat id in this channel. An unknown channel
     * or id, or a null object, changes nothing. "is_same" counts as true only when it equals 1.
     */
    public static void getTranslation(JSONObject jsonObject) {
        if (jsonObject != null) {
            int channelId = jsonObject.optInt("channel_id", -2);
            long chatId = jsonObject.optLong("chat_id", -1);
            String translation = jsonObject.optString("translation", "");
            int isSame = jsonObject.optInt("is_same", 0);
            String translation_source = jsonObject.optString("translation_source", "");

            ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
            if (chatChannel != null) {
                // -1 means no message with this id is in the channel's list, so the lookup stops
                // there.
                int index = chatChannel.findIndexFromId(chatId);
                if (index != -1) {
                    ChatMessage message = chatChannel.getMsgList().get(index);
                    if (message != null) {
                        message.onGetTranslation(translation, isSame == 1, translation_source);
                    }
                }
            }
        }
    }

    /**
     * Marks each listed chat id in the channel as reached. Missing channel or "chat_ids" ends the
     * call without changes.
     */
    public static void messageReach(JSONObject jsonObject) {

        ChatSystemUtils.log("messageReach " + jsonObject);

        if (jsonObject != null) {
            int channelId = jsonObject.optInt("channel_id", -2);
            ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
            JSONArray chat_ids = jsonObject.optJSONArray("chat_ids");

            if (chatChannel == null || chat_ids == null)
                return;

            for (int i = 0; i < chat_ids.length(); i++) {
                // A non-numeric entry throws inside this try, so it is logged and the loop carries
                // on with the next id.
                try {
                    long chatId = chat_ids.getLong(i);
                    int index = chatChannel.findIndexFromId(chatId);
                    if (index != -1) {
                        ChatMessage message = chatChannel.getMsgList().get(index);
                        if (message != null) {
                            message.onReach();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * json数据转消息
     */
    private static ChatMessage parseMsg(JSONObject jsonObject) {
        return parseMsg(jsonObject, null);
    }

    /**
     * Fills msg in place when given, which lets updateTempMessage overwrite a pending message with
     * the server's copy. Scalar fields are always reassigned, using their defaults when keys are
     * missing. Banner, packet, fight, image and ref objects are set only when their JSON objects
     * exist, so a reused message keeps earlier ones the new JSON omits.
     */
    private static ChatMessage parseMsg(JSONObject jsonObject, ChatMessage msg) {
        if (jsonObject == null)
            return null;

        if (msg == null)
            msg = new ChatMessage();

        int chatType = jsonObject.optInt("chat_type", -1);

        msg.setChatType(chatType);
        msg.setChatId(jsonObject.optLong("chat_id", -1));
        msg.setChannelId(jsonObject.optInt("channel_id", -1));
        msg.setChatBubbleId(jsonObject.optInt("chat_bubble_id", -1));
        msg.setChatAvatar(ChatAvatar.parseFromJSON(jsonObject));
        msg.setVipLevel(jsonObject.optInt("vip_level", -1));
        msg.setAllianceJob(jsonObject.optInt("alliance_job", 0));

        msg.setCityName(jsonObject.optString("city_name", ""));
        msg.setTeamName(jsonObject.optString("team_name", ""));
        msg.setCommonContent(jsonObject.optString("chat_content", ""));

        msg.setSystemIconName(jsonObject.optString("system_icon_name", ""));

        msg.setAtNameArray(jsonObject.optJSONArray("at_names"));
        msg.setAtAll(jsonObject.optInt("is_at_all", 0));

        msg.setTranslateOn(jsonObject.optInt("is_translate_on", 0) == 1);

        // The same status is stored either way; only the second argument differs, false for image
        // messages and true for every other chat type.
        int sendStatus = jsonObject.optInt("send_status", -1);
        if (chatType == ChatMessage.IMAGE) {
            msg.setSendStatus(sendStatus, false);
        } else {
            msg.setSendStatus(sendStatus, true);
        }

        // A missing "read_status" counts as 1, while a missing "time_stamp" becomes 0 through
        // optLong.
        msg.setReadStatus(jsonObject.optInt("read_status", 1));
        msg.setTimeStamp(jsonObject.optLong("time_stamp"));

        msg.setPostfixMessage(jsonObject.optString("postfix_message", ""));
        msg.setShareBannerName(jsonObject.optString("share_banner", ""));

        JSONObject specialBannerInfo = jsonObject.optJSONObject("special_banner");
        if (specialBannerInfo != null) {
            msg.setSpecialBanner(parseSpecialBanner(specialBannerInfo));
        }
        JSONObject redPacketJson = jsonObject.optJSONObject("red_packet");
        if (redPacketJson != null) {
            msg.setRedPacket(parseRedPacket(redPacketJson));
        }
        JSONObject fightMessageJson = jsonObject.optJSONObject("fight_message");
        if (fightMessageJson != null) {
            msg.setFightMessage(parseFightMessage(fightMessageJson));
        }
        JSONObject singleTitleBannerJson = jsonObject.optJSONObject("single_title_banner");
        if (singleTitleBannerJson != null) {
            msg.setSingleTitleBanner(SingleTitleBanner.parseFromJSON(singleTitleBannerJson));
        }
        JSONObject voteBannerJson = jsonObject.optJSONObject("vote_banner");
        if (voteBannerJson != null) {
            msg.setVoteBanner(VoteBanner.parseFromJSON(voteBannerJson));
        }
        JSONObject imageMessageJson = jsonObject.optJSONObject("image_message");
        if (imageMessageJson != null) {
            msg.setImageMessage(ImageMessage.parseFromJson(imageMessageJson));
        }
        msg.setPositionIcon(jsonObject.optString("position_icon", ""));

        JSONObject refMessageJson = jsonObject.optJSONObject("ref_message");
        if (refMessageJson != null) {
            msg.setRefMessage(RefMessage.parseFromJSON(refMessageJson));
        }
        JSONObject heroBannerJson = jsonObject.optJSONObject("hero_banner");
        if (heroBannerJson != null) {
            msg.setHeroBanner(HeroBanner.parseFromJSON(heroBannerJson));
        }
        JSONObject armsBannerJson = jsonObject.optJSONObject("arms_banner");
        if (armsBannerJson != null) {
            msg.setArmsBanner(ArmsBanner.parseFromJSON(armsBannerJson));
        }
        JSONObject buffStarBannerJson = jsonObject.optJSONObject("buff_star_banner");
        if (buffStarBannerJson != null) {
            msg.setBuffStarBanner(BuffStarBanner.parseFromJSON(buffStarBannerJson));
        }
        JSONObject htmlImgBannerJson = jsonObject.optJSONObject("html_img_banner");
        if (htmlImgBannerJson != null) {
            // Any exception from this banner's parser is caught and logged, leaving the banner
            // unset while the remaining fields are still read.
            try {
                msg.setHtmlImgBanner(HtmlImgBanner.parseFromJSON(htmlImgBannerJson));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        JSONObject carBannerJson = jsonObject.optJSONObject("car_banner");
        if (carBannerJson != null) {
            msg.setCarBanner(CarBanner.parseFromJSON(carBannerJson));
        }

        msg.setIsLike(jsonObject.optInt("is_like", 0));
        msg.setLikeNum(jsonObject.optInt("like_num", 0));
        msg.setDislikeNum(jsonObject.optInt("dislike_num", 0));
        msg.setNameplateBg(jsonObject.optString("nameplate_bg", ""));
        msg.setNameplateContent(jsonObject.optString("nameplate_content", ""));
        msg.setShareAvatar(ChatAvatar.parseFromJSON(jsonObject.optJSONObject("share_avatar")));
        msg.setShowReminderBtn(jsonObject.optInt("reminder_btn",-1));

        return msg;
    }

    /**
     * Returns null for a null array. Non-object entries yield null from parseMsg and are skipped.
     * An exception anywhere discards the whole batch, so callers get null rather than a partial
     * list.
     */
    private static ArrayList<ChatMessage> parseMsgList(JSONArray jsonArray) {
        if (jsonArray == null)
            return null;

        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject chatInfo = jsonArray.optJSONObject(i);
                ChatMessage msg = parseMsg(chatInfo);
                if (msg != null)
                    chatMessages.add(msg);
            }
        } catch (Exception e) {
            // Messages parsed before the failure are dropped along with the rest.
            e.printStackTrace();
            return null;
        }

        return chatMessages;
    }

    /**
     * Absent icon, title or content fields become empty strings, so a banner is built from any
     * non-null object.
     */
    private static SpecialBanner parseSpecialBanner(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        String icon = jsonObject.optString("banner_icon", "");
        String title = jsonObject.optString("banner_title", "");
        String content = jsonObject.optString("banner_content", "");

        SpecialBanner specialBanner = new SpecialBanner(icon, title, content);
        return specialBanner;
    }

    /**
     * optString without a fallback yields "" for absent keys. "is_clicked" defaults to -1,
     * distinct from a real 0 or 1.
     */
    private static RedPacket parseRedPacket(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String redPacketContent = jsonObject.optString("red_packet_content");
        String openIcon = jsonObject.optString("open_icon");
        String unopenIcon = jsonObject.optString("unopen_icon");
        int isClicked = jsonObject.optInt("is_clicked", -1);
        RedPacket redPacket = new RedPacket(redPacketContent, openIcon, unopenIcon, isClicked);
        return redPacket;
    }

    /**
     * Returns null unless both "attacker" and "defender" are objects. When both exist, "is_win"
     * defaults to -1.
     */
    private static FightMessage parseFightMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject attackerObject = jsonObject.optJSONObject("attacker");
        JSONObject defenderObject = jsonObject.optJSONObject("defender");

        FightMessage fightMessage = null;

        if (attackerObject != null && defenderObject != null) {
            fightMessage = new FightMessage();

            ChatAvatar attracker = ChatAvatar.parseFromJSON(attackerObject);
            ChatAvatar defender = ChatAvatar.parseFromJSON(defenderObject);

            fightMessage.setAttracker(attracker);
            fightMessage.setDefender(defender);

            fightMessage.setWin(jsonObject.optInt("is_win", -1));
        }

        return fightMessage;
    }

    /**
     * Pre-increment: with tempIndex at 1 the first key is "tempMsg2", the next "tempMsg3".
     */
    private static String getTempKey() {

        tempIndex++;

        return "tempMsg" + tempIndex;
    }

    /**
     * Starts a local send: assigns a fresh key, marks the message as sending, records it as
     * pending, then hands it to Unity. Image messages go through the image call, which gets only
     * the message; others also get the key explicitly.
     */
    public static void sendTempMessage(ChatMessage msg) {
        if (msg == null)
            return;

        String key = getTempKey();
        msg.setKey(key);
        msg.startSend();

        // The entry is stored before the Unity call, so a reply to sendMessage can already find it
        // by key.
        tempMsgs.put(key, msg);

        if (msg.getChatType() == ChatMessage.IMAGE) {
            ChatSystem.sendImageCallUnity(msg);
        } else {
            ChatSystem.sendMessageCallUnity(msg, key);
        }
    }

    /**
     * Sends an existing message again under its original key. A message without a key is only
     * logged and not sent.
     */
    public static void resendMessage(ChatMessage msg) {
        if (msg == null)
            return;

        String key = msg.getKey();
        if (key == null) {
            ChatSystemUtils.log("Resend Error: key is null " + msg.getChannelId() + " " + msg.getCommonContent());

            return;
        }

        // Re-registered because updateTempMessage removed the entry after the previous reply. The
        // status is reset to NONE before startSend runs.
        tempMsgs.put(key, msg);
        msg.setSendStatus(CSMessageSendStatusView.NONE);
        msg.startSend();

        if (msg.getChatType() == ChatMessage.IMAGE) {
            ChatSystem.resendImageCallUnity(msg);
        } else {
            ChatSystem.resendMessageCallUnity(msg.getChannelId(), key, msg.getCommonContent());
        }
    }

    /**
     * An unknown key is ignored. Without message data, only send status 3 is applied and any other
     * status leaves the message unchanged. onSendSuccess fires for chat type 0 unless the send
     * failed (status 3), which keeps its failed mark for a resend. The entry is removed after one reply, so later replies with this key are ignored
     * until a resend registers it again.
     */
    private static void updateTempMessage(String key, JSONObject dataJson, int sendStatus) {
        ChatMessage msg = tempMsgs.get(key);
        if (msg == null)
            return;

        // With data, parseMsg overwrites the pending object, including its send status, so the
        // check below sees the server's status.
        if (dataJson != null) {
            parseMsg(dataJson, msg);
        } else {
            if (sendStatus == CSMessageSendStatusView.FAILED) {
                msg.setSendStatus(sendStatus);
            }
        }

        // Failed normal messages only get their row redrawn through the bound list view; other
        // normal messages get onSendSuccess. Other chat types skip both.
        if (msg.getChatType() == ChatMessage.NORMAL) {
            if (msg.getSendStatus() == CSMessageSendStatusView.FAILED) {
                updateSingleMessage(msg);
            } else {
                msg.onSendSuccess();
            }
        }

        tempMsgs.remove(key);
    }

    /**
     * Valid only when both chat id and channel id are positive, so the -1 defaults parseMsg uses
     * for missing ids fail the test.
     */
    public static boolean testValidMessage(ChatMessage msg) {
        if (msg == null)
            return false;

        if (msg.getChatId() <= 0 || msg.getChannelId() <= 0)
            return false;

        return true;
    }

    /**
     * Inserts msg so the list stays in ascending timestamp order, assuming it already is. An empty
     * list simply receives it.
     */
    private static void addMessageToList(ChatMessage msg, ArrayList<ChatMessage> msgList) {
        if (msgList != null) {
            if (msgList.size() == 0) {
                msgList.add(msg);
            } else {
                // Scans from the tail and inserts after the last element not newer than msg. Equal
                // timestamps land after existing ones. Example: [10, 20, 30] with 20 gives [10,
                // 20, 20(new), 30].
                for (int i = msgList.size() - 1; i >= 0; i--) {
                    ChatMessage tmpMsg = msgList.get(i);
                    long timeStamp = tmpMsg.getTimeStamp();

                    if (msg.getTimeStamp() >= timeStamp) {
                        msgList.add(i + 1, msg);
                        break;
                    }
                }

            }
        } else {
            msgList = new ArrayList<>();
            addMessageToList(msg, msgList);
        }
    }

    /**
     * Stores a static reference that later updateSingleMessage calls use until clear or another
     * bindView replaces it.
     */
    public static void bindView(CSMessageListView csMessageListView) {
        mListView = csMessageListView;
    }

    public static CSMessageListView getListView() {
        return mListView;
    }

    public static void updateSingleMessage(ChatMessage message) {
        if (mListView != null) {
            mListView.updateSingleMessage(message);
        }
    }

    /**
     * Pending sends are dropped, so later replies for their keys are ignored.
     */
    public static void clear() {
        tempMsgs.clear();
        mListView = null;
    }
}
