/*
 * Drives the customer-service chat end to end through the same entry points the game uses: JSON
 * commands passed to callGMNative, taps on the chat's views, and messages queued on the test
 * server. Each test starts a game with startGM, opens the chat with open, then acts and checks
 * three things: requests the server recorded, the static MsgListViewModel.msgList, and the texts
 * of the laid-out window. sentMessage and waitForRequests block until the server has answered, so
 * assertions on last() see the reply. The static texts helper collects visible text and is also
 * used by GMChatRulesTest.
 */
package com.bravalio.platform.android.gmchatnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.input.CSChatInputRefView;
import com.bravalio.platform.android.gmchatnew.ui.input.SendButton;
import com.bravalio.platform.android.gmchatnew.ui.input.SendImageButton;
import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiPanel;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageContent;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageImage;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageTranslateButton;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.qaassociate.SearchResultListView;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The customer-service chat's jobs, from Unity's callGMNative (or the player's tap) through the
 * server stand-in and back.
 */
public class GMChatJobsTest extends GMChatTestCase {

    /**
     * Most tests share this setup: game 127, the normal channel, and not in the login flow. Its
     * first page holds a greeting text followed by a storyline message.
     */
    private void openDefault() throws Exception {
        startGM(127);
        // Returns only once at least two messages are listed, so the indices 0 and 1 used by the
        // tests exist.
        open("{\"in_login\":0,\"channel\":\"common\"}");
    }

    @Test
    public void openPollsMarksReadShowsNoticesAndCloseTellsUnity() throws Exception {
        // Uses game 93, so the GM message added below must be addressed to "93". Its second
        // argument, "42", is the player_id set by setGMChatParams.
        startGM(93);
        open("{\"in_login\":0,\"channel\":\"common\"}");
        assertTrue(GMChatSystem.getInstance().isShown());
        // The first page arrives in order: a plain text greeting, then the storyline prompt.
        assertEquals(MsgType.TEXT, MsgListViewModel.msgList.get(0).getMsgType());
        assertEquals(MsgType.STORYLINE_NEW, MsgListViewModel.msgList.get(1).getMsgType());
        waitForRequests("apis/sdk/gm/mark_msg", 1);
        // The mark-read request carries the read ids as one JSON-array string in msg_id_list.
        assertEquals("[1001,1002]", server.requestsTo("apis/sdk/gm/mark_msg").get(0).fields.get("msg_id_list"));
        // The notice comes from the server after opening, so this polls instead of asserting at
        // once.
        waitFor(() -> texts(window()).contains("Server maintenance on Friday at 02:00 (UTC)"));

        // the GM answers later: the 2-s poll brings it
        server.gmChat.addGMMessage("93", "42", new JSONObject().put("message", "Are you still there?"));
        // Nothing here asks for new messages, so this only passes if the chat keeps polling the
        // server while it is shown.
        waitFor(() -> "Are you still there?".equals(last().getMessage()));

        call("hideChatView", "{}");
        assertNotNull(sent("quitGMChatSystem"));
        // The quit notice must be the last message to Unity, and element 0 of that entry is the
        // receiver name.
        assertEquals("SdkInterface", unityMessages.get(unityMessages.size() - 1)[0]);
        assertFalse(GMChatSystem.getInstance().isShown());
        // Closing also empties the shared static list, which the next open relies on.
        assertTrue(MsgListViewModel.msgList.isEmpty());
    }

    @Test
    public void tipToastAndWarningBanner() throws Exception {
        startGM(141);
        open("{}");
        // The tip is shown as plain text inside the window, so texts() finds it right after the
        // call.
        call("setGMTipView", "{\"alert_msg\":\"A GM will answer soon\"}");
        assertTrue(texts(window()).contains("A GM will answer soon"));
        call("showWarnningView", "{}");
        assertTrue(texts(window()).contains(ChatSystemUtils.getMessage("gm_warning")));
        call("hideWarnningView", "{}");
        // Hiding the banner removes its text from the shown views, because find skips any view
        // that is not isShown.
        assertFalse(texts(window()).contains(ChatSystemUtils.getMessage("gm_warning")));
    }

    @Test
    public void sendTextGetsTheAnswer() throws Exception {
        openDefault();
        type("Where is my gift?");
        shown(SendButton.class).get(0).performClick();
        // Waits for the first send_msg request and for the last message to leave send status 2, so
        // the reply is already listed.
        JSONObject sent = sentMessage(1);
        assertEquals("text", sent.getString("msg_format"));
        assertEquals("Where is my gift?", sent.getString("message"));
        // The user's message is second to last because the server's answer is appended after it.
        ChatMessage mine = MsgListViewModel.msgList.get(MsgListViewModel.msgList.size() - 2);
        // After a successful send the local message holds a server id above 1000 and send status
        // 0.
        assertTrue(mine.isFromUser() && mine.getMsgId() > 1000 && mine.getSendStatus() == 0);
        assertEquals("Thank you, we received: Where is my gift?", last().getMessage());
        // The input box is emptied only after a send is accepted; GMChatRulesTest shows that some
        // refusals keep the draft.
        assertEquals("", shown(com.bravalio.platform.android.gmchatnew.ui.input.InputEditText.class).get(0).getText().toString());
    }

    @Test
    public void sendPictureFromTheAlbum() throws Exception {
        openDefault();
        shown(SendImageButton.class).get(0).performClick();
        // The picture button only starts an ACTION_PICK activity. The album's result is not
        // delivered here.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the album's answer goes through the picture upload window (PictureJobsTest); what it
        // hands the chat, a picture file and its size, is uploaded and sent
        java.io.File picture = new java.io.File(activity.getFilesDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A real 40 x 30 PNG gives the upload a valid file whose width and height match the
            // numbers passed below.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Calls the upload directly with the file and its size, as the album flow would, so this
        // test does not depend on the picker.
        ChatMessageUtils.uploadAndSendImage(picture, 40, 30);
        waitForRequests("apis/sdk/upload_chat_img", 1);
        JSONObject sent = sentMessage(1);
        assertEquals("img", sent.getString("msg_format"));
        JSONObject image = sent.getJSONObject("img_message");
        // The sent message uses the URL the upload returned, not the local file path.
        assertEquals(server.baseUrl() + "res/chat_upload_1.png", image.getString("img_url"));
        assertEquals(40, image.getInt("width"));
        assertEquals("We received your picture.", last().getMessage());
    }

    @Test
    public void emojiPanelTokensAndKeyboard() throws Exception {
        openDefault();
        View emojiButton = shown(com.bravalio.platform.android.gmchatnew.ui.input.CSChatInputEmojiButton.class).get(0);
        emojiButton.performClick();
        CSEmojiLayout panel = shown(CSEmojiLayout.class).get(0);
        GridView grid = shown(CSEmojiPanel.class).get(0);
        // Position 1 of the first group is the emoji with id 2, so its token "[#2]" is inserted.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Appends to the current text rather than replacing it, so the emoji token stays in front.
        type(shown(com.bravalio.platform.android.gmchatnew.ui.input.InputEditText.class).get(0).getText() + " thanks");
        assertEquals("[#2] thanks", shown(com.bravalio.platform.android.gmchatnew.ui.input.InputEditText.class).get(0).getText().toString());

        // the keyboard opens: the panel takes its height and the button shows the emoji again
        MsgListViewModel.keyboardHeight.setValue(600);
        // The panel follows keyboardHeight through its observer: 600 set on the LiveData becomes a
        // 600 px layout height.
        assertEquals(600, panel.getLayoutParams().height);
        emojiButton.performClick();
        // With the keyboard up, tapping the emoji button brings the panel back.
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void stickerIsSentAsAPicture() throws Exception {
        startGM(176);
        open("{}");
        shown(com.bravalio.platform.android.gmchatnew.ui.input.CSChatInputEmojiButton.class).get(0).performClick();
        // Group index 1 is the second configured group, the sticker group holding only emoji 11
        // (s11.png).
        com.bravalio.platform.android.gmchatnew.utils.EmojiConfig.changeCurGroupAt(1);
        idle();
        // Sticker groups use a different panel class, so it is looked up by that type.
        GridView grid = shown(com.bravalio.platform.android.gmchatnew.ui.policewar.CSPWEmojiPanel.class).get(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        JSONObject sent = sentMessage(1);
        assertEquals("img", sent.getString("msg_format"));
        // A sticker is sent as a picture message pointing at the resource URL, with is_emotion set
        // to 1.
        assertEquals(server.baseUrl() + "res/s11.png", sent.getJSONObject("img_message").getString("img_url"));
        assertEquals(1, sent.getJSONObject("img_message").getInt("is_emotion"));
    }

    @Test
    public void copyAndReply() throws Exception {
        openDefault();
        ChatMessage greeting = MsgListViewModel.msgList.get(0);
        ChatContentSelector.show(greeting, shown(CSMessageContent.class).get(0));
        // The selector opens a popup window. Its clickable views, in drawing order, are copy first
        // and then reply.
        List<View> buttons = clickables(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        buttons.get(0).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the exact message text on the clipboard.
        assertEquals(greeting.getMessage(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ChatContentSelector.show(greeting, shown(CSMessageContent.class).get(0));
        // Reopens the selector because the first action closed it. Index 1 is reply.
        clickables(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).get(1).performClick();
        idle();
        assertEquals(1, shown(CSChatInputRefView.class).size());
        type("About this");
        shown(SendButton.class).get(0).performClick();
        JSONObject ref = sentMessage(1).getJSONObject("ref_message");
        // The reply carries the quoted message's id in ref_message.ref_msg_id.
        assertEquals(greeting.getMsgId(), ref.getLong("ref_msg_id"));
        // Sending clears the quote bar.
        assertEquals(0, shown(CSChatInputRefView.class).size());
    }

    @Test
    public void faqSuggestionsWhileTyping() throws Exception {
        openDefault();
        // The FAQ list is fetched on open. Typing before it has arrived would match nothing.
        waitForRequests("apis/sdk/gm/get_qa", 1);
        type("purchase");
        SearchResultListView suggestions = shown(SearchResultListView.class).get(0);
        // "purchase" matches exactly one entry in the fetched list.
        assertEquals(1, suggestions.getChildCount());
        suggestions.getChildAt(0).performClick();
        JSONObject sent = sentMessage(1);
        // Choosing a suggestion sends its qa_id as a message, and the server replies with that
        // entry's answer.
        assertEquals("question_answer_replay", sent.getString("msg_format"));
        assertEquals(2, sent.getJSONObject("question_answer_ask_message").getInt("qa_id"));
        assertEquals("Purchases arrive within five minutes; restart the game to see them.", last().getMessage());
    }

    @Test
    public void storylineOptionAndRating() throws Exception {
        openDefault();
        CSMessageStorylineView storyline = shown(CSMessageStorylineView.class).get(0);
        // The first option of the storyline card carries qa_id 1.
        clickables(storyline).get(0).performClick();
        JSONObject sent = sentMessage(1);
        assertEquals("storyline_new_reply", sent.getString("msg_format"));
        assertEquals(1, sent.getJSONObject("storyline_reply_message").getInt("qa_id"));

        // the answer asks whether it solved the problem: one choice per message
        ChatMessage answer = last();
        // The answer starts at showSolved 0, meaning no choice has been made yet.
        assertEquals(0, answer.getShowSolved());
        List<View> parts = clickables(shown(CSMessageFeedbackView.class).get(0));
        parts.get(0).performClick();
        // The second tap must be ignored once a choice is made. Exactly one feedback request and a
        // stored value of 1 show this.
        parts.get(1).performClick();
        waitForRequests("apis/sdk/gm/send_feedback", 1);
        assertEquals(Integer.valueOf(1), server.gmChat.feedback.get(answer.getMsgId()));
        assertEquals(1, answer.getShowSolved());
        assertEquals(1, server.requestsTo("apis/sdk/gm/send_feedback").size());
    }

    @Test
    public void starJudgement() throws Exception {
        openDefault();
        server.gmChat.addGMMessage("127", "42", new JSONObject().put("msg_format", "judgement").put("message", "Rate our service"));
        waitFor(() -> last().getMsgType() == MsgType.JUDGEMENT);
        idle();
        CSMessageStarJudgementView stars = shown(CSMessageStarJudgementView.class).get(0);
        // Child 3 is the fourth star, so the score is 4. The later tap on child 0 must not change
        // it.
        stars.getChildAt(3).performClick();
        stars.getChildAt(0).performClick();
        waitForRequests("apis/sdk/gm/send_feedback", 1);
        assertEquals(Integer.valueOf(4), server.gmChat.feedback.get(last().getMsgId()));
        assertEquals(4, last().getStarScore());
    }

    @Test
    public void translateAMessage() throws Exception {
        openDefault();
        shown(CSMessageTranslateButton.class).get(0).performClick();
        // Translation runs in the background. The test waits for status 3, after which the
        // translation is present.
        waitFor(() -> MsgListViewModel.msgList.get(0).getTranslateStatus() == 3);
        idle();
        // The test server's translation prefixes the original text with "[en] ".
        String translation = "[en] " + MsgListViewModel.msgList.get(0).getMessage();
        assertEquals(translation, MsgListViewModel.msgList.get(0).getTranslation());
        // The translated text must also appear in the window, not only in the model.
        assertTrue(texts(window()).contains(translation));
    }

    @Test
    public void linksGoToTheGameTheFormAndTheBrowser() throws Exception {
        openDefault();
        CSMessageContent content = shown(CSMessageContent.class).get(0);
        // The link's scheme becomes jump_type and the part after the colon becomes the jump type
        // sent to Unity.
        content.onUrlClick("goto:shop", "Shop");
        JSONObject jump = sent("jumpToGame");
        assertEquals("goto", jump.getString("jump_type"));
        assertEquals("shop", jump.getJSONObject("jump_params").getString("type"));

        // The {server_id} placeholder becomes s7, the server_id from setGMChatParams, and {source}
        // becomes gm.
        content.onUrlClick("form:" + server.baseUrl() + "forum?server={server_id}&src={source}", "form");
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "forum?server=s7&src=gm", form.getStringExtra("url"));
        // closing the form page (the SDK's forum screen) brings the form's confirmation
        Xinyd.onActivityResult(1007, Activity.RESULT_CANCELED, null);
        waitForRequests("apis/sdk/gm/recv_mock_msg", 1);
        waitFor(() -> last().getMessage().startsWith("We have received your form"));

        // Any other link scheme, here image:, opens an ACTION_VIEW intent.
        content.onUrlClick("image:https://example.invalid/a.png", "a");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pictureFullScreenAndSave() throws Exception {
        openDefault();
        server.gmChat.addGMMessage("127", "42", new JSONObject().put("msg_format", "img")
                .put("img_message", new JSONObject().put("img_url", server.baseUrl() + "res/shot.png").put("width", 96).put("height", 96)));
        waitFor(() -> last().getMsgType() == MsgType.IMG);
        idle();
        shown(CSMessageImage.class).get(0).performClick();
        idle();
        // Tapping the picture opens a full-screen dialog. Its last clickable view is the save
        // button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> buttons = clickables(dialog);
        buttons.get(buttons.size() - 1).performClick();
        String saved = ChatSystemUtils.getMessage("download_success");
        // Saving runs asynchronously and reports through a toast, so the test polls the latest
        // toast text.
        waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void pullToRefreshLoadsOlderMessages() throws Exception {
        startGM(127);
        // Adds 25 old messages before opening, which is more than the first page holds.
        for (int i = 0; i < 25; i++) {
            server.gmChat.addGMMessage("127", "42", new JSONObject().put("message", "old " + i));
        }
        open("{}");
        // The first page holds the newest 20, so the oldest shown is "old 5" (25 - 20 = 5).
        assertEquals(20, MsgListViewModel.msgList.size());
        assertEquals("old 5", MsgListViewModel.msgList.get(0).getMessage());
        ChatMessageUtils.pullHistoryMessage();
        // Pulling fetches the remaining five, bringing "old 0" to the front.
        waitFor(() -> MsgListViewModel.msgList.size() == 25);
        assertEquals("old 0", MsgListViewModel.msgList.get(0).getMessage());
        boolean asked = false;
        for (gameserver.GameServer.Request request : server.requestsTo("apis/sdk/gm/recv_msg")) {
            // At least one recv_msg request must have asked for older messages with direct=prev.
            asked |= "prev".equals(request.fields.get("direct"));
        }
        assertTrue(asked);
    }

    /** The texts of the shown text views under root, one a line. */
    static String texts(View root) {
        // Builds on find, so only views that are currently shown contribute, and containment
        // checks see exactly what the user sees.
        StringBuilder text = new StringBuilder();
        for (TextView view : find(root, TextView.class)) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }
}
