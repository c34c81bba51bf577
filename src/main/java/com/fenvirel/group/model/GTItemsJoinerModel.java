package com.fenvirel.group.model;

/**
 * One joiner of a task item, parsed from GTItemsModel's join_users JSON. status 0 means not done.
 */
public class GTItemsJoinerModel {

	private long id;
	private String name;
	private String icon;
	private int status;

	public String getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
