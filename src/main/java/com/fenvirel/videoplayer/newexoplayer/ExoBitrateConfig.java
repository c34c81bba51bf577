/*
 * Describes one quality choice: its bitrate and the group and track indices that locate it.
 */
package com.fenvirel.videoplayer.newexoplayer;

public class ExoBitrateConfig {

	/** 清晰度对应的码率 */
	public int bitrate;
	/** 清晰度对应的组id */
	public int groupIndex;
	/** 清晰度对应的子类id */
	public int trackIndex;

	public ExoBitrateConfig(int bitrate, int groupIndex, int trackIndex) {
		this.bitrate = bitrate;
		this.groupIndex = groupIndex;
		this.trackIndex = trackIndex;
	}

}
