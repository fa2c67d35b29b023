package com.bravalio.platform.android.gmchatnew.model.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture message of the customer-service chat: the in-game chat's picture fields, plus whether
 * it is a sticker. On the wire {"img_url", "width", "height", "is_emotion"}; the local path of
 * one's own upload stays on this device.
 */
public class ImageMessage extends com.bravalio.platform.android.chatsystem.model.message.ImageMessage {
    private final boolean isEmotion;

    public ImageMessage(int width, int height, String imgUrl, String localUrl, boolean isEmotion) {
        setWidth(width);
        setHeight(height);
        setImgUrl(imgUrl == null ? "" : imgUrl);
        setLocalUrl(localUrl == null ? "" : localUrl);
        this.isEmotion = isEmotion;
    }

    /** Null for a null object. */
    public static ImageMessage parseFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new ImageMessage(json.optInt("width"), json.optInt("height"), json.optString("img_url", ""),
                "", json.optInt("is_emotion") == 1);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("img_url", getImgUrl());
        json.put("width", getWidth());
        json.put("height", getHeight());
        json.put("is_emotion", isEmotion ? 1 : 0);
        return json;
    }

    public boolean isEmotion() {
        return isEmotion;
    }
}
