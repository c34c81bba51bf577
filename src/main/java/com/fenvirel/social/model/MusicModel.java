/*
 * Carries one music item's metadata, bound from JSON by fastjson, and derives display strings from
 * it: a short duration text, a file size text and an upload date. Duration is stored in
 * milliseconds. The JSON "length" value arrives in seconds and is scaled up on the way in, and
 * getMusicDuration scales it back down for formatting. A missing time reads as 0 for sorting and
 * as an empty upload date.
 */
package com.fenvirel.social.model;

import app.crypto.ChatFormatUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util2.CommonUtils;

public class MusicModel implements Serializable
{
	private String folderName;

	private int duration; // 歌曲时间

	private String from;

	private String iconUrl;

	private String id;

	private String localPath;

	private String name;

	private String singerName;

	private int size;

	private int state;

	private int status;

	private Date time;

	private String url;

	/**
	 * fastjson binds the JSON key "length" through this one-argument setter, so that value is
	 * treated as seconds.
	 */
	@JSONField(name = "length")
	public void setDuration(int time) {
		setDuration(time, false);
	}

	public void setDuration(int time, boolean isMillis) {
		// Example: setDuration(215, false) stores 215000, while setDuration(215, true) stores 215.
		// Seconds above 2147483 overflow int when multiplied by 1000.
		this.duration = time * (isMillis ? 1 : 1000);
	}

	public int getDuration() {
		return duration;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFrom() {
		return from;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	/**
	 * 用于排序集合
	 * 
	 * @return
	 */
	public long getLongTime() {
		// A null time gives 0, so entries without a time sort as the earliest.
		return time == null ? 0 : time.getTime();
	}

	public String getMusicDuration() {
		// Integer division drops any sub-second remainder, so 215999 ms is formatted as 215
		// seconds.
		return CommonUtils.formatDurationShort(duration / 1000);
	}

	public String getMusicSize() {
		return ChatFormatUtils.formatFileSize(size);
	}

	public String getName() {
		return name;
	}

	public String getSingerName() {
		return singerName;
	}

	public int getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}

	public Date getTime() {
		return time;
	}

	public String getUploadTime() {
		if (time == null) {
			return "";
		}
		// A new formatter is made on each call, since SimpleDateFormat holds mutable state. The
		// output is the date alone, without time of day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(time);
	}

	public String getUrl() {
		return url;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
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

	/**
	 * The JSON key is "singer", not the property name.
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "singer")
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
