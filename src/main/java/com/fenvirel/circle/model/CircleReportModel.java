/*
 * Holds one report parsed by fastjson. Each @JSONField name is the JSON key the field is read from
 * and written to, so the Java names can differ from the keys.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * One report on a circle article: who reported it, the article, the reason and when.
 */
public class CircleReportModel {

	/**
	 * A primitive long, so it stays 0 when the JSON has no "user_id" key.
	 */
	@JSONField(name = "user_id")
	private long userId;

	@JSONField(name = "nickname")
	private String userName;

	@JSONField(name = "headicon")
	private String avatarUrl;

	/**
	 * Read from the "topic_id" key, so the article id is whatever the JSON calls the topic id.
	 */
	@JSONField(name = "topic_id")
	private String articleId;

	@JSONField(name = "title")
	private String articleTitle;

	@JSONField(name = "reason")
	private String reason;

	/**
	 * Filled by fastjson from the "time" key, and null when that key is absent.
	 */
	@JSONField(name = "time")
	private Date time;

	public String getArticleId() {
		return articleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getReason() {
		return reason;
	}

	public Date getTime() {
		return time;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
