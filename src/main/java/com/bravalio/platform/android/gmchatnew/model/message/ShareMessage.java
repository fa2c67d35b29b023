/*
 * Holds the display fields of one shared item, an int id plus six strings for text, banner
 * background, icon, icon background, title and description. They are filled through setters and
 * read through getters.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

/**
 * The look of a shared item (gift bag, help center, activity, info center) shown as a banner.
 */
public class ShareMessage {
    private int id;
    private String content;
    private String bannerBg;
    private String icon;
    private String iconBg;
    private String title;
    private String desc;

    /**
     * Leaves every string null and the id 0 until the setters run.
     */
    public ShareMessage() {
    }

    /**
     * Copies field by field. Every field is an int or a String, so setters called on the copy
     * leave the source unchanged.
     */
    public ShareMessage(ShareMessage other) {
        id = other.id;
        content = other.content;
        bannerBg = other.bannerBg;
        icon = other.icon;
        iconBg = other.iconBg;
        title = other.title;
        desc = other.desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBannerBg() {
        return bannerBg;
    }

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconBg() {
        return iconBg;
    }

    public void setIconBg(String iconBg) {
        this.iconBg = iconBg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
