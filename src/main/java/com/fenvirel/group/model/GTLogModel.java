/*
 * Holds one task log entry as fastjson fills it from JSON. The annotations bind snake_case keys to
 * the fields, including who acted, their avatar and nickname, and the entry's text and time.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;

public class GTLogModel
{

	/**
	 * The field keeps the snake_case name and is typed String, unlike the numeric ids around it;
	 * its accessors are getUser_id and setUser_id.
	 */
	@JSONField(name = "user_id")
	String user_id;

	/**
	 * GTLogDataSource reads this id from the last loaded entry and sends it as the next last_id.
	 */
	@JSONField(name = "id")
	long id;

	@JSONField(name = "intro")
	String describe;


	/**
	 * Kept as a long, while taskId below is an int.
	 */
	@JSONField(name = "time")
	long time;


	@JSONField(name = "task_id")
	int taskId;

	/**
	 * Filled from the key headicon.
	 */
	@JSONField(name = "headicon")
	String iconUrl;

	@JSONField(name = "nickname")
	String nickname;

	public String getDescribe() {
		return describe;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public int getTaskId() {
		return taskId;
	}

	public long getTime() {
		return time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	

}
