/*
 * Extends the photo holder with a name and a duration, which is either set directly or read from
 * the file by VideoEditor.
 */
package com.fenvirel.ffmpeg.model;

import app.util2.CommonUtils;
import app.util2.VideoEditor;

public class EditorSimpleVideo extends EditorSimplePhoto {

	private String name;

	private long duration;

	/**
	 * Goes through the init=false path, so a plain path assignment never reads the file and leaves
	 * duration unchanged.
	 */
	@Override
	public void setLocalPath(String localPath) {
		setLocalPathWithDuration(localPath, false);
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Divides by 1000 and truncates before formatting, e.g. 90500 becomes 90.
	 */
	public String getDurationText() {
		return CommonUtils.formatDurationShort((int) (duration / 1000L));
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocalPathWithDuration(String localPath, boolean init) {
		this.localPath = localPath;
		if (init) {
			duration = VideoEditor.getVideoDuration(localPath);
		}
	}
}
