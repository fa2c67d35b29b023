package com.bravalio.platform.android.gmchatnew.model;

/**
 * The server's id and time for a message just sent.
 */
public class SendMsgResponse {
    private final long msgId;
    private final long sendTime;

    public SendMsgResponse(long msgId, long sendTime) {
        this.msgId = msgId;
        this.sendTime = sendTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getSendTime() {
        return sendTime;
    }
}
