/*
 * Mutable holder of one chat rule. The fields are public and also have accessors, so code can
 * change them without going through the setters.
 */
package com.fenvirel.screenwall.model;

/**
 * One paid chat rule of an anchor: type, price, duration and remark.
 */
public class ChatRuleModel {

    /**
     * Zero until set, as are price and duration.
     */
    public int type;
    public int price;
    public int duration;
    public String remark;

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
