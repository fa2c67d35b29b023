/*
 * Describes a message that refers to another chat entry by id and type, with the referenced name,
 * content and an expired flag, built from JSON by parseFromJSON.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import org.json.JSONObject;

public class RefMessage {
    private long refChatId;
    private int refChatType;
    private int expire; // 是否过期
    private String name;
    private String content;

    public void setRefChatId(long chatId) {
        refChatId = chatId;
    }

    public long getRefChatId() {
        return refChatId;
    }

    public void setRefChatType(int chatType) {
        refChatType = chatType;
    }

    public int getRefChatType() {
        return refChatType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    /**
     * Returns null for a null object; the setters are independent, so the order they are called in
     * does not matter.
     */
    public static RefMessage parseFromJSON(JSONObject result) {
        if (result == null) {
            return null;
        }

        // A missing id becomes -1, not 0, while type and the expire flag fall back to 0 and the
        // text fields to "".
        long refChatId = result.optLong("ref_chat_id", -1);
        int refChatType = result.optInt("ref_chat_type", 0);
        String name = result.optString("name", "");
        String content = result.optString("content", "");
        int expire = result.optInt("expire", 0);

        RefMessage refMessage = new RefMessage();
        refMessage.setRefChatId(refChatId);
        refMessage.setRefChatType(refChatType);
        refMessage.setName(name);
        refMessage.setExpire(expire);
        refMessage.setContent(content);

        return refMessage;
    }
}
