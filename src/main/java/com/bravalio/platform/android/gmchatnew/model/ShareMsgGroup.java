/*
 * Holds one share type's group: the type string, a ShareMessage giving the group's own look, and
 * the items shown under it. All three are set and read through plain accessors.
 */
package com.bravalio.platform.android.gmchatnew.model;

import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A share-message group of one type: its own look and its items.
 */
public class ShareMsgGroup {
    private String type;
    private ShareMessage groupConfig;
    /**
     * Starts as an empty list, so getResList has a list to hand back before any setResList call.
     */
    private ArrayList<ShareMessage> resList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ShareMessage getGroupConfig() {
        return groupConfig;
    }

    public void setGroupConfig(ShareMessage groupConfig) {
        this.groupConfig = groupConfig;
    }

    /**
     * Returns the held list itself, so items added through it change this group.
     */
    public List<ShareMessage> getResList() {
        return resList;
    }

    public void setResList(ArrayList<ShareMessage> resList) {
        this.resList = resList;
    }
}
