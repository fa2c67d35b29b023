/*
 * Turns the server's response object into Java collections, and every method accepts a null data
 * object. parseMsgList returns null when the list is missing and an empty list when it has no
 * entries. The other two methods always return a collection, which may be empty.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.SendMsgResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the customer-service server's answers: "msg_list", "recall_msg_ids" and "msg_id_map"
 * ([{"sdk_msg_id", "msg_id", "send_time"}]).
 */
public class JsonParserUtils {

    /** Null when data or its list is missing. */
    public static ArrayList<ChatMessage> parseMsgList(JSONObject data) {
        JSONArray array = data == null ? null : data.optJSONArray("msg_list");
        if (array == null) {
            return null;
        }
        ArrayList<ChatMessage> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // Non-object entries are skipped, and ChatMessage.parseFromJson does the reading
                // of each message.
                list.add(ChatMessage.parseFromJson(item));
            }
        }
        return list;
    }

    public static ArrayList<Long> parseRecallMsgIds(JSONObject data) {
        ArrayList<Long> ids = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("recall_msg_ids");
        for (int i = 0; array != null && i < array.length(); i++) {
            // optLong yields 0 for an entry that is not a number.
            ids.add(array.optLong(i));
        }
        return ids;
    }

    public static HashMap<Long, SendMsgResponse> parseMsgIdMap(JSONObject data) {
        HashMap<Long, SendMsgResponse> map = new HashMap<>();
        JSONArray array = data == null ? null : data.optJSONArray("msg_id_map");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // Keyed by the client-side id, so a repeated sdk_msg_id keeps the last entry and
                // missing fields read as 0; for example, {"sdk_msg_id":5,"msg_id":120} maps 5 to a
                // response with msg_id 120 and send_time 0.
                map.put(item.optLong("sdk_msg_id"), new SendMsgResponse(item.optLong("msg_id"), item.optLong("send_time")));
            }
        }
        return map;
    }
}
