/*
 * Feeds a list of text lines to a list view, where each row shows its 1-based number and its
 * string. The caller's list is held by reference, not copied. When highlightMode is 1, the first
 * two rows use a separate color and all other rows use the default one.
 */
package com.fenvirel.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;

import app.util2.CommonUtils;

public class UserTutorialAdapter extends BaseAdapter {

    private ArrayList items;

    private int highlightMode = 0;

    @Override
    public String getItem(int position) {
        // Positions at or past the end give null, and getView then leaves that row's views
        // unchanged.
        if (items != null && position < items.size()) {
            String value = (String) items.get(position);
            return value;
        }
        return null;
    }

    public void setHighlightMode(int mode) {
        highlightMode = mode;
    }

    public void setItems(ArrayList items) {
        // The list is kept by reference, so later changes to it show only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TutorialViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.y6, null);
            viewHolder = new TutorialViewHolder();
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.EA);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.DA);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TutorialViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        if (item != null) {
            // The number is 1-based, so position 0 shows "1" and position 4 shows "5".
            viewHolder.numberView.setText(CommonUtils.toSafeString(position + 1));
            viewHolder.textView.setText(item);
            // Mode 1 colors positions 0 and 1. The else branch resets the color, because recycled
            // views would otherwise keep the highlight.
            if (highlightMode == 1 && position <= 1) {
                viewHolder.textView.setTextColor(convertView.getResources()
                    .getColor(R.color.I));
            } else {
                viewHolder.textView.setTextColor(convertView.getResources()
                    .getColor(R.color.c));
            }
        }
        return convertView;
    }

    private static class TutorialViewHolder {
        TextView numberView;
        TextView textView;
    }

}
