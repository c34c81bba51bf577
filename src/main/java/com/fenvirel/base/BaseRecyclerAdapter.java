/*
 * A RecyclerView adapter base that keeps its own copy of the row list and serves the row count and
 * the rows from it. Subclasses supply the view holders and the binding. The list is only replaced
 * inside a Runnable handed to BitmapUtil.runOnWorker, and the same Runnable then calls
 * notifyDataSetChanged.
 */
package com.fenvirel.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemListener;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    protected List items;
    protected Context context;
    protected ItemListener listener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty collection is stored as null rather than as an empty list, so the count
     * reads 0 and getItem returns null. A non-empty list is copied into a new ArrayList, so later
     * changes to the caller's list are not seen.
     */
    public void setItems(final List items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isEmptyCollection(items)) {
                    BaseRecyclerAdapter.this.items = null;
                } else {
                    BaseRecyclerAdapter.this.items = new ArrayList(items);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null only while no list is stored; a position outside the stored list throws from
     * List.get.
     */
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
