/*
 * Receives the result of a video upload from JSON, where fastjson maps video_id to id and
 * video_img_url to videoImgUrl while key keeps its name; it has only getters and setters.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoUploadReturnModel {
	@JSONField(name = "video_id")
	private String id;
	private String key;
	@JSONField(name = "video_img_url")
	private String videoImgUrl;

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}

}
