package com.bravalio.platform.android.helpcenter.model;

import org.json.JSONObject;

/**
 * A help article: its id, its HTML content, whether it may be shared, and its title in every
 * language (language code to title).
 */
public class HelpDocumentArticle {
    private int articleId;
    private String content;
    private boolean canShare;
    private JSONObject allLangsTitle;

    HelpDocumentArticle(JSONObject json) {
        articleId = json.optInt("article_id", -1);
        content = json.optString("content", "");
        canShare = json.optBoolean("can_share", false);
        allLangsTitle = json.optJSONObject("all_langs_title");
    }

    public int getArticleId() {
        return articleId;
    }

    public String getContent() {
        return content;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public JSONObject getAllLangsTitle() {
        return allLangsTitle;
    }
}
