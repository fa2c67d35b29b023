/*
 * Keeps the chat input state of each channel in a static map keyed by channel id. It forwards
 * refresh, clear, focus and reply-reference calls to the one bound input layout, if any.
 * setChatInput writes the map from JSON, and getChatInputStatus reads it and fills gaps with
 * defaults.
 */
package com.bravalio.platform.android.chatsystem;

import com.bravalio.platform.android.chatsystem.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatInput.CSChatInputLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatInputManager {

    private static CSChatInputLayout inputView;

    private static HashMap<Integer, ChatInputStatus> statusMap = new HashMap<>();

    private static ChatInputStatus nullStatus;

    private static ChatMessage refChatMessage;

    public static void setChatInput(JSONObject data){

        // Data without a channel_id reads as -1 through optInt and is ignored; for example, {}
        // changes nothing.
        if (data == null)   return;
        int channelId = data.optInt("channel_id", -1);
        if (channelId == -1)    return;

        ChatInputStatus inputStatus = ChatInputStatus.parseFromJSON(data);

        // A payload that does not parse removes the entry, so the channel falls back to a default
        // normal status on its next lookup.
        if (inputStatus == null){
            statusMap.remove(channelId);
        }else {
            inputStatus.setChannelId(channelId);
            statusMap.put(channelId, inputStatus);
        }

        // 更新显示
        if (channelId == ChatSystemStatus.getCurChannelId()){
            updateView();
        }

    }

    private static void checkInit() {
        if (nullStatus == null){
            nullStatus = new ChatInputStatus();
            nullStatus.setType(ChatInputStatus.DISABLE);
            nullStatus.setInputTip(ChatSystemUtils.getMessage("null_channel"));
        }
    }

    public static ChatInputStatus getChatInputStatus(int channelId) {
        checkInit();
        // The default private channel always gets one shared disabled status, built lazily by
        // checkInit, whose tip is the "null_channel" message.
        if (channelId == ChatSystemStatus.DEFAULT_PRIVATE_ID)   return nullStatus;
        ChatInputStatus inputStatus = statusMap.get(channelId);
        if (inputStatus != null)    return inputStatus;

        // An unknown channel gets a normal status that is stored, so later calls return the same
        // object.
        ChatInputStatus status = new ChatInputStatus();
        status.setType(ChatInputStatus.NORMAL);
        status.setChannelId(channelId);
        statusMap.put(channelId, status);
        return status;
    }

    public static void clear(){
        statusMap.clear();
        inputView = null;
        // Dropping nullStatus makes checkInit rebuild it, and read the tip message again, on its
        // next use.
        nullStatus = null;
    }

    public static void bindView(CSChatInputLayout input){
        inputView = input;
    }

    public static void updateView(){
        if (inputView != null){
            inputView.updateInputStatus();
        }
    }

    public static void clearInput(){
        if (inputView != null){
            inputView.clearInput();
        }
    }

    public static void focus(){
        if (inputView != null){
            inputView.focus();
        }
    }

    public static void setRefChatMessage(ChatMessage message){
        // The reference is kept even when no view is bound, so getRefChatMessage still returns it.
        refChatMessage = message;
        if (inputView != null){
            inputView.setRefChatMessage(refChatMessage);
        }
    }

    public static ChatMessage getRefChatMessage(){
        return refChatMessage;
    }

}
