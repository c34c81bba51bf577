/*
 * Shows a fixed-width strip that scrolls under a fixed selection window, and turns the scroll
 * offset into the start and end of a fixed-length clip within a longer track. setClipRange must be
 * called first with a clip shorter than the total; it builds the scroll area, dimming overlays,
 * handle images and time labels once. Each scroll event maps the offset to a start and end,
 * updates the labels and notifies the CutListener. A self-reposting task polls every 200 ms and
 * reports state 0 once the offset stops changing, while setScrollPosition maps a start time back
 * to an offset.
 */
package com.fenvirel.view.MusicCut;

import actionsheet.OnScrollChangeListener;

import waveform.WaveformView;

import actionsheet.ObservableHorizontalScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class MusicCutClipsView extends RelativeLayout implements OnScrollChangeListener {
    /**
     * Receives state 1 when a scroll burst begins and state 0 once it settles, both with the
     * current range, plus onRangeChanged on every scroll event; formatTime treats these values as
     * milliseconds.
     */
    public interface CutListener {
        void onStateChanged(int state, long start, long end);

        void onRangeChanged(long start, long end);
    }
    private Context context;
    private final int waveformWidth = 5000;
    private ObservableHorizontalScrollView scrollView;
    private final int handleWidth = 10;
    private final int viewportWidth = 800;
    private int thumbHeight = 150;
    private final int rowHeight = 150;
    /**
     * Scroll travel of the 5000-wide strip inside the 800-wide viewport, which is 4200; offsets
     * from 0 to this value map linearly onto start times from 0 to totalLength minus clipLength.
     */
    private final int maxScroll = waveformWidth - viewportWidth;
    /**
     * True from the first scroll event of a burst until updateTask reports state 0, so state 1 is
     * sent and the task is posted once per burst.
     */
    private boolean updateScheduled;
    private Runnable updateTask;
    private int scrollState;
    private int lastScrollState;
    /**
     * Latest offset from onScrollChange; updateTask compares it with lastRawScrollX to tell
     * whether scrolling is still going on.
     */
    private long rawScrollX;
    private long lastRawScrollX;
    private long totalLength;
    private long clipLength;
    private long startPosition;
    private long endPosition;
    private CutListener cutListener;

    private final int markerWidth = 266;
    private final int markerHeight = 150;

    private TextView startLabel;

    private TextView endLabel;

    public MusicCutClipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicCutClipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Polls the scroll offset while scrolling and reports state 0 once it stops changing
        updateTask = new Runnable() {
            @Override
            public void run() {
                // A changed offset since the last run means scrolling continues; an unchanged one
                // means the strip stood still for one interval.
                if (rawScrollX != lastRawScrollX) {
                    lastRawScrollX = rawScrollX;
                    scrollState = 1;
                } else {
                    scrollState = 0;
                }

                // Only a transition is acted on, and only the transition to 0 is reported, since
                // onScrollChange already sent state 1; clearing updateScheduled lets the next
                // scroll start a new burst.
                if (scrollState != lastScrollState) {
                    lastScrollState = scrollState;
                    if (scrollState == 0) {
                        if (cutListener != null) {
                            cutListener.onStateChanged(scrollState, startPosition, endPosition);
                        }
                        removeCallbacks(updateTask);
                        updateScheduled = false;
                    }
                }

                // Keeps polling every 200 ms while the strip is moving; at state 0 the task is not
                // reposted.
                if (scrollState == 1) {
                    postDelayed(updateTask, 200);
                }
            }
        };
    }

    private void setupScrollArea() {
            WaveformView fakeThumb = new WaveformView(context);
            // Caps the strip height at the row height so it fits the 150-high scroll view.
            if (thumbHeight > rowHeight) {
                thumbHeight = rowHeight;
            }
            fakeThumb.setLayoutParams(new LinearLayout.LayoutParams(waveformWidth, thumbHeight));

            LinearLayout l = new LinearLayout(context);
            l.addView(fakeThumb);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            l.setLayoutParams(params);
            scrollView = new ObservableHorizontalScrollView(context);
            scrollView.setId(R.id.clips_scroll_view);
            scrollView.addView(l);
            scrollView.setFillViewport(true);
            scrollView.setSmoothScrollingEnabled(true);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setScrollViewListener(this);
            // The viewport is fixed at 800 by 150 and centred, so the 5000-wide child leaves 4200
            // of scroll travel, the maxScroll value.
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(viewportWidth, rowHeight);
            scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollParams);
            addView(scrollView);
    }

    private void addHandles() {
        // Dimming overlays cover 266 px at each edge of the viewport, leaving a 268 px window (800
        // minus 2 times 266) for the selected clip. Their ids are derived from the scroll view id
        // so addHandleDrawables can position against them.
        View leftHandle = new View(context);
        leftHandle.setId(R.id.clips_scroll_view + 1);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(markerWidth, markerHeight);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.clips_scroll_view);
        leftHandle.setLayoutParams(leftParams);
        leftHandle.setBackgroundColor(0x88000000);
        addView(leftHandle);

        View rightHandle = new View(context);
        rightHandle.setId(R.id.clips_scroll_view + 2);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(markerWidth, markerHeight);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.clips_scroll_view);
        rightHandle.setLayoutParams(rightParams);
        rightHandle.setBackgroundColor(0x88000000);
        addView(rightHandle);
    }

    private void addHandleDrawables() {
        View leftDrawable = new View(context);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(handleWidth, rowHeight);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Sits just inside the left overlay, on the window's left edge; this relies on the id set
        // in addHandles.
        leftParams.addRule(RelativeLayout.RIGHT_OF, R.id.clips_scroll_view + 1);
        leftDrawable.setLayoutParams(leftParams);
        leftDrawable.setBackground(context.getResources().getDrawable(R.drawable.clip_handle_left));
        addView(leftDrawable);

        View rightDrawable = new View(context);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(handleWidth, rowHeight);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Mirrors the left handle, sitting just inside the right overlay on the window's right
        // edge.
        rightParams.addRule(RelativeLayout.LEFT_OF, R.id.clips_scroll_view + 2);
        rightDrawable.setLayoutParams(rightParams);
        rightDrawable.setBackground(context.getResources().getDrawable(R.drawable.clip_handle_right));
        addView(rightDrawable);
    }

    private void addTimeLabels() {
        startLabel = new TextView(context);
        RelativeLayout.LayoutParams leftTimeLabelParams = new RelativeLayout.LayoutParams(BitmapUtil.dpToPx(63), ViewGroup.LayoutParams.WRAP_CONTENT);
        leftTimeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftTimeLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The labels sit at the parent's edges with a 200 px margin, independent of where the
        // viewport is placed.
        leftTimeLabelParams.leftMargin = 200;
        startLabel.setLayoutParams(leftTimeLabelParams);
        startLabel.setGravity(Gravity.CENTER);
        startLabel.setTextColor(0xffe6e6e6);
        addView(startLabel);

        endLabel = new TextView(context);
        RelativeLayout.LayoutParams rightTimeLabelParams = new RelativeLayout.LayoutParams(BitmapUtil.dpToPx(63), ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTimeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightTimeLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightTimeLabelParams.rightMargin = 200;
        endLabel.setLayoutParams(rightTimeLabelParams);
        endLabel.setTextColor(0xffe6e6e6);
        endLabel.setGravity(Gravity.CENTER);
        addView(endLabel);

        // Before any scrolling the clip starts at 0, so the end equals the clip length.
        endPosition = clipLength;
        startLabel.setText(formatTime(startPosition));
        endLabel.setText(formatTime(endPosition));
    }

    private String formatTime(long time) {
        // Splits milliseconds into minutes, seconds and tenths. For example, 83450 gives ms 450
        // and tenth 4, then s 83, m 1 and s 23, producing 01:23.4; the value is cast to int before
        // the remainder and division.
        int ms = (int) time % 1000;
        int f = ms / 100;
        int s = (int) time / 1000;
        int m = s / 60;
        s %= 60;
        String c = ":";
        return String.format("%02d%s%02d", m, c, s) + "." + f;
    }

    public long getStartPosition() {
        return startPosition;
    }

    @Override
    public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.rawScrollX = (long) scrollX;
        // Both ends are pinned so the range exactly touches 0 or totalLength. Between them, with
        // totalLength 60000, clipLength 15000 and scrollX 2100, start is 2100*45000/4200 = 22500
        // and end is 37500; the long casts keep the product from overflowing int.
        if (scrollX <= 0) {
            startPosition = 0;
            endPosition = clipLength;
        } else if (scrollX >= maxScroll) {
            endPosition = totalLength;
            startPosition = endPosition - clipLength;
        } else {
            startPosition = ((long) scrollX) * (totalLength - clipLength) / ((long) maxScroll);
            this.endPosition = clipLength + startPosition;
        }

        // The first event of a burst reports state 1 and starts the polling task.
        if (!updateScheduled) {
            if (cutListener != null) {
                cutListener.onStateChanged(1, startPosition, endPosition);
            }
            post(updateTask);
            updateScheduled = true;
        }

        if (cutListener != null) {
            cutListener.onRangeChanged(startPosition, endPosition);
        }

        // The labels exist here because the scroll view sending these events is built together
        // with them in setClipRange.
        startLabel.setText(formatTime(startPosition));
        endLabel.setText(formatTime(endPosition));
    }

    public void setClipRange(long clipLength, long totalLength) {
        if (clipLength < totalLength) {
            // Calls where the clip is not shorter than the total are ignored.
            this.clipLength = clipLength;
            this.totalLength = totalLength;
            // Children are built only on the first accepted call; later calls change the lengths
            // but leave the layout and current positions as they are.
            if (getChildCount() == 0) {
                setupScrollArea();
                addHandles();
                addHandleDrawables();
                addTimeLabels();
                postInvalidate();
            }
        }
    }

    public void setClipsLength(long length) {
        // Zero or unchanged lengths are ignored. Otherwise the end moves while the start is kept,
        // with no check against totalLength, and the label updates only once it has been built.
        if (length != clipLength && length != 0) {
            clipLength = length;
            endPosition = startPosition + length;
            if (endLabel != null) {
                endLabel.setText(formatTime(endPosition));
            }
        }
    }

    public void setOnCutListener(CutListener listener) {
        cutListener = listener;
    }

    public void setScrollPosition(final int startTime) {
        // Compares the int time with the long start; an equal start skips scrolling.
        if (startTime == startPosition) {
            return;
        }
        // Inverse of the mapping in onScrollChange: startTime 22500 with a 45000 range gives
        // 22500*4200/45000 = 2100. It divides by totalLength minus clipLength, so it needs a range
        // set by setClipRange.
        final int scrollX = (int) ((long) startTime * maxScroll / (this.totalLength - this.clipLength));
        // The scroll is applied after 100 ms; start and end are not set here but follow from the
        // new offset as onScrollChange computes them.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollX, scrollView.getScrollY());
            }
        }, 100);
    }

}
