/*
 * Holds one content item, used both as an element of SSContentListDataList's list and as the
 * content of SSWallModel. Counters, media URLs, size, position and topic data are plain values
 * with no logic. It is Serializable, so it can be serialized inside SSWallModel.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class SSWallContentModel implements Serializable {

	/**
	 * anchor_id is read as a long, while id is a String.
	 */
	@JSONField(name = "anchor_id")
	private long anchorId;
	
	/**
	 * authority, avatar, duration, height and the other unannotated fields use their own names as
	 * JSON keys.
	 */
	private int authority;
	
	private String avatar;
	/**
	 * The counters rename their keys with a Times suffix: comments, likes, rewards and shares map
	 * to commentTimes, likeTimes, rewardTimes and shareTimes.
	 */
	@JSONField(name = "comments")
	private int commentTimes;
	@JSONField(name = "cover_url")
	private String coverUrl;
	private int duration;
	@JSONField(name = "frame_url")
	private String frameUrl;
	
	private int height;
	
	private String id;
	
	/**
	 * lat and lng are doubles and stay 0.0 when absent, which looks the same as a real zero
	 * coordinate.
	 */
	private double lat;
	@JSONField(name = "likes")
	private int likeTimes;
	
	private double lng;

	private String location;

	/**
	 * pictureNum is read separately from the pictures list, so nothing here keeps it equal to
	 * pictures.size().
	 */
	@JSONField(name = "picture_num")
	private int pictureNum;
	
	/**
	 * The setter stores the given list reference and the getter returns that same reference, so a
	 * caller's changes show up in this object; Java serialization needs the list instance itself
	 * to be serializable.
	 */
	private List<String> pictures;
	
	@JSONField(name = "play_times")
	private int playTimes;
	
	@JSONField(name = "rewards")
	private int rewardTimes;
	@JSONField(name = "shares")
	private int shareTimes;
	
	/**
	 * status, time, top and type are raw numbers taken straight from the JSON, and this class maps
	 * none of them.
	 */
	private int status;
	private long time;
	private String title;
	
	private int top;
	/**
	 * topic_id and topic_name fill topicId and topicName; each stays null when its key is absent.
	 */
	@JSONField(name = "topic_id")
	private String topicId;
	@JSONField(name = "topic_name")
	private String topicName;

	/**
	 * transCode is filled from the lowercase transcode key.
	 */
	@JSONField(name = "transcode")
	private int transCode;
	
	private int type;
	@JSONField(name = "user_id")
	private long userId;
	@JSONField(name = "username")
	private String userName;
	
	public long getAnchorId() {
		return anchorId;
	}
	public int getAuthority() {
		return authority;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getCommentTimes() {
		return commentTimes;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public int getDuration() {
		return duration;
	}
	public String getFrameUrl() {
		return frameUrl;
	}
	public int getHeight() {
		return height;
	}
	public String getId() {
		return id;
	}
	public double getLat() {
		return lat;
	}
	public int getLikeTimes() {
		return likeTimes;
	}
	public double getLng() {
		return lng;
	}
	public String getLocation() {
		return location;
	}
	public int getPictureNum() {
		return pictureNum;
	}
	public List<String> getPictures() {
		return pictures;
	}
	public int getPlayTimes() {
		return playTimes;
	}
	public int getRewardTimes() {
		return rewardTimes;
	}
	public int getShareTimes() {
		return shareTimes;
	}
	public int getStatus() {
		return status;
	}
	public long getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public int getTop() {
		return top;
	}
	public String getTopicId() {
		return topicId;
	}
	public String getTopicName() {
		return topicName;
	}
	public int getTransCode() {
		return transCode;
	}
	public int getType() {
		return type;
	}
	public long getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public int getWidth() {
		return width;
	}
	/**
	 * videoUrl and width are declared after the getters; their placement has no effect on parsing,
	 * and video_url maps onto videoUrl.
	 */
	@JSONField(name = "video_url")
	private String videoUrl;
	
	private int width;

	public void setAnchorId(long anchorId) {
		this.anchorId = anchorId;
	}
	public void setAuthority(int authority) {
		this.authority = authority;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCommentTimes(int commentTimes) {
		this.commentTimes = commentTimes;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFrameUrl(String frameUrl) {
		this.frameUrl = frameUrl;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLikeTimes(int likeTimes) {
		this.likeTimes = likeTimes;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPictureNum(int pictureNum) {
		this.pictureNum = pictureNum;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	public void setRewardTimes(int rewardTimes) {
		this.rewardTimes = rewardTimes;
	}

	public void setShareTimes(int shareTimes) {
		this.shareTimes = shareTimes;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setTransCode(int transCode) {
		this.transCode = transCode;
	}

	public void setType(int type) {
		this.type = type;
	}


	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public void setWidth(int width) {
		this.width = width;
	}

}
