/*
 * Holds one task item as fastjson builds it from JSON: each annotated field is bound to the
 * snake_case key named in its annotation, and the class has only plain getters and setters with no
 * logic. Because the annotation sets the JSON key, a Java field can be renamed without changing
 * which key fills it.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;

public class GTItemsModel {

	@JSONField(name = "max_num")
	int maxNum;

	@JSONField(name = "create_time")
	int createTime;

	/**
	 * Filled from the key intro, not describe.
	 */
	@JSONField(name = "intro")
	String describe;


	@JSONField(name = "duration")
	int duration;


	/**
	 * The key finish_num fills this count, and finish_time fills the int below it.
	 */
	@JSONField(name = "finish_num")
	int finishNum;


	@JSONField(name = "finish_time")
	int finishTime;


	@JSONField(name = "id")
	long id;

	@JSONField(name = "join_num")
	int joinNum;


	/**
	 * Kept as one String; nothing in this class splits it into separate users.
	 */
	@JSONField(name = "join_users")
	String joinUsers;

	@JSONField(name = "name")
	String name;

	/**
	 * Filled from the key process and kept as text, so no number is parsed out of it here.
	 */
	@JSONField(name = "process")
	String speed;


	/**
	 * Filled from the key status; what each number means is not fixed in this class.
	 */
	@JSONField(name = "status")
	int state;


	@JSONField(name = "task_id")
	long taskId;

	public int getCreateTime() {
		return createTime;
	}

	public String getDescribe() {
		return describe;
	}

	public int getDuration() {
		return duration;
	}

	public int getFinishNum() {
		return finishNum;
	}

	public int getFinishTime() {
		return finishTime;
	}

	public long getId() {
		return id;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public String getJoinUsers() {
		return joinUsers;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public String getName() {
		return name;
	}

	public String getSpeed() {
		return speed;
	}

	public int getState() {
		return state;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFinishNum(int finishNum) {
		this.finishNum = finishNum;
	}

	public void setFinishTime(int finishTime) {
		this.finishTime = finishTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}

	public void setJoinUsers(String joinUsers) {
		this.joinUsers = joinUsers;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

}
