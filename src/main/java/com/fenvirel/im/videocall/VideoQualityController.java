/*
 * Turns a seek bar position into a camera capture format. Each progress change maps the position
 * onto an exponential bitrate curve. It then picks the best of six fixed 30 fps formats for that
 * bitrate and shows the size and fps in statusText. Releasing the bar sends the chosen width,
 * height and fps to the CaptureFormatListener. Position 0 selects 0 by 0 at 0 fps and shows
 * "muted".
 */
package com.fenvirel.im.videocall;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.webrtc.CameraEnumerationAndroid.CaptureFormat;

public class VideoQualityController implements OnSeekBarChangeListener {
	private TextView statusText;
	private CallFragment.CaptureFormatListener callback;
	private int selectedWidth;
	private int selectedHeight;
	private int selectedFps;
	private double targetBitrate;
	private final List supportedFormats = Arrays.asList(new CaptureFormat(1280, 720, 0, 30000),
			new CaptureFormat(960, 540, 0, 30000), new CaptureFormat(640, 480, 0, 30000),
			new CaptureFormat(480, 360, 0, 30000), new CaptureFormat(320, 240, 0, 30000),
			new CaptureFormat(256, 144, 0, 30000));
	/**
	 * When both formats reach at least 15 fps at targetBitrate, or their fps tie, the larger pixel
	 * area wins. Otherwise the higher estimated fps wins, so Collections.max favours size once a
	 * frame rate is smooth enough.
	 */
	private final Comparator formatComparator = new Comparator() {
		public int compareFormats(CaptureFormat first, CaptureFormat second) {
			int firstFps = estimateFramerate(targetBitrate, first);
			int secondFps = estimateFramerate(targetBitrate, second);
			return (firstFps >= 15 && secondFps >= 15) || firstFps == secondFps
					? first.width * first.height - second.width * second.height
					: firstFps - secondFps;
		}

		@Override
		public int compare(Object first, Object second) {
			return compareFormats((CaptureFormat) first, (CaptureFormat) second);
		}
	};

	/**
	 * Divides the bitrate by the pixel count and caps the result at framerate.max, which is in
	 * thousandths (30000 = 30 fps), then divides by 1000. Example: a target of 27,648,000,000 at
	 * 1280x720 gives 30000, which becomes 30 fps.
	 */
	private int estimateFramerate(double bitrate, CaptureFormat format) {
		return (int) Math
				.round(Math.min((double) format.framerate.max, (double) ((int) Math.round(bitrate / (double) (format.width * format.height)))) / 1000.0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress == 0) {
			this.selectedWidth = 0;
			this.selectedHeight = 0;
			this.selectedFps = 0;
			this.statusText.setText("muted");
		} else {
			long maxBitrate = Long.MIN_VALUE;
			Iterator iterator = this.supportedFormats.iterator();

			while (iterator.hasNext()) {
				CaptureFormat format = (CaptureFormat) iterator.next();
				// The top product is 1280 * 720 * 30000 = 27,648,000,000, past the int range,
				// hence the long casts.
				maxBitrate = Math.max(maxBitrate, (long) format.width * (long) format.height * (long) format.framerate.max);
			}

			double fraction = (double) progress / 100.0D;
			// At progress 50, (e^1.5 - 1) / (e^3 - 1) is about 0.1824, so the target is about
			// 5.04e9. 640x480 then estimates 16 fps and 960x540 only 10, so 640x480 at 16 fps is
			// chosen. At progress 100, 1280x720 reaches 30 fps and wins.
			this.targetBitrate = (Math.exp(3.0D * fraction) - 1.0D) / (Math.exp(3.0D) - 1.0D) * (double) maxBitrate;
			CaptureFormat bestFormat = (CaptureFormat) Collections.max(this.supportedFormats, this.formatComparator);
			this.selectedWidth = bestFormat.width;
			this.selectedHeight = bestFormat.height;
			this.selectedFps = this.estimateFramerate(this.targetBitrate, bestFormat);
			this.statusText.setText(String.format("%s_%s %sfps", this.selectedWidth, this.selectedHeight, this.selectedFps));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Capture is reconfigured only on release, so dragging just updates the label. If progress
		// never changed, the listener gets the zeros the fields start with.
		this.callback.onCaptureFormatChange(this.selectedWidth, this.selectedHeight, this.selectedFps);
	}

	public VideoQualityController(TextView statusText, CallFragment.CaptureFormatListener callback) {
		this.statusText = statusText;
		this.callback = callback;
	}
}
