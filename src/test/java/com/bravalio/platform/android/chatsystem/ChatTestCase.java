/*
 * Base class for the chat tests. Before each test it replays Unity's start-up calls in order,
 * ending with the chat shown and the main looper drained. It also gives helpers that send a Unity
 * call, drain pending work, read back the newest ChatCallFunc report of a method, collect views of
 * a type, gather visible texts, and lay out a view. Because the setup fixes the three channels and
 * three tabs, tests that count tabs or use channel ids 1, 2 and 5 depend on it.
 */
package com.bravalio.platform.android.chatsystem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.SdkTestCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;

/**
 * Starts the game and the chat as Unity does: initChatSystem, then the player's settings,
 * resources, channels (1 World with tools and likes, 2 Faction, 5 a private chat) and tabs.
 */
public abstract class ChatTestCase extends SdkTestCase {

    /**
     * A shared fixture: normal message 11 in channel 1 from Bob, mentioning Me (the player's name
     * set in setChatConst), unread, with 2 likes and translation on. Tests find it by id 11.
     */
    protected static final String MESSAGE = "{\"chat_type\":0,\"chat_id\":11,\"channel_id\":1,\"avatar_id\":8,"
            + "\"avatar_name\":\"Bob\",\"chat_content\":\"hi @Me\",\"at_names\":[\"Me\"],\"time_stamp\":1700000000,"
            + "\"read_status\":0,\"is_translate_on\":1,\"like_num\":2}";

    @Before
    public void startChat() throws Exception {
        startGame(1);
        call("clearAndInit", "{}");
        ChatSystem.initChatSystem(activity, 1080, 1500, 100);
        call("setChatConst", "{\"avatar_id\":7,\"avatar_name\":\"Me\",\"vip_level\":3,\"keyboard_api_level\":1}");
        call("setChatResources", "{\"res_url\":\"" + server.baseUrl() + "res/\",\"avatar_res_url\":\""
                + server.baseUrl() + "res/\",\"chat_bubbles\":[],\"avatar_boxes\":[]}");
        call("setChannels", "{\"channels\":[{\"channel_id\":1,\"channel_name\":\"World\",\"tab_type\":1,"
                + "\"enable_tool\":1,\"show_like_view\":1,\"channel_tip\":\"Be kind\"},"
                + "{\"channel_id\":2,\"channel_name\":\"Faction\",\"tab_type\":2},"
                + "{\"channel_id\":5,\"channel_type\":2,\"channel_name\":\"Ann\"}]}");
        call("setChatTabs", "{\"tabs\":[{\"channel_id\":1,\"tab_name\":\"World\",\"tab_type\":1},"
                + "{\"channel_id\":2,\"tab_name\":\"Faction\",\"tab_type\":2},{\"channel_id\":-1,\"is_changeable\":1}],"
                + "\"default_tab_name\":\"Private\"}");
        ChatSystem.showOrHideChatView();
        idle();
    }

    /** Unity's callNative with a method and its params. */
    protected void call(String method, String params) throws Exception {
        // Wraps the call as {"method":…,"params":{…}}; params must be valid JSON object text or
        // JSONObject throws. idle() follows so the call's effects are visible to the next
        // assertion.
        ChatSystem.callNative(new JSONObject().put("method", method).put("params", new JSONObject(params)).toString());
        idle();
    }

    protected void idle() throws Exception {
        // Passes through waitFor with a condition that is already true, then runs every task due
        // now on the main looper.
        waitFor(() -> true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The params of the last ChatCallFunc message with this method, or null. */
    protected JSONObject sent(String method) throws Exception {
        JSONObject found = null;
        // Entries are arrays whose second element names the call and whose third holds the JSON.
        // Later matches overwrite earlier ones, so the newest wins, and null means none was sent.
        for (String[] message : unityMessages) {
            if (message[1].equals("ChatCallFunc")) {
                JSONObject json = new JSONObject(message[2]);
                if (json.getString("method").equals(method)) {
                    found = json.getJSONObject("params");
                }
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Preorder, depth-first and including root, so get(0) is the match nearest the top and
        // leftmost in child order.
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts shown under root. */
    protected static String texts(View root) {
        StringBuilder text = new StringBuilder();
        for (TextView view : find(root, TextView.class)) {
            // isShown requires the view and all its ancestors to be visible. For example, visible
            // views "A" and "B" give "A|B|".
            if (view.isShown()) {
                text.append(view.getText()).append('|');
            }
        }
        return text.toString();
    }

    protected static void layout(View view) {
        // Measures exactly at 1080 by 1500, the size startChat passes to initChatSystem, so views
        // are sized before tests look for or tap them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1500);
    }
}
