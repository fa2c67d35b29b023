package com.bravalio.platform.android.helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A menu of the old help directory. Its "list" holds the sub-nodes: an entry with a "list" of its
 * own is a menu, any other a document. The whole tree is built from the root.
 */
public class Menu extends DocumentObject {
    private ArrayList<DocumentObject> subObjects = new ArrayList<DocumentObject>();

    public Menu(JSONObject json, Menu parent, int siblingsNo) {
        super(json, parent, siblingsNo);
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            int no = subObjects.size();
            subObjects.add(item.has("list") ? new Menu(item, this, no) : new Document(item, this, no));
        }
    }

    public ArrayList<DocumentObject> getSubObjects() {
        return subObjects;
    }
}
