/*
 * Describes an avatar frame with an id, an image name and a scale, created from JSON by
 * parseFromJSON. getBoxImgUrl resolves the image name against the ChatResources base.
 */
package com.bravalio.platform.android.chatsystem.model.resource;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class ChatAvatarBox {
    private int boxId;
    private String boxImg;
    private Double scale;

    public ChatAvatarBox(int boxId, String boxImg, Double scale) {
        this.boxId = boxId;
        this.boxImg = boxImg;
        this.scale = scale;
    }

    public int getBoxId() {
        return boxId;
    }

    public String getBoxImg() {
        return boxImg;
    }

    public String getBoxImgUrl(){
        return ChatResources.getResURL() + boxImg;
    }

    public Double getScale() {
        return scale;
    }

    public static ChatAvatarBox parseFromJSON(JSONObject chatAvatarBoxJson){
        if(chatAvatarBoxJson==null){
            return null;
        }

        // A missing or non-numeric box_id reads as -1, and such input yields null. Otherwise
        // box_img defaults to an empty string and scale to 1.0.
        int boxId = chatAvatarBoxJson.optInt("box_id",-1);
        if(boxId!=-1){
            String boxImg = chatAvatarBoxJson.optString("box_img","");
            Double scale = chatAvatarBoxJson.optDouble("scale",1.0);
            return new ChatAvatarBox(boxId,boxImg,scale);
        }
        return null;
    }
}
