/*
 * Holds the shared fields of a circle, read from JSON by fastjson, and exposes them through plain
 * getters and setters. The @JSONField names map server keys such as avatar, circle_name, manage
 * and rss_count onto differently named fields. Because the class is Serializable, subclasses such
 * as CircleModel and ResCircleModelUnread carry these fields when serialized.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BaseCircleModel implements Serializable {
	private String id;
	private String intro;
	@JSONField(name = "avatar")
	private String iconUrl ;
	@JSONField(name = "circle_name")
	private String name;
	private long type;
	@JSONField(name = "manage")
	private int manageType;
	@JSONField(name = "rss_count")
	private int orderCount = 0;
	@JSONField(name = "member_count")
	private int memberCount = 0;
	@JSONField(name = "new_topics")
	private int newCount = 0;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

	
	/**
	 * CircleModel overrides this setter so that the title key also fills the name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setManageType(int manageType) {
		this.manageType = manageType;
	}

	public int getManageType() {
		return manageType;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setType(long type) {
		this.type = type;
	}

	public long getType() {
		return type;
	}

}
