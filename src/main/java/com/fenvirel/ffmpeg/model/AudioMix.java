/*
 * Serializable value holder for one audio clip in a mix: its file path and name, length, position,
 * start and end times, delay and an enabled flag. Each accessor reads or writes its field directly
 * with no checks, so rules such as startTime not exceeding endTime are not enforced here.
 */
package com.fenvirel.ffmpeg.model;

import java.io.Serializable;

public class AudioMix implements Serializable {

	private long length;

	private long position;

	private String path;

	private String name;

	private long endTime;

	private long startTime;

	private long delay;

	/**
	 * Starts false, so a newly built mix stays disabled until setEnabled(true) is called.
	 */
	private boolean enabled;

	public long getEndTime() {
		return this.endTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getDelay() {
		return this.delay;
	}

	public long getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getPosition() {
		return position;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPosition(long position) {
		this.position = position;
	}
}
