/*
 * Represents one customer-service chat message and carries the display state the chat keeps for
 * it. parseFromJson builds received messages field by field from the server's object, falling back
 * to defaults for missing keys. The two-argument constructor builds the player's own outgoing
 * message: marked as sending, stamped with the current time in seconds, and given a client-side
 * temporary id. That id comes from one static counter shared by all instances. Send status,
 * rating, translation and the attached sub-messages change later through setters.
 */
package com.bravalio.platform.android.gmchatnew.model;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.message.FormAnswerMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.model.message.RefMessage;
import com.bravalio.platform.android.gmchatnew.model.message.StoryLineMessage;

import org.json.JSONObject;

/**
 * One message of the customer-service chat. Server messages come from JSON (parseFromJson); the
 * player's own are built locally with msgId -1 and a temporary id until the server answers.
 * msgId -999 marks the "AI is answering" placeholder.
 */
public class ChatMessage {
    /**
     * The last temporary id handed out by any instance; read and written only inside the
     * synchronized nextTempId.
     */
    private static long lastTempId;

    /**
     * Stays -1 until setMsgId stores the server's id, or parseFromJson reads one.
     */
    private long msgId = -1;
    /**
     * Set only by the outgoing-message constructor; received and default-built messages keep 0.
     */
    private long tempMsgId;
    private MsgType msgType = MsgType.TEXT;
    private String message = "";
    private long sendTime;
    /** 0 sent, 2 sending, 3 failed. */
    private int sendStatus;
    private boolean fromUser;
    private boolean unread;
    private String status = "";
    /**
     * -1 is the value used when the server sends no "show_solved".
     */
    private int showSolved = -1;
    /** Stars given to a JUDGEMENT message, 0 while not rated. */
    private int starScore;
    private int translateStatus;
    private String translation = "";
    private String nameTitle = "";
    private long shareId;
    private RefMessage refMessage;
    private ImageMessage imageMessage;
    private FormAnswerMessage formAnswerMessage;
    private QARepository qaRepository;
    /**
     * Starts as an instance built with null, so getStoryLineMessage never returns null, even for
     * messages without a "qa_list".
     */
    private StoryLineMessage storyLineMessage = new StoryLineMessage(null);

    public ChatMessage() {
    }

    /** A message of the player's own, about to be sent. */
    public ChatMessage(MsgType msgType, String message) {
        this.msgType = msgType;
        // A null text is stored as an empty string, so getMessage never returns null for these
        // messages.
        this.message = message == null ? "" : message;
        this.fromUser = true;
        // 2 (sending) until the caller sets the outcome with setSendStatus.
        this.sendStatus = 2;
        // Seconds, not milliseconds, unlike the temporary id.
        this.sendTime = System.currentTimeMillis() / 1000;
        this.tempMsgId = nextTempId();
    }

    /** Ids from the clock in ms, kept increasing. */
    private static synchronized long nextTempId() {
        // Each id is at least one more than the previous, even within the same millisecond or
        // after the clock moves back. For example, two calls at time 1000 give 1000 and then 1001.
        lastTempId = Math.max(lastTempId + 1, System.currentTimeMillis());
        return lastTempId;
    }

    /**
     * A received message: {"msg_id", "msg_format", "message", "send_time", "from_user" 0/1,
     * "is_unread" 0/1, "status", "show_solved", "star_score", "is_translate_on" 0/1, "name_title",
     * "share_id", "ref_message", "img_message", "qa_list": [{"qa_id", "question"}]}.
     */
    public static ChatMessage parseFromJson(JSONObject json) {
        // json must not be null; the first optLong call reads from it.
        ChatMessage msg = new ChatMessage();
        // A missing "msg_id" gives -1, the same value a not-yet-sent local message has.
        msg.msgId = json.optLong("msg_id", -1);
        msg.msgType = MsgType.getByStrValue(json.optString("msg_format"));
        msg.message = json.optString("message", "");
        msg.sendTime = json.optLong("send_time");
        // Only the number 1 means true; 0, any other value or a missing key gives false.
        // "is_unread" below follows the same rule.
        msg.fromUser = json.optInt("from_user") == 1;
        msg.unread = json.optInt("is_unread") == 1;
        msg.status = json.optString("status", "");
        msg.showSolved = json.optInt("show_solved", -1);
        // A missing "star_score" gives 0, which means not rated.
        msg.starScore = json.optInt("star_score");
        // 1 (RAW) offers the translate button.
        msg.translateStatus = json.optInt("is_translate_on") == 1 ? 1 : 0;
        msg.nameTitle = json.optString("name_title", "");
        msg.shareId = json.optLong("share_id");
        // Called even when the key is absent, in which case null is passed. The image message on
        // the next line is parsed the same way.
        msg.refMessage = RefMessage.parseFromJson(json.optJSONObject("ref_message"));
        msg.imageMessage = ImageMessage.parseFromJson(json.optJSONObject("img_message"));
        // Only a present array replaces the default story line. Form answers and a single QA entry
        // are not parsed here and are set only through their setters.
        if (json.optJSONArray("qa_list") != null) {
            msg.storyLineMessage = new StoryLineMessage(QARepository.parseJson(json.optJSONArray("qa_list")));
        }
        return msg;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getTempMsgId() {
        return tempMsgId;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public boolean isTextMsg() {
        return msgType == MsgType.TEXT;
    }

    public boolean isImgMsg() {
        return msgType == MsgType.IMG;
    }

    public String getMessage() {
        return message;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public boolean isUnread() {
        return unread;
    }

    public String getStatus() {
        return status;
    }

    public int getShowSolved() {
        return showSolved;
    }

    public void setShowSolved(int showSolved) {
        this.showSolved = showSolved;
    }

    public int getStarScore() {
        return starScore;
    }

    public void setStarScore(int starScore) {
        this.starScore = starScore;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getNameTitle() {
        return nameTitle;
    }

    public long getShareId() {
        return shareId;
    }

    public RefMessage getRefMessage() {
        return refMessage;
    }

    public void setRefMessage(RefMessage refMessage) {
        this.refMessage = refMessage;
    }

    public ImageMessage getImageMessage() {
        return imageMessage;
    }

    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    public FormAnswerMessage getFormAnswerMessage() {
        return formAnswerMessage;
    }

    public void setFormAnswerMessage(FormAnswerMessage formAnswerMessage) {
        this.formAnswerMessage = formAnswerMessage;
    }

    public QARepository getQaRepository() {
        return qaRepository;
    }

    public void setQaRepository(QARepository qaRepository) {
        this.qaRepository = qaRepository;
    }

    public StoryLineMessage getStoryLineMessage() {
        return storyLineMessage;
    }
}
