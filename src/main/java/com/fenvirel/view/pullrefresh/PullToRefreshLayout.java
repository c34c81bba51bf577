/*
 * Intercepts touches in dispatchTouchEvent to move the Pullable child with translationY, at half
 * the finger distance. A positive offset is a pull down and a negative one a pull up. On release,
 * an offset of at least 60 dp in either direction pins the child at that distance and calls
 * onRefresh or onLoadMore; otherwise the child springs back. While a refresh or load runs, further
 * pulls are ignored until finishRefresh or finishLoadMore springs the child back.
 */
package com.fenvirel.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvirel.view.pullrefresh.pullableview.Pullable;

/**
 * Layout around a Pullable view: pulling past the top edge asks for a refresh, pulling past the
 * bottom edge asks for more. The content follows the finger and springs back on finish.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Finger distance is divided by this, so a 40 px move shifts the content 20 px.
     */
    private static final float RADIO = 2f;

    private OnRefreshListener listener;
    private float lastY;
    /**
     * The current shift of the content: above 0 it is pulled down, below 0 it is pulled up.
     */
    private float pullOffset;
    private final float threshold;
    private boolean refreshing;
    private boolean loading;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh; result is SUCCEED or FAIL. */
    public void finishRefresh(int refreshResult) {
        refreshing = false;
        springBack();
    }

    /** Ends a load-more; result is SUCCEED or FAIL. */
    public void finishLoadMore(int loadResult) {
        loading = false;
        springBack();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first Pullable child is used; failing that the first child, and null when there
            // are no children.
            if (getChildAt(i) instanceof Pullable) {
                return getChildAt(i);
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void springBack() {
        pullOffset = 0;
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        // Pulls run only when the content implements Pullable; otherwise events just pass through.
        Pullable pullable = content instanceof Pullable ? (Pullable) content : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / RADIO;
                lastY = ev.getY();
                if (pullable != null && !refreshing && !loading) {
                    // A pull goes on once started, or starts when the content allows it in the
                    // drag's direction.
                    if ((pullOffset > 0 || (dy > 0 && pullable.canPullDown()))
                            || (pullOffset < 0 || (dy < 0 && pullable.canPullUp()))) {
                        float next = pullOffset + dy;
                        // An offset may shrink to 0 but not cross it, so reversing a pull-down
                        // ends the pull instead of starting a pull-up.
                        if ((pullOffset > 0 && next < 0) || (pullOffset < 0 && next > 0)) {
                            next = 0;
                        }
                        pullOffset = next;
                        content.setTranslationY(pullOffset);
                        if (pullOffset != 0) {
                            // While the content is pulled, moves are consumed and not passed to
                            // the children.
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullOffset >= threshold && listener != null) {
                    refreshing = true;
                    // Pins the content at exactly the threshold; e.g. released at 90 dp with a 60
                    // dp threshold, it drops back to 60 dp.
                    content.setTranslationY(threshold);
                    listener.onRefresh(this);
                } else if (pullOffset <= -threshold && listener != null) {
                    loading = true;
                    content.setTranslationY(-threshold);
                    listener.onLoadMore(this);
                } else if (pullOffset != 0) {
                    springBack();
                }
                // After a pull, the release reaches the children as a cancel, so a pull does not
                // also count as a tap.
                if (pullOffset != 0) {
                    pullOffset = 0;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Pull callbacks. */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
