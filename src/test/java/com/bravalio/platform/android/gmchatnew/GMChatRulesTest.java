/*
 * Checks the guard rules around the chat's jobs: which texts the send button refuses and why, the
 * AI channel's wait for its reply, recalled and failed messages, the form sent when login fails,
 * and the visual skin of each game. Refusals are read from MsgListViewModel.alertString after the
 * send button is tapped.
 */
package com.bravalio.platform.android.gmchatnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.input.InputEditText;
import com.bravalio.platform.android.gmchatnew.ui.input.SendButton;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageSendStatusView;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules the customer-service chat's jobs rest on: what may be sent, the assistant's wait,
 * recalled and failed messages, the login-failure form, and the per-game looks.
 */
public class GMChatRulesTest extends GMChatTestCase {

    /**
     * Returns the last alert message set after the tap. A send that is accepted leaves it
     * unchanged, so this value is only meaningful after a refusal.
     */
    private String toastAfterSending(String text) throws Exception {
        type(text);
        window();
        shown(SendButton.class).get(0).performClick();
        idle();
        return MsgListViewModel.alertString.getValue();
    }

    @Test
    public void sendRefusals() throws Exception {
        startGM(127);
        // Opens the chat muted, yet the empty and length checks still produce their own alerts
        // first.
        open("{\"is_muted\":1}");
        assertEquals(ChatSystemUtils.getMessage("send_empty_limit"), toastAfterSending("   "));
        // Six short lines are refused as too long even though there are only eleven characters.
        assertEquals(ChatSystemUtils.getMessage("send_length_limit"), toastAfterSending("1\n2\n3\n4\n5\n6"));
        // muted: refused, and the text is cleared
        assertEquals(ChatSystemUtils.getMessage("send_muted"), toastAfterSending("hello"));
        assertEquals("", shown(InputEditText.class).get(0).getText().toString());
        // No refused text reaches the server.
        assertTrue(server.requestsTo("apis/sdk/gm/send_msg").isEmpty());

        // Unmutes directly through the static flag. The next send goes through and starts the
        // cool-down.
        GMChatSystem.isMuted = false;
        toastAfterSending("first");
        // a second send within the cool-down keeps the draft
        assertEquals(ChatSystemUtils.getMessage("send_time_limit"), toastAfterSending("second"));
        assertEquals("second", shown(InputEditText.class).get(0).getText().toString());
    }

    @Test
    public void assistantChannelWaitsForTheAnswer() throws Exception {
        startGM(127);
        open("{\"channel\":\"ai\"}");
        ChatMessageUtils.sendTextMessage("Is the event over?");
        // While the AI is replying, a placeholder message with id -999 sits at the end of the
        // list.
        assertTrue(ChatMessageUtils.isAIReplying());
        assertEquals(-999, last().getMsgId());
        sentMessage(1);
        waitFor(() -> !ChatMessageUtils.isAIReplying());
        assertEquals("Thank you, we received: Is the event over?", last().getMessage());
        // The channel set on open is passed on with each send.
        assertEquals("ai", server.requestsTo("apis/sdk/gm/send_msg").get(0).fields.get("channel"));
    }

    @Test
    public void recalledMessagesLeaveTheList() throws Exception {
        startGM(127);
        open("{}");
        long greeting = MsgListViewModel.msgList.get(0).getMsgId();
        // After the server reports the greeting as recalled, a later fetch removes it and records
        // its id.
        server.gmChat.recalled.add(greeting);
        waitFor(() -> MsgListViewModel.msgList.get(0).getMsgId() != greeting);
        assertTrue(MsgListViewModel.recalledMsgIds.contains(greeting));
    }

    @Test
    public void failedSendShowsItsState() throws Exception {
        startGM(127);
        open("{}");
        // the server refuses a blank text (the send button never sends one)
        ChatMessageUtils.sendTextMessage(" ");
        // The blank text fails on the server and ends in send status 3, which the status view
        // shows as "!".
        waitFor(() -> last().getSendStatus() == 3);
        idle();
        CSMessageSendStatusView status = shown(CSMessageSendStatusView.class).get(0);
        assertEquals("!", status.getText().toString());
    }

    @Test
    public void loginFailureOpensWithTheForm() throws Exception {
        startGM(127);
        // Opening with a failed login sends a form_answer message without any tap from the user.
        open("{\"in_login\":1,\"is_login_failed\":1,\"login_failed_msg\":\"Account banned\",\"login_failed_type\":\"ban\"}");
        JSONObject sent = sentMessage(1);
        assertEquals("form_answer", sent.getString("msg_format"));
        assertEquals("ban", sent.getJSONObject("extra").getString("type"));
        assertEquals("Account banned", sent.getJSONObject("form_answer_message").getString("login_failed_msg"));
        // This automatic send is marked with message_source "0".
        assertEquals("0", server.requestsTo("apis/sdk/gm/send_msg").get(0).fields.get("message_source"));
        assertTrue(last().getMessage().contains("this form"));
    }

    @Test
    public void everySkinShowsItsRowsAndToasts() throws Exception {
        // 178 and an unlisted game get the default look; 172 is not a game of the chat
        for (int game : new int[]{93, 133, 138, 141, 144, 170, 174, 175, 176, 178, 1}) {
            startGM(game);
            open("{}");
            call("setGMTipView", "{\"alert_msg\":\"tip " + game + "\"}");
            String texts = GMChatJobsTest.texts(window());
            assertTrue(game + ": " + texts, texts.contains("tip " + game) && texts.contains("Choose a topic:"));
            GMChatSystem.getInstance().hideChatView();
            idle();
            // Destroys the activity so the next startGM in the loop begins from a fresh one.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void sendButtonShowsTheDisabledIconWhileEmpty() throws Exception {
        startGM(175);
        open("{}");
        type("x");
        // Typing and then clearing makes sure the button reacts to the text becoming empty, not
        // only to its first state.
        type("");
        SendButton send = shown(SendButton.class).get(0);
        assertFalse(send.isEnabled());
        android.widget.ImageView icon = (android.widget.ImageView) send.getChildAt(0);
        // Compares one centre pixel with the disabled icon bitmap, which shows the drawable was
        // swapped along with the enabled flag.
        assertEquals(ChatSystemUtils.getLocalBitmap("ft_chat_input_send_btn_disabled").getPixel(32, 32),
                ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(32, 32));
        type("x");
        assertTrue(send.isEnabled());
    }
}
