package com.bravalio.platform.android.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the {@code data} array of an SDK error report.
 */
public class SDKErrorData {

    private String message = "";

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("message", message != null ? message : "");
        return jsonObject;
    }
}
