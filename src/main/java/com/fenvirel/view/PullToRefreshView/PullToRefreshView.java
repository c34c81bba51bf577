/*
 * Hosts the refresh ImageView, added first in the constructor, and one content view, both laid out
 * over the whole padded area. A drag starts only when the content is at its top and the finger
 * moves down past a small threshold. onTouchEvent then moves the content down by half the finger
 * distance and reports the pull to the drawable. Releasing past totalDragDistance calls
 * setRefreshing(true) and then the listener; otherwise the content slides back.
 * setRefreshing(false) ends a refresh.
 */
package com.fenvirel.view.PullToRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.refresh.view.PullRefreshDrawable;

/**
 * Layout around one content view: pulling the content down from its top shows the refresh
 * drawable above it, and letting go past the refresh distance starts a refresh.
 */
public class PullToRefreshView extends ViewGroup {

    /**
     * These values are passed to the drawable's onStateChanged.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_REFRESHING = 1;

    /**
     * The content moves half as far as the finger, so a refresh needs a finger travel of more than
     * twice totalDragDistance.
     */
    private static final float DRAG_RATE = 0.5f;

    private final ImageView refreshImage;
    private final PullRefreshDrawable refreshDrawable;
    /**
     * 60 dp in pixels; it is both the refresh threshold and the offset the content rests at during
     * a refresh.
     */
    private final int totalDragDistance;
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private int currentOffset;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDragDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshImage = new ImageView(context);
        refreshDrawable = new PullRefreshDrawable(context, this);
        refreshImage.setImageDrawable(refreshDrawable);
        addView(refreshImage);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same state do nothing, so the drawable is not started, stopped
        // or reset twice.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            refreshDrawable.start();
            refreshDrawable.onStateChanged(STATE_REFRESHING);
            moveTo(totalDragDistance);
        } else {
            refreshDrawable.stop();
            refreshDrawable.reset();
            refreshDrawable.onStateChanged(STATE_IDLE);
            moveTo(0);
        }
    }

    /**
     * The content is the first child other than refreshImage; it is found once and cached.
     */
    private View target() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshImage) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    private boolean canChildScrollUp() {
        View t = target();
        if (t instanceof AbsListView) {
            AbsListView list = (AbsListView) t;
            // For an AbsListView, it counts as scrolled when the first visible item is past
            // position 0 or the first child sits above the top padding. An empty list counts as at
            // the top.
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        // Other content uses canScrollVertically(-1); with no content the answer is false.
        return t != null && t.canScrollVertically(-1);
    }

    private void moveTo(int offset) {
        currentOffset = offset;
        View t = target();
        if (t != null) {
            t.setTranslationY(offset);
        }
        // The pull fraction is offset over distance: 60 with a 120 px distance sends 0.5, and more
        // than 1 means past the threshold.
        refreshDrawable.onPull(offset / (float) totalDragDistance, true);
        refreshImage.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            // initialY follows the latest event here as well, so a drag that begins once the
            // content reaches its top is measured from there, not from the first touch.
            initialY = ev.getY();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move of more than 8 px takes the gesture from the child; upward
                // or small moves stay with it.
                if (ev.getY() - initialY > 8) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // At density 2 (a 120 px distance), a 250 px finger move gives offset 125; moving
                // above the start point clamps to 0.
                moveTo((int) Math.max(0, (ev.getY() - initialY) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // The offset must exceed the distance: at 125 of 120 a refresh starts, but at
                // exactly 120 the content slides back.
                if (currentOffset > totalDragDistance) {
                    // The refresh state is set before the listener runs, so the listener already
                    // sees it active.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                // Other actions are consumed so the drag keeps receiving the rest of the gesture.
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left, top, right, bottom);
        }
        // The drawable's bounds cover the content width and one refresh distance of height, which
        // is the strip the content uncovers.
        refreshDrawable.setBounds(0, 0, right - left, totalDragDistance);
    }

    /** Told when a pull starts a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
