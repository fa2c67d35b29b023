package com.bravalio.platform.android.gmchatnew.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One notice of the customer-service chat's ticker: {"content": text}.
 */
public class NoticeModel {
    private String content = "";

    public String getContent() {
        return content;
    }

    /** A null array gives an empty list; blank notices are skipped. */
    public static ArrayList<NoticeModel> parseJson(JSONArray array) {
        ArrayList<NoticeModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || item.optString("content", "").isEmpty()) {
                continue;
            }
            NoticeModel notice = new NoticeModel();
            notice.content = item.optString("content");
            list.add(notice);
        }
        return list;
    }
}
