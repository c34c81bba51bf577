/*
 * Fan-list entry that fastjson fills from the JSON keys named on each field.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveFollowModel {

    @JSONField(name = "nickname")
    private String nickName;

    @JSONField(name = "headicon")
    private String headIcon;

    @JSONField(name = "time")
    private int time;

    /**
     * The JSON key "isFollowed" lands in mutual as a raw int; no meaning is given to its values
     * here.
     */
    @JSONField(name = "isFollowed")
    private int mutual;

    /**
     * The user id is a long, while time is kept as an int.
     */
    @JSONField(name = "user_id")
    private long userId;

    public String getHeadIcon() {
        return headIcon;
    }

    public int getMutual() {
        return mutual;
    }

    public String getNickName() {
        return nickName;
    }

    public int getTime() {
        return time;
    }

    public long getUserId() {
        return userId;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setMutual(int mutual) {
        this.mutual = mutual;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
