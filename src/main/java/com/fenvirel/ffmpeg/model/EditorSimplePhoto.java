/*
 * Serializable holder pairing a picture's preview URL with its local file path.
 */
package com.fenvirel.ffmpeg.model;

import java.io.Serializable;

public class EditorSimplePhoto implements Serializable {

	/**
	 * Protected so subclasses can assign these fields directly, bypassing the setters.
	 */
	protected String previewUrl;

	protected String localPath;

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	
}
