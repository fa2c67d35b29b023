/*
 * Holds the four strings of one login session (SID, UID, UNAME, TOKEN), each starting as an empty
 * string. A session can be filled from a JSON object string or through the setters, read through
 * the getters, reset with clearSession, and written back out as JSON by toString. The constructor
 * and toString use the same four key names, so the output of toString can be parsed again by the
 * string constructor.
 */
package com.bravalio.platform.android.login.model;

import org.json.JSONObject;

public class XinydUserSession {

    private String SESSION_SID = "";
    private String SESSION_UID = "";
    private String SESSION_UNAME = "";
    private String SESSION_TOKEN = "";

    public XinydUserSession() {

    }

    /**
     * Null or empty input returns at once and leaves all four fields empty. A key missing from the
     * JSON becomes an empty string through optString. If the text is not a JSON object, the
     * constructor throws before any setter runs, so the exception is printed and every field stays
     * empty.
     */
    public XinydUserSession(String jsonString){
        if (jsonString == null || "".equals(jsonString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            setSID(jsonObject.optString("SID", ""));
            setUID(jsonObject.optString("UID", ""));
            setUNAME(jsonObject.optString("UNAME", ""));
            setTOKEN(jsonObject.optString("TOKEN", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSID(String sessionSid) {
        SESSION_SID = sessionSid;
    }

    public void setUID(String sessionUid) {
        SESSION_UID = sessionUid;
    }

    public void setUNAME(String sessionUname) {
        SESSION_UNAME = sessionUname;
    }

    public void setTOKEN(String token) {
        SESSION_TOKEN = token;
    }

    public String getSID() {
        return SESSION_SID;
    }

    public String getUID() {
        return SESSION_UID;
    }

    public String getUNAME() {
        return SESSION_UNAME;
    }

    public String getToken() {
        return SESSION_TOKEN;
    }

    /**
     * Resets all four fields to the same empty strings a new instance starts with.
     */
    public void clearSession() {
        SESSION_SID = "";
        SESSION_UID = "";
        SESSION_UNAME = "";
        SESSION_TOKEN = "";
    }

    @Override
    public String toString() {
        // Builds the JSON by plain concatenation in the fixed order SID, UID, UNAME, TOKEN. For
        // example, the values a, b, c and d give {"SID":"a","UID":"b","UNAME":"c","TOKEN":"d"}.
        return "{" +
                "\"SID\":" + "\"" + SESSION_SID + "\"," +
                "\"UID\":" + "\"" + SESSION_UID + "\"," +
                "\"UNAME\":" + "\"" + SESSION_UNAME + "\"," +
                "\"TOKEN\":" + "\"" + SESSION_TOKEN + "\"" +
                '}';
    }
}
