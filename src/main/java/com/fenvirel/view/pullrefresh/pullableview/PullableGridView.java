/*
 * Reports to a pull-to-refresh container whether the grid sits at its top or bottom edge, by
 * comparing the first or last child's edge with the padding; an empty grid counts as at both
 * edges.
 */
package com.fenvirel.view.pullrefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that a PullToRefreshLayout can pull at its first or last row.
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        // The first child must be adapter position 0, and its top must be no higher than the top
        // padding; a partly scrolled-off first row gives false.
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() == getCount() - 1) {
            // Child indexes count from the first visible position, so the last visible row is
            // child lastVisible minus firstVisible.
            android.view.View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
        }
        return false;
    }
}
