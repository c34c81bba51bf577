/*
 * Plain bean for one notification, filled by fastjson. Snake_case keys such as "content_id",
 * "from_id", "from_name" and "from_type" map to camel-case fields. The nested "sender" and "reply"
 * objects become SimpleUser instances, and "_id" fills unreadId.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.SimpleUser;

import java.util.Date;

/**
 * 通知
 */
public class NotificationModel
{

	// 通知内容
	private String content;
	@JSONField(name = "content_id")
	private String contentId;
	@JSONField(name = "from_id")
	private String fromId;
	@JSONField(name = "from_name")
	private String fromName;

	@JSONField(name = "from_type")
	private int fromType;
	/**
	 * Bound from the JSON key "sender", so renaming the field leaves the wire name unchanged.
	 */
	@JSONField(name = "sender")
	private SimpleUser senderUser;
	// 通知时间
	private Date time;
	/**
	 * Bound from "reply". The field stays null when the response has no such object.
	 */
	@JSONField(name = "reply")
	private SimpleUser toReplyUser;

	/**
	 * type and fromType are raw integers whose values are not interpreted anywhere in this class.
	 */
	private int type;
	// 未读通知ID
	@JSONField(name = "_id")
	private String unreadId;
	public String getContent() {
		return content;
	}
	public String getContentId() {
		return contentId;
	}
	public String getFromId() {
		return fromId;
	}
	public String getFromName() {
		return fromName;
	}
	public int getFromType() {
		return fromType;
	}
	public SimpleUser getSenderUser() {
		return senderUser;
	}
	public Date getTime() {
		return time;
	}
	public SimpleUser getToReplyUser() {
		return toReplyUser;
	}
	public int getType() {
		return type;
	}
	public String getUnreadId() {
		return unreadId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public void setFromType(int fromType) {
		this.fromType = fromType;
	}
	public void setSenderUser(SimpleUser senderUser) {
		this.senderUser = senderUser;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public void setToReplyUser(SimpleUser toReplyUser) {
		this.toReplyUser = toReplyUser;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUnreadId(String unreadId) {
		this.unreadId = unreadId;
	}

}
