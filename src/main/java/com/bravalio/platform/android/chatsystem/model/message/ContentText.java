package com.bravalio.platform.android.chatsystem.model.message;

import org.json.JSONObject;

/**
 * Text block of an html-img banner placed at left/top with a width, a line limit and a font size,
 * all in 1080-wide ui units. The content is markup for MessageContentParser.
 */
public class ContentText {
    private String content;
    private int left;
    private int top;
    private int width;
    private int maxLine;
    private int fontSize;

    public String getContent() {
        return content;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Null input gives null. Width and font size default to the banner view's 475 and 33, and a
     * missing line limit to 1 (0 would hide the text).
     */
    public static ContentText parseFromJSON(JSONObject result) {
        if (result == null) { return null; }

        ContentText text = new ContentText();
        text.content = result.optString("content", "");
        text.left = result.optInt("left", 0);
        text.top = result.optInt("top", 0);
        text.width = result.optInt("width", 475);
        text.maxLine = Math.max(result.optInt("max_line", 1), 1);
        text.fontSize = result.optInt("font_size", 33);
        return text;
    }
}
