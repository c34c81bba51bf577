/*
 * Holds a user's profile for order signals; fastjson maps it to JSON under the names in the
 * JSONField annotations. It has two id fields, mapped to "id" and "user_id". The setter for either
 * one writes both, so a value set through either setter comes back from both getters.
 */
package com.fenvirel.screenwall.order;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderUserInfo {

    @JSONField(name = "id")
    private long userId;

    @JSONField(name = "user_id")
    private long user_id;

    @JSONField(name = "vip")
    private int vip;

    @JSONField(name = "gender")
    private int gender;

    @JSONField(name = "age")
    private int age;

    @JSONField(name = "nickname")
    private String nickname;

    @JSONField(name = "avatar")
    private String avatar;

    @JSONField(name = "anchor_type")
    private int anchor_type;

    public int getAnchor_type() {
        return anchor_type;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Also writes user_id; ChatOrderManager reads the id through getUser_id.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        this.user_id = userId;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
        this.userId = user_id;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
