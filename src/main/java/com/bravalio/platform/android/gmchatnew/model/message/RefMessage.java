/*
 * Holds the reference to a quoted message that a reply carries, and reads it from or writes it to
 * JSON with the same five keys. parseFromJson(toJson()) gives back the same values.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import com.bravalio.platform.android.gmchatnew.model.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quoted message of a reply: {"ref_msg_id", "ref_msg_format", "ref_share_id", "content",
 * "from_user"}.
 */
public class RefMessage {
    private long refChatId;
    /**
     * Never null after parseFromJson, since getByStrValue falls back to TEXT.
     */
    private MsgType refMsgType = MsgType.TEXT;
    private long refShareId;
    private String content = "";
    private boolean fromUser;

    public RefMessage(long refChatId, MsgType refMsgType, long refShareId, String content, boolean fromUser) {
        this.refChatId = refChatId;
        this.refMsgType = refMsgType;
        this.refShareId = refShareId;
        this.content = content == null ? "" : content;
        this.fromUser = fromUser;
    }

    /** Null for a null object. */
    public static RefMessage parseFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing keys fall back: both ids to 0, an absent or unknown format to TEXT and content
        // to empty. from_user counts as true only when it is exactly 1; e.g.
        // {"ref_msg_format":"img","from_user":2} gives IMG with fromUser false.
        return new RefMessage(json.optLong("ref_msg_id"), MsgType.getByStrValue(json.optString("ref_msg_format")),
                json.optLong("ref_share_id"), json.optString("content", ""), json.optInt("from_user") == 1);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ref_msg_id", refChatId);
        json.put("ref_msg_format", refMsgType.getStrValue());
        json.put("ref_share_id", refShareId);
        json.put("content", content);
        // Writes the flag as 1 or 0, the form parseFromJson reads back.
        json.put("from_user", fromUser ? 1 : 0);
        return json;
    }

    public long getRefChatId() {
        return refChatId;
    }

    public MsgType getRefMsgType() {
        return refMsgType;
    }

    public long getRefShareId() {
        return refShareId;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromUser() {
        return fromUser;
    }
}
