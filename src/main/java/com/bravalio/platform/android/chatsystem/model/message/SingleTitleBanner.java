/*
 * Holds a banner with one title, a background image, an icon and two star values, read from JSON
 * keys "banner_bg", "banner_icon", "banner_title", "star" and "star_num". The URL getters add
 * ChatResources.getResURL() in front of the stored names at read time.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class SingleTitleBanner {

    private String bgImg;

    private String icon;

    private String title;

    private int star;

    private int starNum;

    public String getBgImgUrl() {
        return ChatResources.getResURL() + bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getIconUrl() {
        // TextUtils.isEmpty covers both null and "", so a banner without an icon gives "" here,
        // whereas getBgImgUrl prefixes even an empty background.
        if (TextUtils.isEmpty(icon)) return "";
        return ChatResources.getResURL() + icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    public void setStar(int star) {
        this.star = star;
    }

    public int getStar() {
        return star;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    /**
     * Absent keys fall back to "" and 0 instead of throwing.
     */
    public static SingleTitleBanner parseFromJSON(JSONObject result) {

        String bgImg = result.optString("banner_bg", "");
        String icon = result.optString("banner_icon", "");
        String title = result.optString("banner_title", "");
        int star = result.optInt("star", 0);
        int starNum = result.optInt("star_num", 0);

        SingleTitleBanner banner = new SingleTitleBanner();
        banner.setBgImg(bgImg);
        banner.setIcon(icon);
        banner.setTitle(title);
        banner.setStar(star);
        banner.setStarNum(starNum);

        return banner;
    }
}
