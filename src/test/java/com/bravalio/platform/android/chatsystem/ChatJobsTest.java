/*
 * Drives the chat end to end under Robolectric. Each test feeds Unity-style calls through call(),
 * or taps on views found in the chat's view tree. It then checks three things: the view tree, the
 * channel model in ChatChannelUtils, and the ChatCallFunc messages read back through sent(). Every
 * test starts from the state ChatTestCase.startChat builds, with three channels, three tabs and
 * the chat view shown. Because sent() returns only the newest report of a method, a test that
 * triggers the same report twice reads the later one. Steps are followed by idle() or waitFor() so
 * that posted work runs before anything is asserted.
 */
package com.bravalio.platform.android.chatsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.MockEnv.MockEnv;
import com.bravalio.platform.android.chatsystem.widget.channelTab.CSChannelTabButtonLayout;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelTopPanel;
import com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView.CSEmojiPanel;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputEditText;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputSendButton;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatSendImageButton;
import com.bravalio.platform.android.chatsystem.widget.chatListView.CSMessageListView;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewNormal;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewRedPacket;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewSystem;
import com.bravalio.platform.android.chatsystem.widget.chatSetting.ChatSettingView;
import com.bravalio.platform.android.chatsystem.widget.common.selectorView.CSSelectorButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat's jobs, each from Unity's calls (or the player's taps) to what Unity hears. */
public class ChatJobsTest extends ChatTestCase {

    /**
     * Checks that the initChatSystem(activity, 1080, 1500, 100) call in startChat attached the
     * chat view to the activity's content with height 1500 and top margin 100. It then checks that
     * onScreenResize changes the height, and that closing hides the view as INVISIBLE rather than
     * GONE.
     */
    @Test
    public void initAttachesSizesShowsHidesAndCloses() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // indexOfChild gives -1 when the view is absent, so a non-negative index means it is a
        // direct child of the content frame.
        assertTrue(content.indexOfChild(ChatSystem.mChatMainView) >= 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ChatSystem.mChatMainView.getLayoutParams();
        assertEquals(1500, lp.height);
        assertEquals(100, lp.topMargin);
        assertTrue(ChatSystem.isShown());
        assertEquals(View.VISIBLE, ChatSystem.mChatMainView.getVisibility());

        call("onScreenResize", "{\"height\":1200}");
        assertEquals(1200, ChatSystem.mChatMainView.getLayoutParams().height);

        // Passing true closes the chat, so afterwards isShown is false and isClosed is true;
        // idle() drains the main looper first so any posted hide work has run.
        ChatSystem.showOrHideChatView(true);
        idle();
        assertFalse(ChatSystem.isShown());
        assertTrue(ChatSystem.isClosed());
        assertEquals(View.INVISIBLE, ChatSystem.mChatMainView.getVisibility());
        // Closing reports the input draft to Unity, tagged with channel 1.
        assertEquals(1, sent("updateEditDraft").getInt("channel_id"));
    }

    /**
     * Covers tab switching, unread and tag marks on tabs, the channel list panel with its pin and
     * delete buttons, and channel removal from Unity.
     */
    @Test
    public void tabsAndChannelPanel() throws Exception {
        layout(ChatSystem.mChatMainView);
        CSChannelTabButtonLayout tabs = find(ChatSystem.mChatMainView, CSChannelTabButtonLayout.class).get(0);
        // Three children follow from the three tabs given to setChatTabs in startChat.
        assertEquals(3, tabs.getChildCount());
        assertTrue(texts(tabs).contains("Faction"));
        // Tapping the second tab, Faction with channel 2, both reports changeChannel to Unity and
        // makes channel 2 current locally.
        tabs.getChildAt(1).performClick();
        assertEquals(2, sent("changeChannel").getInt("channel_id"));
        assertEquals(2, ChatSystemStatus.getCurChannelId());

        // unread dot and tag of the World tab
        call("updateUnreadInfo", "{\"channel_id\":1,\"unread_num\":3,\"at_me\":1}");
        call("setChannelTag", "{\"channel_id\":2,\"show_channel_tag\":1,\"channel_tag_content\":\"NEW\"}");
        ViewGroup world = (ViewGroup) tabs.getChildAt(0);
        // Child 1 of the World tab is expected to be its unread marker, visible once unread_num is
        // 3.
        assertEquals(View.VISIBLE, world.getChildAt(1).getVisibility());
        assertTrue(texts(tabs).contains("NEW"));

        // Opening the channel view is reported back through onChannelViewChange with is_open true.
        call("showChannelView", "{}");
        assertTrue(sent("onChannelViewChange").getBoolean("is_open"));
        layout(ChatSystem.mChatMainView);
        // The "You were tagged" text is expected because the unread info above carried at_me 1.
        assertTrue(texts(ChatSystem.mChatMainView).contains("You were tagged"));
        CSChannelTopPanel panel = find(ChatSystem.mChatMainView, CSChannelTopPanel.class).get(0);
        ((ViewGroup) panel).getChildAt(0).performClick();
        JSONObject top = sent("setTopChannel");
        assertEquals(1, top.getInt("is_top"));
        assertEquals("top", sent("onButtonClick").getString("type"));
        ((ViewGroup) panel).getChildAt(1).performClick();
        // Child 1 deletes; its channel_id must equal the one just pinned, so both buttons act on
        // the same channel.
        assertEquals(top.getInt("channel_id"), sent("deleteChannel").getInt("channel_id"));

        // A delete coming from Unity removes channel 5, the private chat, from the local channel
        // list.
        call("deleteChannel", "{\"channel_id\":5}");
        assertFalse(ChatChannelUtils.getChannelList().contains(5));
        call("hideChannelView", "{}");
        assertFalse(sent("onChannelViewChange").getBoolean("is_open"));
    }

    /**
     * Pushes three kinds of message, checks how they are drawn and the read report, then walks
     * through full pushes, history pulls, likes, red packets and clearing.
     */
    @Test
    public void messagesArriveAreDrawnAndReported() throws Exception {
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[" + MESSAGE + ",{\"chat_type\":5,\"chat_id\":12,"
                + "\"channel_id\":1,\"chat_content\":\"Maintenance\",\"time_stamp\":1700000100},{\"chat_type\":3,"
                + "\"chat_id\":13,\"channel_id\":1,\"avatar_id\":8,\"red_packet\":{\"red_packet_content\":\"Gift\"},"
                + "\"time_stamp\":1700000200}]}");
        CSMessageListView list = find(ChatSystem.mChatMainView, CSMessageListView.class).get(0);
        layout(ChatSystem.mChatMainView);
        // One view of each kind must appear: chat_type 0 gives the normal view, 5 the system view
        // and 3 the red packet view.
        assertEquals(1, find(list, CSMViewNormal.class).size());
        assertEquals(1, find(list, CSMViewSystem.class).size());
        assertEquals(1, find(list, CSMViewRedPacket.class).size());
        assertTrue(texts(list).contains("Maintenance"));
        // Advancing the main looper by 400 ms lets delayed read reporting run before
        // updateReadStatus is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // (the batch may still hold ids an earlier test left unsent)
        JSONObject read = sent("updateReadStatus");
        assertEquals(1, read.getInt("channel_id"));
        // Only the last id is checked; it must be 11, the MESSAGE entry, which carries read_status
        // 0.
        assertEquals(11, read.getJSONArray("chat_ids").getLong(read.getJSONArray("chat_ids").length() - 1));

        call("pushAllMessages", "{\"all_messages\":[{\"channel_id\":2,\"msg_list\":[{\"chat_type\":0,\"chat_id\":21,"
                + "\"channel_id\":2,\"avatar_id\":8,\"chat_content\":\"faction\",\"read_status\":0}]}]}");
        // waitFor polls until channel 2 holds the pushed message. Its read_status 0 then counts as
        // one unread.
        waitFor(() -> ChatChannelUtils.getChatChannel(2).getMsgList().size() == 1);
        assertEquals(1, ChatChannelUtils.getChatChannel(2).getUnreadNum());

        call("pullMessages", "{\"channel_id\":1,\"msg_list\":[{\"chat_type\":0,\"chat_id\":9,\"channel_id\":1,"
                + "\"avatar_id\":8,\"chat_content\":\"older\"}]}");
        // Pulled history goes before what is already loaded, so id 9 ends up at index 0, ahead of
        // 11.
        assertEquals(9, ChatChannelUtils.getChatChannel(1).getMsgList().get(0).getChatId());

        call("updateMsgLikeNum", "{\"msg_list\":[{\"channel_id\":1,\"chat_id\":11,\"like_num\":5,\"is_like\":1}]}");
        // The update finds the message by channel and chat id; like_num 5 replaces the 2 that
        // MESSAGE carried.
        assertEquals(5, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11).getLikeNum());
        call("openRedPacket", "{\"channel_id\":1,\"chat_id\":13}");
        // Opening red packet 13 from Unity sets its clicked flag, which the test expects to be 1.
        assertEquals(1, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(13).getRedPacket().getIsClicked());

        call("clearMessages", "{\"channel_id\":1}");
        assertEquals(0, ChatChannelUtils.getChatChannel(1).getMsgList().size());
    }

    /**
     * Sends a reply that mentions a player, then checks the sent payload, the local copy, the
     * status Unity returns by key, and a resend.
     */
    @Test
    public void sendTextWithReplyMentionReceiptAndResend() throws Exception {
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[" + MESSAGE + "]}");
        // Setting the quoted message, Bob's id 11, before atPlayer is what puts Bob's mention
        // ahead of Ann's.
        ChatInputManager.setRefChatMessage(ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11));
        call("atPlayer", "{\"name\":\"Ann\"}");
        CSChatInputEditText input = find(ChatSystem.mChatMainView, CSChatInputEditText.class).get(0);
        // a reply in a public channel mentions the quoted player first
        assertEquals("@Bob @Ann ", input.getText().toString());
        input.append("hello");
        // The typed text is appended after the mentions, so the content sent is the whole input
        // and ref_chat_id names the quote.
        find(ChatSystem.mChatMainView, CSChatInputSendButton.class).get(0).performClick();
        idle();
        JSONObject send = sent("sendMessage");
        assertEquals("@Bob @Ann hello", send.getString("content"));
        assertEquals(11, send.getLong("ref_chat_id"));
        assertEquals("send", sent("onButtonClick").getString("type"));
        // After a successful send the input is emptied.
        assertEquals("", input.getText().toString());

        // The local copy is the channel's last message: it is marked as from the user and keeps
        // Ann among its mentions.
        ChatMessage mine = ChatChannelUtils.getChatChannel(1).getLastMessage();
        assertTrue(mine.isFromUser());
        assertTrue(mine.getAtNameArray().contains("Ann"));
        call("messageReach", "{\"channel_id\":1,\"chat_ids\":[11]}");
        // Unity replies with the key taken from sendMessage; send_status 3 lands on the same
        // ChatMessage object, which shows the reply is matched by that key.
        call("sendMessage", "{\"key\":\"" + send.getString("key") + "\",\"send_status\":3}");
        assertEquals(3, mine.getSendStatus());

        com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils.resendMessage(mine);
        // A resend reports the original key again rather than a new one.
        assertEquals(send.getString("key"), sent("resendMessage").getString("key"));
    }

    @Test
    public void shareFromUnityIsSentWithTheTextTypedAfterIt() throws Exception {
        // Unity prefills the share text. On send, the share goes out as sendShare for channel 1,
        // and only the words typed after the prefix go out as sendMessage content.
        call("watchShareSend", "{\"channel_id\":1,\"text\":\"[Report 7] \",\"can_input\":1}");
        CSChatInputEditText input = find(ChatSystem.mChatMainView, CSChatInputEditText.class).get(0);
        assertEquals("[Report 7] ", input.getText().toString());
        input.append("look");
        find(ChatSystem.mChatMainView, CSChatInputSendButton.class).get(0).performClick();
        idle();
        assertEquals(1, sent("sendShare").getInt("channel_id"));
        assertEquals("look", sent("sendMessage").getString("content"));
    }

    @Test
    public void mutedChannelKeepsTheTextAndTellsWhy() throws Exception {
        // With channel 1 muted, pressing send must not reach Unity; the typed text stays and a tip
        // containing "muted" is shown.
        call("setMutedChannels", "{\"channels\":[{\"channel_id\":1,\"muted\":1}]}");
        call("addInputText", "{\"text\":\"hello\"}");
        CSChatInputEditText input = find(ChatSystem.mChatMainView, CSChatInputEditText.class).get(0);
        find(ChatSystem.mChatMainView, CSChatInputSendButton.class).get(0).performClick();
        idle();
        assertNull(sent("sendMessage"));
        assertEquals("hello", input.getText().toString());
        assertTrue(texts(ChatSystem.mChatMainView).contains("muted"));
    }

    @Test
    public void translationEmojiAndInputControl() throws Exception {
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[" + MESSAGE + "]}");
        // A translation with is_same 0 is stored on message 11, and the test expects translate
        // status 3.
        call("getTranslation", "{\"channel_id\":1,\"chat_id\":11,\"translation\":\"salut\",\"is_same\":0,"
                + "\"translation_source\":\"fr\"}");
        ChatMessage message = ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11);
        assertEquals(3, message.getTranslateStatus());
        assertEquals("salut", message.getTranslation());
        // if_show 0 turns the global show-translation flag off.
        call("showOrHideTranslation", "{\"if_show\":0}");
        assertFalse(ChatSystemStatus.getShowTranslation());

        StringBuilder emojis = new StringBuilder();
        // Builds sixteen emoji entries, {"id":i,"img":"ei.png"} for i from 1 to 16, with commas
        // only between entries; twelve of them are listed as defaults.
        for (int i = 1; i <= 16; i++) {
            emojis.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"img\":\"e").append(i).append(".png\"}");
        }
        call("setChatResources", "{\"res_url\":\"" + server.baseUrl() + "res/\",\"emoji_groups\":[{\"id\":1,"
                + "\"emojis\":[" + emojis + "],\"default_emojis\":[1,2,3,4,5,6,7,8,9,10,11,12]}],\"chat_bubbles\":[]}");
        // The chat is initialised and shown again after the emoji groups arrive, and the emoji
        // panel is then taken from this new view.
        ChatSystem.initChatSystem(activity, 1080, 1500, 100);
        ChatSystem.showOrHideChatView();
        idle();
        ChatSystemStatus.showEmojiView();
        layout(ChatSystem.mChatMainView);
        CSEmojiPanel panel = find(ChatSystem.mChatMainView, CSEmojiPanel.class).get(0);
        // Tapping the first cell reports emoji 1 as used and inserts its code "[#1]" into the
        // input.
        panel.performItemClick(panel.getChildAt(0), 0, 0);
        idle();
        assertEquals(1, sent("updateDefaultEmoji").getInt("emoji_id"));
        CSChatInputEditText input = find(ChatSystem.mChatMainView, CSChatInputEditText.class).get(0);
        assertEquals("[#1]", input.getText().toString());

        // A status of type -1 with an input_tip is expected to replace the input's text with that
        // tip.
        call("setChatInput", "{\"status_list\":[{\"channel_id\":1,\"type\":-1,\"input_tip\":\"Read only\"}]}");
        assertEquals("Read only", input.getText().toString());
    }

    @Test
    public void sendImageFromAlbumPreviewAndSave() throws Exception {
        layout(ChatSystem.mChatMainView);
        // The image button starts a picker activity with ACTION_PICK.
        find(ChatSystem.mChatMainView, CSChatSendImageButton.class).get(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 40 by 30 PNG whose size the sendImage report must echo back.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream makes the content resolver return these PNG bytes for the picked
        // URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Feeds the pick result back through Xinyd with request code 1006 and RESULT_OK, as the
        // system would after a choice.
        Xinyd.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // the upload window laid out for the game shows the picture; its send button sends it
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            View send = window.findViewById(xyd.platform.android.uianalysis.UIViewIdUtils.getViewIdByName("sendBtn"));
            // Only windows still attached that hold a view with that id are tapped.
            if (send != null && window.isAttachedToWindow()) {
                send.performClick();
            }
        }
        idle();
        JSONObject image = sent("sendImage");
        assertEquals(40, image.getInt("width"));
        assertEquals(30, image.getInt("height"));
        // image_uri must point to a file that decodes as a bitmap, not only carry the right size.
        assertNotNull(BitmapFactory.decodeFile(image.getString("image_uri")));

        ChatMessage mine = ChatChannelUtils.getChatChannel(1).getLastMessage();
        ImageView thumb = new ImageView(activity);
        // The preview is opened first for the local image and then after the message gets a server
        // URL.
        ChatImagePreviewer.preview(thumb, mine.getImageMessage());
        mine.getImageMessage().setImgUrl(server.baseUrl() + "res/sent.png");
        ChatImagePreviewer.preview(thumb, mine.getImageMessage());
        // In the latest dialog, child 1 of the SmoothImageView's parent is taken to be the
        // download button.
        View download = ((ViewGroup) find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                com.bravalio.platform.android.chatsystem.widget.common.SmoothImageView.SmoothImageView.class).get(0).getParent()).getChildAt(1);
        download.performClick();
        String saved = ChatSystemUtils.getMessage("download_success");
        // The saved notice may arrive later, so the test polls until the latest toast shows the
        // download_success text.
        waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void longPressActionsBannersAndToasts() throws Exception {
        call("pushMessages", "{\"channel_id\":1,\"msg_list\":[" + MESSAGE + "]}");
        ChatMessage message = ChatChannelUtils.getChatChannel(1).getChatMessageFromId(11);
        layout(ChatSystem.mChatMainView);
        // Opens the long-press selector for message 11 anchored to its view; its buttons are read
        // from the latest popup window.
        ChatContentSelector.show(message, find(ChatSystem.mChatMainView, CSMViewNormal.class).get(0));
        java.util.List<CSSelectorButton> buttons = find(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), CSSelectorButton.class);
        // The first button copies the message content to the clipboard; the second reports the
        // message with chat_id 11.
        buttons.get(0).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi @Me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        buttons.get(1).performClick();
        assertEquals(11, sent("reportMessage").getLong("chat_id"));

        call("setResponseTip", "{\"channel_id\":1,\"icon\":\"r.png\",\"tip\":\"Bob asked for help\"}");
        call("setRedPacketTip", "{\"channel_id\":1,\"if_show\":1,\"icon\":\"p.png\"}");
        call("setCityAnnouncement", "{\"channel_id\":1,\"city_id\":44,\"title\":\"Notice\",\"content\":\"Siege at dawn\"}");
        call("setCityAnnouncementTranslation", "{\"channel_id\":1,\"translation\":\"Assaut\"}");
        call("showTipView", "{\"alert_msg\":\"Welcome\"}");
        // One layout after all five tip calls checks that the banners and toast are shown
        // together, along with "Be kind", the channel_tip set in startChat.
        layout(ChatSystem.mChatMainView);
        String shown = texts(ChatSystem.mChatMainView);
        assertTrue(shown, shown.contains("Bob asked for help") && shown.contains("Siege at dawn")
                && shown.contains("Assaut") && shown.contains("Welcome") && shown.contains("Be kind"));
        // Responding to channel 1 is reported to Unity as respondChannel.
        ChatSystem.respondChannelCallUnity(1);
        assertEquals(1, sent("respondChannel").getInt("channel_id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontSettingsScreenshotResetAndRelay() throws Exception {
        call("showChatSettingView", "{}");
        assertTrue(sent("onSettingViewChange").getBoolean("is_open"));
        ChatSettingView settings = find(ChatSystem.mChatMainView, ChatSettingView.class).get(0);
        settings.backBtn.performClick();
        assertFalse(sent("onSettingViewChange").getBoolean("is_open"));
        call("setFontSizeLevel", "{\"font_size_level\":4}");
        // The test expects font size level 4 to give a font size of 44.
        assertEquals(44, com.bravalio.platform.android.chatsystem.model.ChatConst.getFontSize());

        // the screen's size bounds the drawing cache
        ChatSystem.initChatSystem(activity, 320, 400, 0);
        View chat = ChatSystem.mChatMainView;
        chat.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 320, 400);
        // A scale of 0.5 on the 320-pixel-wide view gives an image 160 pixels wide.
        byte[] png = ChatSystem.getScreenShot(0.5f);
        assertEquals(160, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        call("clearAndInit", "{}");
        // clearAndInit leaves no current channel.
        assertNull(ChatChannelUtils.getCurChannel());

        // the developer relay mirrors Unity's messages and runs the frames it gets
        MockWebServer socket = new MockWebServer();
        BlockingQueue<String> frames = new ArrayBlockingQueue<>(10);
        // The mock server upgrades the request to a WebSocket. On open it sends a showChannelView
        // frame, and it queues every text frame it receives so the test can read them.
        socket.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("{\"method\":\"showChannelView\",\"params\":{}}");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
            }
        }));
        // Port 0 binds the loopback server to any free port, which getPort then returns.
        socket.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // MockEnv is given the relay address; setDevMode(true) then makes the chat use it.
        new MockEnv("ws://127.0.0.1:" + socket.getPort() + "/");
        ChatSystem.setDevMode(true);
        try {
            // The test waits until the frame from the server has run showChannelView, which shows
            // up as an open onChannelViewChange report.
            waitFor(() -> {
                JSONObject open = sent("onChannelViewChange");
                return open != null && open.getBoolean("is_open");
            });
            // poll waits up to 5 seconds for the mirrored report to reach the socket.
            String mirrored = frames.poll(5, TimeUnit.SECONDS);
            assertTrue(mirrored, mirrored.contains("onChannelViewChange"));
        } finally {
            // Dev mode is switched off and the server stopped even when an assertion fails, so
            // later tests do not keep the relay.
            ChatSystem.setDevMode(false);
            socket.shutdown();
        }
    }
}
