/*
 * Holds a few int counters, a user id and a time value filled by fastjson. userId comes from the
 * "user_id" key, while the other fields have no annotation and read keys spelled like their
 * accessors.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CoinMessageInfoModel {

    private int day;
    private int num;
    private int total_num;
    @JSONField(name="user_id")
    private long userId;
    /**
     * validTime is a long with no unit check, and it stays 0 when its key, "validTime" in camel
     * case, is missing.
     */
    private long validTime;

    public int getDay() {
        return day;
    }

    public int getNum() {
        return num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public long getUserId() {
        return userId;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }
}
