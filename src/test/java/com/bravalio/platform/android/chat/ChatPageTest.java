/*
 * Checks the chat page shown in a WebView over the game. Unity's commands through ChatUtils reach
 * the page as javascript:onAppCallback calls with URL-encoded params, which call() reads back. The
 * page's calls on its "android" bridge go to Unity as ChatCallFunc messages on the XYDSDK object.
 * openChat starts game 1, opens the page and checks its URL, and each ChatUtils command is
 * followed by idling the main looper before the page is read.
 */
package com.bravalio.platform.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

public class ChatPageTest extends SdkTestCase {

    @Test
    public void unityCommandsReachThePage() throws Exception {
        ShadowWebView page = openChat();
        ChatUtils.setChatRoom("{\"room\":\"guild 7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // params is the URL-encoded argument: {"room":"guild 7"} becomes
        // %7B%22room%22%3A%22guild%207%22%7D, with the space as %20.
        assertEquals("javascript:onAppCallback('{\"method\":\"setChatRoom\",\"params\":\"%7B%22room%22%3A%22guild%207%22%7D\"}')",
                page.getLastEvaluatedJavascript());

        ChatUtils.restartChatView();
        shadowOf(Looper.getMainLooper()).idle();
        // A command without an argument sends empty params.
        assertEquals("{\"method\":\"restartChatView\",\"params\":\"\"}", call(page).toString());
    }

    @Test
    public void pageEventsReachUnity() throws Exception {
        ShadowWebView page = openChat();
        // Calling the bridge object directly plays the page's side of the exchange.
        ChatWebView.PageBridge bridge = (ChatWebView.PageBridge) page.getJavascriptInterface("android");
        bridge.getMessages("{\"channel\":\"world\"}");
        bridge.getConstant();

        assertEquals("XYDSDK", unityMessages.get(0)[0]);
        assertEquals("ChatCallFunc", unityMessages.get(0)[1]);
        // Toward Unity, params stay a JSON object rather than an encoded string.
        assertEquals("{\"method\":\"sendBeforeMessages\",\"params\":{\"channel\":\"world\"}}", unityMessages.get(0)[2]);
        assertEquals("{\"method\":\"setConst\",\"params\":{}}", unityMessages.get(1)[2]);

        ChatUtils.setConstant("{\"name\":\"Ann\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page receives merged constants: gameId and homeApi come from the running game, and
        // playerInfo from the JSON passed in.
        JSONObject constants = new JSONObject(URLDecoder.decode(call(page).getString("params"), "UTF-8"));
        assertEquals(1, constants.getInt("gameId"));
        assertEquals(Constant.platformURL, constants.getString("homeApi"));
        assertEquals("Ann", constants.getJSONObject("playerInfo").getString("name"));
    }

    @Test
    public void pageKeepsItsConstantsWhenUnityAnswersBadly() throws Exception {
        ShadowWebView page = openChat();
        ChatUtils.setConstant("not json");
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject constants = new JSONObject(URLDecoder.decode(call(page).getString("params"), "UTF-8"));
        // With unreadable input, the page still gets the default language and home API.
        assertEquals("en_EN", constants.getString("curLang"));
        assertEquals(Constant.platformURL, constants.getString("homeApi"));
    }

    @Test
    public void chatViewComesForwardAndGoesBack() throws Exception {
        ShadowWebView page = openChat();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ChatUtils.showOrHideChatView("{\"anim\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatUtils.isChatWebViewFront);
        // Once brought forward, the chat view is the last child of content and is drawn above the
        // game.
        assertSame(ChatUtils.chatWebView, content.getChildAt(content.getChildCount() - 1));
        assertEquals("showChatView", call(page).getString("method"));

        ChatUtils.closeChatView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChatUtils.isChatWebViewFront);
        // Closing puts the game view back as the last child.
        assertSame(ChatUtils.gameView, content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void openingTheChatAgainReplacesThePageAndKeepsTheGame() throws Exception {
        ShadowWebView first = openChat();
        Object game = ChatUtils.gameView;
        ChatUtils.openChatView("https://chat.example/index.html");
        shadowOf(Looper.getMainLooper()).idle();

        // The earlier WebView is destroyed while the same game view object is kept.
        assertTrue(first.wasDestroyCalled());
        assertSame(game, ChatUtils.gameView);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(ChatUtils.chatWebView, content.getChildAt(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsScaled() throws Exception {
        openChat();
        int width = activity.getWindow().getDecorView().getWidth();
        byte[] png = ChatUtils.getBitmapOfWebview(0.5f);

        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Scale 0.5 halves the window width with integer division: a 1080-pixel window gives 540.
        assertEquals(width / 2, shot.getWidth());
    }

    private ShadowWebView openChat() throws Exception {
        startGame(1);
        ChatUtils.openChatView("https://chat.example/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf(ChatUtils.chatWebView);
        assertEquals("https://chat.example/index.html", page.getLastLoadedUrl());
        return page;
    }

    /** The last call the page received: onAppCallback('<json>'). */
    private static JSONObject call(ShadowWebView page) throws Exception {
        String js = page.getLastEvaluatedJavascript();
        // Drops the "javascript:onAppCallback('" prefix and the trailing "')" (two characters),
        // leaving the JSON.
        return new JSONObject(js.substring("javascript:onAppCallback('".length(), js.length() - 2));
    }
}
