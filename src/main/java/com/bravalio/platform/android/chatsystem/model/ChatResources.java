/*
 * Keeps process-wide chat resource data in static fields: base URLs for resources and avatars,
 * plus chat bubble and avatar-box definitions keyed by id. setChatResources fills them from one
 * JSON object, and the getters then serve lookups such as ChatMessage.getChatBubble and its
 * nameplate URLs. Until it runs, both URLs are null and every map lookup returns null.
 */
package com.bravalio.platform.android.chatsystem.model;

import com.bravalio.platform.android.chatsystem.model.resource.ChatAvatarBox;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatResources {
    /**
     * Entries accumulate across calls and nothing here removes them, so a later load overwrites
     * matching ids and keeps the rest.
     */
    private static HashMap<Integer, ChatAvatarBox> avatarBoxes = new HashMap<>();
    private static HashMap<Integer, ChatBubble> bubbles = new HashMap<>();
    private static String resURL;
    private static String avatarResURL;

    public static String getResURL() {
        return resURL;
    }

    public static String getAvatarResURL() {
        return avatarResURL;
    }

    public static ChatAvatarBox getChatAvatarBox(int avatarId) {
        return avatarBoxes.get(avatarId);
    }

    public static ChatBubble getChatBubble(int chatBubble) {
        return bubbles.get(chatBubble);
    }

    public static void setChatResources(JSONObject jsonObject) {
        if(jsonObject == null) {
            return;
        }
        try {
            // Missing URL keys become empty strings. The emoji groups are set up before the array
            // parsing, so they still load if that parsing fails.
            resURL = jsonObject.optString("res_url", "");
            avatarResURL = jsonObject.optString("avatar_res_url", "");
            EmojiConfig.initEmojiConfig(jsonObject.optJSONArray("emoji_groups"));

            // getJSONArray throws when the key is missing or not an array, which jumps to the
            // catch and also skips the avatar boxes. Entries whose parse returns null are skipped.
            JSONArray bubblesJSON = jsonObject.getJSONArray("chat_bubbles");
            if(bubblesJSON != null) {
                for(int i = 0; i < bubblesJSON.length(); i++) {
                    JSONObject bubbleJSON = bubblesJSON.getJSONObject(i);
                    ChatBubble chatBubble = ChatBubble.parseFromJSON(bubbleJSON);
                    if(chatBubble != null) {
                        bubbles.put(chatBubble.getBubbleId(), chatBubble);
                    }
                }
            }
            JSONArray avatarsBoxesJSON = jsonObject.getJSONArray("avatar_boxes");
            if(avatarsBoxesJSON != null) {
                for(int i = 0; i < avatarsBoxesJSON.length(); i++) {
                    JSONObject avatarBoxJSON = avatarsBoxesJSON.getJSONObject(i);
                    ChatAvatarBox avatarBox = ChatAvatarBox.parseFromJSON(avatarBoxJSON);
                    if(avatarBox != null) {
                        avatarBoxes.put(avatarBox.getBoxId(), avatarBox);
                    }
                }
            }
        } catch (JSONException e) {
            // Bubbles added before the failure stay in the map.
            ChatSystemUtils.log("setChatResources Failed" + jsonObject.toString());
            e.printStackTrace();
        }
    }
}
