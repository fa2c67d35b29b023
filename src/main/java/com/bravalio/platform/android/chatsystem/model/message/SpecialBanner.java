package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

/**
 * Payload of a special-banner message (chat type 2): an icon, a title and a content line.
 */
public class SpecialBanner {
    private String bannerIcon;
    private String bannerTitle;
    private String bannerContent;

    public SpecialBanner(String bannerIcon, String bannerTitle, String bannerContent) {
        this.bannerIcon = bannerIcon;
        this.bannerTitle = bannerTitle;
        this.bannerContent = bannerContent;
    }

    /**
     * http or https values are kept; other names are relative to the resource URL.
     */
    public String getBannerIconUrl() {
        if (bannerIcon.matches("^https?://(.*)")) {
            return bannerIcon;
        }
        return ChatResources.getResURL() + bannerIcon;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getBannerContent() {
        return bannerContent;
    }
}
