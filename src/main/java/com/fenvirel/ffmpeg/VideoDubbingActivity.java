/*
 * Records a microphone voice-over while a list of videos plays in a ContinuesVideoView, then
 * replays that recording in step with the video and returns it as an AudioMix result. Recording
 * starts and stops through toggleRecording, which stores the video offset where recording began
 * (startPosition) and its length (recordedDuration). After each stop, stopRecording prepares a
 * MediaPlayer from the recorded file. The move listener uses the two offsets to start or pause
 * that player as the video position changes. Recording state is read from the record button's
 * text, and title bar menu 9 packs the offsets into the result.
 */
package com.fenvirel.ffmpeg;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.ffmpeg.model.AudioMix;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ContinuesVideoView;
import com.fenvirel.web.NetWorkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.Logger;
import com.fenvirel.utils.UIUtils;

/**
 * 视频配音页面
 */
public class VideoDubbingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Videos passed in the "videos" extra; when empty, a picker is opened instead.
	 */
	private List videoList;
	private ContinuesVideoView videoView;
	private ImageView previewImage;
	private Button recordButton;
	private Button secondaryButton;
	private Button playPauseButton;
	private MediaRecorder recorder;
	private String audioPath;
	private MediaPlayer audioPlayer;
	/**
	 * Video position at the moment recording started, used as the audio's offset into the video.
	 */
	private long startPosition = 0;
	/**
	 * Length of the last recording in video time, from its start position to where it stopped.
	 */
	private long recordedDuration = 0;
	/**
	 * Only type 0 lets the record button record; other types show the play/pause button instead.
	 */
	private int videoType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoList = (List) getIntent().getSerializableExtra("videos");
		videoType = getIntent().getIntExtra("video_type", 0);
		initViews();
		videoView.setMoveListener(new ContinuesVideoView.MoveListener() {
			@Override
			public void onMove(final int position, int currentIndex, int currentPosition, boolean totalDurationChanged) {
				// Audio sync runs only after a recording has produced a prepared player and no
				// recording is in progress.
				if(!CommonUtils.isNotEmptyText(audioPath)) {
					return;
				}
				if (audioPlayer == null) {
					return;
				}
				if (isRecording()) {
					return;
				}
				UIUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// With startPosition 2000 and recordedDuration 5000, position 3500 seeks
						// the audio to 1500 and starts it, position 7500 pauses it, and positions
						// up to 2000 leave it untouched.
						if (position > startPosition + recordedDuration) {
							if (audioPlayer.isPlaying()) {
								audioPlayer.pause();
							}
						} else if (position > startPosition) {
							if (!audioPlayer.isPlaying()) {
								audioPlayer.seekTo((int) (position - startPosition));
								audioPlayer.start();
							}
						}
					}
				});
				
			}
			
			@Override
			public void onMoveStop(int position, int currentIndex, int currentPosition) {
			
			}
			
			@Override
			public void onStartTrackingTouch() {
			
			}
		});
		videoView.setPlayingStateListener(new ContinuesVideoView.PlayingStateListener() {
			@Override
			public void onStart() {
			
			}
			
			@Override
			public void onEnded() {
				if (getString(R.string.C6).equals(recordButton.getText())) {
					// 视频播放结束时仍在录音,则停止录音
					toggleRecording(true);
				}
			}
			
			@Override
			public void onPause() {
			
			}
		});
		// With no videos, request code 11 opens the picker and onActivityResult plays the chosen
		// video.
		if (CommonUtils.isEmptyCollection(videoList)) {
			Intent intent = new Intent(this, VideoPickerActivity.class);
			startActivityForResult(intent, 11);
			return;
		}
		videoView.playVideos(this, videoList);
		videoView.setMuteMode(getIntent().getBooleanExtra("mute", true));
	}
	
	/**
	 * 切换录音状态
	 *
	 * @param isEnded 是否自动播放完毕
	 */
	private void toggleRecording(boolean isEnded) {
		// The button's selected flag tracks whether this call starts or stops recording.
		if (!recordButton.isSelected()) {
			// 开始录制
			recordButton.setSelected(true);
			recordButton.setText(R.string.C6);
			videoView.startPlayback();
			startRecording();
			// The start offset is read after playback and the recorder have started, so the audio
			// lines up with the video from that point.
			startPosition = videoView.getCurrentPP();
		} else {
			stopRecording();
			// At the end of playback the total time is used, so a recording from 2000 in a
			// 10000-long video gets length 8000.
			recordedDuration = (isEnded ? videoView.getTotalTime() : videoView.getCurrentPP()) - startPosition;
			videoView.pausePlayback();
			// A failed recording clears audioPath and shows B6; a usable one shows A6. Either way
			// the text stops being C6, which isRecording relies on.
			recordButton.setText(CommonUtils.isEmptyText(audioPath) ? R.string.B6 : R.string.A6);
			recordButton.setSelected(false);
		}
	}
	
	private void initViews() {
		videoView = (ContinuesVideoView) findViewById(R.id.vB);
		recordButton = (Button) findViewById(R.id.uB);
		UIUtils.setRoundBackground(recordButton, Color.TRANSPARENT, Color.WHITE, 3,
				UIUtils.dpToPx(50));
		recordButton.setOnClickListener(this);
		if (videoType == 1) {
			recordButton.setText(R.string.Wa);
		}
		secondaryButton = (Button) findViewById(R.id.sB);
		secondaryButton.setVisibility(View.GONE);
		secondaryButton.setOnClickListener(this);
		
		playPauseButton = (Button) findViewById(R.id.rB);
		playPauseButton.setVisibility(videoType == 0 ? View.GONE : View.VISIBLE);
		playPauseButton.setOnClickListener(this);
		
		previewImage = (ImageView) findViewById(R.id.tB);
		previewImage.setOnClickListener(this);
	}
	
	@Override
	protected int myLayoutId() {
		return R.layout.k1;
	}
	
	@Override
	protected int myTitleBarTextMenu() {
		return R.string.Ui;
	}
	
	@Override
	protected boolean needBackGround() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v == recordButton) {
			if (videoType == 0) {
				toggleRecording(false);
			}
		} else if (v == secondaryButton) {
			// 暂不用
		} else if (v == playPauseButton) {
			// The tag holds the play state as a Boolean; a missing tag counts as paused.
			boolean isPlaying = v.getTag() == null ? false : (boolean) v.getTag();
			if (isPlaying) {
				videoView.pausePlayback();
				playPauseButton.setTag(false);
				playPauseButton.setText(R.string.Xa);
			} else {
				videoView.startPlayback();
				playPauseButton.setTag(true);
				playPauseButton.setText(R.string.Va);
			}
		} else if (v == previewImage) {
			videoView.restart();
		}
	}
	
	@Override
	protected void onTitleBarMenuClicked(int menuId) {
		switch (menuId) {
			case 9:
				// Menu 9 needs a finished recording, and it is refused while the button still
				// reads as recording.
				if (CommonUtils.isEmptyText(audioPath) || isRecording()) {
					UIUtils.showToast(R.string.z6, 1);
					return;
				}
				videoView.pausePlayback();
				// The preview player is released here because the activity finishes right after.
				if (audioPlayer != null) {
					if (audioPlayer.isPlaying()) {
						audioPlayer.stop();
					}
					audioPlayer.release();
					audioPlayer = null;
				}
				Intent data = new Intent();
				AudioMix audio = new AudioMix();
				audio.setPath(audioPath);
				// With start 2000 and length 5000, delay and end time become 5000, position 2000
				// and length 7000, and the clip starts at 0.
				audio.setDelay(recordedDuration);
				audio.setPosition(startPosition);
				audio.setLength(startPosition + recordedDuration);
				audio.setStartTime(0L);
				audio.setEndTime(recordedDuration);
				audio.setName(getString(R.string.lf));
				data.putExtra("audio", audio);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 是否正在录音
	 *
	 * @return true or false
	 */
	private boolean isRecording() {
		// Recording state is derived from the button text, so every change to that text also
		// changes this result.
		return getString(R.string.C6).equals(recordButton.getText());
	}
	
	/**
	 * 开始录音
	 */
	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// Each recording gets its output path from NetWorkManager.
		audioPath = NetWorkManager.getAudioRecordPath();
		
		recorder.setOutputFile(audioPath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			audioPath = null;
		}
	}
	
	/**
	 * 停止录音
	 */
	private void stopRecording() {
		if (recorder != null) {
			try {
				// stop throws when nothing usable was recorded; the path is then dropped so that
				// the file is never played back or returned.
				recorder.stop();
			} catch (RuntimeException e) {
				// 未录到有效数据
				audioPath = null;
			}
			recorder.release();
			recorder = null;
		}
		// The preview image, which restarts the video when tapped, is shown after any stop, even
		// one without audio.
		previewImage.setVisibility(View.VISIBLE);
		if (CommonUtils.isEmptyText(audioPath)) {
			return;
		}
		if (audioPlayer == null) {
			audioPlayer = new MediaPlayer();
			audioPlayer.setLooping(false);
		}
		// Resetting lets one player be reused across repeated recordings.
		audioPlayer.reset();
		try {
			audioPlayer.setDataSource(audioPath);
			audioPlayer.prepare();
		} catch (IOException ex) {
			Logger.warn("audio player prepare failed %s", ex);
			audioPlayer.release();
			audioPlayer = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			if (data == null) {
				return;
			}
			LocalImageHelper.LocalVideoFile v = (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
			if (v != null) {
				EditorSimpleVideo video = new EditorSimpleVideo();
				video.setLocalPath(v.getFilePath());
				video.setDuration(v.getDuration());
				// This local list hides the field, so the field keeps the value from the intent.
				List videoList = new ArrayList(1);
				videoList.add(video);
				videoView.playVideos(this, videoList);
				videoView.setMuteMode(getIntent().getBooleanExtra("mute", true));
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses the video view so that it does not keep playing in the
		// background.
		videoView.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recorder and player are released in case the activity closes mid-recording or during
		// playback.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}
}
