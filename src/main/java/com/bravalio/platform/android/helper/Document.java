package com.bravalio.platform.android.helper;

import com.bravalio.platform.android.Constant;

import org.json.JSONObject;

/**
 * A help article of the old directory. It is indexed in GameHelperDocumentActivity.searchMap by
 * its article id, which search results are resolved through; the one whose id is
 * Constant.helperTargetId becomes the target the help screen opens on.
 */
public class Document extends DocumentObject {
    private int articleId;
    private String type;
    private String content;

    public Document(JSONObject json, Menu parent, int siblingsNo) {
        super(json, parent, siblingsNo);
        articleId = json.optInt("article_id", -1);
        type = json.optString("type", "");
        content = json.optString("content", "");
        GameHelperDocumentActivity.searchMap.put(articleId, this);
        if (Constant.helperTargetId != -1 && Constant.helperTargetId == articleId) {
            Constant.targetDocumentObject = this;
        }
    }

    /** The kind of document, shown in the title bar while it is open. */
    public String getType() {
        return type;
    }

    /** The article's text, in HTML. */
    public String getContent() {
        return content;
    }
}
