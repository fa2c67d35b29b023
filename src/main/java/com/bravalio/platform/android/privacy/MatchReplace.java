package com.bravalio.platform.android.privacy;

import org.json.JSONObject;

/**
 * A phrase of a privacy text that becomes a link: the text to find, the URL it opens and whether
 * it is underlined. JSON: {"match_txt": "...", "replace_value": "https://...", "underlined": true}.
 */
public class MatchReplace {
    public String match_txt = "";
    public String replaceValue = "";
    public boolean underlined;

    static MatchReplace parseJson(JSONObject json) {
        MatchReplace matchReplace = new MatchReplace();
        if (json != null) {
            matchReplace.match_txt = json.optString("match_txt", "");
            matchReplace.replaceValue = json.optString("replace_value", "");
            matchReplace.underlined = json.optBoolean("underlined", false);
        }
        return matchReplace;
    }
}
