package com.fenvirel.view.swipemenulistview;

import android.widget.BaseAdapter;

import app.swipe.SwipeMenu;

/**
 * An adapter whose rows can be swiped open to show a menu: the adapter fills each row's menu and
 * says which rows may be swiped.
 */
public abstract class BaseSwipeListAdapter extends BaseAdapter {

    public abstract void createMenu(SwipeMenu menu, int position);

    /**
     * Rows of one type share a menu layout.
     */
    public int getItemType(int position) {
        return 0;
    }

    public boolean isSwipeable(int position) {
        return true;
    }
}
