/*
 * Describes the input state of one chat channel and runs a send cooldown for it. parseFromJSON
 * builds an instance only for a non-NORMAL type, with msgCd and countDown at -1. startCountDown
 * does nothing until setMsgCd gives a positive value. Its timer lowers countDown once a second and
 * posts UPDATE_COUNTDOWN_TEXT only while the channel set by setChannelId is the current one.
 */
package com.bravalio.platform.android.chatsystem.model;

import android.os.CountDownTimer;

import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class ChatInputStatus {
    public static final int DISABLE = -1;
    public static final int NORMAL = 0;
    public static final int TEXT = 1;
    public static final int ICON_TEXT = 2;

    private int channelId;
    private int type;
    private String inputTip;
    private String sendText;
    private String sendIcon;
    private int msgCd;
    /**
     * Seconds left in the cooldown, or -1 after parsing and after a cooldown ends; msgCd is the
     * cooldown length in milliseconds.
     */
    private int countDown;

    public ChatInputStatus(){
        channelId = -1;
        type = NORMAL;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInputTip() {
        return inputTip;
    }

    public void setInputTip(String inputTip) {
        this.inputTip = inputTip;
    }

    public String getSendText() {
        return sendText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public String getSendIcon() {
        return sendIcon;
    }

    public void setSendIcon(String sendIcon) {
        this.sendIcon = sendIcon;
    }

    public int getMsgCd() {
        return msgCd;
    }

    public void setMsgCd(int msgCd) {
        this.msgCd = msgCd;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }


    /**
     * Returns null for type 0 or a missing type, so callers treat null as the normal state. Any
     * other number, including DISABLE or an unlisted value, gives an instance. channelId is not
     * read from the JSON and stays -1.
     */
    public static ChatInputStatus parseFromJSON(JSONObject json) {
        int type = json.optInt("type", NORMAL);
        if (type == NORMAL) {
            return null;
        }

        ChatInputStatus instance = new ChatInputStatus();
        instance.setType(type);
        instance.setInputTip(json.optString("input_tip", ""));
        instance.setSendText(json.optString("send_text", ""));
        instance.setSendIcon(json.optString("send_icon", ""));
        instance.setMsgCd(-1);
        instance.setCountDown(-1);
        return instance;
    }

    public void startCountDown() {

        // Also covers the -1 that parseFromJSON leaves.
        if (msgCd <= 0) {
            return;
        }

        // Whole seconds, rounded down: msgCd 5500 gives 5 while the timer itself runs for 5.5 s.
        countDown = msgCd / 1000;
        // Each call starts a separate timer, and every running timer decrements the same countDown
        // field.
        new CountDownTimer(msgCd, 1000) {
            public void onTick(long timeLeft) {

                countDown--;
                XinydUtils.logE("CountDownTimer countDown -> " + countDown);
                // Ticks that take countDown below 0 post nothing.
                if (countDown >= 0) {
                    XinydUtils.logE("CountDownTimer channelId: " + channelId + ", curId: " + ChatChannelUtils.getCurChannel().getChannelId());
                    if (ChatChannelUtils.getCurChannel().getChannelId() == channelId) {
                        XinydUtils.logE("CountDownTimer UPDATE_COUNTDOWN_TEXT");
                        EventBus.getDefault().postMessage(EventCode.UPDATE_COUNTDOWN_TEXT,null);
                    }
                }
            }

            // Resets to -1 and posts once more, again only when this channel is current.
            public void onFinish() {
                XinydUtils.logD("startCountDown ----> finish");
                countDown = -1;

                if (ChatChannelUtils.getCurChannel().getChannelId() == channelId) {
                    XinydUtils.logE("finish UPDATE_COUNTDOWN_TEXT");
                    EventBus.getDefault().postMessage(EventCode.UPDATE_COUNTDOWN_TEXT,null);
                }
            }
        }.start();
    }
}
