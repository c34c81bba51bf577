/*
 * Holds the result of a bid, parsed from JSON by fastjson. Each field is filled through its
 * setter, using the @JSONField name as the key where one is given and the field name otherwise.
 * Callers read the values back through the getters. The embedded rule is parsed into
 * SSWallRuleModel, so its getType remapping applies when it is read.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SSCompeteResultModel {

    @JSONField(name = "anchor_avatar")
    private String anchorAvatar;
    @JSONField(name = "anchor_id")
    private long anchorId;
    @JSONField(name = "anchor_username")
    private String anchorNickname;
    @JSONField(name = "anchor_uid")
    private long anchorUserId;
    @JSONField(name = "content_id")
    private String contentId;
    /**
     * There is no annotation here, so the key is the field name, id; it is a String, while the
     * anchor and winner ids are longs.
     */
    private String id;
    /**
     * Read from the reward_fee key and stored as an int.
     */
    @JSONField(name = "reward_fee")
    private int reward;

    private SSWallRuleModel rule;
    /**
     * Filled from bid_status; the int code is passed through unchanged, and this class does no
     * mapping on it.
     */
    @JSONField(name = "bid_status")
    private int status;
    @JSONField(name = "winner_avatar")
    private String winnerAvatar;
    @JSONField(name = "winner_username")
    private String winnerNickname;
    /**
     * When winner_uid is missing from the JSON, this primitive keeps its default of 0.
     */
    @JSONField(name = "winner_uid")
    private long winnerUserId;

    public String getAnchorAvatar() {
        return anchorAvatar;
    }

    public long getAnchorId() {
        return anchorId;
    }

    public String getAnchorNickname() {
        return anchorNickname;
    }

    public long getAnchorUserId() {
        return anchorUserId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getId() {
        return id;
    }

    public int getReward() {
        return reward;
    }

    public SSWallRuleModel getRule() {
        return rule;
    }

    public int getStatus() {
        return status;
    }

    public String getWinnerAvatar() {
        return winnerAvatar;
    }

    public String getWinnerNickname() {
        return winnerNickname;
    }

    public long getWinnerUserId() {
        return winnerUserId;
    }

    public void setAnchorAvatar(String anchorAvatar) {
        this.anchorAvatar = anchorAvatar;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public void setAnchorNickname(String anchorNickname) {
        this.anchorNickname = anchorNickname;
    }

    public void setAnchorUserId(long anchorUserId) {
        this.anchorUserId = anchorUserId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setRule(SSWallRuleModel rule) {
        this.rule = rule;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWinnerAvatar(String winnerAvatar) {
        this.winnerAvatar = winnerAvatar;
    }

    public void setWinnerNickname(String winnerNickname) {
        this.winnerNickname = winnerNickname;
    }

    public void setWinnerUserId(long winnerUserId) {
        this.winnerUserId = winnerUserId;
    }
}
