/*
 * Holds the image, text colours and edge padding of a chat bubble skin, filled from JSON by
 * parseFromJSON. The reference and translation colours fall back to the DEFAULT_* constants when
 * absent, while the other colours and edge_padding default to empty strings. getBubbleURL resolves
 * the image against the ChatResources base unless it is already a web URL. getEdgePaddingRect
 * turns the pipe-separated padding text into an Android Rect.
 */
package com.bravalio.platform.android.chatsystem.model.resource;

import android.graphics.Rect;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class ChatBubble {
    private int bubbleId;
    private String bubbleImg;
    private String textColor;
    private String nameColor;
    private String atColor;
    private String edgePadding;
    private String posColor;
    private String refColor;
    private String refNameColor;
    private String refBgColor;
    private String refDecColor;
    private String trlColor;
    private Rect paddingRect;
    /**
     * A boxed Boolean initialised to false, so isLocal() returns false rather than null before
     * setIsLocal runs.
     */
    private Boolean isLocal = false;


    /**
     * These defaults are public and non-final, so reassigning one changes what later parseFromJSON
     * calls store for a missing key.
     */
    public static String DEFAULT_REF_DEC_COLOR = "#33000000";
    public static String DEFAULT_REF_COLOR = "#3c3c3c";
    public static String DEFAULT_REF_NAME_COLOR = "#000bb0";
    public static String  DEFAULT_REF_BG_COLOR = "#1E000000";
    public static String DEFAULT_TRL_COLOR = "#FF492a23";

    public ChatBubble(int bubbleId, String bubbleImg) {
        this.bubbleId = bubbleId;
        this.bubbleImg = bubbleImg;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public String getBubbleImg() {
        return bubbleImg;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getNameColor() {
        return nameColor;
    }

    public void setNameColor(String nameColor) {
        this.nameColor = nameColor;
    }

    public String getAtColor() {
        return atColor;
    }

    public void setAtColor(String atColor) {
        this.atColor = atColor;
    }

    public String getPosColor() {
        return posColor;
    }

    public void setPosColor(String posColor) {
        this.posColor = posColor;
    }

    public String getEdgePadding(){
        return edgePadding;
    }

    public void setEdgePadding(String edgePadding){
        this.edgePadding = edgePadding;
    }

    public Boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getRefColor() {
        return refColor;
    }

    public void setRefColor(String refColor) {
        this.refColor = refColor;
    }

    public String getRefNameColor() {
        return refNameColor;
    }

    public void setRefNameColor(String refNameColor) {
        this.refNameColor = refNameColor;
    }

    public String getRefBgColor() {
        return refBgColor;
    }

    public void setRefBgColor(String refBgColor) {
        this.refBgColor = refBgColor;
    }

    public String getRefDecColor() {
        return refDecColor;
    }

    public void setRefDecColor(String refDecColor) {
        this.refDecColor = refDecColor;
    }

    public String getTrlColor() {
        return trlColor;
    }

    public void setTrlColor(String trlColor) {
        this.trlColor = trlColor;
    }

    public String getBubbleURL(){
        if(bubbleImg.matches("^https?://(.*)")){
            return bubbleImg;
        }
        return ChatResources.getResURL()+bubbleImg;
    }

    /**
     * Creates a fresh Rect on every call and also keeps it in paddingRect. The text must split on
     * '|' into exactly four integers, read as left, top, right, bottom; "10|5|10|5" gives
     * Rect(10,5,10,5). Any other count, including the empty default, leaves an all-zero Rect. A
     * non-integer part throws NumberFormatException.
     */
    public Rect getEdgePaddingRect(){
        paddingRect = new Rect();
        if(edgePadding!=null){
            String[] paddingString = edgePadding.split("\\|");
            if(paddingString.length==4){
                paddingRect.set(Integer.parseInt(paddingString[0]),Integer.parseInt(paddingString[1]),Integer.parseInt(paddingString[2]),Integer.parseInt(paddingString[3]));
            }
        }
        return paddingRect;
    }

    public static ChatBubble parseFromJSON(JSONObject chatBubbleJson){
        if(chatBubbleJson==null){
            return null;
        }

        // A missing or non-numeric bubble_id reads as -1, and the whole bubble is rejected.
        // bubble_img is read before this check but is used only when the id is valid.
        int bubbleId = chatBubbleJson.optInt("bubble_id",-1);
        String bubbleImg = chatBubbleJson.optString("bubble_img","");
        if(bubbleId==-1){
            return null;
        }

        ChatBubble chatBubble = new ChatBubble(bubbleId,bubbleImg);
        chatBubble.setTextColor(chatBubbleJson.optString("text_color",""));
        chatBubble.setNameColor(chatBubbleJson.optString("name_color",""));
        chatBubble.setAtColor(chatBubbleJson.optString("at_color",""));
        chatBubble.setPosColor(chatBubbleJson.optString("pos_color",""));
        chatBubble.setEdgePadding(chatBubbleJson.optString("edge_padding",""));
        // Only the integer 1 counts as local; an absent key or any other number gives false.
        chatBubble.setIsLocal(chatBubbleJson.optInt("is_local",0)==1);
        chatBubble.setRefColor(chatBubbleJson.optString("ref_color",DEFAULT_REF_COLOR));
        chatBubble.setRefNameColor(chatBubbleJson.optString("ref_name_color",DEFAULT_REF_NAME_COLOR));
        chatBubble.setRefBgColor(chatBubbleJson.optString("ref_bg_color",DEFAULT_REF_BG_COLOR));
        chatBubble.setRefDecColor(chatBubbleJson.optString("ref_dec_color",DEFAULT_REF_DEC_COLOR));
        chatBubble.setTrlColor(chatBubbleJson.optString("trl_color",DEFAULT_TRL_COLOR));

        return chatBubble;

    }
}
