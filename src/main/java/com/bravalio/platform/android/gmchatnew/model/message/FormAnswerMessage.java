/*
 * Carries the login-failure text and type, and turns them into the JSON body of a FORM_ANSWER
 * message.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login-failure report that opens a chat from the login screen: the failure text and type.
 */
public class FormAnswerMessage {
    private final String loginFailedMsg;
    private final String loginFailedType;

    /**
     * Nulls become empty strings, so toJson always writes both keys with string values.
     */
    public FormAnswerMessage(String loginFailedMsg, String loginFailedType) {
        this.loginFailedMsg = loginFailedMsg == null ? "" : loginFailedMsg;
        this.loginFailedType = loginFailedType == null ? "" : loginFailedType;
    }

    public String getLoginFailedType() {
        return loginFailedType;
    }

    /**
     * Builds a new object on each call, so the caller may change the result freely.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("login_failed_msg", loginFailedMsg);
        json.put("login_failed_type", loginFailedType);
        return json;
    }
}
