package com.bravalio.platform.android.facebook;

/**
 * A Facebook friend who plays the game: the SDK uid, the Facebook name and picture URL.
 */
public class FacebookFriend {

    private String uid = "";
    private String name = "";
    private String picture = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
