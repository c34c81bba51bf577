/*
 * Holds one entry of the auction_rank list as fastjson reads it. Most JSON keys are snake case,
 * and JSONField annotations map them onto camel-case fields, so the Java names differ from the
 * keys.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SSCompeteModel{

    @JSONField(name = "user_id")
    private long userId;
    /**
     * The key "avatar" fills icon and "nickname" fills name, so searching for the JSON key will
     * not find these fields by name.
     */
    @JSONField(name="avatar")
    private String icon;
    @JSONField(name = "nickname")
    private String name;

    /**
     * bid and bidTimes are ints and time is a long, and all stay 0 when their keys are absent.
     */
    private int bid;
    private long time;
    /**
     * id, historyId and contentId are Strings, while userId, anchorId and anchorUserId are longs.
     * String ids need equals for comparison, while long ids compare with ==.
     */
    private String id;
    
    @JSONField(name = "anchor_id")
    private long anchorId;
    
    @JSONField(name = "history_id")
    private String historyId;
    
    @JSONField(name = "bid_times")
    private int bidTimes;
    
    @JSONField(name = "anchor_uid")
    private long anchorUserId;
    
    @JSONField(name="content_id")
    private String contentId;

    public long getAnchorId() {
        return anchorId;
    }

    public long getAnchorUserId() {
        return anchorUserId;
    }

    public int getBid() {
        return bid;
    }

    public int getBidTimes() {
        return bidTimes;
    }

    public String getContentId() {
        return contentId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public long getUserId() {
        return userId;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public void setAnchorUserId(long anchorUserId) {
        this.anchorUserId = anchorUserId;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBidTimes(int bidTimes) {
        this.bidTimes = bidTimes;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
