/*
 * A ListView-style adapter base that stores its rows the same way BaseRecyclerAdapter does: a
 * private copy, or null when the input is empty, replaced inside a BitmapUtil.runOnWorker Runnable
 * that then calls notifyDataSetChanged. The count and the rows are served from that copy.
 */
package com.fenvirel.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public abstract class XBaseAdapter<T> extends BaseAdapter {
    protected List items;
    protected Context context;

    public XBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty input stores null; otherwise the list is copied, so later changes by the
     * caller are not seen.
     */
    public void setItems(final List items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isEmptyCollection(items)) {
                    XBaseAdapter.this.items = null;
                } else {
                    XBaseAdapter.this.items = new ArrayList(items);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        if (CommonUtils.isEmptyCollection(items)) {
            return 0;
        }
        return items.size();
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no rows are stored; a position outside the list throws from List.get.
        if (CommonUtils.isEmptyCollection(items)) {
            return null;
        }
        return items.get(position);
    }
}
