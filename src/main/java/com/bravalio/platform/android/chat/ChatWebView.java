/*
 * A WebView that hosts the chat page with JavaScript and DOM storage enabled. It exposes a
 * PageBridge object to the page's script under the global name "android". Each bridge method
 * forwards the page's argument unchanged to the static ChatUtils method of the same name. The
 * bridge keeps no state, so every call's effect depends on ChatUtils alone.
 */
package com.bravalio.platform.android.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The chat web page. Its script reaches the game through the "android" object, whose methods hand
 * each page event to ChatUtils; ChatUtils calls the page through onAppCallback.
 */
public class ChatWebView extends WebView {
    /**
     * Read once in the constructor, in pixels. It is not updated if the display later changes, for
     * example on rotation.
     */
    public int screenWidth;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ChatWebView(Context context) {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // JavaScript must be on both for the page itself and for the bridge calls to reach Java.
        getSettings().setJavaScriptEnabled(true);
        // DOM storage gives the page localStorage and sessionStorage. Without it, scripts that use
        // them fail.
        getSettings().setDomStorageEnabled(true);
        // The name "android" is the global object through which page script calls the bridge. Only
        // methods marked @JavascriptInterface are reachable from script.
        addJavascriptInterface(new PageBridge(), "android");
    }

    /** The page's calls; each hands on to the ChatUtils method of the same name. */
    public static class PageBridge {
        /**
         * WebView invokes bridge methods on its own background thread, not the UI thread. Whatever
         * ChatUtils does from here must not assume the main thread.
         */
        @JavascriptInterface
        public void getConstant() {
            ChatUtils.getConstant();
        }

        @JavascriptInterface
        public void getScreenInfo() {
            ChatUtils.getScreenInfo();
        }

        /**
         * Script passes strings. An undefined or null argument in JavaScript arrives here as null
         * and is passed on as is.
         */
        @JavascriptInterface
        public void getMessages(String json) {
            ChatUtils.getMessages(json);
        }

        @JavascriptInterface
        public void sendMessagesToWeb(String json) {
            ChatUtils.sendMessagesToWeb(json);
        }

        @JavascriptInterface
        public void updateDefaultEmoji(String json) {
            ChatUtils.updateDefaultEmoji(json);
        }

        @JavascriptInterface
        public void updateUnreadStatus(String json) {
            ChatUtils.updateUnreadStatus(json);
        }

        @JavascriptInterface
        public void changeChannel(String json) {
            ChatUtils.changeChannel(json);
        }

        @JavascriptInterface
        public void onMsgClick(String json) {
            ChatUtils.onMsgClick(json);
        }

        @JavascriptInterface
        public void onAvatarClick(String json) {
            ChatUtils.onAvatarClick(json);
        }

        @JavascriptInterface
        public void onChannelViewChange(String json) {
            ChatUtils.onChannelViewChange(json);
        }

        @JavascriptInterface
        public void setTopChannelsCallUnity(String json) {
            ChatUtils.setTopChannelsCallUnity(json);
        }

        @JavascriptInterface
        public void cancelTopChannel(String json) {
            ChatUtils.cancelTopChannel(json);
        }

        @JavascriptInterface
        public void deleteChannel(String json) {
            ChatUtils.deleteChannel(json);
        }

        @JavascriptInterface
        public void atPlayerCallUnity(String json) {
            ChatUtils.atPlayerCallUnity(json);
        }

        @JavascriptInterface
        public void onTypingCallUnity(String json) {
            ChatUtils.onTypingCallUnity(json);
        }

        @JavascriptInterface
        public void copyMessageCallUnity(String json) {
            ChatUtils.copyMessageCallUnity(json);
        }

        @JavascriptInterface
        public void reportMessageCallUnity(String json) {
            ChatUtils.reportMessageCallUnity(json);
        }

        @JavascriptInterface
        public void gotoPositionCallUnity(String json) {
            ChatUtils.gotoPositionCallUnity(json);
        }

        /**
         * This entry takes an arbitrary string rather than a named JSON payload, and hands it to
         * ChatUtils unchanged.
         */
        @JavascriptInterface
        public void JSCallUnity(String str) {
            ChatUtils.JSCallUnity(str);
        }
    }
}
