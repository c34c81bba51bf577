/*
 * Marks points in one video, passed as the "video" extra, and returns them with a result code that
 * depends on the chosen mode. Dragging timeline handles updates startTime or endTime, seeks there,
 * and records which handle moved. The mode buttons set editMode and move a handle to the current
 * playback position. Replay arms seekLimit or the saved start/end pair, and onMove then pauses or
 * jumps playback when the position comes within 50 ms of them. The title menu packs startTime and,
 * for some modes, endTime into the result.
 */
package com.fenvirel.ffmpeg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ContinuesVideoView;
import com.fenvirel.view.videoEditView.VideoEditTimelineView;
import com.fenvirel.view.videoEditView.TimeChangeListener;

import java.util.ArrayList;
import java.util.List;

import app.util2.ScreenInfo;

public class VEEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Millisecond periods for the video view's timer: the fast one is set when replay starts and
     * the slow one is restored when a replay limit is reached.
     */
    private final int fastPeriod = 100;
    private final int slowPeriod = 300;

    /**
     * savedStartTime, savedEndTime and seekLimit use 0 for "not armed", so a target at exactly 0
     * ms cannot be armed; editMode holds 0–3 as set by selectMode.
     */
    private int startTime, endTime , currentPosition ,editMode , savedStartTime,savedEndTime , seekLimit;

    private ContinuesVideoView continuesVideoView;
    private EditorSimpleVideo video;

    private VideoEditTimelineView timelineView;

    private View modeA, modeB, modeA2B, modeReplay;

    /**
     * 1 means the A handle moved last and 2 the B handle; the A-B and B buttons use it to decide
     * which point takes the current position.
     */
    private int dragTarget = 1 ;

    private void initData() {
        continuesVideoView = findViewById(R.id.FA);
        continuesVideoView.setTimerPeriod(slowPeriod);

        // Sizes the player as a square as wide as the screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenInfo.width, ScreenInfo.width);
        continuesVideoView.setLayoutParams(layoutParams);

        timelineView = findViewById(R.id.JA);

        modeA = findViewById(R.id.GA);
        modeB = findViewById(R.id.KA);
        modeA2B = findViewById(R.id.HA);
        modeReplay = findViewById(R.id.IA);

        modeA.setOnClickListener(this);
        modeA2B.setOnClickListener(this);
        modeB.setOnClickListener(this);
        modeReplay.setOnClickListener(this);

        List<EditorSimpleVideo> videos = new ArrayList<>();
        videos.add(video);


        continuesVideoView.playVideos(this, videos);
        timelineView.setMax((int) video.getDuration());

        timelineView.setListener(new TimeChangeListener() {
            @Override
            public void onTimeChanged(int i, final int position) {
                // Handle 1 is A; any other value is treated as B. Seeking happens only when the
                // value actually changed, so repeated callbacks at one position don't reseek.
                if (i == 1) {
                    dragTarget = 1;
                    continuesVideoView.pausePlayback();
                    if (startTime != position) {
                        continuesVideoView.seekToPosition(position);
                        startTime = position;
                    }

                } else {
                    dragTarget = 2;

                    continuesVideoView.pausePlayback();
                    if (endTime != position) {
                        // A B handle sitting exactly at the total time is recorded but not sought
                        // to.
                        if (position != continuesVideoView.getTotalTime()) {
                            continuesVideoView.seekToPosition(position);
                        }
                        endTime = position;
                    }
                }

            }

            @Override
            public void onDragEnd(int direction, final int position) {
                if (direction == 1) {
                    dragTarget = 1;
                    continuesVideoView.pausePlayback();
                    // After a drag ends, playback is paused and the final position is sought 50 ms
                    // later.
                    continuesVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            continuesVideoView.seekToPosition(position);
                        }
                    }, 50);
                } else {
                    dragTarget = 2;
                    continuesVideoView.pausePlayback();
                    continuesVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            continuesVideoView.seekToPosition(position);
                        }
                    }, 50);
                }
            }
        });

        continuesVideoView.setModifyListener(new ContinuesVideoView.ModifyListener() {
            @Override
            public void onModify(int itemIndex, int itemDuration, int totalDuration) {
                timelineView.setMaxTime(totalDuration, true);
            }
        });

        continuesVideoView.setMoveListener(new ContinuesVideoView.MoveListener() {

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onMoveStop(int position, int videoPosition, int videoIndex) {

            }

            @Override
            public void onMove(int position, int videoPosition, int videoIndex, boolean fromUser) {
                // Only playback-driven ticks are checked; user scrubbing never triggers the replay
                // jumps or stops.
                if (!fromUser){
                    // Mode 3 skip: with start 5000 and end 8000, replay begins at 4000; near 5000
                    // it jumps to 8000 and keeps playing, and the pair is cleared so the jump
                    // happens once.
                    if (savedStartTime != 0 && Math.abs(position - savedStartTime) <= 50 ) {
                        continuesVideoView.seekToPosition(savedEndTime);
                        continuesVideoView.startPlayback();
                        savedStartTime = 0;
                        savedEndTime = 0;
                    }

                    // Within 50 ms of the limit, playback pauses, the limit is cleared and the
                    // slow timer period returns.
                    if (seekLimit != 0 && Math.abs(position - seekLimit)<= 50){
                        seekLimit = 0;
                        continuesVideoView.pausePlayback();
                        continuesVideoView.setTimerPeriod(slowPeriod);
                    }

                }
            }
        });

    }

    @Override
    protected int myLayoutId() {
        return R.layout.z6;
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.ae;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (EditorSimpleVideo) getIntent().getSerializableExtra("video");

        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (continuesVideoView != null) {
            continuesVideoView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        continuesVideoView.pause();
    }

    /**
     * "start" is always added; mode 1 adds "end" with code 21, mode 2 returns code 22 with start
     * only, mode 3 adds "end" with code 23, and mode 0 sets no result before finishing.
     */
    @Override
    protected void onTitleBarMenuClicked(int menuNo) {
        Intent intent = new Intent();
        intent.putExtra("start", startTime);

        switch (editMode) {
            case 0:
                break;
            case 1:
                intent.putExtra("end", endTime);
                setResult(21, intent);
                break;
            case 2:
                setResult(22, intent);
                break;
            case 3:
                intent.putExtra("end", endTime);
                setResult(23, intent);
                break;
        }
        finish();
    }

    /**
     * Modes map to buttons as 1 = A-B, 2 = A, 3 = B, with 0 selecting none; the replay button is
     * never marked.
     */
    private void selectMode(int i) {
        editMode = i;
        if (i == 1) {
            modeA2B.setSelected(true);
            modeA.setSelected(false);
            modeB.setSelected(false);
        } else if (i == 2) {
            modeA2B.setSelected(false);
            modeA.setSelected(true);
            modeB.setSelected(false);
        } else if (i == 3) {
            modeA2B.setSelected(false);
            modeA.setSelected(false);
            modeB.setSelected(true);
        } else if (i == 0) {
            modeA2B.setSelected(false);
            modeA.setSelected(false);
            modeB.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The A button sets only point A at the current position, clears B and switches the
        // timeline to single-point editing.
        if (id == R.id.GA) {
            continuesVideoView.pausePlayback();
            currentPosition = continuesVideoView.getCurrentPP();
            selectMode(2);
            timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_A);
            timelineView.clearTimeB();
            timelineView.setTimeA(currentPosition);
        } else if (id == R.id.HA) {
            continuesVideoView.pausePlayback();
            currentPosition = continuesVideoView.getCurrentPP();
            selectMode(1);
            timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
            // A moves to the current position only if B is unset (-1) or not before it, and an
            // unset B is reset first; B moves only if it would not fall before A.
            if (dragTarget == 1) {
                if (timelineView.getTimeB() == -1 || currentPosition <= timelineView.getTimeB()) {
                    if (timelineView.getTimeB() == -1) {
                        timelineView.resetTimeB();
                    }
                    timelineView.setTimeA(currentPosition);
                }
            } else if (dragTarget == 2) {
                if (timelineView.getTimeA() <= currentPosition) {
                    timelineView.setTimeB(currentPosition);
                }
            }
        } else if (id == R.id.KA) {
            continuesVideoView.pausePlayback();
            currentPosition = continuesVideoView.getCurrentPP();
            selectMode(3);
            timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);

            if (dragTarget == 1) {
                if (currentPosition <= timelineView.getTimeB() || timelineView.getTimeB() == -1) {
                    if (timelineView.getTimeB() == -1) {
                        timelineView.resetTimeB();
                    }
                    timelineView.setTimeA(currentPosition);
                }
            } else if (dragTarget == 2) {
                if (timelineView.getTimeA() <= currentPosition) {
                    timelineView.setTimeB(currentPosition);
                }
            }
        } else if (id == R.id.IA) {
            continuesVideoView.setTimerPeriod(fastPeriod);
            // A mode 3 jump left armed by an interrupted replay is cleared first.
            savedStartTime = 0;
            savedEndTime = 0;

            switch (editMode) {
                case 1: {
                    // Mode 1 plays from start and pauses near endTime.
                    seekLimit =  endTime ;
                    continuesVideoView.seekToPosition(startTime);
                    continuesVideoView.startPlayback();
                }
                break;
                case 2: {
                    // Mode 2 plays up to one second of lead-in and stops at A; with start 500 it
                    // plays from 0.
                    seekLimit = startTime;

                    continuesVideoView.seekToPosition(Math.max(startTime - 1000, 0));
                    continuesVideoView.startPlayback();
                }
                break;
                case 3:
                    // A start under 100 ms leaves nothing to preview before it, so playback goes
                    // straight to endTime with no limit armed.
                    if (startTime / 100 == 0) {
                        continuesVideoView.seekToPosition(endTime);
                        continuesVideoView.startPlayback();
                    } else {
                        // Otherwise playback runs from one second before start, skips to end, and
                        // stops up to one second later, capped at the video's duration.
                        savedStartTime = startTime;
                        savedEndTime = endTime;
                        seekLimit = Math.min(endTime + 1000, (int) video.getDuration());
                        continuesVideoView.seekToPosition(Math.max(startTime - 1000, 0));
                        continuesVideoView.startPlayback();
                    }
                    break;
            }
        }
    }
}
