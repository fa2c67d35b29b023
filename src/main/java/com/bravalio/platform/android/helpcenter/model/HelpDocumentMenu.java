/*
 * Builds a menu's child nodes from its JSON array. Each child's constructor recurses into its own
 * list, so the whole subtree is built here.
 */
package com.bravalio.platform.android.helpcenter.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The entries of a help menu, in the order the server lists them.
 */
public class HelpDocumentMenu {
    private ArrayList<HelpDocument> menuList = new ArrayList<HelpDocument>();

    HelpDocumentMenu(JSONArray list, HelpDocument owner) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                // The index is the list's size, not i, so skipped non-object items leave no gaps
                // in the numbering.
                menuList.add(new HelpDocument(item, owner, menuList.size()));
            }
        }
    }

    public ArrayList<HelpDocument> getMenuList() {
        return menuList;
    }
}
