/*
 * Mutable holder of the chat partner's id, name, avatar and pricing fields. Numbers default to
 * zero and strings to null until set, and the setters do no validation.
 */
package com.fenvirel.screenwall.model;

/**
 * The user a paid chat is requested with, as the Flutter page passes it.
 */
public class ChatWithUserInfo {

    private long uid;
    private String username;
    private String avatar;
    private int type;
    private int price;
    /**
     * The field and its accessors keep the underscore name, so they are getAnchor_type and
     * setAnchor_type rather than camel case.
     */
    private int anchor_type;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getAnchor_type() {
        return anchor_type;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }
}
