package com.bravalio.platform.android.model;

/**
 * One notification event waiting to be reported: its type, body and time (epoch ms).
 */
public class NotificationFeedback {

    private final String type;
    private final String body;
    private final String time;

    public NotificationFeedback(String type, String body, String time) {
        this.type = type;
        this.body = body;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }
}
