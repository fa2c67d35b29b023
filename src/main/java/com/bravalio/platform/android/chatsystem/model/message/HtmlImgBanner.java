/*
 * Builds a banner from JSON that pairs a background with a list of positioned image icons and a
 * list of text items. parseFromJSON sets the background first, then parses "icon_array" and
 * "content_array" independently, so a bad entry in one list does not affect the other. The
 * background is turned into a full address when it is set, so getBannerBg returns the stored value
 * directly.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlImgBanner {
    private String bannerBg;
    private List<ImageIcon> iconArray; // 图标列表
    private List<ContentText> contentArray; // 额外的文本列表

    public String getBannerBg() {
        return bannerBg;
    }

    /**
     * Relative names get ChatResources.getResURL() in front at store time; an empty name does not
     * match the scheme pattern and is stored as the base URL alone.
     */
    public void setBannerBg(String bannerBg) {
        if (bannerBg.matches("^https?://(.*)")) {
            this.bannerBg = bannerBg;
        } else {
            this.bannerBg = ChatResources.getResURL() + bannerBg;
        }
    }

    public static HtmlImgBanner parseFromJSON(JSONObject result) {
        HtmlImgBanner banner = new HtmlImgBanner();

        String bannerBg = result.optString("banner_bg", "");
        banner.setBannerBg(bannerBg);

        JSONArray iconArray = result.optJSONArray("icon_array");
        List<ImageIcon> iconList = new ArrayList<>();

        if (iconArray != null) {
            // Each list keeps the entries parsed before a failing one: an icon array [obj, obj, 3]
            // gives two icons and stops at the number.
            try {
                for (int i = 0; i < iconArray.length(); i++) {
                    ImageIcon icon = ImageIcon.parseFromJSON(iconArray.getJSONObject(i));
                    if (icon != null) {
                        iconList.add(icon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        banner.setIconArray(iconList);

        JSONArray contentArray = result.optJSONArray("content_array");
        List<ContentText> contentList = new ArrayList<>();

        if (contentArray != null) {
            try {
                for (int i = 0; i < contentArray.length(); i++) {
                    ContentText text = ContentText.parseFromJSON(contentArray.getJSONObject(i));
                    if (text != null) {
                        contentList.add(text);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        banner.setContentArray(contentList);

        return banner;
    }

    public List<ImageIcon> getIconArray() {
        return iconArray;
    }

    public void setIconArray(List<ImageIcon> iconArray) {
        this.iconArray = iconArray;
    }

    public List<ContentText> getContentArray() {
        return contentArray;
    }

    public void setContentArray(List<ContentText> contentArray) {
        this.contentArray = contentArray;
    }
}
