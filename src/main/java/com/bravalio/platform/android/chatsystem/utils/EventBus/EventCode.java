/*
 * Integer event codes used as keys when registering with and posting to EventBus. A listener
 * receives only payloads posted with the same number, so each value must stay distinct: two names
 * sharing a number would receive each other's events. Codes fall into a low range starting at 1, a
 * range starting at 100 and a separate TEST value.
 */
package com.bravalio.platform.android.chatsystem.utils.EventBus;

public class EventCode {

    /**
     * These are compile-time constants that get inlined into callers, so renumbering one requires
     * recompiling every class that uses it.
     */
    final public static int ADD_EMOJI = 1;
    final public static int CHANGE_EMOJI_VIEW = 2;
    final public static int CHANGE_KEYBOARD = 3;
    final public static int INPUT_FOCUS = 4;
    final public static int ADD_INPUT_TEXT = 5;
    final public static int USER_SEND_MESSAGE = 6;
    final public static int ADD_CHANNELS = 7;
    final public static int CHANGE_EMOJI_GROUP = 8;
    final public static int CHANGE_CURRENT_CHANNEL = 9;
    final public static int UPDATE_MESSAGE_LIST = 10;
    final public static int UPDATE_CHANNEL_LIST = 11;
    final public static int UPDATE_TAB_UNREAD = 12;
    final public static int UPDATE_CURRENT_UNREAD = 13;
    final public static int UPDATE_DEFAULT_EMOJIS = 15;
    final public static int PUSH_MESSAGES_SCROLL = 16; //push消息滚动
    final public static int WATCH_SHARE_SEND = 17; //观看分享，发送分享战报成功
    final public static int SHOW_SCROLL_BOTTOM_ICON = 18; //显示回到底部按钮（显示小红点）
    final public static int UPDATE_RESPONSE_TIP = 19; //更新回复历史提示条
    final public static int UPDATE_RED_PACKET_TIP = 20; //更新红包点击动效
    final public static int TEST = 10000;


    /**
     * ChatContentView listens for SHOW_CHANNEL_VIEW and HIDE_CHANNEL_VIEW to slide itself aside,
     * and ChatToastView listens for SHOW_TOAST_VIEW.
     */
    final public static int SHOW_CHANNEL_VIEW  = 100;
    final public static int HIDE_CHANNEL_VIEW  = 101;
    final public static int SCROLL_TO_BOTTOM = 102;
    final public static int REFRESH_LISTVIEW_HEARDERVIEW  = 103;
    final public static int REFRESH_COMPLETE  = 104;
    final public static int SHOW_TOAST_VIEW  = 106;
    final public static int SCROLL_TO_UNREAD = 107; //定位到未读位置
    final public static int REF_PULL_MESSAGE_COMPLETE = 108; //下拉加载更多消息，收到服务器返回值
    final public static int SET_CHANNEL_TAG = 109; //设置Tab红点
    final public static int SAVE_EDIT_DRAFT = 110;
    final public static int CHANGE_FONT_SIZE = 111;
    final public static int SHOW_CHANNEL_LOADING_VIEW = 112;


    final public static int START_COUNTDOWN_TEXT  = 113;
    final public static int UPDATE_COUNTDOWN_TEXT  = 114;
    final public static int SHOW_CITY_ANNOUNCEMENT  = 115;
    final public static int SHOW_CITY_ANNOUNCEMENT_TRANSLATION  = 116;


}
