/*
 * Static registry of emoji groups built from configuration JSON. initEmojiConfig parses each group
 * into its emoji ids and image paths, and addEmojiGroup stores them and posts ADD_EMOJI for each
 * group. emojiMap serves image lookups across all groups, groupList keeps display order, and
 * groupMap resolves ids to groups. The selected group is tracked by id, defaults lazily to the
 * first group, and changes post CHANGE_EMOJI_GROUP. clear returns everything to the empty state.
 */
package com.bravalio.platform.android.chatsystem.utils;

import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiConfig {

    /**
     * Emoji id to relative image path, shared by all groups; a later group's entry replaces an
     * earlier one with the same id.
     */
    private static HashMap<Integer, String> emojiMap = new HashMap<>();
    /**
     * Group ids in insertion order without duplicates; index-based lookups read this list.
     */
    private static ArrayList<Integer> groupList = new ArrayList<>();
    /**
     * Group id to group; re-adding an id replaces the stored group but keeps its original list
     * position.
     */
    private static HashMap<Integer, EmojiGroup> groupMap = new HashMap<>();

    /**
     * -1 means none chosen yet, which getCurGroup treats as "use the first group".
     */
    private static int curGroupId = -1;

    /**
     * Registers one group and its emoji paths, then posts ADD_EMOJI, so initEmojiConfig emits one
     * event per group parsed.
     */
    public static void addEmojiGroup(HashMap<Integer, String> emojis, EmojiGroup group) {
        emojiMap.putAll(emojis);
        groupMap.put(group.getID(), group);
        if (!groupList.contains(group.getID()))
            groupList.add(group.getID());

        // event 1: emoji groups updated
        EventBus.getDefault().postMessage(EventCode.ADD_EMOJI, new JSONObject());
    }

    /**
     * Unknown ids return an empty string; known ones are the relative path appended to
     * ChatResources.getResURL().
     */
    public static String getEmojiUrl(int id) {
        String url = emojiMap.get(id);
        if (url == null)
            return "";
        return ChatResources.getResURL() + url;
    }

    /**
     * Lazily selects the first listed group when nothing is selected. With no groups it returns
     * null.
     */
    public static EmojiGroup getCurGroup() {
        if (curGroupId < 0 && groupList.size() > 0) {
            curGroupId = getEmojiGroupAt(0).getID();
        }
        return groupMap.get(curGroupId);
    }

    /**
     * Out-of-range indexes are ignored silently and post no event.
     */
    public static void changeCurGroupAt(int index) {
        if (index >= 0 && index < groupList.size()) {
            int id = groupList.get(index);
            changeCurGroup(id);

        }
    }

    /**
     * Selecting the current id returns early without an event. An id not in groupList leaves the
     * selection unchanged but still posts CHANGE_EMOJI_GROUP.
     */
    public static void changeCurGroup(int id) {
        if (curGroupId == id) {
            return;
        }
        if (groupList.contains(id)) {
            curGroupId = id;
        }

        EventBus.getDefault().postMessage(EventCode.CHANGE_EMOJI_GROUP, null);
    }

    /**
     * Returns the internal list itself, so changes made by callers alter the registry's order and
     * contents.
     */
    public static ArrayList<Integer> getEmojiGroups() {
        return groupList;
    }

    public static int getGroupNum() {
        return groupList.size();
    }

    /**
     * index must be within groupList, otherwise ArrayList.get throws IndexOutOfBoundsException.
     */
    public static EmojiGroup getEmojiGroupAt(int index) {
        return groupMap.get(groupList.get(index));
    }

    /**
     * Replaces the default emoji list of an already registered group. An unknown id does nothing,
     * and a missing "default_emojis" array passes null. The object itself must be non-null.
     */
    public static void setDefaultEmojis(JSONObject jsonObject) {
        int groupID = jsonObject.optInt("emoji_group_id", -1);
        JSONArray defaultJson = jsonObject.optJSONArray("default_emojis");
        EmojiGroup group = findEmojiGroupById(groupID);
        if (group != null)
            group.setDefaultEmojis(getDefaultListFromJSON(defaultJson));
    }

    /**
     * optInt yields 0 for entries that are neither numbers nor numeric strings, so ["3", "x"]
     * becomes [3, 0]; a null array gives null.
     */
    public static ArrayList<Integer> getDefaultListFromJSON(JSONArray defaultJson) {
        if (defaultJson == null)
            return null;

        ArrayList<Integer> defaultList = new ArrayList<>();
        for (int i = 0; i < defaultJson.length(); i++) {
            int emojiID = defaultJson.optInt(i);
            defaultList.add(emojiID);
        }
        return defaultList;
    }

    public static EmojiGroup findEmojiGroupById(int groupID) {
        return groupMap.get(groupID);
    }

    /**
     * Parses and registers each group in array order. A non-object entry throws JSONException,
     * which ends the loop, while groups registered before it stay.
     */
    public static void initEmojiConfig(JSONArray emojiGroupJsonArray) {
        if (emojiGroupJsonArray == null) {
            return;
        }

        try {
            for (int i = 0; i < emojiGroupJsonArray.length(); i++) {
                JSONObject emojiGroupJson = emojiGroupJsonArray.getJSONObject(i);

                //每组表情
                ArrayList<Integer> emojiID = new ArrayList<Integer>();
                HashMap<Integer, String> emojis = new HashMap<Integer, String>();
                JSONArray emojisJson = emojiGroupJson.optJSONArray("emojis");
                for (int j = 0; j < emojisJson.length(); j++) {
                    JSONObject emoji = emojisJson.getJSONObject(j);
                    // Emoji objects without an "id" are stored under -1, so several of them
                    // overwrite one another's path in the map.
                    int eId = emoji.optInt("id", -1);
                    emojiID.add(eId);
                    emojis.put(eId, emoji.optString("img"));
                }

                JSONArray defaultJson = emojiGroupJson.optJSONArray("default_emojis");
                EmojiGroup emojiGroup;
                // Groups with a "default_emojis" array get it through the three-argument
                // constructor; others use the two-argument one.
                if (defaultJson != null) {
                    ArrayList<Integer> defaultList = getDefaultListFromJSON(defaultJson);
                    emojiGroup = new EmojiGroup(emojiGroupJson.optInt("id", -1), emojiID, defaultList);
                } else {
                    emojiGroup = new EmojiGroup(emojiGroupJson.optInt("id", -1), emojiID);
                }
                emojiGroup.setIcon(emojiGroupJson.optString("icon"));

                addEmojiGroup(emojis, emojiGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting curGroupId makes the next getCurGroup pick the first group again.
     */
    public static void clear() {
        emojiMap.clear();
        groupMap.clear();
        groupList.clear();
        curGroupId = -1;
    }
}
