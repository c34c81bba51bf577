// Stand-in for vivo push's com.vivo.push.model.UPSNotificationMessage (not on Maven Central).
package com.vivo.push.model;

public class UPSNotificationMessage {
    /**
     * Nothing sets these fields in this stub, so the getters give 0 and null, unlike vivo's SDK,
     * which fills them from the push.
     */
    private long msgId;
    private String title;
    private String content;

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{msgId=" + msgId + ", title=" + title + ", content=" + content + "}";
    }
}
