package com.fenvirel.videoplayer.newexoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Time bar of a player's controls: shows position and buffered position against the duration
 * (ms) and reports the user's scrubbing (start, move, stop) to its listener.
 */
public class ExoTimeBar extends SeekBar {

    public interface OnScrubListener {
        void onScrubStart(ExoTimeBar timeBar);

        void onScrubMove(ExoTimeBar timeBar, long position);

        void onScrubStop(ExoTimeBar timeBar, long position, boolean canceled);
    }

    private static final int MAX = 1000;

    private OnScrubListener listener;
    private long duration;
    private long position;
    private long bufferedPosition;

    public ExoTimeBar(Context context) {
        this(context, null);
    }

    public ExoTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onScrubMove(ExoTimeBar.this, positionOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onScrubStart(ExoTimeBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onScrubStop(ExoTimeBar.this, positionOf(seekBar.getProgress()), false);
                }
            }
        });
    }

    public void setListener(OnScrubListener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        this.duration = Math.max(0, duration);
        update();
    }

    public void setPosition(long position) {
        this.position = position;
        update();
    }

    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        update();
    }

    private long positionOf(int progress) {
        return duration * progress / MAX;
    }

    private void update() {
        setProgress(duration == 0 ? 0 : (int) (position * MAX / duration));
        setSecondaryProgress(duration == 0 ? 0 : (int) (bufferedPosition * MAX / duration));
    }
}
