/*
 * Builds the list of video upload quality modes offered to the user, each carrying the same video
 * duration, size and name plus a mode number with localized name and intro strings. The full list
 * holds modes 1, 2 and 3 in that order, and the low list holds only 2 and 3. The mode whose number
 * equals defaultModel gets the default suffix appended to its name, and if none matches, no name
 * gets the suffix.
 */
package com.fenvirel.transfer.model;

import android.content.Context;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;

public class VideoUploadModeModel {
	/**
	 * Mode number: 1 uses the high strings, 2 the medium ones and 3 the low ones.
	 */
	public int modeType;
	public String modelName;
	public String modelIntro;
	public long videoDuration;
	public long videoSize;
	public String videoName;

	/**
	 * Stores the arguments as given; modeIntro goes into the field modelIntro.
	 */
	public VideoUploadModeModel(int modeType, String modelName, String modeIntro, long videoDuration, long videoSize,
			String videoName) {
		this.modeType = modeType;
		this.modelName = modelName;
		this.modelIntro = modeIntro;
		this.videoDuration = videoDuration;
		this.videoSize = videoSize;
		this.videoName = videoName;
	}

	/**
	 * 获取所有上传模式，默认模式的名称后追加标记
	 */
	public static ArrayList<VideoUploadModeModel> getAllUploadModeModelHashtable(Context context, long videoDuration,
			long videoSize, String videoName, int defaultModel) {
		ArrayList<VideoUploadModeModel> modeHashtable = new ArrayList<VideoUploadModeModel>();
		// For defaultModel 1 the name becomes the high name followed by the default suffix; for 2
		// or 3 it is the plain high name.
		VideoUploadModeModel uploadModeModel = new VideoUploadModeModel(1,
				defaultModel == 1 ? context.getString(R.string.upload_mode_high_name) + context.getString(R.string.upload_mode_default_suffix) : context.getString(R.string.upload_mode_high_name), context.getString(R.string.upload_mode_high_intro),
				videoDuration, videoSize, videoName);
		modeHashtable.add(uploadModeModel);
		uploadModeModel = new VideoUploadModeModel(2, defaultModel == 2 ? context.getString(R.string.upload_mode_medium_name) + context.getString(R.string.upload_mode_default_suffix) : context.getString(R.string.upload_mode_medium_name),
				context.getString(R.string.upload_mode_medium_intro), videoDuration, videoSize, videoName);
		modeHashtable.add(uploadModeModel);
		uploadModeModel = new VideoUploadModeModel(3, defaultModel == 3 ? context.getString(R.string.upload_mode_low_name) + context.getString(R.string.upload_mode_default_suffix) : context.getString(R.string.upload_mode_low_name),
				context.getString(R.string.upload_mode_low_intro), videoDuration, videoSize, videoName);
		modeHashtable.add(uploadModeModel);
		return modeHashtable;
	}

	/**
	 * 获取较低的上传模式（模式2和3）
	 */
	public static ArrayList<VideoUploadModeModel> getLowUploadModeModelHashtable(Context context, long videoDuration,
			long videoSize, String videoName, int defaultModel) {
		ArrayList<VideoUploadModeModel> modeHashtable = new ArrayList<VideoUploadModeModel>();
		// Mode 1 is absent here, so passing defaultModel 1 leaves both names without the suffix.
		VideoUploadModeModel uploadModeModel = new VideoUploadModeModel(2,defaultModel == 2 ? context.getString(R.string.upload_mode_medium_name) + context.getString(R.string.upload_mode_default_suffix) : context.getString(R.string.upload_mode_medium_name),
				context.getString(R.string.upload_mode_medium_intro), videoDuration, videoSize, videoName);
		modeHashtable.add(uploadModeModel);
		uploadModeModel = new VideoUploadModeModel(3, defaultModel == 3 ? context.getString(R.string.upload_mode_low_name) + context.getString(R.string.upload_mode_default_suffix) : context.getString(R.string.upload_mode_low_name),
				context.getString(R.string.upload_mode_low_intro), videoDuration, videoSize, videoName);
		modeHashtable.add(uploadModeModel);
		return modeHashtable;
	}
}
