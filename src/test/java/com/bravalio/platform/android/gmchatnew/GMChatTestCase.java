package com.bravalio.platform.android.gmchatnew;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.LiveData;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;

import org.json.JSONObject;
import org.junit.After;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a game and configures the customer-service chat as Unity does (setChatConst,
 * setChatResources with one emoji group and a share config, setGMChatParams). The chat's state is
 * static, so each test starts it anew.
 */
public abstract class GMChatTestCase extends SdkTestCase {

    protected void startGM(int gameId) throws Exception {
        resetStatics();
        // the player is in the game: a guest login at the start
        server.accounts.loginMode = "anonymous_only";
        startGame(gameId);
        waitFor(() -> !android.text.TextUtils.isEmpty(com.bravalio.platform.android.Constant.currentUser.getUserID()));
        // read once at class load, which an earlier test of this sandbox did
        com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils.CONSTANT_URL = com.bravalio.platform.android.Constant.platformURL;
        GMChatSystem.getInstance().initGMChatSystem(1080, 1920, 0, "");
        call("setChatConst", "{\"avatar_name\":\"Me\",\"avatar_img\":\"me.png\",\"vip_level\":3,\"alliance_short_name\":\"ABC\"}");
        call("setChatResources", "{\"res_url\":\"" + server.baseUrl() + "res/\",\"avatar_res_url\":\"" + server.baseUrl() + "res/\","
                + "\"emoji_groups\":[{\"id\":1,\"type\":1,\"icon\":\"emoji1.png\",\"emojis\":[{\"id\":1,\"img\":\"e1.png\"},{\"id\":2,\"img\":\"e2.png\"}]},"
                + "{\"id\":2,\"type\":2,\"icon\":\"sticker.png\",\"emojis\":[{\"id\":11,\"img\":\"s11.png\"}]}],"
                + "\"share_msg\":[{\"type\":\"share_giftbag\",\"title\":\"Gift\",\"banner_bg\":\"bg.png\",\"icon\":\"gift.png\","
                + "\"res_list\":[{\"id\":5,\"title\":\"Starter pack\",\"content\":\"giftbag_5\"}]}]}");
        call("setGMChatParams", "{\"essential\":{\"player_id\":\"42\",\"server_id\":\"s7\",\"channel\":\"common\","
                + "\"price_info\":{\"currency\":\"USD\"}},\"optional\":{\"level\":12}}");
    }

    /** Opens the chat and waits for the first page of messages. */
    protected void open(String params) throws Exception {
        call("showChatView", params);
        waitFor(() -> MsgListViewModel.msgList.size() >= 2);
        idle();
    }

    @After
    public void closeGM() throws Exception {
        if (GMChatSystem.getInstance().isShown()) {
            GMChatSystem.getInstance().hideChatView();
            idle();
        }
    }

    /** Unity's callGMNative: a percent-encoded {"method", "params"}. */
    protected void call(String method, String params) throws Exception {
        JSONObject json = new JSONObject().put("method", method);
        if (params != null) {
            json.put("params", new JSONObject(params));
        }
        GMChatSystem.callGMNative(Uri.encode(json.toString()));
        idle();
    }

    protected void idle() throws Exception {
        waitFor(() -> true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the server has answered n requests to the path. */
    protected void waitForRequests(String path, int n) throws Exception {
        waitFor(() -> server.requestsTo(path).size() >= n);
        Thread.sleep(100);
        idle();
    }

    protected ChatMessage last() {
        return MsgListViewModel.msgList.get(MsgListViewModel.msgList.size() - 1);
    }

    /** The params of the last message to Unity with this method, or null. */
    protected JSONObject sent(String method) throws Exception {
        JSONObject found = null;
        for (String[] message : unityMessages) {
            JSONObject json = new JSONObject(message[2]);
            if (json.optString("method").equals(method)) {
                found = json.getJSONObject("params");
            }
        }
        return found;
    }

    /** The chat window, laid out at the 1080 x 1920 size it was given. */
    protected View window() {
        View window = GMChatSystem.getInstance().gmWindow;
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return window;
    }

    /** The shown views of a type in the chat window. */
    protected <T extends View> List<T> shown(Class<T> type) {
        return find(window(), type);
    }

    /** The views under root that take a click, in drawing order. */
    protected static List<View> clickables(View root) {
        List<View> found = new ArrayList<>();
        for (View view : find(root, View.class)) {
            if (view.hasOnClickListeners()) {
                found.add(view);
            }
        }
        return found;
    }

    /** Types into the chat's input box. */
    protected void type(String text) throws Exception {
        shown(com.bravalio.platform.android.gmchatnew.ui.input.InputEditText.class).get(0).setText(text);
        idle();
    }

    /** The message of the n-th send (from 1), once its answer is in. */
    protected JSONObject sentMessage(int n) throws Exception {
        waitForRequests("apis/sdk/gm/send_msg", n);
        waitFor(() -> last().getSendStatus() != 2);
        idle();
        String list = server.requestsTo("apis/sdk/gm/send_msg").get(n - 1).fields.get("msg_data_list");
        return new org.json.JSONArray(list).getJSONObject(0);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The chat keeps its state in statics, which outlive a test in Robolectric's sandbox. */
    private static void resetStatics() throws Exception {
        Field instance = GMChatSystem.class.getDeclaredField("gmChatSystem");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Field field : MsgListViewModel.class.getFields()) {
            Object value = field.get(null);
            if (value instanceof LiveData) {
                ((LiveData<?>) value).clearObserve();
            }
        }
        MsgListViewModel.msgList.clear();
        MsgListViewModel.msgIndexMap.clear();
        MsgListViewModel.recalledMsgIds.clear();
        MsgListViewModel.refMessageLiveData.setValue(null);
        MsgListViewModel.keyboardHeight.setValue(0);
        MsgListViewModel.showEmojiBtn.setValue(false);
        MsgListViewModel.changeEmojiView.setValue(false);
        com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus.getDefault().clear();
        KeyboardHeightUtils.listeners.clear();
        KeyboardHeightUtils.initComplete = false;
        GMChatSystem.channel = "";
        GMChatSystem.status = "pre-process";
        GMChatSystem.isMuted = false;
    }
}
