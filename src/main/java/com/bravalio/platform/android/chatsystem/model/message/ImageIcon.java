/*
 * Holds one image placed inside a banner by its left and top offsets and its width and height,
 * read from JSON with 0 as the fallback for each number. setImg resolves a relative image name
 * against ChatResources.getResURL() when it is stored, leaving http or https addresses as they
 * are.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class ImageIcon {
    /**
     * Fields are package-private, so code in this package can bypass setImg and store an
     * unresolved name.
     */
    String img;
    int left;
    int top;
    int width;
    int height;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        if (img.matches("^https?://(.*)")) {
            this.img = img;
        } else {
            this.img = ChatResources.getResURL() + img;
        }
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static ImageIcon parseFromJSON(JSONObject result) {
        // Null input gives null, which HtmlImgBanner skips.
        if (result == null) { return null; }

        String img = result.optString("img", "");
        int left = result.optInt("left", 0);
        int top = result.optInt("top", 0);
        int width = result.optInt("width", 0);
        int height = result.optInt("height", 0);

        ImageIcon icon = new ImageIcon();
        icon.setImg(img);
        icon.setLeft(left);
        icon.setTop(top);
        icon.setWidth(width);
        icon.setHeight(height);

        return icon;
    }
}
