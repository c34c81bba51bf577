/*
 * Holds one wall entry parsed from JSON, nesting a content item and a rule. Both nested types are
 * Serializable like this class, so an entry can be serialized whole.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SSWallModel implements Serializable {

	/**
	 * active_time is a long and stays 0 when absent.
	 */
	@JSONField(name = "active_time")
	private long activeTime;

	@JSONField(name = "anchor_id")
	private long anchorId;
	private String avatar;

	/**
	 * content is parsed from the content key into SSWallContentModel and is null when that key is
	 * missing.
	 */
	private SSWallContentModel content;
	private int degree;
	@JSONField(name = "history_id")
	private String historyId;

	private String id;
	/**
	 * is_follow is kept as an int code, not a boolean.
	 */
	@JSONField(name = "is_follow")
	private int isFollow;
	@JSONField(name = "room_id")
	private long roomId;

	/**
	 * rule uses the rule key; reading its type goes through SSWallRuleModel.getType, which remaps
	 * some codes.
	 */
	private SSWallRuleModel rule;
	private int status;
	private int type;
	@JSONField(name = "user_id")
	private long userId;

	/**
	 * This field is unannotated, so the key username matches it directly; avatar, degree, id,
	 * status and type work the same way.
	 */
	private String username;
	public long getActiveTime() {
		return activeTime;
	}
	public long getAnchorId() {
		return anchorId;
	}
	public String getAvatar() {
		return avatar;
	}
	public SSWallContentModel getContent() {
		return content;
	}
	public int getDegree() {
		return degree;
	}
	public String getHistoryId() {
		return historyId;
	}
	public String getId() {
		return id;
	}
	public int getIsFollow() {
		return isFollow;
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
	public int getType() {
		return type;
	}
	public long getUserId() {
		return userId;
	}
	public String getUsername() {
		return username;
	}
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}
	public void setAnchorId(long anchorId) {
		this.anchorId = anchorId;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setContent(SSWallContentModel content) {
		this.content = content;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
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
	public void setType(int type) {
		this.type = type;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
