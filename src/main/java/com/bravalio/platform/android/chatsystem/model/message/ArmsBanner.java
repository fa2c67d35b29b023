/*
 * Builds an arms banner from a JSON object and exposes its fields, turning stored image names into
 * full addresses on read. parseFromJSON reads each key with a fallback of "" for text and 0 for
 * numbers, then fills a new instance through the setters. The three image getters and getBannerBg
 * prepend ChatResources.getResURL() to whatever was stored, so a full URL passed to a setter would
 * come back with the base in front of it.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class ArmsBanner {

    private String armsName;

    private String armsImg;

    private String armsShadowImg;

    private String bannerBg;

    private int armsImgWidth;

    private int armsImgHeight;

    private int shadowLeft;

    private int shadowTop;

    private int star;

    /**
     * Stores the name as given; the base resource URL is added only when it is read back.
     */
    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    /**
     * Always prefixes, with no check for an existing scheme: a stored "bg/arms.png" comes back as
     * getResURL() + "bg/arms.png".
     */
    public String getBannerBg() {
        return ChatResources.getResURL() + bannerBg;
    }

    public String getArmsName() {
        return armsName;
    }

    public void setArmsName(String armsName) {
        this.armsName = armsName;
    }

    public String getArmsImg() {
        return ChatResources.getResURL() + armsImg;
    }

    public void setArmsImg(String armsImg) {
        this.armsImg = armsImg;
    }

    public String getArmsShadowImg() {
        return ChatResources.getResURL() + armsShadowImg;
    }

    public void setArmsShadowImg(String armsShadowImg) {
        this.armsShadowImg = armsShadowImg;
    }

    public int getArmsImgHeight() {
        return armsImgHeight;
    }

    public void setArmsImgHeight(int armsImgHeight) {
        this.armsImgHeight = armsImgHeight;
    }

    public int getArmsImgWidth() {
        return armsImgWidth;
    }

    public void setArmsImgWidth(int armsImgWidth) {
        this.armsImgWidth = armsImgWidth;
    }

    public int getShadowLeft() {
        return shadowLeft;
    }

    public void setShadowLeft(int shadowLeft) {
        this.shadowLeft = shadowLeft;
    }

    public int getShadowTop() {
        return shadowTop;
    }

    public void setShadowTop(int shadowTop) {
        this.shadowTop = shadowTop;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getStar() {
        return star;
    }

    /**
     * A missing key never throws: text falls back to "" and numbers to 0, so a banner built from
     * {} has empty names and a zero size, offset and star.
     */
    public static ArmsBanner parseFromJSON(JSONObject result) {

        String bannerBg = result.optString("banner_bg", "");
        String armsImg = result.optString("arms_img", "");
        String armsName = result.optString("arms_name", "");
        String armsShadowImg = result.optString("arms_shadow_img", "");
        int armsImgHeight = result.optInt("arms_img_height", 0);
        int armsImgWidth = result.optInt("arms_img_width", 0);
        int shadowLeft = result.optInt("shadow_left", 0);
        int shadowTop = result.optInt("shadow_top", 0);
        int star = result.optInt("star", 0);

        ArmsBanner banner = new ArmsBanner();
        banner.setBannerBg(bannerBg);
        banner.setArmsImg(armsImg);
        banner.setArmsName(armsName);
        banner.setArmsShadowImg(armsShadowImg);
        banner.setArmsImgHeight(armsImgHeight);
        banner.setArmsImgWidth(armsImgWidth);
        banner.setShadowLeft(shadowLeft);
        banner.setShadowTop(shadowTop);
        banner.setStar(star);

        return banner;
    }
}
