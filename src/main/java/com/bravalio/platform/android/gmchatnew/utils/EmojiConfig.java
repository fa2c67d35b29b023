package com.bravalio.platform.android.gmchatnew.utils;

import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service chat's emoji groups, in the order the game sent them, and each emoji's
 * picture path on the resource host. The emoji button shows while there are groups.
 */
public class EmojiConfig {
    private static final HashMap<Integer, String> emojiMap = new HashMap<>();
    private static final ArrayList<EmojiGroup> groups = new ArrayList<>();
    private static int curIndex = 0;

    /**
     * [{"id", "type", "icon", "emojis": [{"id", "img"}], "default_emojis": [id, ...]}]; replaces
     * the groups held before.
     */
    public static void initEmojiGroups(JSONArray array) {
        groups.clear();
        emojiMap.clear();
        curIndex = 0;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject groupObj = array.optJSONObject(i);
            if (groupObj == null) {
                continue;
            }
            ArrayList<Integer> emojis = new ArrayList<>();
            JSONArray emojiArray = groupObj.optJSONArray("emojis");
            for (int j = 0; emojiArray != null && j < emojiArray.length(); j++) {
                JSONObject emoji = emojiArray.optJSONObject(j);
                if (emoji != null) {
                    emojis.add(emoji.optInt("id"));
                    emojiMap.put(emoji.optInt("id"), emoji.optString("img"));
                }
            }
            ArrayList<Integer> defaults = null;
            JSONArray defaultArray = groupObj.optJSONArray("default_emojis");
            if (defaultArray != null) {
                defaults = new ArrayList<>();
                for (int j = 0; j < defaultArray.length(); j++) {
                    defaults.add(defaultArray.optInt(j));
                }
            }
            groups.add(new EmojiGroup(groupObj.optInt("id"), groupObj.optInt("type", 1), groupObj.optString("icon"), emojis, defaults));
        }
        MsgListViewModel.showEmojiBtn.setValue(!groups.isEmpty());
        EventBus.getDefault().postMessage(2, null);
    }

    /** "" for an unknown id. */
    public static String getEmojiUrl(int id) {
        String path = emojiMap.get(id);
        return path == null ? "" : ChatResources.getResURL() + path;
    }

    /** Null while there is no group. */
    public static EmojiGroup getCurGroup() {
        return curIndex < groups.size() ? groups.get(curIndex) : null;
    }

    /** Posts key 2 so the panels reload their pages. */
    public static void changeCurGroupAt(int index) {
        if (index >= 0 && index < groups.size() && index != curIndex) {
            curIndex = index;
            EventBus.getDefault().postMessage(2, null);
        }
    }

    public static EmojiGroup getEmojiGroupAt(int index) {
        return groups.get(index);
    }

    public static int getGroupNum() {
        return groups.size();
    }
}
