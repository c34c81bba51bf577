/*
 * Holds one friend group row: local key, server group id, member count, update time, name, display
 * position and an update flag, which FriendGroupDao reads and writes column by column.
 */
package com.fenvirel.im.table;

import com.fenvirel.im.chat.AbsFriendGroup;

/** 好友分组 */
public class FriendGroup extends AbsFriendGroup {
	/**
	 * Selection flag kept only in memory; FriendGroupDao has no column for it, so it is false
	 * again after any reload.
	 */
	public boolean isChecked = false;
	
	private Long id;
	private long groupId;
	private int memberNums;
	private long updateTime;
	private String groupName;
	private long position;
	private int needUpdate;

	public FriendGroup() {
	}

	public FriendGroup(Long id) {
		this.id = id;
	}

	/**
	 * Boxed arguments are unboxed into primitive fields, so every argument except id and groupName
	 * must be non-null or the call throws NullPointerException.
	 */
	public FriendGroup(Long id, Long groupId, Integer memberNums,
			Long updateTime, String groupName, long position, Integer needUpdate) {
		this.id = id;
		this.groupId = groupId;
		this.memberNums = memberNums;
		this.updateTime = updateTime;
		this.groupName = groupName;
		this.position = position;
		this.needUpdate = needUpdate;
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public Long getId() {
		return id;
	}

	public Integer getMemberNums() {
		return memberNums;
	}

	public Integer getNeedUpdate() {
		return needUpdate;
	}

	public long getPosition() {
		return position;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMemberNums(Integer memberNums) {
		this.memberNums = memberNums;
	}

	public void setNeedUpdate(Integer needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

}
