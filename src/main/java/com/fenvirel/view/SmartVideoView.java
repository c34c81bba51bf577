/*
 * Video surface that loads once both a URL and a live surface exist: setVideoUrl and
 * surfaceCreated each call loadVideo if the other has already happened. Remote URLs are downloaded
 * to NetWorkManager's cache path first, while local paths play directly. startPlayback prepares
 * the player after a delay of 500. The player is released when the surface is destroyed or the
 * view goes GONE.
 */
package com.fenvirel.view;

import app.callback.DownloadCallback;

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
import java.util.Timer;
import java.util.TimerTask;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

public class SmartVideoView extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private Timer timer;

	/**
	 * Starts muted; the value is applied only inside startPlayback, so changing it later does not
	 * affect a player that is already prepared.
	 */
	private boolean muted = true;
	private boolean isLocalFile = false;
	/**
	 * When true the video loops and starts at once; when false it is resized to the video's shape
	 * and left paused near its first frame.
	 */
	private boolean autoPlay = true;

	private String videoUrl;

	private TimerTask timerTask;
	/**
	 * Blocks overlapping loads. It is cleared when a download completes or fails, or right after a
	 * local playback is scheduled.
	 */
	private boolean loading = false;

	public SmartVideoView(Context context) {
		this(context, null);
	}

	public SmartVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private void adjustVideoSize(int vWidth, int vHeight) {
		Logger.debug("SmartVideoView-------video width = %s vHeight = %s ", vWidth, vHeight);
		if (autoPlay == false) {
			int viewWidth = getWidth();
			// Keeps the view width and scales the height by the video's aspect ratio, then centres
			// vertically. For example, a 1080-wide view with a 1920x1080 video gets a height of
			// 607.
			int viewHeight = viewWidth * vHeight / vWidth;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.topMargin = (getHeight() - viewHeight) / 2;
			params.width = viewWidth;
			params.height = viewHeight;
			setLayoutParams(params);

		}
	}

	private void release() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void startPlayback() {
		BitmapUtil.postToMainDelayed(new Runnable() {
			@Override
			public void run() {
				// The player may have been released during the delay; in that case nothing
				// happens.
				if (mediaPlayer != null) {
					try {
						Logger.debug("VideoWebManager.getMediaPath(mVideoUrl) %s",
								NetWorkManager.getCachePath(videoUrl));
						// reset returns the player to its idle state so that setDataSource is
						// accepted when the player is reused.
						mediaPlayer.reset();
						mediaPlayer.setLooping(autoPlay);
						if (SmartVideoView.this.muted) {
							mediaPlayer.setVolume(0, 0);
						}
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setDataSource(isLocalFile ? videoUrl : NetWorkManager.getCachePath(videoUrl));
						mediaPlayer.setDisplay(getHolder());
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							    cancelTimerTask();
							}
						});
						mediaPlayer.prepare();
						adjustVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
						if (autoPlay) {
							mediaPlayer.start();
						} else {
							mediaPlayer.seekTo(1);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, 500);
	}


	/**
	 * 播放监听
	 */
	public static interface OnSmartVideoListener {
		
	}

	/**
	 * 是否静音
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	private void loadVideo() {
		if (loading) {
			return;
		} else {
			loading = true;
		}
		if (isLocalFile) {
			startPlayback();
			loading = false;
		} else {
			// 下载
			final String requestedUrl = videoUrl;
			// requestedUrl holds the URL at request time. If setVideoUrl changed it in the
			// meantime, this result is ignored and loading restarts for the new URL, but only
			// while a surface exists.
			NetWorkManager.getManager().downloadFile(NetWorkManager.getCachePath(videoUrl), videoUrl, new DownloadCallback() {
				
				@Override
				public void onLoading(long total, long current) {
					// Only the progress report where current reaches total ends the load.
					if (current >= total) {
						loading = false;
						Logger.debug("SmartVideoView-------download finish!!!! %s",BitmapUtil.isMainThread()) ;
						if (!requestedUrl.equals(videoUrl)) {
							if (surfaceHolder != null)
								loadVideo();
							return;
						}
						startPlayback();
					}
				}
				@Override
				public void onFailure(int status, String error) {
					loading = false;
					Logger.debug("SmartVideoView-------download error!!!! %s",error) ;
					if (!requestedUrl.equals(videoUrl) && surfaceHolder != null)
						loadVideo();
				}
			});
		}
	}
	
	private void cancelTimerTask() {
		   if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
}

	public void setVideoUrl(String url) {
		if (CommonUtils.isEmptyText(url)) {
			return;
		}
		videoUrl = url;
		// Anything not starting with "http", https included, is treated as a local file path.
		isLocalFile = !url.startsWith("http");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
		}
		// Registering here lets surfaceCreated start the load later. If the surface already
		// exists, the load starts right away instead.
		getHolder().addCallback(SmartVideoView.this);
		if (surfaceHolder != null)
			loadVideo();
		Logger.warn("SmartVideoView-------surface url = %s", url);
	}


	/**
	 * 获取当前位置
	 */
	public long getCurrentPositon() {
		if (mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		return 0L;
	}

	/**
	 * 获取总时长
	 */
	public long getDuration() {
		if (mediaPlayer != null)
			return mediaPlayer.getDuration();
		return 0L;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	/**
	 * 开始播放
	 */
	public void play() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying())
			mediaPlayer.start();
	}


	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// GONE frees the player; only a later surfaceCreated creates a new one.
		if (visibility == View.GONE) {
			release();
		}
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setOnSmartVideoListener(OnSmartVideoListener listener) {

	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.debug("SmartVideoView-------surfaceChanged w = %s height = %s", width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug("SmartVideoView-------surfaceCreated--" + holder.getSurface());
		surfaceHolder = holder;
		if (mediaPlayer == null) {
			// Without a valid surface no player is made, so a later loadVideo reaches
			// startPlayback, which then does nothing.
			if (holder.getSurface().isValid()) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDisplay(holder);
			}
		}
		if (CommonUtils.isNotEmptyText(videoUrl))
			loadVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug("SmartVideoView-------surfaceDestroyed");
		surfaceHolder = null;
		release();
		cancelTimerTask();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
