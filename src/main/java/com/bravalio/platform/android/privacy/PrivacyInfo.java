/*
 * Builds one object from the server JSON with optString, optInt and optBoolean, so missing keys
 * give defaults rather than exceptions. The three links, the "here" phrase and the three cookie
 * switches are always set, even when their JSON objects are absent; they then hold empty texts and
 * false. Nested objects are read by MatchReplace.parseJson and SettingButton.parseJson, which both
 * accept null.
 */
package com.bravalio.platform.android.privacy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two-page (EEA) privacy dialog's texts, links and cookie switches, as the server sends them
 * (keys are the field names).
 */
public class PrivacyInfo {
    /**
     * parseJson doesn't read this from the JSON, so it stays false unless set after parsing.
     */
    public boolean isEeaLocation;
    public int new_privacy_version;
    public String privacy_title = "";
    public String continue_text = "";
    public String privacy_cookie_policy_content = "";
    public String second_privacy_cookie_policy_content = "";
    public String accept_all = "";
    public String accept_control = "";
    /**
     * Never null: starts empty and stays empty when the JSON has no such array.
     */
    public List<String> privacy_cookie_policy_content_bold_front = new ArrayList<>();
    public MatchReplace terms_of_service;
    public MatchReplace privacy_policy;
    public MatchReplace cookie_policy;
    public MarkValue here;
    public SettingButton strictly_cookie_button;
    public SettingButton performance_cookie_button;
    public SettingButton marketing_cookie_button;

    /** The phrase that opens the second page. */
    public static class MarkValue {
        public String match_txt = "";
    }

    /** One cookie category and its switch. */
    public static class SettingButton {
        public String button_name = "";
        public String button_value = "";
        /**
         * False when the key is missing or the whole object is absent.
         */
        public boolean button_status;
        public String button_status_txt = "";

        /**
         * A null object gives a button with empty texts and a false status, so callers need no
         * null check.
         */
        static SettingButton parseJson(JSONObject json) {
            SettingButton button = new SettingButton();
            if (json != null) {
                button.button_name = json.optString("button_name", "");
                button.button_value = json.optString("button_value", "");
                button.button_status = json.optBoolean("button_status", false);
                button.button_status_txt = json.optString("button_status_txt", "");
            }
            return button;
        }
    }

    public static PrivacyInfo parseJson(JSONObject json) {
        PrivacyInfo info = new PrivacyInfo();
        // A missing version counts as version 1.
        info.new_privacy_version = json.optInt("new_privacy_version", 1);
        info.privacy_title = json.optString("privacy_title", "");
        info.continue_text = json.optString("continue_text", "");
        info.privacy_cookie_policy_content = json.optString("privacy_cookie_policy_content", "");
        info.second_privacy_cookie_policy_content = json.optString("second_privacy_cookie_policy_content", "");
        info.accept_all = json.optString("accept_all", "");
        info.accept_control = json.optString("accept_control", "");
        JSONArray bold = json.optJSONArray("privacy_cookie_policy_content_bold_front");
        // The null check sits in the loop condition, so a missing array adds nothing; each entry
        // is added through optString.
        for (int i = 0; bold != null && i < bold.length(); i++) {
            info.privacy_cookie_policy_content_bold_front.add(bold.optString(i));
        }
        // Missing objects still give a MatchReplace with empty text and no underline, never null.
        info.terms_of_service = MatchReplace.parseJson(json.optJSONObject("terms_of_service"));
        info.privacy_policy = MatchReplace.parseJson(json.optJSONObject("privacy_policy"));
        info.cookie_policy = MatchReplace.parseJson(json.optJSONObject("cookie_policy"));
        // Always created; without a "here" object its phrase stays "".
        info.here = new MarkValue();
        JSONObject here = json.optJSONObject("here");
        info.here.match_txt = here != null ? here.optString("match_txt", "") : "";
        info.strictly_cookie_button = SettingButton.parseJson(json.optJSONObject("strictly_cookie_button"));
        info.performance_cookie_button = SettingButton.parseJson(json.optJSONObject("performance_cookie_button"));
        info.marketing_cookie_button = SettingButton.parseJson(json.optJSONObject("marketing_cookie_button"));
        return info;
    }
}
