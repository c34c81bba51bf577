package com.fenvirel.social.model;

import java.io.Serializable;

/**
 * One folder of the personal space: id, name, item count and the time that serves as the paging
 * cursor.
 */
public class SpaceFolderModel implements Serializable {

	private String id;

	private String name;

	private int count;

	private long time;

	public int getCount() {
		return count;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
