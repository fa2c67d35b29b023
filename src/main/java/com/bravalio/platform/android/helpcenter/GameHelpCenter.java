package com.bravalio.platform.android.helpcenter;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;

import java.util.ArrayList;

/**
 * The help center's state: the directory's root, the document to open on start, the document
 * shown and the selected tab slot.
 */
public class GameHelpCenter {
    public static HelpDocument rootDocument = null;
    public static HelpDocument targetDocument = null;
    private static HelpDocument curDocument = null;
    private static int curTab = 0;

    /** True before anything is shown, and at the root. */
    public static boolean isRoot() {
        return curDocument == null || curDocument == rootDocument;
    }

    public static HelpDocument getCurDocument() {
        return curDocument;
    }

    public static void setCurDocument(HelpDocument document) {
        curDocument = document;
    }

    /**
     * Makes the sibling at a pager index current. The pager lists the siblings in reverse for
     * ar_SA, so the index is mirrored back.
     */
    public static void setCurDocument(int index) {
        if (curDocument == null || curDocument.getParent() == null) {
            return;
        }
        ArrayList<HelpDocument> siblings = curDocument.getParent().getMenu().getMenuList();
        if (Constant.language.equals("ar_SA")) {
            index = siblings.size() - index - 1;
        }
        if (index >= 0 && index < siblings.size()) {
            curDocument = siblings.get(index);
        }
    }

    public static int getCurTab() {
        return curTab;
    }

    public static void setCurTab(int tab) {
        curTab = tab;
    }

    /** The titles of the current document and its siblings, in natural order. */
    public static ArrayList<String> getTabList() {
        ArrayList<String> titles = new ArrayList<String>();
        if (curDocument != null && curDocument.getParent() != null) {
            for (HelpDocument sibling : curDocument.getParent().getMenu().getMenuList()) {
                titles.add(sibling.getTitle());
            }
        }
        return titles;
    }

    public static void clear() {
        rootDocument = null;
        targetDocument = null;
        curDocument = null;
        curTab = 0;
    }
}
