package com.bravalio.platform.android.helper;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

import org.json.JSONObject;

/**
 * A node of the help directory of apis/sdk/get_list_of_help_system: a {@link Menu} or a
 * {@link Document}. A node whose title is Constant.helperTargetTiele becomes the target the
 * help screen opens on.
 */
public class DocumentObject {
    private String title;
    private Menu parentMenu;
    private int siblingsNo;

    DocumentObject(JSONObject json, Menu parent, int siblingsNo) {
        this.title = json.optString("title", "");
        this.parentMenu = parent;
        this.siblingsNo = siblingsNo;
        if (!TextUtils.isEmpty(Constant.helperTargetTiele) && Constant.helperTargetTiele.equals(title)) {
            Constant.targetDocumentObject = this;
        }
    }

    public String getTitle() {
        return title;
    }

    /** Null for the root menu. */
    public Menu getParentMenu() {
        return parentMenu;
    }

    /** Index in the parent's list. */
    public int getSiblingsNo() {
        return siblingsNo;
    }
}
