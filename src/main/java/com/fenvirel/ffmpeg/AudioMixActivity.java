/*
 * Lets the user choose a music track, place it on a span of a video sequence and preview the two
 * together, then returns the choice as an AudioMix result. The timeline view sets pointA and
 * pointB, the part of the video where music plays. The cut view sets clipStart and clipEnd, the
 * part of the track used. Video playback and seek callbacks drive a separate MediaPlayer: reaching
 * the A–B span seeks the music and starts it, and leaving the span pauses it. Title-bar menu id 9
 * packs this state into an AudioMix, sets it as the result and finishes.
 */
package com.fenvirel.ffmpeg;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.ffmpeg.model.AudioMix;
import com.fenvirel.material.MaterialChooseMusicActivity;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ContinuesVideoView;
import com.fenvirel.view.MusicCut.MusicCutClipsView;
import com.fenvirel.view.videoEditView.VideoEditTimelineView;
import com.fenvirel.view.videoEditView.TimeChangeListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

public class AudioMixActivity extends BaseActivity implements View.OnClickListener {

    private ContinuesVideoView videoView;
    private TextView timelineTabView;
    private TextView cutTabView;
    private ImageButton muteButton;
    private ImageButton dubbingButton;
    private TextView previewButton;
    private TranslateAnimation timelineAnimation;
    private TranslateAnimation cutAnimation;
    private VideoEditTimelineView timelineView;
    private MusicCutClipsView cutClipsView;
    /**
     * Start and end of the music span on the video timeline, in the same units as
     * videoView.getTotalTime(); pointB defaults to that total, so the default span covers the
     * whole video.
     */
    private int pointA;
    private int pointB;
    /**
     * Offsets into the music track; clipStart is passed to MediaPlayer.seekTo, which takes
     * milliseconds.
     */
    private long clipStart;
    private long clipEnd;
    /**
     * One player reused for every playback: controlPlayback resets it and loads the track again
     * each time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Null means no track is chosen yet; most handlers return early or show a toast in that case.
     */
    private MusicModel selectedMusic;
    private TextView musicNameView;

    /**
     * Swaps the visible panel between the timeline and the cut view, with slide animations and
     * matching tab enabled states and colours. It does nothing if the requested panel is already
     * visible.
     */
    private void switchTab(boolean showTimeline) {
        if (showTimeline) {
            if (timelineView.getVisibility() == View.INVISIBLE) {
                timelineView.startAnimation(timelineAnimation);
                cutClipsView.startAnimation(cutAnimation);
                timelineView.setVisibility(View.VISIBLE);
                cutClipsView.setVisibility(View.INVISIBLE);
                timelineTabView.setEnabled(false);
                cutTabView.setEnabled(true);
                timelineTabView.setTextColor(getResources().getColor(R.color.H));
                cutTabView.setTextColor(getResources().getColor(R.color.F));
            }
        } else {
            if (cutClipsView.getVisibility() == View.INVISIBLE) {
                if (selectedMusic == null) {
                    ToastUtils.show(getResources().getString(R.string.P1));
                    return;
                }
                // The cut view opens only when the whole span fits in the track. For example, a
                // span of 30000 against a 20000 track shows a toast and stays on the timeline.
                if (pointB - pointA > selectedMusic.getDuration()) {
                    ToastUtils.show(getResources().getString(R.string.or));
                    return;
                }

                Logger.warn("b - a %s duratation %s", pointB - pointA, selectedMusic.getDuration());
                // The first time, the cut view has no children and is built from the span length
                // and the track duration; after that only the span length is updated.
                if (cutClipsView.getChildCount() == 0) {
                    cutClipsView.setClipRange(pointB - pointA, selectedMusic.getDuration());
                } else {
                    cutClipsView.setClipsLength(pointB - pointA);
                }
                cutClipsView.setScrollPosition((int) clipStart);
                // The two animations swap roles here: the panel coming in uses timelineAnimation
                // and the one going out uses cutAnimation.
                cutClipsView.startAnimation(timelineAnimation);
                timelineView.startAnimation(cutAnimation);

                cutClipsView.setVisibility(View.VISIBLE);
                timelineView.setVisibility(View.INVISIBLE);
                timelineTabView.setEnabled(true);
                cutTabView.setEnabled(false);
                cutTabView.setTextColor(getResources().getColor(R.color.H));
                timelineTabView.setTextColor(getResources().getColor(R.color.F));
            }
        }
    }

    /**
     * Both are 450 ms horizontal slides sized by the view's own width. timelineAnimation enters
     * from one width to the left, and cutAnimation leaves toward one width to the right; Y stays
     * at 0.
     */
    private void initAnimations() {
        timelineAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        timelineAnimation.setDuration(450);
        cutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        cutAnimation.setDuration(450);
    }

    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        // The "videos" extra goes straight to the video view, and pointB starts at the video's
        // total time.
        List videos = (List) getIntent().getSerializableExtra("videos");
        videoView.setVideos(this, videos, false);
        pointB = videoView.getTotalTime();

        Serializable serializable = getIntent().getSerializableExtra("audio");
        // An "audio" extra restores an earlier mix: clip range, span, mute state and a MusicModel
        // rebuilt from it. getDelay() is read back as the track duration because
        // onTitleBarMenuClicked stores the duration in that field.
        if (serializable != null) {
            AudioMix audio = (AudioMix) serializable;
            clipStart = audio.getStartTime();
            clipEnd = audio.getEndTime();
            cutClipsView.setClipRange(clipEnd - clipStart, audio.getDelay());

            pointA = (int) audio.getPosition();
            pointB = (int) audio.getLength();

            // Tag true means the video's own sound is on, so setMuteMode gets the inverse.
            muteButton.setTag(audio.isEnabled());
            muteButton.setImageResource(audio.isEnabled() ? R.mipmap.N : R.mipmap.O);
            videoView.setMuteMode(!audio.isEnabled());

            MusicModel music = new MusicModel();
            music.setLocalPath(audio.getPath());
            music.setDuration((int) audio.getDelay(), true);
            music.setName(audio.getName());
            selectedMusic = music;
            musicNameView.setText(selectedMusic.getName());
        }
    }

    private void setListeners() {
        videoView.setPlayingStateListener(new ContinuesVideoView.PlayingStateListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
                // The music pauses whenever the video pauses.
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            }

            @Override
            public void onEnded() {
                if (selectedMusic == null) return;
                // With pointA at 0 the span starts where the video does, so the music restarts
                // from clipStart. Otherwise it is paused, and onMove starts it again once the
                // position reaches pointA.
                if (pointA == 0) {
                    startPlayback(true);
                } else {
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                }
            }
        });
        videoView.setModifyListener(new ContinuesVideoView.ModifyListener() {

            @Override
            public void onModify(int pos, int startTime, int endTime) {
                timelineView.setMaxTime(endTime, true);
            }
        });
        videoView.setMoveListener(new ContinuesVideoView.MoveListener() {

            @Override
            public void onMove(int position, int startTime, int endTime, boolean change) {
                if (change) return;
                if (selectedMusic == null) return;
                if (!mediaPlayer.isPlaying()) {
                    // Paused music starts when the position is within 100 of pointA, or strictly
                    // inside the span and more than 100 before pointB. With pointA 2000 and pointB
                    // 10000, positions 1950 and 5000 start it, but 9950 does not.
                    if (Math.abs(position - pointA) <= 100 || (position > pointA && position < pointB - 100)) {
                        int seekTo;
                        // A span longer than the track loops the music, so the offset wraps by the
                        // duration: pointA 2000, position 27000 and duration 20000 give 5000.
                        // Otherwise the offset is added to clipStart: clipStart 3000 and position
                        // 5000 with pointA 2000 give 6000.
                        if (pointB - pointA > selectedMusic.getDuration()) {
                            seekTo = (position - pointA) % selectedMusic.getDuration();
                        } else {
                            seekTo = (position - pointA) + (int) clipStart;
                        }
                        // A position just before pointA gives a negative value and is skipped. A
                        // result of 0 makes controlPlayback seek to clipStart instead.
                        if (seekTo >= 0) {
                            controlPlayback(true, seekTo);
                        }
                    }
                } else {
                    // Playing music pauses within 100 of pointB or anywhere outside the span.
                    if (Math.abs(position - pointB) <= 100 || (position < pointA || position > pointB)) {
                        mediaPlayer.pause();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch() {
                if (selectedMusic == null) return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onMoveStop(int position, int startTime, int endTime) {
                if (selectedMusic == null) return;
                // If the video is playing again after the drag, the music is left for onMove to
                // restart; otherwise it stays paused.
                if (videoView.isPlaying()) {
                    return;
                }
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            }
        });
        timelineView.setListener(new TimeChangeListener() {

            @Override
            public void onDragEnd(int textId, int time) {
            }

            @Override
            public void onTimeChanged(int textId, int time) {
                // textId 1 moves the A handle; any other id moves B.
                if (textId == 1) {
                    pointA = time;
                } else {
                    pointB = time;
                }
            }
        });

        cutClipsView.setOnCutListener(new MusicCutClipsView.CutListener() {

            @Override
            public void onRangeChanged(long startSeconds, long endSeconds) {
            }

            @Override
            public void onStateChanged(int status, long startSeconds, long endSeconds) {
                // Only status 0 saves the clip range; other states are ignored.
                if (status == 0) {
                    clipStart = startSeconds;
                    clipEnd = endSeconds;
                }
            }
        });
    }

    private void initViews() {
        videoView = findViewById(R.id.a1);
        // The video view is a square as wide as the screen.
        int size = ScreenInfo.screenWidth;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size, size);
        videoView.setLayoutParams(param);
        videoView.setTimerPeriod(200);
        timelineView = findViewById(R.id.Y0);
        cutClipsView = findViewById(R.id.T0);
        musicNameView = findViewById(R.id.j1);
        musicNameView.setOnClickListener(this);
        timelineTabView = findViewById(R.id.Z0);
        cutTabView = findViewById(R.id.U0);
        timelineTabView.setOnClickListener(this);
        // The screen opens on the timeline tab, so these enabled states match what switchTab(true)
        // sets.
        timelineTabView.setEnabled(false);
        cutTabView.setOnClickListener(this);
        cutTabView.setEnabled(true);
        muteButton = findViewById(R.id.V0);
        // The tag holds the video-sound flag as a Boolean. onClick, the dubbing intent and
        // onTitleBarMenuClicked read it back with a cast.
        muteButton.setTag(true);
        muteButton.setOnClickListener(this);
        dubbingButton = findViewById(R.id.X0);
        dubbingButton.setOnClickListener(this);
        previewButton = findViewById(R.id.W0);
        previewButton.setOnClickListener(this);
    }

    private void startPlayback(boolean play) {
        // Position 0 makes controlPlayback seek to clipStart.
        controlPlayback(play, 0);
    }

    /**
     * Rebuilds the player on every call: reset, set source, a blocking prepare, then seek. Because
     * 0 stands for "no position", a request for exactly 0 seeks to clipStart. An IOException is
     * only printed, and nothing plays.
     */
    private void controlPlayback(boolean play, int position) {
        if (selectedMusic == null) return;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(selectedMusic.getLocalPath());
            mediaPlayer.prepare();
            if (position != 0) mediaPlayer.seekTo(position);
            else mediaPlayer.seekTo((int) clipStart);
            if (play) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.f;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.ae;
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.warn("onActivityResult request code %s result %s %s", requestCode, resultCode, data);
        // Request 10 comes from the music picker and request 11 from the dubbing screen, as
        // started in onClick.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            selectedMusic = (MusicModel) data.getSerializableExtra("music");
            // If the new track is shorter than the span, a toast shows, the clip covers the whole
            // track and the timeline tab is shown. Otherwise the clip runs from the track start
            // for the span's length: span 2000–12000 gives clipEnd 10000, and the cut view is
            // rebuilt.
            if (pointB - pointA > selectedMusic.getDuration()) {
                ToastUtils.show(getResources().getString(R.string.or));
                clipStart = 0;
                clipEnd = selectedMusic.getDuration();
                switchTab(true);
            } else {
                clipStart = 0;
                clipEnd = pointB - pointA;
                cutClipsView.setClipRange(pointB - pointA, selectedMusic.getDuration());
            }
            // ".mp3" is removed only from the displayed name.
            musicNameView.setText(selectedMusic.getName().replace(".mp3", ""));
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The dubbing result restores the same fields as loadIntentData, but not the cut view
            // or the mute state. The 0 fallback to total time applies only to the timeline handle;
            // the pointB field keeps the returned value.
            AudioMix audio = (AudioMix) data.getSerializableExtra("audio");
            if (audio != null) {
                clipStart = audio.getStartTime();
                clipEnd = audio.getEndTime();
                pointA = (int) audio.getPosition();
                pointB = (int) audio.getLength();

                MusicModel music = new MusicModel();
                music.setLocalPath(audio.getPath());
                music.setDuration((int) audio.getDelay(), true);
                music.setName(audio.getName());
                selectedMusic = music;
                musicNameView.setText(selectedMusic.getName());

                Logger.warn("videoTimeA %s b %s", pointA, pointB);
                timelineView.setTimeA(pointA);
                timelineView.setTimeB(pointB > 0 ? pointB : videoView.getTotalTime());
            }
            // After the 500 delay the video restarts from 0, and the music starts with it only
            // when the span begins at 0, as in onEnded.
            BitmapUtil.postToMainDelayed(new Runnable() {

                @Override
                public void run() {
                    if (selectedMusic == null) return;
                    videoView.seekToPosition(0);
                    videoView.startPlayback();
                    if (pointA == 0) {
                        startPlayback(true);
                    } else {
                        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == timelineTabView) {
            switchTab(true);
        } else if (v == cutTabView) {
            switchTab(false);
        } else if (v == previewButton) {
            if (selectedMusic != null) {
                // Preview jumps the video to the span start and plays the music from clipStart.
                videoView.seekToTotalPosition(pointA, true);
                startPlayback(true);
            } else {
                ToastUtils.show(getResources().getString(R.string.P1));
            }
        } else if (v == muteButton) {
            // The old tag value decides the action: true (sound on) switches to the muted icon and
            // mutes the video.
            boolean enable = (boolean) v.getTag();
            v.setTag(!enable);
            int text;
            if (enable) {
                muteButton.setImageResource(R.mipmap.O);
                text = R.string.z;
            } else {
                muteButton.setImageResource(R.mipmap.N);
                text = R.string.A;
            }
            videoView.setMuteMode(enable);
            ToastUtils.show(getResources().getString(text));
        } else if (v == dubbingButton) {
            Intent intent = new Intent(this, VideoDubbingActivity.class);
            intent.putExtra("videos", (Serializable) (List) getIntent().getSerializableExtra("videos"));
            // The dubbing screen gets the same video list and a mute flag that is true when the
            // video sound is off.
            intent.putExtra("mute", !(boolean) muteButton.getTag());
            startActivityForResult(intent, 11);
        } else if (v == musicNameView) {
            startActivityForResult(new Intent(this, MaterialChooseMusicActivity.class), 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadIntentData, which writes into the views. The MediaPlayer
        // is created after the listeners that use it are registered.
        initViews();
        loadIntentData();
        setListeners();
        initAnimations();
        mediaPlayer = new MediaPlayer();
        // At the track's end the music starts again from clipStart.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                startPlayback(true);
            }
        });
        // After a 300 delay the timeline gets the total video time as its maximum, A–B edit mode
        // and the current span.
        videoView.postDelayed(new Runnable() {

            @Override
            public void run() {
                timelineView.show();
                timelineView.setMax(videoView.getTotalTime());
                timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
                timelineView.setTimeA(pointA);
                timelineView.setTimeB(pointB);
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        // Leaving the screen pauses both the video and the music.
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; it must not be used after this.
        mediaPlayer.release();
    }

    @Override
    protected void onTitleBarMenuClicked(int titleId) {
        // Menu id 9 saves. Length stores pointB, the span end, and Delay stores the track
        // duration, which the load paths read back as the duration.
        if (titleId == 9) {
            if (selectedMusic == null) {
                ToastUtils.show(getResources().getString(R.string.P1));
                return;
            }

            AudioMix audio = new AudioMix();
            audio.setPath(selectedMusic.getLocalPath());
            audio.setPosition(pointA);
            audio.setLength(pointB);
            audio.setStartTime(clipStart);
            audio.setEndTime(clipEnd);
            audio.setName(selectedMusic.getName());
            audio.setDelay(selectedMusic.getDuration());
            audio.setEnabled((boolean) muteButton.getTag());

            Intent intent = new Intent();
            intent.putExtra("audio", audio);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
