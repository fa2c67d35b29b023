/*
 * Describes a hero banner: background, hero image, title and title icon, name, level, quality and
 * a list of buffs. parseFromJSON reads each key with an empty-string fallback, turns each
 * "hero_buffs" entry into a nested HeroBuff, and fills a new instance through the setters. No
 * getter resolves image names against a resource base, so callers receive exactly what the JSON
 * held.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroBanner {

    private String bannerBg;        // 横幅背景
    private String heroImg;         // 英雄头像
    private String heroTitle;
    private String heroTitleIcon;
    private String heroName;
    /**
     * Level and quality are strings, so a numeric JSON value such as 30 is read by optString as
     * "30".
     */
    private String heroLevel;
    private String heroQuality;
    private ArrayList<HeroBuff> heroBuffs;

    public String getBannerBg() {
        return bannerBg;
    }

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public String getHeroImg() {
        return heroImg;
    }

    public void setHeroImg(String heroImg) {
        this.heroImg = heroImg;
    }

    public String getHeroTitle() {
        return heroTitle;
    }

    public void setHeroTitle(String heroTitle) {
        this.heroTitle = heroTitle;
    }

    public String getHeroTitleIcon() {
        return heroTitleIcon;
    }

    public void setHeroTitleIcon(String heroTitleIcon) {
        this.heroTitleIcon = heroTitleIcon;
    }

    public String getHeroName() {
        return heroName;
    }

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    public String getHeroLevel() {
        return heroLevel;
    }

    public void setHeroLevel(String heroLevel) {
        this.heroLevel = heroLevel;
    }

    public String getHeroQuality() {
        return heroQuality;
    }

    public void setHeroQuality(String heroQuality) {
        this.heroQuality = heroQuality;
    }

    public ArrayList<HeroBuff> getHeroBuffs() {
        return heroBuffs;
    }

    public void setHeroBuffs(ArrayList<HeroBuff> heroBuffs) {
        this.heroBuffs = heroBuffs;
    }

    /**
     * A buff type of its own, separate from BuffStarBanner.HeroBuff despite the same fields, so a
     * list of one cannot be assigned to the other.
     */
    public static class HeroBuff {
        private String icon;
        private String name;
        private String value;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * A null object yields null, and the caller skips null results instead of adding them.
         */
        public static HeroBuff parseFromJSON(JSONObject result) {
            if (result == null) {
                return null;
            }

            String icon = result.optString("icon", "");
            String name = result.optString("name", "");
            String value = result.optString("value", "");

            HeroBuff heroBuff = new HeroBuff();
            heroBuff.setIcon(icon);
            heroBuff.setName(name);
            heroBuff.setValue(value);

            return heroBuff;
        }
    }

    /**
     * Returns null for a null object; every absent text key becomes "".
     */
    public static HeroBanner parseFromJSON(JSONObject result) {
        if (result == null) {
            return null;
        }

        String bannerBg = result.optString("banner_bg", "");
        String heroImg = result.optString("hero_img", "");
        String heroTitle = result.optString("hero_title", "");
        String heroTitleIcon = result.optString("hero_title_icon", "");
        String heroName = result.optString("hero_name", "");
        String heroLevel = result.optString("hero_level", "");
        String heroQuality = result.optString("hero_quality", "");
        // Null when the key is missing or not an array, leaving buffs as an empty list so
        // getHeroBuffs never returns null for a parsed banner.
        JSONArray array = result.optJSONArray("hero_buffs");
        ArrayList<HeroBuff> buffs = new ArrayList<>();

        if (array != null) {
            // One try covers the whole loop, so the first entry that is not an object stops
            // parsing: entries [obj, "x", obj] yield one buff and a logged trace.
            try {
                for (int i = 0; i < array.length(); i++) {
                    HeroBuff b = HeroBuff.parseFromJSON(array.getJSONObject(i));
                    if (b != null) {
                        buffs.add(b);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HeroBanner banner = new HeroBanner();
        banner.setBannerBg(bannerBg);
        banner.setHeroImg(heroImg);
        banner.setHeroTitle(heroTitle);
        banner.setHeroTitleIcon(heroTitleIcon);
        banner.setHeroName(heroName);
        banner.setHeroLevel(heroLevel);
        banner.setHeroQuality(heroQuality);
        banner.setHeroBuffs(buffs);

        return banner;
    }
}
