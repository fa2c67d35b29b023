package com.bravalio.platform.android.gmchatnew.model;

/**
 * Kinds of customer-service messages: the wire value (msg_format) and the list's view type.
 * View types start at 1; the list's refresh header is type 0.
 */
public enum MsgType {
    TEXT("text", 1),
    IMG("img", 2),
    AI_TEMP_TEXT("ai_temp_text", 3),
    STORYLINE_NEW("storyline_new", 4),
    STORYLINE_NEW_REPLY("storyline_new_reply", 5),
    QUESTION_ANSWER("question_answer", 6),
    QUESTION_ANSWER_REPLAY("question_answer_replay", 7),
    JUDGEMENT("judgement", 8),
    FORM_ANSWER("form_answer", 9),
    SHARE_GIFTBAG("share_giftbag", 10),
    SHARE_HELP_CENTER("share_help_center", 11),
    SHARE_ACTIVITY("share_activity", 12),
    SHARE_INFO_CENTER("share_info_center", 13);

    private final String strValue;
    private final int intValue;

    MsgType(String strValue, int intValue) {
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /** TEXT for an unknown view type. */
    public static MsgType getByIntValue(int value) {
        for (MsgType type : values()) {
            if (type.intValue == value) {
                return type;
            }
        }
        return TEXT;
    }

    /** TEXT for an unknown wire value. */
    public static MsgType getByStrValue(String value) {
        for (MsgType type : values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return TEXT;
    }
}
