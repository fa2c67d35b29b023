/*
 * Holds the title, two text lines, background image name and avatar of a vote banner.
 * parseFromJSON builds it from a JSON object, reading every string with an empty-string default
 * and passing the nested "avatar" object to ChatAvatar.parseFromJSON. getBgImgUrl later joins the
 * stored background name onto the resource base from ChatResources.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatAvatar;
import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class VoteBanner {
    private String bannerBg;
    private String title;
    private String firstLine;
    private String SecondLine;
    private ChatAvatar avatar;

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public String getBannerBg() {
        return bannerBg;
    }

    /**
     * Plain concatenation with no separator. With the empty-string default from parseFromJSON, the
     * result is just the base returned by getResURL. If setBannerBg was never called, the literal
     * text "null" is appended.
     */
    public String getBgImgUrl(){
        return ChatResources.getResURL()+bannerBg;
    }

    public void setAvatar(ChatAvatar avatar) {
        this.avatar = avatar;
    }

    public ChatAvatar getAvatar() {
        return avatar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setSecondLine(String secondLine) {
        this.SecondLine = secondLine;
    }

    public String getSecondLine() {
        return SecondLine;
    }

    /**
     * Returns null only for a null argument; missing keys never fail. An absent or non-object
     * "avatar" makes optJSONObject yield null, and the avatar becomes whatever
     * ChatAvatar.parseFromJSON returns for that.
     */
    public static VoteBanner parseFromJSON(JSONObject VoteBannerJson){
        if(VoteBannerJson==null){
            return null;
        }
        String bannerBg =VoteBannerJson.optString("banner_bg","");
        String title =VoteBannerJson.optString("banner_title","");
        String firstLine =VoteBannerJson.optString("first_line","");
        String SecondLine =VoteBannerJson.optString("second_line","");
        ChatAvatar avatar = ChatAvatar.parseFromJSON(VoteBannerJson.optJSONObject("avatar"));

        VoteBanner voteBanner = new VoteBanner();
        voteBanner.setBannerBg(bannerBg);
        voteBanner.setTitle(title);
        voteBanner.setAvatar(avatar);
        voteBanner.setFirstLine(firstLine);
        voteBanner.setSecondLine(SecondLine);
        return voteBanner;
    }

}
