/*
 * Subtitle entry holding a source image path, a time range and a placement rectangle, plus the
 * image rotated by 90 and 270 degrees and saved at cache paths. setSourceAndRender fills all image
 * fields from one decoded file. The bounds are kept as four floats and rebuilt into a RectF on
 * each read.
 */
package com.fenvirel.ffmpeg.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.Serializable;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.PrefsStore;

public class Subtitle implements Serializable {

	/**
	 * 原图保存路径。
	 */
	private String imagePath;

	/**
	 * 旋转90度后的保存路径。
	 */
	private String imagePath90;
	/**
	 * 旋转270度后的保存路径。
	 */
	private String imagePath270;

	private String text;

	private long startTime;

	private long endTime;

	/**
	 * Plain floats because RectF is not Serializable; setBounds copies them out and getBounds
	 * builds a new RectF on each call.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;

	/**
	 * Shrinks each side by 10 dp, e.g. bounds 0,0,200,100 with a padding of 30 px give
	 * 30,30,170,70.
	 */
	public RectF getPaddedBounds() {
		int padding = BitmapUtil.dpToPx(10);
		return new RectF(left + padding, top + padding, right - padding,
				bottom - padding);
	}

	public String getImagePath() {
		return imagePath;
	}

	public long getEndTime() {
		return endTime;
	}

	public RectF getBounds() {
		return new RectF(left, top, right, bottom);
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the text field, which setSourceAndRender fills with the source image path.
	 */
	public String getSourcePath() {
		return this.text;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setBounds(RectF bounds) {
		left = bounds.left;
		top = bounds.top;
		right = bounds.right;
		bottom = bounds.bottom;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Keeps the source path in text, then writes the original and both rotated bitmaps as PNG at
	 * quality 100 to cache files named after the current time.
	 */
	public void setSourceAndRender(String source) {
		this.text = source;
		this.imagePath = NetWorkManager.getCachePath("subtitle_" + System.currentTimeMillis());
		this.imagePath90 = NetWorkManager.getCachePath("subtitle_90_" + System.currentTimeMillis());
		this.imagePath270 = NetWorkManager.getCachePath("subtitle_270_" + System.currentTimeMillis());

		Bitmap origin = BitmapFactory.decodeFile(source);
		Bitmap back90 = BitmapUtil.rotateBitmap(origin, 90);
		Bitmap back270 = BitmapUtil.rotateBitmap(origin, 270);

		PrefsStore.saveBitmap(origin, new File(imagePath), Bitmap.CompressFormat.PNG, 100);
		PrefsStore.saveBitmap(back90, new File(imagePath90), Bitmap.CompressFormat.PNG, 100);
		PrefsStore.saveBitmap(back270, new File(imagePath270), Bitmap.CompressFormat.PNG, 100);
		
		Logger.warn("9999999999999999 %s 270 %s",imagePath90,imagePath270);
	}
}
