package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live room visitor as the room websocket reports them ("user_info"): id, nickname, avatar.
 */
public class LiveUserInfoModel {

    @JSONField(name = "user_id")
    private long userId;
    @JSONField(name = "nickname")
    private String nickName;
    @JSONField(name = "headicon")
    private String headicon;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }
}
