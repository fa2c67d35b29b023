/*
 * Holds the texts and link settings of a one-layer privacy dialog, read from one server JSON
 * object. parseJson fills every field; a missing string becomes "" and a missing version becomes
 * 1.
 */
package com.bravalio.platform.android.privacy;

import org.json.JSONObject;

/**
 * The single-layer (US) privacy dialog's texts and links, as the server sends them (keys are the
 * field names).
 */
public class SingleLayerPrivacyInfo {
    public int new_privacy_version;
    public String title = "";
    public String button = "";
    public String privacy_cookie_policy_content = "";
    public MatchReplace privacy_policy;
    public MatchReplace cookie_policy;
    public MatchReplace terms_of_service;

    /**
     * The caller must pass a non-null object. optJSONObject yields null when a policy key is
     * absent or is not an object, so MatchReplace.parseJson can receive null here.
     */
    public static SingleLayerPrivacyInfo parseJson(JSONObject json) {
        SingleLayerPrivacyInfo info = new SingleLayerPrivacyInfo();
        info.new_privacy_version = json.optInt("new_privacy_version", 1);
        info.title = json.optString("title", "");
        info.button = json.optString("button", "");
        info.privacy_cookie_policy_content = json.optString("privacy_cookie_policy_content", "");
        info.privacy_policy = MatchReplace.parseJson(json.optJSONObject("privacy_policy"));
        info.cookie_policy = MatchReplace.parseJson(json.optJSONObject("cookie_policy"));
        info.terms_of_service = MatchReplace.parseJson(json.optJSONObject("terms_of_service"));
        return info;
    }
}
