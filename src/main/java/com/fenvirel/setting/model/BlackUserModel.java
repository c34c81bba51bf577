package com.fenvirel.setting.model;

/**
 * One blocked anchor of api/synch/blacklist. Field names are the JSON keys.
 */
public class BlackUserModel {

    private long user_id;
    private String username;
    private String avatar;
    private int followings;
    private int fans;
    private int content_num;

    public String getAvatar() {
        return avatar;
    }

    public int getContent_num() {
        return content_num;
    }

    public int getFans() {
        return fans;
    }

    public int getFollowings() {
        return followings;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent_num(int content_num) {
        this.content_num = content_num;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
