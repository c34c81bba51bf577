/*
 * Receives the fields the server returns after a music upload. fastjson maps the keys "music_icon"
 * and "music_id" onto the camel-case properties, and binds key by its own name.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 音乐文件上传成功后返回的数据
 */
public class MusicUploadReturnModel
{
	private String key;
	@com.alibaba.fastjson.annotation.JSONField(name = "music_icon")
	private String musicIcon;
	@com.alibaba.fastjson.annotation.JSONField(name = "music_id")
	private String musicId;

	public String getKey() {
		return key;
	}

	public String getMusicIcon() {
		return musicIcon;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMusicIcon(String musicIcon) {
		this.musicIcon = musicIcon;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

}
