/*
 * Carries an image message's remote address, local path, width and height, built from JSON by
 * parseFromJson with "" and 0 as fallbacks.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import org.json.JSONObject;

public class ImageMessage {

    /**
     * Both address fields start as "", so a fresh instance returns empty strings rather than null.
     */
    private String imgUrl = "";

    private int width;

    private int height;

    private String localUrl = "";

    public void setImgUrl(String img) {
        imgUrl = img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setWidth(int imgWidth) {
        width = imgWidth;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int imgHeight) {
        height = imgHeight;
    }

    public int getHeight() {
        return height;
    }

    public void setLocalUrl(String url) {
        localUrl = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /**
     * A null object yields null; a present object always yields an instance, even with every key
     * missing, in which case both addresses are "" and the size is 0 by 0.
     */
    public static ImageMessage parseFromJson(JSONObject result) {
        if (result == null) {
            return null;
        }

        String imgUrl = result.optString("img_url", "");
        String localUrl = result.optString("local_url", "");
        int width = result.optInt("width", 0);
        int height = result.optInt("height", 0);

        ImageMessage imageMessage = new ImageMessage();
        imageMessage.setImgUrl(imgUrl);
        imageMessage.setLocalUrl(localUrl);
        imageMessage.setWidth(width);
        imageMessage.setHeight(height);

        return imageMessage;
    }
}
