package com.bravalio.platform.android.helpcenter.model;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helpcenter.GameHelpCenter;
import com.bravalio.platform.android.helpcenter.GameHelpCenterActivity;

import org.json.JSONObject;

/**
 * A node of the help directory of apis/sdk/get_help_system_dir: a menu (an entry with a "list")
 * or an article. Articles are indexed in GameHelpCenterActivity.searchMap by article id; the node
 * whose article id is Constant.helperTargetId, or whose title is Constant.helperTargetTiele,
 * becomes GameHelpCenter.targetDocument.
 */
public class HelpDocument {
    private String title;
    private HelpDocument parent;
    private int siblingsNo;
    private HelpDocumentMenu menu;
    private HelpDocumentArticle article;

    public HelpDocument(JSONObject json, HelpDocument parent, int siblingsNo) {
        this.title = json.optString("title", "");
        this.parent = parent;
        this.siblingsNo = siblingsNo;
        if (json.has("list")) {
            menu = new HelpDocumentMenu(json.optJSONArray("list"), this);
        } else {
            article = new HelpDocumentArticle(json);
            GameHelpCenterActivity.searchMap.put(article.getArticleId(), this);
        }
        boolean targetId = article != null && Constant.helperTargetId != -1 && Constant.helperTargetId == article.getArticleId();
        if (targetId || (!TextUtils.isEmpty(Constant.helperTargetTiele) && Constant.helperTargetTiele.equals(title))) {
            GameHelpCenter.targetDocument = this;
        }
    }

    public String getTitle() {
        return title;
    }

    /** Null for the root. */
    public HelpDocument getParent() {
        return parent;
    }

    /** Index in the parent's list. */
    public int getSiblingsNo() {
        return siblingsNo;
    }

    public boolean isMenu() {
        return menu != null;
    }

    public boolean isArticle() {
        return article != null;
    }

    /** Null for an article. */
    public HelpDocumentMenu getMenu() {
        return menu;
    }

    /** Null for a menu. */
    public HelpDocumentArticle getArticle() {
        return article;
    }
}
