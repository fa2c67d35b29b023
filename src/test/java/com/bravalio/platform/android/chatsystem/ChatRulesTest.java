/*
 * Checks the rules and error paths behind the chat's jobs: channel order, tab switching without a
 * changeable tab, zero and missing like counts, the lifetime of city announcements, send cooldown,
 * paid sends, taps inside message text, jumping to quoted messages, and settings with no channels.
 * Each test builds on the channels and tabs from ChatTestCase.startChat. It reads outcomes from
 * the channel model, the view tree, or the ChatCallFunc reports through sent().
 */
package com.bravalio.platform.android.chatsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.viewmodel.ListViewViewModel;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputEditText;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputSendButton;
import com.bravalio.platform.android.chatsystem.widget.chatListView.CSBackToOriginalMsgButton;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageRefView;

import java.util.Arrays;

import org.junit.Test;

/** The rules and error paths the chat's jobs rest on. */
public class ChatRulesTest extends ChatTestCase {

    @Test
    public void channelsOrderPinnedFirstThenLatestMessage() throws Exception {
        call("pushMessages", "{\"channel_id\":5,\"msg_list\":[{\"chat_type\":0,\"chat_id\":51,\"channel_id\":5,"
                + "\"avatar_id\":8,\"chat_content\":\"new\",\"time_stamp\":1800000000}]}");
        // Channel 5's message has the latest time_stamp, so 5 moves ahead of 1 and 2.
        assertEquals(Arrays.asList(5, 1, 2), ChatChannelUtils.getChannelList());
        call("setChannels", "{\"channels\":[{\"channel_id\":1},{\"channel_id\":2,\"is_top\":1},{\"channel_id\":5}]}");
        // Pinning channel 2 with is_top 1 puts it first, and 5 and 1 keep their latest-message
        // order behind it.
        assertEquals(Arrays.asList(2, 5, 1), ChatChannelUtils.getChannelList());
        // a channel set again keeps its messages
        assertEquals(1, ChatChannelUtils.getChatChannel(5).getMsgList().size());
    }

    @Test
    public void tabsWithoutAChangeableTabStillSwitch() throws Exception {
        // Only a World tab remains and none is changeable. Switching to private channel 5 must
        // still succeed, with no errorLog sent.
        call("setChatTabs", "{\"tabs\":[{\"channel_id\":1,\"tab_name\":\"World\",\"tab_type\":1}]}");
        call("changeChannel", "{\"channel_id\":5}");
        assertNull(sent("errorLog"));
        assertEquals(5, ChatSystemStatus.getCurChannelId());
    }

    @Test
    public void likeCountsCanDropToZeroAndMissingCountsStay() throws Exception {
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[" + MESSAGE + "]}");
        // like_num 0 must be applied, not ignored as if it were missing.
        call("updateMsgLikeNum", "{\"msg_list\":[{\"channel_id\":1,\"chat_id\":11,\"like_num\":0,\"is_like\":0}]}");
        assertEquals(0, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11).getLikeNum());
        // An update carrying only dislike_num leaves the like count at 0 and sets dislikes to 4.
        call("updateMsgLikeNum", "{\"msg_list\":[{\"channel_id\":1,\"chat_id\":11,\"dislike_num\":4}]}");
        assertEquals(0, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11).getLikeNum());
        assertEquals(4, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11).getDislikeNum());
    }

    @Test
    public void cityAnnouncementShowKeepsItAndCloseDropsIt() throws Exception {
        call("setCityAnnouncement", "{\"channel_id\":1,\"city_id\":44,\"title\":\"Notice\",\"content\":\"Siege\"}");
        // Showing reports city 44 to Unity and keeps the announcement; translating also reports
        // 44; closing removes it locally.
        ChatSystem.showCityAnnouncementCallUnity();
        assertEquals(44, sent("showCityAnnouncement").getLong("city_id"));
        assertNotNull(ChatChannelUtils.getChatChannel(1).getCityAnnouncement());
        ChatSystem.translateCityAnnouncementCallUnity();
        assertEquals(44, sent("translateCityAnnouncement").getLong("city_id"));
        ChatSystem.closeCityAnnouncementCallUnity();
        assertNull(ChatChannelUtils.getChatChannel(1).getCityAnnouncement());
        // an announcement without content is not kept
        call("setCityAnnouncement", "{\"channel_id\":1,\"city_id\":45}");
        assertNull(ChatChannelUtils.getChatChannel(1).getCityAnnouncement());
    }

    @Test
    public void sendCooldownRejectsAndKeepsTheText() throws Exception {
        // Gives channel 1 a msg_cd of 60000, so the first send starts a cooldown that the test
        // confirms with isMsgCd.
        call("setChannels", "{\"channels\":[{\"channel_id\":1,\"msg_cd\":60000}]}");
        CSChatInputEditText input = find(ChatSystem.mChatMainView, CSChatInputEditText.class).get(0);
        View send = find(ChatSystem.mChatMainView, CSChatInputSendButton.class).get(0);
        input.setText("one");
        send.performClick();
        idle();
        assertEquals("one", sent("sendMessage").getString("content"));
        assertTrue(ChatChannelUtils.getCurChannel().isMsgCd());
        input.setText("two");
        ChatSystem.onButtonClickCallUnity("send");
        // The second attempt is made through the event bus with USER_SEND_MESSAGE, after a "send"
        // button report.
        com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus.getDefault().postMessage(EventCode.USER_SEND_MESSAGE, null);
        idle();
        // The last sendMessage is still "one": the attempt made during cooldown reaches Unity
        // neither as a message nor by clearing the input, and the send_time_limit tip is shown.
        assertEquals("one", sent("sendMessage").getString("content"));
        assertEquals("two", input.getText().toString());
        layout(ChatSystem.mChatMainView);
        assertTrue(texts(ChatSystem.mChatMainView).contains(
                com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.getMessage("send_time_limit")));
    }

    @Test
    public void paidSendWaitsForUnity() throws Exception {
        // With need_pay set, send first asks Unity through checkIfSend and holds the message. Only
        // a reply with if_send 1 releases sendMessage with the typed text.
        call("setChannels", "{\"channels\":[{\"channel_id\":1,\"need_pay\":1}]}");
        call("addInputText", "{\"text\":\"paid words\"}");
        find(ChatSystem.mChatMainView, CSChatInputSendButton.class).get(0).performClick();
        idle();
        assertEquals(1, sent("checkIfSend").getInt("channel_id"));
        assertNull(sent("sendMessage"));
        call("checkIfSend", "{\"channel_id\":1,\"if_send\":1}");
        assertEquals("paid words", sent("sendMessage").getString("content"));
    }

    @Test
    public void linkAndMentionTapsReachUnityWithTheMessageIds() throws Exception {
        // The content holds both link markup written with "normal:" and a mention of Ann.
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[{\"chat_type\":0,\"chat_id\":11,\"channel_id\":1,"
                + "\"avatar_id\":8,\"chat_content\":\"see #url[shop]{normal:Shop} @Ann\",\"at_names\":[\"Ann\"]}]}");
        layout(ChatSystem.mChatMainView);
        CSMessageContent content = find(ChatSystem.mChatMainView, CSMessageContent.class).get(0);
        // A link tap reports onMsgClickWithURL with chat id 11 and, for this link, is_normal 1.
        content.onUrlClick("shop", "Shop");
        assertEquals(11, sent("onMsgClickWithURL").getLong("chat_id"));
        assertEquals(1, sent("onMsgClickWithURL").getInt("is_normal"));
        // A tap on text starting with "@" is reported as a mention carrying the name without the
        // "@".
        content.onUrlClick("@Ann", "@Ann");
        assertEquals("Ann", sent("onMsgClickWithAt").getString("at_name"));
    }

    @Test
    public void quoteOfAnUnloadedMessagePullsThenJumpsAndOffersTheWayBack() throws Exception {
        // Message 20 quotes id 3, which is not loaded, so tapping the quote must pull history for
        // channel 1 before it can jump.
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[{\"chat_type\":0,\"chat_id\":20,\"channel_id\":1,"
                + "\"avatar_id\":8,\"chat_content\":\"yes\",\"ref_message\":{\"ref_chat_id\":3,\"ref_chat_type\":0,"
                + "\"name\":\"Ann\",\"content\":\"old\"}}]}");
        layout(ChatSystem.mChatMainView);
        find(ChatSystem.mChatMainView, CSMessageRefView.class).get(0).performClick();
        assertEquals(1, sent("pullMessages").getInt("channel_id"));
        call("pullMessages", "{\"channel_id\":1,\"msg_list\":[{\"chat_type\":0,\"chat_id\":3,\"channel_id\":1,"
                + "\"avatar_id\":9,\"chat_content\":\"old\"}]}");
        // Once the pull brings id 3, the back button is set to return to 20; tapping it hides the
        // button.
        assertEquals(Long.valueOf(20), ListViewViewModel.backToOriginalBtnChatId.getValue());
        CSBackToOriginalMsgButton back = find(ChatSystem.mChatMainView, CSBackToOriginalMsgButton.class).get(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());

        // a pull that brings nothing gives up with a tip
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        find(ChatSystem.mChatMainView, CSMessageRefView.class).get(0).performClick();
        call("pullMessages", "{\"channel_id\":1,\"msg_list\":[]}");
        // After the empty pull the channel still holds only messages 20 and 3.
        assertEquals(2, channel.getMsgList().size());
    }

    @Test
    public void settingsOpenWithoutChannels() throws Exception {
        // Resets and re-initialises without calling setChannels, then opens settings, which must
        // open and send no errorLog.
        call("clearAndInit", "{}");
        ChatSystem.initChatSystem(activity, 1080, 1500, 100);
        call("showChatSettingView", "{}");
        assertNull(sent("errorLog"));
        assertTrue(sent("onSettingViewChange").getBoolean("is_open"));
    }
}
