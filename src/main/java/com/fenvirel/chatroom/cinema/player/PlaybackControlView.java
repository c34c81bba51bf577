/*
 * Implements a player control overlay for a SimpleExoPlayer that shows play/pause state, elapsed
 * and total time and a seek bar, and forwards taps and seeks to a CinemaPlayerListener instead of
 * acting on the player itself. setPlayer registers the inner ComponentListener on the player, so
 * state, timeline and discontinuity events refresh the widgets; the same listener also receives
 * scrubs from the ExoTimeBar. Two Runnables posted on this view handle timing: a progress tick
 * that reschedules itself while playback is neither idle nor ended, and an auto-hide timer whose
 * deadline is kept in hideAtMs so it can be re-posted after reattachment. Widgets are only updated
 * while visible and attached, but the onProgress callback fires on every tick.
 */
package com.fenvirel.chatroom.cinema.player;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.util.Util;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoplayer.newexoplayer.ExoTimeBar;

import com.google.android.exoplayer2.PlaybackParameters;

import java.util.Formatter;
import java.util.Locale;

public class PlaybackControlView extends FrameLayout implements View.OnClickListener {

    /**
     * Single instance registered on both the player and the time bar; keeping this reference lets
     * setPlayer remove it from the previous player.
     */
    private final ComponentListener componentListener;
    private CinemaPlayerListener controllerListener;
    private SimpleExoPlayer player;


    private int controlsMode = 1; //播放模式为1
    /**
     * Toggled by the J5 button and set by updateFullScreen; picks which of the two mipmap icons
     * the button shows.
     */
    private boolean fullScreen = true;

    /**
     * Refreshes progress. updateProgress reposts it, so it acts as the progress tick loop.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Hides the controller. resetHideTime and onAttachedToWindow schedule it as the auto-hide
     * timer.
     */
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Zero or negative disables auto-hide, because resetHideTime then stores C.TIME_UNSET instead
     * of a deadline.
     */
    private int showTimeoutMs;
    /**
     * Absolute uptimeMillis deadline for hiding, or C.TIME_UNSET when none is pending; kept apart
     * from the posted Runnable so onAttachedToWindow can reschedule it.
     */
    private long hideAtMs;

    private boolean isAttached;
    /**
     * True between onScrubStart and onScrubStop; while set, updateProgress leaves positionView
     * alone so the drag position from onScrubMove is not overwritten.
     */
    private boolean scrubbing;

    private View playButton;
    private View pauseButton;
    private ImageButton fullScreenButton;

    private TextView durationView;
    private TextView positionView;

    private ExoTimeBar timeBar;

    /**
     * Reused by updateTimeline to read the seekable flag without allocating a window on each call.
     */
    private Timeline.Window currentWindow;
    private StringBuilder formatBuilder;
    private Formatter formatter;


    public PlaybackControlView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        showTimeoutMs = 5000;
        currentWindow = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        componentListener = new ComponentListener();

        // The time bar reports scrubs to componentListener, while the buttons report to this
        // view's onClick.
        LayoutInflater.from(context).inflate(R.layout.Z1, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        durationView = (TextView) findViewById(R.id.j4);
        positionView = (TextView) findViewById(R.id.Z4);

        timeBar = (ExoTimeBar) findViewById(R.id.a5);
        timeBar.setListener(componentListener);

        playButton = findViewById(R.id.X4);
        pauseButton = findViewById(R.id.V4);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        fullScreenButton = (ImageButton) findViewById(R.id.J5);
        fullScreenButton.setOnClickListener(this);

        findViewById(R.id.m4).setOnClickListener(this);
    }


    /**
     * Restarts the countdown from now: with the default 5000 ms at uptime 20000, hideAtMs becomes
     * 25000. The Runnable is posted only when attached; otherwise onAttachedToWindow posts it
     * later from hideAtMs.
     */
    private void resetHideTime() {
        // Dropping the pending hide first keeps repeated calls from stacking timers.
        removeCallbacks(hideAction);

        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (isAttached) {
                postDelayed(hideAction, showTimeoutMs);
            }
        } else {
            hideAtMs = C.TIME_UNSET;
        }
    }


    private void updateAll() {
        updatePlayPauseButton();
        updateTimeline();
        updateProgress();
    }

    private void updateTimeline() {
        // Skipped while hidden or detached; show calls updateAll, so the bar catches up when it
        // reappears.
        if (!isVisible() || !isAttached) {
            return;
        }

        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        // With no player or an empty timeline, isSeekable stays false and the time bar is
        // disabled.
        boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
        boolean isSeekable = false;

        if (haveNonEmptyTimeline) {
            timeline.getWindow(player.getCurrentWindowIndex(), currentWindow);
            isSeekable = currentWindow.isSeekable;
        }

        if (timeBar != null) {
            timeBar.setEnabled(isSeekable);
        }
    }

    // 更新播放按钮的情况
    private void updatePlayPauseButton() {
        // With no player set, the play button is shown.
        if (player != null && player.getPlayWhenReady()) {
            pauseButton.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
        } else {
            playButton.setVisibility(VISIBLE);
            pauseButton.setVisibility(GONE);
        }
    }

    // 更新进度条状态
    private void updateProgress() {
        long delayMs;
        long position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
            if (controllerListener != null) {
                this.controllerListener.onProgress(position, player.getDuration());
            }
        }

        if (isVisible() && isAttached) {
            if (player != null) {
                long bufferedPosition = player.getBufferedPosition();
                long duration = player.getDuration();
                if (durationView != null) {
                    durationView.setText(" / " + Util.getStringForTime(formatBuilder, formatter, duration));
                }
                if (positionView != null && !scrubbing) {
                    positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
                }

                if (timeBar != null) {
                    timeBar.setPosition(position);
                    timeBar.setBufferedPosition(bufferedPosition);
                    timeBar.setDuration(duration);
                }
            }
        }

        // Removing first keeps a single pending tick even when player callbacks call this between
        // ticks.
        removeCallbacks(updateProgressAction);
        // 1 为空闲状态，4 为播放结束，3 为就绪
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // No tick is queued when idle, ended or without a player; the loop stops until a state
        // change calls this again.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                // 对齐到下一整秒刷新
                long mediaTime = position % 1000;
                delayMs = 1000 - mediaTime;
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                // Paused or buffering: refresh once a second without aligning.
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }


    /**
     * Returns the player currently being controlled by this view, or null if no player
     * is set.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }


    /**
     * Returns the period for which controls should be visible, in milliseconds.
     */
    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * Hides the controller.
     */
    public void hide() {
        // Acting only when visible means repeated calls notify the listener once.
        if (isVisible()) {
            setVisibility(GONE);
            removeCallbacks(hideAction);
            // Clearing the deadline keeps a later reattach from re-posting a hide.
            hideAtMs = C.TIME_UNSET;
            if (controllerListener != null) {
                controllerListener.onControlsVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        // Resumes a hide scheduled while detached: hideAtMs 25000 at uptime 23000 posts with 2000
        // ms, and a deadline already passed hides at once.
        if (hideAtMs != C.TIME_UNSET) {
            long delayMs = hideAtMs - SystemClock.uptimeMillis();
            if (delayMs <= 0) {
                hide();
            } else {
                postDelayed(hideAction, delayMs);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener every tap is ignored; taps handled here do not restart the auto-hide
        // timer.
        if (controllerListener != null) {
            int id = view.getId();
            // The play button is forwarded as onControllerHidden and the pause button as
            // onPrepared; changing playback is left to the listener.
            if (id == R.id.X4) {
                if (controllerListener != null) {
                    controllerListener.onControllerHidden();
                }
            } else if (id == R.id.V4) {
                if (controllerListener != null) {
                    controllerListener.onPrepared();
                }
            } else if (id == R.id.J5) {
                // 全屏点击事件
                fullScreen = !fullScreen;
                fullScreenButton.setImageResource(fullScreen ? R.mipmap.e : R.mipmap.f);
                if (controllerListener != null) {
                    controllerListener.onPlayStateChanged(fullScreen);
                }
            } else if (id == R.id.m4) {
                if (controllerListener != null) {
                    controllerListener.onFullScreenClick();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // hideAtMs is kept so onAttachedToWindow can resume the countdown; only the hide Runnable
        // is cancelled here, while cancelUpdates removes both.
        isAttached = false;
        removeCallbacks(hideAction);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setControlsMode(int controlsMode) {
        this.controlsMode = controlsMode;
    }

    /**
     * The progress loop starts again on the next updateProgress call, such as from a player state
     * change.
     */
    public void cancelUpdates() {
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Sets the state without notifying the listener, unlike the button tap; hideBtn set to true
     * removes the button from layout.
     */
    public void updateFullScreen(boolean fullScreen, boolean hideBtn) {
        this.fullScreen = fullScreen;
        if (fullScreenButton != null) {
            fullScreenButton.setImageResource(fullScreen ? R.mipmap.e :R.mipmap.f);
            fullScreenButton.setVisibility(hideBtn ? GONE : VISIBLE);
        }
    }

    public void setListener(CinemaPlayerListener controlListener) {
        this.controllerListener = controlListener;
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Passing the same player does nothing; null detaches the old one and updateAll resets the
        // buttons to play.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        updateAll();
    }

    /**
     * Takes effect on the next resetHideTime; an already pending hide keeps its old deadline.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /**
     * Shows the controller.
     */
    public void show() {
        // Widgets refresh only when becoming visible, but the countdown always restarts and the
        // listener is always notified, so calling this while shown extends the timeout.
        if (!isVisible()) {
            setVisibility(VISIBLE);
            updateAll();
        }
        resetHideTime();
        if (controllerListener != null) {
            controllerListener.onControlsVisibilityChanged(true);
        }
    }

    private final class ComponentListener implements Player.EventListener, ExoTimeBar.OnScrubListener,
            OnClickListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        @Override
        public void onPlayerError(ExoPlaybackException error) {}


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Play intent and playback state decide both which button shows and whether the
            // progress tick keeps running.
            updatePlayPauseButton();
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // A discontinuity can move to another window, so seekability is rechecked along with
            // position.
            updateTimeline();
            updateProgress();
        }

        @Override
        public void onScrubMove(ExoTimeBar timeBar, long position) {
            if (positionView != null) {
                positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
        }

        @Override
        public void onScrubStart(ExoTimeBar timeBar) {
            // Keeps the controls open while dragging; onScrubStop restarts the countdown.
            removeCallbacks(hideAction);
            scrubbing = true;
        }

        @Override
        public void onScrubStop(ExoTimeBar timeBar, long position, boolean canceled) {
            scrubbing = false;
            // Seeks go to the listener, not the player; a cancelled drag is dropped, and the next
            // tick puts the real position back into positionView.
            if (!canceled && player != null && controllerListener != null) {
                controllerListener.onSeekTo(position);
            }
            resetHideTime();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            updateTimeline();
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray tracksGroups, TrackSelectionArray trackSelections) {}

        @Override
        public void onClick(View v) {
            // Handles the two play buttons like the outer onClick, then restarts the auto-hide
            // timer even when no player or listener is set.
            if (player != null && controllerListener != null) {
                if (playButton == v) {
                    controllerListener.onControllerHidden();
                } else if (pauseButton == v) {
                    controllerListener.onPrepared();
                }
            }
            resetHideTime();
        }
    }
}
