/*
 * Holds the pieces of one notification: title, text, small icon resource, id, intent, time and a
 * numeric tag. They are filled through setters that return this so calls chain, as
 * MessageGetBody.gainNotificationContent does. Only gainTag derives a value; every other getter
 * returns its field unchanged.
 */
package com.fenvirel.im.chat;

import android.content.Intent;

/**
 * <b>Summary: 消息提醒的构造类</b><br>
 */
public class NotificationContent {
    private String title;
    private String content;
    private int smallIcon;
    private int id;
    private Intent intent;
    private long time;
    private long tag;

    /**
     * A positive tag becomes its decimal string, so 42 gives "42". Zero, which is the default, or
     * a negative tag falls back to "slothmsg".
     */
    public String gainTag() {
        return getTag() > 0 ? String.valueOf(getTag()) : "slothmsg";
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public long getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public NotificationContent setContent(String content) {
        this.content = content;
        return this;
    }

    public NotificationContent setId(int id) {
        this.id = id;
        return this;
    }

    public NotificationContent setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationContent setSmallIcon(int resource) {
        this.smallIcon = resource;
        return this;
    }

    public NotificationContent setTag(long tag) {
        this.tag = tag;
        return this;
    }

    public NotificationContent setTime(long time) {
        this.time = time;
        return this;
    }

    public NotificationContent setTitle(String title) {
        this.title = title;
        return this;
    }
}
