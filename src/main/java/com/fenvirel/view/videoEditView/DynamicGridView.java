/*
 * A long press records the cell's position, dims the cell and starts a drag. While a drag is
 * active, every touch event goes to the drag handler instead of the grid. Each move over a
 * different cell moves the dragged item there through CheeseDynamicAdapter.moveItem, updates
 * dragPosition and reports the old and new positions. Lifting the finger or cancelling clears the
 * drag, restores opacity and reports a drop.
 */
package com.fenvirel.view.videoEditView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid whose cells can be reordered: a long press picks a cell up, moving over another cell moves
 * it there, lifting the finger drops it. The listener hears each step and plain taps.
 */
public class DynamicGridView extends GridView {

    private EditCallback listener;
    /**
     * Current adapter position of the dragged item, or INVALID_POSITION when no drag is active; it
     * follows the item as the item moves.
     */
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setAlpha(0.5f);
                if (listener != null) {
                    listener.onDragStarted(position);
                }
                // Consuming the long press keeps a click from firing as well.
                return true;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /** Drops any drag in progress. */
    public void reset() {
        dragPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            // Every visible child is reset, whichever one was dimmed.
            getChildAt(i).setAlpha(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int over = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Acts only over a real cell other than the current one, so hovering over the same
                // cell or a gap does nothing.
                if (over != INVALID_POSITION && over != dragPosition) {
                    int old = dragPosition;
                    dragPosition = over;
                    // Other adapters are not reordered, but the listener is still told.
                    if (getAdapter() instanceof CheeseDynamicAdapter) {
                        ((CheeseDynamicAdapter) getAdapter()).moveItem(old, over);
                    }
                    if (listener != null) {
                        listener.onDragPositionsChanged(old, over);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                if (listener != null) {
                    listener.onActionDrop();
                }
                return true;
            default:
                // Other actions are swallowed during a drag, so the grid neither scrolls nor
                // clicks.
                return true;
        }
    }
}
