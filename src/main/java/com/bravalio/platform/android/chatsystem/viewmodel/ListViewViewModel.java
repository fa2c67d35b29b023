/*
 * Static holders shared by the chat list. clear only drops the observers of
 * backToOriginalBtnChatId; its current value and originalMessage are kept.
 */
package com.bravalio.platform.android.chatsystem.viewmodel;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.LiveData;

public class ListViewViewModel {


    /**
     * 暂时用于返回原消息
     */
    public static ChatMessage originalMessage;
    public static LiveData<Long> backToOriginalBtnChatId = new LiveData<>();

    public static void clear() {
        backToOriginalBtnChatId.clearObserve();
    }
}
