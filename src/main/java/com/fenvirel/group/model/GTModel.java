/*
 * Holds one task summary as fastjson builds it from JSON: counts, creator and owner details,
 * timing, progress and status, each bound by annotation to a snake_case key. Several fields take
 * names that differ from their keys, such as describe from intro, personNum from join_num, speed
 * from process, state from status and type from owner_type. The class has only getters and setters
 * and no logic.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;

public class GTModel


{
	
	
	/**
	 * Filled from content_count; content_finish fills the field below it.
	 */
	@JSONField(name = "content_count")
	int contentCount;

	
	@JSONField(name = "content_finish")
	int contentFinish;

	
	@JSONField(name = "create_time")
	int createTime;

	
	@JSONField(name = "creator_id")
	long creatorId;

	/**
	 * Unlike its neighbours, it has no key annotation. fastjson can still fill it through
	 * setTroopId when a key troopId is present; otherwise it stays 0 unless code sets it.
	 */
	long troopId;

	
	@JSONField(name = "intro")
	String describe;

	
	@JSONField(name = "duration")
	int duration;

	
	@JSONField(name = "finish_time")
	int finishTime;

	/**
	 * The creator's avatar comes from creator_headicon, and the creator's nickname comes from
	 * creator_nickname further down.
	 */
	@JSONField(name = "creator_headicon")
	String iconUrl;

	@JSONField(name = "id")
	long id;

	/**
	 * The item value is held as raw text, and nothing in this class parses it.
	 */
	@JSONField(name = "item")
	String itemsDataString;

	
	@JSONField(name = "name")
	String name;

	@JSONField(name = "creator_nickname")
	String nickname;

	
	@JSONField(name = "owner_id")
	long ownerId;

	
	/**
	 * Filled from the key join_num.
	 */
	@JSONField(name = "join_num")
	int personNum;

	
	/**
	 * Filled from the key process and kept as text rather than a number.
	 */
	@JSONField(name = "process")
	String speed;

	
	/**
	 * Filled from the key status; the meaning of each value is not defined in this class.
	 */
	@JSONField(name = "status")
	int state;
	
	@JSONField(name = "task_type")
	int taskType;

	/**
	 * Filled from owner_type, while the separate task_type key fills taskType.
	 */
	@JSONField(name = "owner_type")
	int type;

	public int getContentCount() {
		return contentCount;
	}

	public int getContentFinish() {
		return contentFinish;
	}

	public int getCreateTime() {
		return createTime;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public String getDescribe() {
		return describe;
	}

	public int getDuration() {
		return duration;
	}

	public int getFinishTime() {
		return finishTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * GTListDataSource reads this id from the last loaded task and sends it as last_id to request
	 * the next page.
	 */
	public long getId() {
		return id;
	}

	public String getItemsDataString() {
		return itemsDataString;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public int getPersonNum() {
		return personNum;
	}

	public String getSpeed() {
		return speed;
	}

	public int getState() {
		return state;
	}

	public int getTaskType() {
		return taskType;
	}

	public long getTroopId() {
		return troopId;
	}

	public int getType() {
		return type;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public void setContentFinish(int contentFinish) {
		this.contentFinish = contentFinish;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFinishTime(int finishTime) {
		this.finishTime = finishTime;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setItemsDataString(String itemsDataString) {
		this.itemsDataString = itemsDataString;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public void setPersonNum(int personNum) {
		this.personNum = personNum;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setTroopId(long troopId) {
		this.troopId = troopId;
	}

	public void setType(int type) {
		this.type = type;
	}

}
