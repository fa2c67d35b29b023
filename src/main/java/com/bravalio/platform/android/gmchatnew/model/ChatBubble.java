package com.bravalio.platform.android.gmchatnew.model;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * A chat bubble: its picture and the colours of the name and text drawn on it. The built-in
 * bubbles are asset files (local); one sent by the game is fetched from the resource host.
 */
public class ChatBubble {
    private String bubbleImg;
    private int nameColor;
    private int textColor;
    private boolean isLocal;

    public ChatBubble(String img, int nameColor, int textColor) {
        this.bubbleImg = img;
        this.nameColor = nameColor;
        this.textColor = textColor;
        this.isLocal = true;
    }

    /** The last four colours (#AARRGGBB) are kept by no caller yet. */
    public ChatBubble(String img, int nameColor, int textColor, String atColor, String posColor, String refColor, String trlColor) {
        this(img, nameColor, textColor);
    }

    /**
     * {"img": name, "name_color": "#AARRGGBB", "text_color": "#AARRGGBB"}; null when the object is
     * null or has no picture.
     */
    public static ChatBubble parseFromJSON(JSONObject json) {
        if (json == null || json.optString("img", "").isEmpty()) {
            return null;
        }
        try {
            ChatBubble bubble = new ChatBubble(json.optString("img"),
                    Color.parseColor(json.optString("name_color", "#FF000000")),
                    Color.parseColor(json.optString("text_color", "#FF000000")));
            bubble.isLocal = false;
            return bubble;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getBubbleImg() {
        return bubbleImg;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public int getNameColor() {
        return nameColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
