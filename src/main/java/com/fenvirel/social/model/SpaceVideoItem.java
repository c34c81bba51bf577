/*
 * Holds one video record from a user's space, with fastjson mapping icon, in_channel, play_url,
 * pixel and from onto differently named fields. compareTo puts the newest records first by upload
 * time. Several getters turn raw fields into display strings: duration through CommonUtils, size
 * through ChatFormatUtils, state through string resources, and the date as yyyy-MM-dd.
 */
package com.fenvirel.social.model;

import app.crypto.ChatFormatUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util2.CommonUtils;

public class SpaceVideoItem implements Comparable<SpaceVideoItem>, Serializable {

	@JSONField(name="icon")
	private String cover; // 封面

	private String definition; // 分辨率

	private int duration; // 时长

	@JSONField(name = "folder_name")
	private String folderName; // 文件夹名称

	private String id; // 视频ID

	@JSONField(name="in_channel")
	private boolean inChannel; // 视频是否送到频道播出
	
	private String name; // 视频名称

	@JSONField(name="play_url")
	private String playURL;

	@JSONField(name="pixel")
	private String resolution; // 视频分辨率

	private int size; // 视频大小
	
	@JSONField(name="from")
	private int sourceFrom; // 来源

	private int state; // 视频状态

	private String tags; // 标签

	private Date time; // 上传时间

	/**
	 * Descending by time, like the album model: if this is 09:00 and content is 11:00, the result
	 * is positive, so the 11:00 video comes first. Records without a time, and a null argument,
	 * sort after records that have one.
	 */
	public int compareTo(SpaceVideoItem content) {
		if (content == null)
			return -1;

		if (getTime() != null && content.getTime() != null)
			return content.getTime().compareTo(getTime());

		if (getTime() == null && content.getTime() == null)
			return 0;

		if (getTime() == null)
			return 1;

		return -1;
	}

	public String getCover() {
		return cover;
	}

	public String getDefinition() {
		return definition;
	}

	public int getDuration() {
		return duration;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPlayURL() {
		return playURL;
	}

	public String getResolution() {
		return resolution;
	}

	public int getSize() {
		return size;
	}

	public int getSourceFrom() {
		return sourceFrom;
	}

	public int getState() {
		return state;
	}

	public String getTags() {
		return tags;
	}

	public Date getTime() {
		return time;
	}

	public String getTimeDuration() {
		return CommonUtils.formatDurationShort(duration);
	}

	public String getVideoSize() {
		return ChatFormatUtils.formatSize(size);
	}

	public String getVideoState() {
		// Values below 3 (0, 1 or 2) give statePending, exactly 3 gives stateDone, and anything
		// above 3 gives stateFailed. The text comes from the application's resources, so it
		// follows the device locale.
		return VideoHomeApplication.getInstance().getString(state < 3 ? R.string.statePending : (state == 3 ? R.string.stateDone : R.string.stateFailed));
	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone, so the same
	 * time can show as a different day on devices set to different zones.
	 */
	public String getVideoTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(time);
	}

	public boolean isInChannel() {
		return inChannel;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInChannel(boolean isInChannel) {
		this.inChannel = isInChannel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSourceFrom(int sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
