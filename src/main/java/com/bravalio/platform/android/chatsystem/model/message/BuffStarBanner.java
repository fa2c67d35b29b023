/*
 * Models a star banner carrying an icon, a description, a star count and a list of hero buffs,
 * built from JSON by parseFromJSON. The parser reads each key with empty or zero fallbacks and
 * turns every entry of "hero_buffs" into a nested HeroBuff. Icon getters resolve relative names
 * against resource bases at read time, while the banner background is returned exactly as stored.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuffStarBanner {

    private String bannerBg;        // 横幅背景
    private String iconBg;          // 头像背景
    private String description;
    private String icon;            // 英雄头像
    private int star;
    private ArrayList<HeroBuff> heroBuffs;

    public String getBannerBg() {
        return bannerBg;
    }

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public String getIconBg() {
        if (iconBg.matches("^https?://(.*)")) {
            return iconBg;
        }

        // Runs after the scheme check, so an empty value, which cannot match, returns "" instead
        // of a bare base URL.
        if (iconBg.isEmpty()) {
            return "";
        }

        return ChatResources.getResURL() + iconBg;
    }

    public void setIconBg(String iconBg) {
        this.iconBg = iconBg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        if (icon.matches("^https?://(.*)")) {
            return icon;
        }

        if (icon.isEmpty()) {
            return "";
        }

        // Unlike getIconBg, this resolves against the avatar base: "h12.png" becomes
        // getAvatarResURL() + "h12.png".
        return ChatResources.getAvatarResURL() + icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<HeroBuff> getHeroBuffs() {
        return heroBuffs;
    }

    public void setHeroBuffs(ArrayList<HeroBuff> heroBuffs) {
        this.heroBuffs = heroBuffs;
    }

    /**
     * One buff line of the banner; its icon, name and value are kept exactly as read, with no URL
     * resolution.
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

    public static BuffStarBanner parseFromJSON(JSONObject result) {
        if (result == null) {
            return null;
        }

        String bannerBg = result.optString("banner_bg", "");
        String icon = result.optString("icon", "");
        String iconBg = result.optString("icon_bg", "");
        String description = result.optString("description", "");
        int star = result.optInt("star", 0);
        // Null when the key is absent or not an array, in which case the banner gets an empty list
        // rather than null.
        JSONArray array = result.optJSONArray("hero_buffs");
        ArrayList<HeroBuff> buffs = new ArrayList<>();

        if (array != null) {
            // getJSONObject throws on an entry that is not an object, which ends the loop: with
            // entries [obj, obj, 5, obj] only the first two buffs are kept.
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

        BuffStarBanner banner = new BuffStarBanner();
        banner.setBannerBg(bannerBg);
        banner.setIcon(icon);
        banner.setIconBg(iconBg);
        banner.setDescription(description);
        banner.setHeroBuffs(buffs);
        banner.setStar(star);

        return banner;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
