/*
 * Lets the user build and edit subtitles over a sequence of videos and returns them to the caller.
 * Incoming subtitles from the "subtitles" extra are added to the overlay view, and SubtitleAdapter
 * lists whatever the overlay holds. Playback position is pushed to the overlay. The edit panel and
 * the list swap places with slide animations. The panel's tag holds the subtitle being edited, or
 * null for a new one, and the OK button uses it to either update that subtitle or add a new one
 * with the text and the timeline's A/B times. Title menu 9 sends the overlay's list back as the
 * result.
 */
package com.fenvirel.ffmpeg;

import subtitle.VideoPtpManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.ffmpeg.model.Subtitle;
import com.fenvirel.ffmpeg.view.SubtitleOverlayView;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ContinuesVideoView;
import com.fenvirel.view.videoEditView.VideoEditTimelineView;
import com.fenvirel.view.videoEditView.TimeChangeListener;

import java.io.Serializable;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

public class SubtitleEditVideoActivity extends BaseActivity implements View.OnClickListener {

    private SubtitleAdapter subtitleAdapter;
    private SubtitleOverlayView layoutView ;
    private EditText tvSubtitles;
    private VideoEditTimelineView timelineView;
    private ContinuesVideoView continuesVideoView ;

    private TextView tvToggleEdit ,tvOk;

    private TranslateAnimation animationFromLeft;
    private TranslateAnimation animationToRight;

    private LinearLayout llSubtitleEdit;
    private ListView lvSubtitles ;

    private void initData() {
        layoutView = findViewById(R.id.lx);
        // Makes the overlay a square as wide as the screen, matching the video view sized the same
        // way below.
        layoutView.getLayoutParams().height = layoutView.getLayoutParams().width = ScreenInfo.width;
        layoutView.setOnOverlayListener(new SubtitleOverlayView.OverlayListener() {
            @Override
            public void onViewTapped(VideoPtpManager view) {

            }

            @Override
            public void onViewDeleted(VideoPtpManager view) {

            }

            @Override
            public void onSelectionChanged(VideoPtpManager view) {

            }

            @Override
            public void onDraggingChanged(boolean isDragging) {
                // 当拖动开始和结束时的回调
            }
        });

        llSubtitleEdit = findViewById(R.id.ex);

        tvToggleEdit = findViewById(R.id.ax);
        tvToggleEdit.setOnClickListener(this);

        tvOk = findViewById(R.id.bx);
        tvOk.setOnClickListener(this);

        tvSubtitles = findViewById(R.id.dx);
        lvSubtitles = findViewById(R.id.kx);
        subtitleAdapter = new SubtitleAdapter(this);
        // The list mode is entered here only when the caller passed a non-empty list; otherwise
        // the panels keep their layout-defined visibility.
        List<Subtitle> subtitles = (List<Subtitle>) getIntent().getSerializableExtra("subtitles");
        if (CommonUtils.isNotEmptyCollection(subtitles)) {
            for (Subtitle subtitle : subtitles) {
                subtitleAdapter.addSubtitle(subtitle);
            }
            toListShowMode();
        }
        lvSubtitles.setAdapter(subtitleAdapter);

        lvSubtitles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the edit panel for the overlay entry at the tapped row's index, so list
                // order and overlay order are expected to agree.
                openEditView(layoutView.getViewAt(position));

            }
        });


        continuesVideoView = findViewById(R.id.cx);
        continuesVideoView.getLayoutParams().height = continuesVideoView.getLayoutParams().width = ScreenInfo.width;
        List<EditorSimpleVideo> videos = (List<EditorSimpleVideo>) getIntent().getSerializableExtra("videos");
        continuesVideoView.playVideos(this, videos);
        continuesVideoView.setMoveListener(new ContinuesVideoView.MoveListener() {
            @Override
            public void onMove(final int position, int duration, int totalWatched, boolean fromUser) {
                // Each playback tick gives the overlay the current total position, so it can track
                // the time being shown.
                layoutView.setCurrentTime(position);
            }

            @Override
            public void onStartTrackingTouch() {

            }


            @Override
            public void onMoveStop(int position, int duration, int totalWatched) {

            }
        });

        continuesVideoView.setModifyListener(new ContinuesVideoView.ModifyListener() {
            @Override
            public void onModify(int itemIndex, int itemDuration, int totalDuration) {
                // Keeps the timeline's maximum equal to the combined duration whenever a clip in
                // the sequence changes.
                timelineView.setMaxTime(totalDuration, true);
            }
        });

        // 查找 VideoEditTimelineView
        timelineView = findViewById(R.id.fx);
        timelineView.setListener(new TimeChangeListener() {
            @Override
            public void onDragEnd(int i, int timeMS) {

            }

            @Override
            public void onTimeChanged(int i, int timeMS) {

            }
        });

    }

    // tag is null ,add status
    private void openEditView(VideoPtpManager subtitleView) {
        if (subtitleView != null) {
            continuesVideoView.seekToTotalPosition((int) subtitleView.getSubtitle().getStartTime(),false);
        }
        Logger.log("openEditView %s",continuesVideoView.isPlaying());

        // Playback is paused so the position stays put while the user edits.
        if (continuesVideoView.isPlaying()){
            continuesVideoView.pausePlayback();
        }


        // Everything below runs only when the panel is hidden; calling this while it is already
        // open only seeks and pauses, and the text, tag and A/B times stay as they were.
        if (llSubtitleEdit.getVisibility() == View.INVISIBLE) {
            llSubtitleEdit.startAnimation(animationFromLeft);
            lvSubtitles.startAnimation(animationToRight);

            llSubtitleEdit.setVisibility(View.VISIBLE);
            lvSubtitles.setVisibility(View.INVISIBLE);

            tvOk.setText(getResources().getString(R.string.ae));
            tvToggleEdit.setText(getResources().getString(R.string.t0));

            // The tag is what OK reads later: null makes it create a new Subtitle, non-null makes
            // it edit this one in place.
            llSubtitleEdit.setTag(subtitleView);
            if (subtitleView != null) {
                layoutView.setSelectedView(subtitleView);

                Subtitle subtitle = subtitleView.getSubtitle();
                // The field shows getSourcePath, which is the value OK writes through
                // setSourceAndRender.
                tvSubtitles.setText(subtitle.getSourcePath());

                // Long millisecond times are narrowed to int for the timeline handles.
                timelineView.setTimeA((int) subtitle.getStartTime());
                timelineView.setTimeB((int) subtitle.getEndTime());
            }

        }


    }

    /**
     * Mirror of opening the panel: the list slides in from the left while the panel slides out to
     * the right, and both buttons get their list-mode labels; no-op if the list is already
     * visible.
     */
    private void toListShowMode() {
        if (lvSubtitles.getVisibility() == View.INVISIBLE) {

            lvSubtitles.startAnimation(animationFromLeft);
            llSubtitleEdit.startAnimation(animationToRight);

            lvSubtitles.setVisibility(View.VISIBLE);
            llSubtitleEdit.setVisibility(View.INVISIBLE);

            tvToggleEdit.setText(getResources().getString(R.string.br));
            tvOk.setText(getResources().getString(R.string.vh));
        }
    }


    @Override
    protected int myLayoutId() {
        return R.layout.l6;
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

        // Slides in from one own width to the left to its place over 450 ms; the exit animation
        // below moves from place to one width to the right.
        animationFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animationFromLeft.setDuration(450);

        // 定义滑动动画：向右滑出（退出效果）
        animationToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animationToRight.setDuration(450);


        // The animations must exist before initData, because initData can call toListShowMode,
        // which starts them.
        initData();

        // Timeline setup waits 300 ms after the videos start loading and then uses their total
        // time; defaults put A at a quarter and B at half, e.g. total 20000 ms gives A 5000 and B
        // 10000.
        continuesVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timelineView.show();
                timelineView.setMax(continuesVideoView.getTotalTime());
                timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
                timelineView.setTimeA(continuesVideoView.getTotalTime() / 4);
                timelineView.setTimeB(continuesVideoView.getTotalTime() / 2);
            }
        },300);

    }

    @Override
    protected void onPause() {
        super.onPause();
        continuesVideoView.pause();
    }

    @Override
    public void onClick(View v) {
        // The toggle button closes the panel back to the list, or opens an empty panel in add
        // mode.
        if (v == tvToggleEdit) {
            if (llSubtitleEdit.getVisibility() == View.VISIBLE) {
                toListShowMode();
            } else {
                openEditView(null);
            }
        } else if (v == tvOk) {
            if (llSubtitleEdit.getVisibility() == View.VISIBLE) {
                // Empty text leaves the panel open with nothing saved, though the overlay
                // selection is still cleared below.
                String subtitles = tvSubtitles.getText().toString();
                if (CommonUtils.isNotEmptyText(subtitles)) {
                    VideoPtpManager subtitleView = (VideoPtpManager) llSubtitleEdit.getTag();
                    boolean isEdit = subtitleView != null;

                    // An existing subtitle is changed in place; a new one gets its text and the
                    // timeline's current A and B as start and end times.
                    Subtitle subtitle = subtitleView == null ? new Subtitle() : subtitleView.getSubtitle();
                    subtitle.setSourceAndRender(subtitles);
                    subtitle.setStartTime(timelineView.getTimeA());
                    subtitle.setEndTime(timelineView.getTimeB());

                    if (!isEdit) {
                        // Adding goes through the adapter, which adds to the overlay and refreshes
                        // the list.
                        subtitleAdapter.addSubtitle(subtitle);
                    } else {
                        // After an edit the overlay is redrawn and re-sorted, then the list is
                        // refreshed so its rows follow the overlay's new order.
                        subtitleView.setSubtitle(subtitle);
                        layoutView.invalidate();
                        layoutView.sortViews();
                        subtitleAdapter.notifyDataSetChanged();
                    }

                    // Clearing the field makes the next add start from empty text.
                    tvSubtitles.setText("");
                    toListShowMode();
                }
                layoutView.setSelectedView(null);
            } else {
                // In list mode OK seeks to the first subtitle's start, passing true where
                // openEditView passes false.
                if (subtitleAdapter.getCount() > 0) {
                    continuesVideoView.seekToTotalPosition((int) ((Subtitle) subtitleAdapter.getItem(0)).getStartTime(), true);
                }
            }
        }
    }


    /**
     * Holds no list of its own: count, items and rows all read layoutView.getSubtitles(), and adds
     * and deletes go through the overlay, so list and overlay cannot drift apart.
     */
    private class SubtitleAdapter extends BaseAdapter {

        private Context context;

        public SubtitleAdapter(Context context) {
            this.context = context;
        }

        private String formatTimeRange(long start, long end) {
            return CommonUtils.formatDurationMillis((int) start) + "~" + CommonUtils.formatDurationMillis((int) end);
        }

        public void addSubtitle(Subtitle subtitle) {

            layoutView.addSubtitle(subtitle);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            List<Subtitle> subtitles = layoutView.getSubtitles();
            // A null list from the overlay counts as zero rows.
            if (subtitles == null) {
                return 0;
            } else {
                return subtitles.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return layoutView.getSubtitles().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                // A ViewHolder is built once per inflated row and reused when the row is recycled.
                convertView = View.inflate(context, R.layout.k6, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.gx);
                viewHolder.timeRangeView = convertView.findViewById(R.id.jx);
                viewHolder.indexView = convertView.findViewById(R.id.ix);
                viewHolder.deleteButton = convertView.findViewById(R.id.hx);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            Subtitle item = layoutView.getSubtitles().get(position);
            holder.titleView.setText(item.getSourcePath());

            holder.timeRangeView.setText(formatTimeRange(item.getStartTime(), item.getEndTime()));

            // Pads the 1-based index to two digits for the first nine rows: position 0 shows "01",
            // 8 shows "09", 9 shows "10".
            holder.indexView.setText(((position < 9) ? "0" : "") + (position + 1));

            // The listener is rebound on every call, so a recycled row deletes the position it
            // currently shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the overlay entry at this index, then refreshes the list, whose
                    // count shrinks with it.
                    layoutView.removeViewAt(position);

                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView timeRangeView;
            TextView indexView;
            ImageView deleteButton;
        }



    }

    /**
     * Only menu number 9 is handled; a non-empty list is returned under "subtitles" with
     * RESULT_OK, and the activity finishes in both cases.
     */
    @Override
    protected void onTitleBarMenuClicked(int menuNo) {
        // An empty list returns RESULT_CANCELED with no data.
        if (menuNo == 9) {
            List<Subtitle> subtitles = layoutView.getSubtitles();
            if (CommonUtils.isEmptyCollection(subtitles)) {
                setResult(RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                // The overlay's list is passed as the extra through a Serializable cast.
                intent.putExtra("subtitles", (java.io.Serializable) subtitles);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

}
