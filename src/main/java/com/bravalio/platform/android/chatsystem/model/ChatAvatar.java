/*
 * Holds one chat avatar's settings read from JSON: id, name, image, box, paddings and icon.
 * parseFromJSON is the JSON entry point and rejects objects that have no usable avatar_id. The
 * image and the icon may each be a full http(s) URL or a relative name, which is resolved against
 * the avatar base URL from ChatResources. Equality compares only the name, the image and the box.
 */
package com.bravalio.platform.android.chatsystem.model;

import java.util.Objects;

import org.json.JSONObject;

public class ChatAvatar {

    private int avatarId;
    private String avatarName;
    private String avatarImg;
    private int avatarBox;
    private int leftPadding;
    private int topPadding;
    private String avatarIcon;

    public ChatAvatar(int avatarId, String avatarName, String avatarImg,
                      int avatarBox, int leftPadding, int topPadding, String avatarIcon) {
        this.avatarId = avatarId;
        this.avatarName = avatarName;
        this.avatarImg = avatarImg;
        this.avatarBox = avatarBox;
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.avatarIcon = avatarIcon;
    }

    /**
     * Copies every field. The strings are immutable, so sharing them between the two objects is
     * harmless.
     */
    public ChatAvatar(ChatAvatar other) {
        this.avatarId = other.avatarId;
        this.avatarName = other.avatarName;
        this.avatarImg = other.avatarImg;
        this.avatarBox = other.avatarBox;
        this.leftPadding = other.leftPadding;
        this.topPadding = other.topPadding;
        this.avatarIcon = other.avatarIcon;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int id) {
        avatarId = id;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    /**
     * Overloads rather than overrides equals(Object), so collections and Objects.equals still
     * compare avatars by identity. The id, paddings and icon are ignored here.
     */
    public boolean equals(ChatAvatar other) {
        if (other == null)
            return false;
        return Objects.equals(avatarName, other.avatarName) && Objects.equals(avatarImg, other.avatarImg) && avatarBox == other.avatarBox;
    }

    /**
     * Compares only the box, so two different avatars in the same box count as equal here.
     */
    public boolean equalsBox(ChatAvatar other) {
        if (other == null)
            return false;
        return avatarBox == other.avatarBox;
    }

    public String getAvatarURL() {
        if (avatarImg.matches("^https?://(.*)"))
            return avatarImg;
        if (avatarImg.isEmpty())
            return "";
        return ChatResources.getAvatarResURL() + avatarImg;
    }

    public int getAvatarBox() {
        return avatarBox;
    }

    /**
     * A missing avatar_id, or one equal to -1, yields null. The box defaults to -1, the paddings
     * to 0 and the strings to empty.
     */
    public static ChatAvatar parseFromJSON(JSONObject src) {
        if (src == null)
            return null;
        int id = src.optInt("avatar_id", -1);
        if (id == -1)
            return null;
        String name = src.optString("avatar_name", "");
        String img = src.optString("avatar_img", "");
        int box = src.optInt("avatar_box", -1);
        int left_padding = src.optInt("left_padding", 0);
        int top_padding = src.optInt("top_padding", 0);
        String avatar_icon = src.optString("avatar_icon", "");
        return new ChatAvatar(id, name, img, box, left_padding, top_padding, avatar_icon);
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    /**
     * Resolves the icon by the same rules as getAvatarURL: full http(s) URLs pass through, empty
     * stays empty, and anything else is appended to the avatar base URL.
     */
    public String getAvatarIcon() {
        if (avatarIcon.matches("^https?://(.*)"))
            return avatarIcon;
        if (avatarIcon.isEmpty())
            return "";
        return ChatResources.getAvatarResURL() + avatarIcon;
    }

    public void setAvatarIcon(String avatar_icon) {
        avatarIcon = avatar_icon;
    }
}
