/*
 * SurfaceView that plays a looping video, either from a local path or after NetWorkManager
 * downloads it to a cache path. A MediaPlayer is created once the surface is valid, in
 * setVideoSource or surfaceCreated. It is released when the surface is destroyed or the view is
 * set to GONE. togglePlayback accepts at most one call per second; it stops a playing video or
 * starts playback, which prepares the player and resizes the view to the video's aspect ratio.
 */
package com.fenvirel.view;

import app.callback.DownloadCallback;

import app.util2.Logger;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.web.NetWorkManager;

import java.io.IOException;

import app.util2.BitmapUtil;
import app.util2.MyLogger;
import app.util2.StringUtils;

public class ImSmartVideoView extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer mediaPlayer;
	private boolean started = false;
	private String videoUrl;

	private long lastClickTime = 0;
	private boolean isLocalSource;

	public ImSmartVideoView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Keeps the current width and sets the height to videoHeight * width / videoWidth. For
	 * example, a 1280 x 720 video in a 1080 px wide view gets 607 px. The layout params must be
	 * MarginLayoutParams.
	 */
	private void adjustAspectRatio(int videoWidth, int videoHeight) {
		MyLogger.d("SmartVideoView-------video width = %s vHeight = %s ",videoWidth,videoHeight);
		int width = getWidth();
		int height = getHeight();

		Runnable requestLayout = new Runnable() {
			@Override
			public void run() {
				int width = getWidth();
				int viewHeight = videoHeight * width / videoWidth;

				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
				lp.width = width;
				lp.height = viewHeight;

				setLayoutParams(lp);
			}
		};
		// A zero width means the view has not been laid out yet, so the resize runs 100 ms later
		// and reads the width again then.
		if (width == 0) {
			BitmapUtil.postToMainDelayed(requestLayout, 100l);
		} else {
			requestLayout.run();
		}
	}

	// Rejects clicks that come within one second of the previous one
	private boolean isClickAllowed() {
		boolean returnValue = false;

		long currentTime = System.currentTimeMillis();
		// lastClickTime is updated on rejected calls too, so rapid taps keep extending the block.
		// Calls 800 ms and then a further 700 ms after an accepted one are both rejected.
		if (currentTime - lastClickTime < 1000L) {
			lastClickTime = currentTime;
			return false;
		} else {
			lastClickTime = currentTime;
			returnValue = true;
		}

		return returnValue;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			// Nulling the field lets surfaceCreated build a fresh player the next time the surface
			// appears.
			mediaPlayer = null;
			started = false;
		}
	}

	private void startPlayback() {

		BitmapUtil.postToMainDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after being posted; if the player was released in the meantime,
				// nothing happens.
				if (mediaPlayer != null)
					try {
						MyLogger.d("VideoWebManager.getMediaPath(mVideoUrl) %s",
								NetWorkManager.getCachePath(videoUrl));

						// A stopped or already prepared player cannot take a new data source;
						// reset() returns it to the idle state first.
						mediaPlayer.reset();

						mediaPlayer.setLooping(true);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						if (isLocalSource)
							mediaPlayer.setDataSource(videoUrl);
						else
							mediaPlayer.setDataSource(NetWorkManager.getCachePath(videoUrl));

						mediaPlayer.setDisplay(getHolder());
						mediaPlayer.prepare();

						adjustAspectRatio(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

						mediaPlayer.setVolume(0.5F, 0.5F);

						mediaPlayer.start();

						started = true;

					} catch (IOException e) {
						started = false;
						Logger.log("SmartVideoView, prepare failed " + e.getMessage());
						e.printStackTrace();
					}
			}
		}, 500l);
	}

	private void downloadAndPlay() {
		NetWorkManager.getManager().downloadFile(NetWorkManager.getCachePath(videoUrl), videoUrl,
				new DownloadCallback() {
					@Override
					public void onFailure(int errorCode, String error) {
						Logger.log("SmartVideoView, onFailure" + errorCode);
					}

					@Override
					public void onLoading(long total, long current) {
						// Playback starts once the reported progress reaches the total. A failure
						// is only logged and never starts playback.
						if (current >= total) {
							MyLogger.d(
									"SmartVideoView-------download finish!!!! %s",
									BitmapUtil.isMainThread());
							startPlayback();
						}
					}
				});
	}

	/**
	 * Stops without releasing; a later togglePlayback resets and prepares the same player again.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
	}

	public boolean isStarted() {
		return started;
	}

	public void togglePlayback() {
		// Ignored when no player exists yet or when the call falls inside the one-second window.
		// Remote sources go through downloadAndPlay on every start, and an empty URL starts
		// nothing.
		if (mediaPlayer != null && isClickAllowed()) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			else {
				if (!isLocalSource) {
					if (StringUtils.isNotEmptyText(videoUrl)) {
						downloadAndPlay();
					}
				} else {
					startPlayback();
				}
			}
		}
	}

	/**
	 * Only records the source and readies a player; playback begins through togglePlayback. If the
	 * surface is not valid yet, surfaceCreated creates the player later through the holder
	 * callback registered here.
	 */
	public void setVideoSource(final String url, boolean local) {
		isLocalSource = local;
		this.videoUrl = url;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
		} else {
			if (getHolder().getSurface().isValid()) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDisplay(getHolder());
			}
		}
		getHolder().addCallback(this);

		MyLogger.w("SmartVideoView-------surface url = %s",url);
	}


	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE releases the player; INVISIBLE keeps it.
		if (visibility == View.GONE)
			releasePlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		MyLogger.d("SmartVideoView-------surfaceChanged w = %s height = %s",width,height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		MyLogger.d("SmartVideoView-------surfaceCreated");

		if (mediaPlayer == null && holder != null && holder.getSurface().isValid()) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MyLogger.d("SmartVideoView-------surfaceDestroyed");
		releasePlayer();
	}
}
