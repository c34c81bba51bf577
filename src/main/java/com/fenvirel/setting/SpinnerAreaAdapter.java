/*
 * Adapter for a spinner of text items. setItems replaces the whole list and refreshes the view,
 * getPosition finds the index of a string, and getView draws each item as a plain padded TextView.
 */
package com.fenvirel.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class SpinnerAreaAdapter extends BaseAdapter {
    /**
     * Raw list. getView casts each element to CharSequence, so an item that is not text throws
     * ClassCastException when it is drawn.
     */
    private List items = new ArrayList<>();
    private Context context;
    private int padding;

    public SpinnerAreaAdapter(Context context) {
        super();
        this.context = context;
        // 10 dp is converted to pixels once here and used as the left and right padding of every
        // item.
        padding = BitmapUtil.dpToPxWithContext(context, 10);
    }

    public void setItems(Collection items) {
        // A null collection is ignored and the current items are kept; an empty collection clears
        // them.
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns 0, the first item, for empty text or an unknown value. For example, with items A, B
     * and C, "C" gives 2 and "D" gives 0.
     */
    public int getPosition(String carrier) {
        int position = 0;
        if (CommonUtils.isEmptyText(carrier)) {
            return position;
        }
        int index = items.indexOf(carrier);
        if (index < 0) {
            return position;
        }
        return index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, and convertView is not reused.
        TextView textView = new TextView(context);
        textView.setBackgroundColor(context.getResources().getColor(R.color.w));
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(16);
        textView.setTextColor(0xFF000000);
        textView.setText((CharSequence) items.get(position));
        return textView;
    }
}
