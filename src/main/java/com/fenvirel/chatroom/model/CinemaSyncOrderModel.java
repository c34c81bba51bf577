/*
 * Carries one playback sync order: the sending user, an order type, a progress value and a planned
 * clock. fastjson maps each field to the key named in its annotation.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CinemaSyncOrderModel {

    @JSONField(name = "user_id")
    long userId;
    @JSONField(name = "type")
    int type;
    @JSONField(name = "progress")
    long progress;
    @JSONField(name = "plan_clock")
    long planClock;
    /**
     * Has no annotation, so fastjson uses the property name it derives from isPlay and setPlay.
     */
    boolean play;

    public long getPlanClock() {
        return planClock;
    }

    public long getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlanClock(long planClock) {
        this.planClock = planClock;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
