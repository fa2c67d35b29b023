package com.bravalio.platform.android.chatsystem.model.channel;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A city notice pinned over a channel's messages, with the translation Unity may send later.
 */
public class CityAnnouncement {
    private long cityId;
    private String title;
    private String content;
    private String translation = "";

    public long getCityId() {
        return cityId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /**
     * Reads the setCityAnnouncement params; null without a city_id or a content.
     */
    public static CityAnnouncement parseFromJSON(JSONObject json) {
        if (json == null || json.optLong("city_id", -1) == -1 || TextUtils.isEmpty(json.optString("content", ""))) {
            return null;
        }
        CityAnnouncement announcement = new CityAnnouncement();
        announcement.cityId = json.optLong("city_id");
        announcement.title = json.optString("title", "");
        announcement.content = json.optString("content", "");
        announcement.translation = json.optString("translation", "");
        return announcement;
    }
}
