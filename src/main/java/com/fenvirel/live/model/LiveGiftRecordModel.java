/*
 * Received-gift record that fastjson fills from the JSON keys named on each field. It holds the
 * sender's nickname, head icon and id, the gift's id, name, preview URL, price and count, and a
 * time value, each exposed through a plain getter and setter.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveGiftRecordModel {

    @JSONField(name = "nickname")
    private String nickName;

    @JSONField(name = "headicon")
    private String headIcon;

    @JSONField(name = "gift_id")
    private int giftId;

    @JSONField(name = "gift_preview_url")
    private String giftUrl;

    @JSONField(name = "gift_name")
    private String giftName;

    /**
     * The JSON key "gift_price" lands in giftVCoin; it is kept as an int.
     */
    @JSONField(name = "gift_price")
    private int giftVCoin;

    /**
     * The count of gifts in this record comes from "gift_num", separate from the price above.
     */
    @JSONField(name = "gift_num")
    private int giftNum;

    /**
     * The JSON key "sender_id" lands in fromId as a long.
     */
    @JSONField(name = "sender_id")
    private long fromId;

    /**
     * Time is a long here, unlike the int time in the fan-list model.
     */
    @JSONField(name = "time")
    private long time;

    public long getFromId() {
        return fromId;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getGiftVCoin() {
        return giftVCoin;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public long getTime() {
        return time;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setGiftVCoin(int giftVCoin) {
        this.giftVCoin = giftVCoin;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
