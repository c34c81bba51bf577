/*
 * Holds one shared file or folder entry as fastjson fills it from JSON, with media details such as
 * audio length, video duration, icon and pixel text. It also has two fields that JSON does not
 * fill, selectedState and localPath. tag decides whether the entry is a folder: isFolder tests for
 * 0, and getFileType returns type only when tag is 1.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupFileModel  {

	@JSONField(name = "length")
	int audioLength;

	@JSONField(name = "count")
	int count;

	@JSONField(name = "url")
	String downloadUrl;

	@JSONField(name = "f_from")
	int fileFrom;

	/**
	 * The size is a long while most counts here are int, so values past the int range still fit.
	 */
	@JSONField(name = "size")
	long fileSize;

	@JSONField(name = "folder_id")
	String folderId;

	/**
	 * This id is text, while the troop and user ids are numbers.
	 */
	@JSONField(name = "id")
	String id;

	@JSONField(name = "name")
	String name;

	@JSONField(name = "nickname")
	String nickName;

	@JSONField(name = "parent_id")
	String parentId;

	/**
	 * Has no key annotation and starts at 0.
	 */
	int selectedState;


	/**
	 * Starts at 1, so if the JSON has no tag key, the entry counts as a file and getFileType
	 * passes type through.
	 */
	@JSONField(name = "tag")
	int tag = 1;

	@JSONField(name = "task_id")
	int taskId;

	@JSONField(name = "task_type")
	int taskType;

	/**
	 * GroupFileDataSource sends this time from the last loaded entry as the next last_id.
	 */
	@JSONField(name = "time")
	long time;
	
	@JSONField(name = "troop_id")
	long troopId;

	@JSONField(name = "type")
	int type;

	@JSONField(name = "user_id")
	int userId;

	@JSONField(name = "duration")
	int videoDuration;

	@JSONField(name = "icon")
	String videoIcon;


	@JSONField(name = "pixel")
	String videoPixel;

	@JSONField(name = "r_id")
	int rId;

	/**
	 * Starts as an empty string rather than null, and no annotation binds it to JSON.
	 */
	String localPath="";

	public int getAudioLength() {
		return audioLength;
	}

	public int getCount() {
		return count;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getFileFrom() {
		return fileFrom;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * With tag 1 and type 2 this returns 2. With tag 0, a folder, it returns 4 whatever type
	 * holds, and the same happens for any tag other than 1.
	 */
	public int getFileType() {
		if (getTag() == 1)
			return getType();
		return 4;

	}

	public String getFolderId() {
		return folderId;
	}

	public String getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getParentId() {
		return parentId;
	}

	

	public int getSelectedState() {
		return selectedState;
	}

	public int getTag() {
		return tag;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getTaskType() {
		return taskType;
	}

	public long getTime() {
		return time;
	}

	public long getTroopId() {
		return troopId;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public String getVideoIcon() {
		return videoIcon;
	}

	public String getVideoPixel() {
		return videoPixel;
	}

	public int getrId() {
		return rId;
	}

	/**
	 * Only tag 0 counts as a folder. Tag 2, for example, is neither a folder here nor passes its
	 * type through getFileType.
	 */
	public boolean isFolder() {
		return tag == 0;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFileFrom(int fileFrom) {
		this.fileFrom = fileFrom;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	

	public void setSelectedState(int selectedState) {
		this.selectedState = selectedState;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTroopId(long troopId) {
		this.troopId = troopId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public void setVideoIcon(String videoIcon) {
		this.videoIcon = videoIcon;
	}

	public void setVideoPixel(String videoPixel) {
		this.videoPixel = videoPixel;
	}

	public void setrId(int rId) {
		this.rId = rId;
	}

	

}
