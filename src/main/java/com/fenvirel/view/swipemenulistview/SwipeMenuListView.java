/*
 * Wraps a BaseSwipeListAdapter in a private adapter that puts each row's content in a horizontal
 * row and, for the one open position, appends buttons built from createMenu. The touch handler
 * records where a gesture went down. On release, a mostly horizontal move longer than three touch
 * slops counts as a swipe: left opens that row's menu and right closes the open one. Opening and
 * closing only change openPosition and ask the wrapper to rebuild rows, so buttons appear or
 * vanish on the next layout. Any other adapter is set unwrapped, which turns swiping off.
 */
package com.fenvirel.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.List;

import app.swipe.SwipeMenu;
import app.swipe.SwipeMenuItem;

/**
 * A ListView whose rows, when the adapter is a BaseSwipeListAdapter, open a menu of buttons on a
 * swipe to the left (one row at a time; a swipe to the right or a button click closes it).
 */
public class SwipeMenuListView extends android.widget.ListView {

    public interface OnMenuItemClickListener {
        /**
         * Return true to keep the menu open after the click; false closes it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private OnMenuItemClickListener menuItemClickListener;
    private MenuAdapter menuAdapter;
    /**
     * Position whose menu is shown, or INVALID_POSITION when none is; being a single field, it
     * allows at most one open row.
     */
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    /**
     * Adapter position under the ACTION_DOWN point, which a left swipe opens; it is
     * INVALID_POSITION when the press missed every row, and openMenu then ignores it.
     */
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the previous wrapper from its inner adapter, so the old adapter's changes no
        // longer reach the discarded wrapper.
        if (menuAdapter != null) {
            menuAdapter.inner.unregisterDataSetObserver(menuAdapter.observer);
        }
        if (adapter instanceof BaseSwipeListAdapter) {
            menuAdapter = new MenuAdapter((BaseSwipeListAdapter) adapter);
            super.setAdapter(menuAdapter);
        } else {
            menuAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /**
     * Opens the menu of the row at position (closing any other), when that row may be swiped.
     */
    public void openMenu(int position) {
        // Out-of-range positions, INVALID_POSITION (-1) and rows the adapter marks unswipeable are
        // ignored, and any open menu stays as it is.
        if (menuAdapter != null && position >= 0 && position < menuAdapter.getCount()
                && menuAdapter.inner.isSwipeable(position)) {
            openPosition = position;
            // Rebuilding the rows through the wrapper shows the new menu and takes the buttons off
            // the previously open row.
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void closeMenu() {
        // When no menu is open nothing changes, so a repeated close does not trigger a redraw.
        if (openPosition != INVALID_POSITION) {
            openPosition = INVALID_POSITION;
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuAdapter != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    downPosition = pointToPosition((int) downX, (int) downY);
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // With a touch slop of 8 px, the finger must travel more than 24 px
                    // horizontally, and farther horizontally than vertically.
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
                    if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                        if (dx < 0) {
                            openMenu(downPosition);
                        } else {
                            closeMenu();
                        }
                        // Passing the UP on as CANCEL ends the list's own gesture handling, so the
                        // swipe does not also fire a row click.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    }
                    break;
            }
        }
        // Taps, scrolls and short or mostly vertical moves get normal ListView handling.
        return super.onTouchEvent(ev);
    }

    /**
     * Forwards counts, items, ids and view types to the inner adapter; getView wraps the inner row
     * in a LinearLayout tagged with this wrapper.
     */
    private class MenuAdapter extends BaseAdapter {

        final BaseSwipeListAdapter inner;
        private final DataSetObserver observer;

        MenuAdapter(BaseSwipeListAdapter inner) {
            this.inner = inner;
            // Relays the inner adapter's change notifications, so the list refreshes when data
            // changes beneath the wrapper.
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            inner.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View oldContent = null;
            // A recycled row is reused only if it carries this wrapper's tag; its first child goes
            // back to the inner adapter as the convert view.
            if (convertView instanceof LinearLayout && convertView.getTag() == MenuAdapter.this) {
                row = (LinearLayout) convertView;
                oldContent = row.getChildAt(0);
            } else {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setTag(MenuAdapter.this);
            }
            View content = inner.getView(position, oldContent, row);
            // A new content view replaces all children; a reused one stays in place, and only the
            // buttons after it are removed.
            if (content != oldContent) {
                row.removeAllViews();
                // Width 0 with weight 1 makes the content fill whatever space the fixed-width
                // buttons leave.
                row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            } else {
                while (row.getChildCount() > 1) {
                    row.removeViewAt(1);
                }
            }
            if (position == openPosition) {
                // The menu is rebuilt on every bind of the open row, so createMenu runs again each
                // time the list redraws that row.
                final SwipeMenu menu = new SwipeMenu(getContext());
                inner.createMenu(menu, position);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    SwipeMenuItem item = items.get(i);
                    ImageView button = new ImageView(getContext());
                    button.setImageDrawable(item.getIcon());
                    button.setBackground(item.getBackground());
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    final int index = i;
                    // position and menu are captured at this bind, so the listener gets the row's
                    // position as it was when bound.
                    button.setOnClickListener(v -> {
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            closeMenu();
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
