/*
 * Holds one app user read from JSON, where the keys nickname, headicon and user_id fill the name,
 * icon and id fields.
 */
package com.fenvirel.custom.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AppUserModel {

	@JSONField(name="nickname")
	private String nickName;
	
	@JSONField(name="headicon")
	private String headIcon;
	
	@JSONField(name="user_id")
	private long userId;
	
	/**
	 * Has no JSONField; its accessors are isManager and setManager, whose names differ from the
	 * field.
	 */
	private boolean isManager;

	public String getNickName() {
		return nickName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public long getUserId() {
		return userId;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isManager() {
		return isManager;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}
	
	
}
