package com.bravalio.platform.android.model;

/**
 * One stored notification feedback record: its type and its JSON body.
 */
public class NotificationFeedback {
    private String type;
    private String body;

    public NotificationFeedback(String type, String body) {
        this.type = type;
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }
}
