/*
 * Expandable list that pins a header view for the current top group over its rows. onMeasure sizes
 * the header. onLayout and onScroll turn the first visible position into a group and child and
 * pass them to updateHeader, which asks the adapter for a state and then positions, fades, shows
 * or hides the header; dispatchDraw paints it over the rows. Group expansion is mirrored in the
 * adapter as 0 or 1, and both group clicks and taps on the pinned header toggle it. The adapter
 * given to setAdapter must implement both ExpandableListAdapter and GroupAdapter.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class ImExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    public interface GroupAdapter {
        /**
         * Gets the header state, which depends on the first visible position.
         * The state also determines the position of the header:
         * 0 hides it, 1 shows it at the top, 2 lets the next group push it up.
         *
         * @param firstVisibleGroupPos the first visible group position
         * @param firstVisibleChildPosOfGroup the child position of the first visible child group
         * @return the state.
         */
        public int getHeaderState(int firstVisibleGroupPos, int firstVisibleChildPosOfGroup);

        /**
         * Configures the header view to reflect the group at a position.
         *
         * @param header the header view to configure.
         * @param groupPosition the group position.
         * @param childPosition the child position.
         * @param alpha the header alpha, 0 to 255.
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Expansion state is stored as 0 for collapsed and 1 for expanded, and the list reads it
         * back before toggling.
         */
        void setGroupExpanded(int groupPosition, int isExpand);
        int isGroupExpanded(int groupPosition);

    }

    private float downX;
    private float downY;
    private View headerView;
    private GroupAdapter adapter;
    private int headerWidth;
    private int headerHeight;
    private boolean headerVisible;
    /**
     * Starts at -1, so the first layout with a header and an adapter re-lays the header for any
     * state from 0 to 2.
     */
    private int lastHeaderState = -1;

    public ImExpandableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        registerListeners();
    }

    private void registerListeners() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * Does nothing until a header view and an adapter are set and the adapter has at least one
     * group. Any state other than 0, 1 or 2 leaves headerVisible unchanged.
     */
    public void updateHeader(final int group, final int child) {
        if (headerView == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (((ExpandableListAdapter) adapter).getGroupCount() == 0) {
            return;
        }

        final int state = adapter.getHeaderState(group, child);
        switch (state) {
            case 0: // no header
                headerVisible = false;
                break;
            case 1: // header shown at the top
                adapter.configureHeader(headerView, group, child, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case 2: // header pushed up by the next group
                final View firstView = getChildAt(0);
                final int bottom = firstView.getBottom();
                final int headerHeight = headerView.getHeight();
                final int y;
                final int alpha;
                // When the first row's bottom edge rises above the header height, the header is
                // shifted up by the difference and faded in proportion. For a 60 px header and a
                // bottom at 45 px, y is -15 and alpha is 255 * 45 / 60 = 191.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }

                adapter.configureHeader(headerView, group, child, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, this.headerHeight + y);
                }
                headerVisible = true;
                break;

        }
    }

    /**
     * Flips the group under the first visible row using the adapter's stored state rather than the
     * list's own, then selects that group. It requires an adapter to be set.
     */
    public void toggleFirstGroup() {
        int firstVisibleItem = getFirstVisiblePosition();
        long packedpos = getExpandableListPosition(firstVisibleItem);
        int group = ExpandableListView.getPackedPositionGroup(packedpos);
        if (adapter.isGroupExpanded(group)==1){
            collapseGroup(group);
            adapter.setGroupExpanded(group,0);
        }
        else {
            expandGroup(group);
            adapter.setGroupExpanded(group,1);
        }
        setSelectedGroup(group);
    }

    /**
     * Every collapse, whether from a click, a header tap or outside code, also records 0 in the
     * adapter so its stored state stays in step. expandGroup is not overridden, so callers that
     * expand record 1 themselves.
     */
    @Override
    public boolean collapseGroup(final int groupPos) {
        boolean collapsed = super.collapseGroup(groupPos);
        adapter.setGroupExpanded(groupPos,0);
        return collapsed;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is never added as a child, so it is drawn by hand after the rows to appear on
        // top of them.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v,
                                final int groupPosition, final long id) {
        // Toggles from the adapter's stored state and returns true, which consumes the click so
        // the list's own expand and collapse handling does not also run. A stored value other than
        // 0 or 1 leaves the group as it is.
        if (adapter.isGroupExpanded(groupPosition)==0){
            adapter.setGroupExpanded(groupPosition,1);//没有被展开  则 展开
            parent.expandGroup(groupPosition);
        }
        else if(adapter.isGroupExpanded(groupPosition)==1) {
            adapter.setGroupExpanded(groupPosition,0);
            parent.collapseGroup(groupPosition);//已经展开了 则 折叠
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final long pos = getExpandableListPosition(getFirstVisiblePosition());
        final int group = ExpandableListView.getPackedPositionGroup(pos);
        final int child = ExpandableListView.getPackedPositionChild(pos);

        int state = adapter == null ? lastHeaderState : adapter.getHeaderState(group, child);
        // On a state change the header goes back to the top before updateHeader moves it again for
        // the new state.
        if (headerView != null && adapter != null && state != lastHeaderState) {
            lastHeaderState = state;
            headerView.layout(0, 0, headerWidth, headerHeight);
        }

        updateHeader(group, child);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView == null) {
            return;
        }
        // Measured with the list's own specs; the resulting size drives both the header layout and
        // the touch hit test.
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        headerWidth = headerView.getMeasuredWidth();
        headerHeight = headerView.getMeasuredHeight();
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // On each scroll, the first visible flat position is mapped to a group and child so the
        // header follows the top group.
        final long pos = getExpandableListPosition(firstVisibleItem);
        final int group = ExpandableListView.getPackedPositionGroup(pos);
        final int child = ExpandableListView.getPackedPositionChild(pos);
        updateHeader(group, child);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (headerVisible) {
            final float xPos = event.getX();
            final float yPos = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = xPos;
                    downY = yPos;
                    boolean bHead = downX <= headerWidth && downY <= headerHeight;
                    if (bHead) {
                        // Consuming the down inside the header rectangle, measured from the view's
                        // top-left corner, keeps the list from pressing the row beneath it.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    boolean insideHeader = xPos <= headerWidth && yPos <= headerHeight;
                    final float deltaX = Math.abs(xPos - downX);
                    final float deltaY = Math.abs(yPos - downY);
                    // Treats the up as a header tap when it lands inside the header and the
                    // pointer moved no more than the header's own width and height since the down.
                    boolean smallMove = deltaX <= headerWidth && deltaY <= headerHeight;
                    if (insideHeader && smallMove) {
                        if (headerView != null) {
                            toggleFirstGroup();
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(final ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (GroupAdapter) adapter;
    }

    public void setHeaderView(final View view) {
        this.headerView = view;
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Just get the fading edge out of the way. We just cover it anyway.
        if (headerView != null) {
            setFadingEdgeLength(0);
        }

        // Triggers a new measure and layout so onMeasure sizes the header and onLayout positions
        // it.
        requestLayout();
    }
}
