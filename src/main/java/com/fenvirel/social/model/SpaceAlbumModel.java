/*
 * Holds one album image record that fastjson reads and writes, with folder_name and url mapped
 * onto folderName and imageUrl. compareTo puts the newest records first by upload time. Helper
 * getters give a formatted size, a yyyy-MM-dd upload date and the time in epoch milliseconds.
 */
package com.fenvirel.social.model;

import app.crypto.ChatFormatUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpaceAlbumModel implements Serializable, Comparable<SpaceAlbumModel> {
	@JSONField(name = "folder_name")
	private String folderName;
	private String from; // 数据来源值

	private String id; // 相册ID

	@JSONField(name = "url")
	private String imageUrl; // 图片URL

	private String name; // 图片名称

	private String pixel; // 图片分辨率

	private int size; // 图片大小

	private Date time; // 上传时间

	/**
	 * Orders by time, newest first: if this is 10:00 and album is 12:00,
	 * album.getTime().compareTo(getTime()) is positive, so the 12:00 album sorts first. A record
	 * without a time sorts after one with a time, and so does a null argument. Two null times
	 * compare equal.
	 */
	public int compareTo(SpaceAlbumModel album) {
		if (album == null)
			return -1;

		if (getTime() != null && album.getTime() != null)
			return album.getTime().compareTo(getTime());

		if (getTime() == null && album.getTime() == null)
			return 0;

		if (getTime() == null)
			return 1;

		return -1;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns 0 when no time is set, otherwise milliseconds since the epoch.
	 */
	public long getLongTime() {
		if(time == null){
			return 0;
		}else{
			return time.getTime();
		}
	}

	public String getName() {
		return name;
	}

	public String getPicSize() {
		return ChatFormatUtils.formatSize(size);
	}

	public String getPixel() {
		return pixel;
	}

	public int getSize() {
		return size;
	}

	public Date getTime() {
		return time;
	}

	public String getUploadTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(time);
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
