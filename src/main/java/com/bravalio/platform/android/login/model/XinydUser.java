/*
 * Holds one account as plain fields with a getter and setter each. ViewManager reads the
 * third-party type and data: it treats the type "anonymous" as a guest and parses the data as JSON
 * for a nickname.
 */
package com.bravalio.platform.android.login.model;

/**
 * One account: its id, how it logged in (third-party type, id and data) and its session.
 * Every String field starts as "" so stored values can be compared.
 */
public class XinydUser {

    /**
     * Key used when deleting a saved account.
     */
    private String userID = "";
    private String userTpType = "";
    private String userTpID = "";
    /**
     * Free text kept as given; ViewManager reads it as a JSON object and falls back when it isn't
     * one.
     */
    private String userTpData = "";
    private String userLastLogin = "";
    private String userCreateTime = "";
    private String userCreateCountryCode = "";
    /**
     * A fresh session is created with each user, so it isn't null until a setter puts null here.
     */
    private XinydUserSession userSession = new XinydUserSession();

    public XinydUser() {

    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserTpType() {
        return userTpType;
    }

    public void setUserTpType(String userTpType) {
        this.userTpType = userTpType;
    }

    public String getUserTpID() {
        return userTpID;
    }

    public void setUserTpID(String userTpID) {
        this.userTpID = userTpID;
    }

    public String getUserTpData() {
        return userTpData;
    }

    public void setUserTpData(String userTpData) {
        this.userTpData = userTpData;
    }

    public String getUserLastLogin() {
        return userLastLogin;
    }

    public void setUserLastLogin(String userLastLogin) {
        this.userLastLogin = userLastLogin;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getUserCreateCountryCode() {
        return userCreateCountryCode;
    }

    public void setUserCreateCountryCode(String userCreateCountryCode) {
        this.userCreateCountryCode = userCreateCountryCode;
    }

    public XinydUserSession getUserSession() {
        return userSession;
    }

    /**
     * Stores whatever is passed, null included; unlike the String fields, no default is put back.
     */
    public void setUserSession(XinydUserSession userSession) {
        this.userSession = userSession;
    }
}
