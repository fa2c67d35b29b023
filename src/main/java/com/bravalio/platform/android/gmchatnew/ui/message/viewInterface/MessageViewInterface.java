package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;

/**
 * A part of a message row that shows one message.
 */
public interface MessageViewInterface {
    void setChatMessage(ChatMessage chatMessage);
}
