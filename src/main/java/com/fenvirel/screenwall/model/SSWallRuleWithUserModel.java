/*
 * Extends the rule model with anchor and user fields, but redeclares every rule field as its own
 * private field with the same annotation. It also overrides each rule getter and setter to use
 * those copies. As a result, calls, including those made through an SSWallRuleModel reference,
 * read and write this class's fields, while the inherited private fields keep their defaults.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SSWallRuleWithUserModel extends SSWallRuleModel implements Serializable {

    /**
     * anchor_id, anchor_type, avatar, uid and username are public, so they can be read or written
     * directly as well as through their accessors.
     */
    @JSONField(name = "anchor_id")
    public long anchor_id;

    @JSONField(name = "anchor_type")
    public int anchor_type;
    @JSONField(name = "avatar")
    public String avatar;
    @JSONField(name = "auction_deadline")
    private long competeDeadline;

    @JSONField(name = "auction_duration")
    private int competeTimeLimit;

    /**
     * description has no annotation, so the key description is used, as in the parent.
     */
    private String description;

    @JSONField(name = "max_member")
    private int maxMember;

    @JSONField(name = "synch_room_id")
    private long multiRoomId;

    @JSONField(name = "renewal_price")
    private int renewPrice;

    @JSONField(name = "start_price")
    private int startPrice;

    @JSONField(name = "synch_duration")
    private int tpDuration;

    /**
     * This type field shadows the parent's, and setType here never touches the parent's copy.
     */
    @JSONField(name = "synch_type")
    private int type;


    /**
     * uid is filled from the uid key and is separate from anchor_id.
     */
    @JSONField(name = "uid")
    public long uid;
    @JSONField(name = "username")
    public String username;
    /**
     * The accessor names keep the underscores of the public fields, as in getAnchor_id for
     * anchor_id.
     */
    public long getAnchor_id() {
        return anchor_id;
    }

    public int getAnchor_type() {
        return anchor_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCompeteDeadline() {
        return competeDeadline;
    }

    public int getCompeteTimeLimit() {
        return competeTimeLimit;
    }

    public String getDescription() {
        return description;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public long getMultiRoomId() {
        return multiRoomId;
    }

    public int getRenewPrice() {
        return renewPrice;
    }

    public int getStartPrice() {
        return startPrice;
    }

    public int getTpDuration() {
        return tpDuration;
    }

    /**
     * Repeats the parent's remapping on this class's own field, so a stored 6 still reads as 1;
     * the two copies are separate, and a change to one mapping is not picked up by the other.
     */
    public int getType() {
        // map the extended types onto the basic ones without changing the stored value
        int type = this.type;
        if (type > 4) {
            if (type == 5) {
                type = 4;
            } else if (type == 6) {
                type = 1;
            } else if (type == 7) {
                type = 3;
            }
        }
        return type;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setAnchor_id(long anchor_id) {
        this.anchor_id = anchor_id;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompeteDeadline(long competeDeadline) {
        this.competeDeadline = competeDeadline;
    }

    public void setCompeteTimeLimit(int competeTimeLimit) {
        this.competeTimeLimit = competeTimeLimit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public void setMultiRoomId(long multiRoomId) {
        this.multiRoomId = multiRoomId;
    }

    public void setRenewPrice(int renewPrice) {
        this.renewPrice = renewPrice;
    }

    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    public void setTpDuration(int tpDuration) {
        this.tpDuration = tpDuration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
