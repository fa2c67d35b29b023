/*
 * Keeps the two resource host URLs from the game's JSON and passes the emoji and share-message
 * parts on to their configs.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import org.json.JSONObject;

/**
 * Resources the game sends for the customer-service chat: {"res_url", "avatar_res_url",
 * "emoji_groups": [...], "share_msg": [...]}.
 */
public class ChatResources {
    private static String resURL = "";
    private static String avatarResURL = "";

    public static void setChatResources(JSONObject json) {
        // A null object changes nothing.
        if (json == null) {
            return;
        }
        // Using the current value as the fallback keeps the old URL when the key is absent.
        resURL = json.optString("res_url", resURL);
        avatarResURL = json.optString("avatar_res_url", avatarResURL);
        // Emoji groups are replaced only when the key is present, while share_msg is passed on
        // even when absent, as null.
        if (json.has("emoji_groups")) {
            EmojiConfig.initEmojiGroups(json.optJSONArray("emoji_groups"));
        }
        ShareMsgConfig.initShareMsgConfig(json.optJSONArray("share_msg"));
    }

    public static String getResURL() {
        return resURL;
    }

    public static String getAvatarResURL() {
        return avatarResURL;
    }
}
