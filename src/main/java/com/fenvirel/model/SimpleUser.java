/*
 * Data holder for one user, Serializable so it can go into a Bundle or Intent extra.
 */
package com.fenvirel.model;

import java.io.Serializable;

/**
 * A user as lists and messages carry it: id, name, avatar.
 */
public class SimpleUser implements Serializable {

    /**
     * The fields keep their defaults, 0 or null, until the setters run.
     */
    private long userId;
    private String userName;
    private String avatarUrl;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
