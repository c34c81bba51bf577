/*
 * Holds a record parsed from JSON by fastjson, with several keys mapped onto differently named
 * fields. It is Serializable, and so is the nested SSWallRuleModel, so a whole instance, including
 * its rule, can go through Java serialization.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SSUnfinishedModel implements Serializable {


    @JSONField(name = "create_time")
    private long createTime;
    /**
     * currentDuration comes from synch_length and paidDuration comes from paid_length, so the
     * field names do not match the keys.
     */
    @JSONField(name = "synch_length")
    private int currentDuration;
    /**
     * headIcon is filled from the plain avatar key.
     */
    @JSONField(name = "avatar")
    private String headIcon;
    @JSONField(name = "history_id")
    private String historyId;

    /**
     * is_anchor arrives as an int and is kept as one; no boolean conversion happens here.
     */
    @JSONField(name = "is_anchor")
    private int isAnchor;

    @JSONField(name = "paid_length")
    private int paidDuration;

    /**
     * paid_section is kept as an int separate from paidDuration, and nothing in this class relates
     * the two.
     */
    @JSONField(name = "paid_section")
    private int paidSection;


    @JSONField(name = "report_time")
    private long reportTime;

    @JSONField(name = "room_id")
    private long roomId;

    /**
     * There is no annotation here, so the key rule is used; its getType remaps some stored codes
     * when read.
     */
    private SSWallRuleModel rule;
    @JSONField(name = "status")
    private int status;

    /**
     * create_time, report_time and status_time are longs, and each stays 0 when its key is absent.
     */
    @JSONField(name = "status_time")
    private long statusTime;
    @JSONField(name = "user_id")
    private long userId;
    /**
     * userName is filled from the key username; the annotation handles the difference in
     * capitalisation.
     */
    @JSONField(name = "username")
    private String userName;

    public long getCreateTime() {
        return createTime;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getHistoryId() {
        return historyId;
    }

    public int getIsAnchor() {
        return isAnchor;
    }

    public int getPaidDuration() {
        return paidDuration;
    }

    public int getPaidSection() {
        return paidSection;
    }

    public long getReportTime() {
        return reportTime;
    }

    public long getRoomId() {
        return roomId;
    }

    public SSWallRuleModel getRule() {
        return rule;
    }

    public int getStatus() {
        return status;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public void setIsAnchor(int isAnchor) {
        this.isAnchor = isAnchor;
    }

    public void setPaidDuration(int paidDuration) {
        this.paidDuration = paidDuration;
    }

    public void setPaidSection(int paidSection) {
        this.paidSection = paidSection;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRule(SSWallRuleModel rule) {
        this.rule = rule;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
