/*
 * Carries the fields of an upload request for a space item. fastjson serializes it so that rId and
 * addChannel appear as r_id and add_channel. The constructor sets all four fields, and the setters
 * can change them later.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SpaceUploadRequestModel implements Serializable {
	@JSONField(name = "add_channel")
	private int addChannel; // 是否送到频道播出

	private String name; // 标题

	private String type; // 媒体格式

	@JSONField(name = "r_id")
	private String rId;

	public SpaceUploadRequestModel(String rId, String name, String type, int addChannel) {
		super();
		this.rId = rId;
		this.name = name;
		this.type = type;
		this.addChannel = addChannel;
	}

	public int getAddChannel() {
		return addChannel;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getrId() {
		return rId;
	}

	public void setAddChannel(int addChannel) {
		this.addChannel = addChannel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}
}
