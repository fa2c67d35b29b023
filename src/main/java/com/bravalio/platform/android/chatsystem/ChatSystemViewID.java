/*
 * Integer id constants for the chat system's layouts, message items, announcements and like views.
 * All the values are distinct but not in order; for example, 17 sits among the message-item ids.
 */
package com.bravalio.platform.android.chatsystem;

public class ChatSystemViewID {

    /**
     * Numbering starts at 1; a new id must differ from every value here to stay unique.
     */
    public final static int CS_CHANNEL_TAB_LAYOUT_ID = 1;
    public final static int CS_CHAT_CONTENT_LAYOUT_ID = 2;
    public final static int CS_CHAT_INTPUT_LAYOUT_ID = 3;
    public final static int CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID = 4;
    public final static int CS_CHAT_MESSAGE_BUBBLE_ID = 5;
    public final static int CS_CHAT_MESSAGE_TIME_ID = 6;
    public final static int CS_CHAT_MESSAGE_TRANSLATE_BUTTON = 17;
    public final static int CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID = 8;
    public final static int CS_CHAT_MESSAGE_SEND_STATUS_ID = 9;

    public final static int CS_CHANNEL_UNREAD_TOP = 18;

    public final static int CS_CHAT_CHANNEL_TIP_VIEW = 16;

    public final static int CS_CITY_ANNOUNCEMENT_TITLE = 19;
    public final static int CS_CITY_ANNOUNCEMENT_CONTENT = 20;
    public final static int CS_CITY_ANNOUNCEMENT_TRANSLATE = 21;
    public final static int CS_LIKE_VIEW_DISLIKE_TEXT = 22;
    public final static int CS_LIKE_VIEW_DISLIKE_IMG = 23;
    public final static int CS_LIKE_VIEW_LIKE_TEXT = 24;
    public final static int CS_LIKE_VIEW_DISLIKE_LAYOUT = 25;

}
