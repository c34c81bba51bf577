/*
 * List adapter for choosing a full-screen mode. It loads the modes from DisplayModes, tracks one
 * selectedIndex, and draws each row with a check box that is checked only at that index. A tap on
 * a row or on its box selects that position, saves the mode id through
 * DisplayModes.setFullScreenModeType, tells the OnItemSelectListener and redraws the list. Rows
 * use the view-holder pattern, so the listeners and the checked state are set again on every bind.
 */
package com.fenvirel.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;

import app.screenshare.DisplayModes;
import app.screenshare.FullScreenMode;

public class SynchFullScreenAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FullScreenMode> items;
    /**
     * Position in items of the selected row. It starts from DisplayModes.getFullScreenModeType and
     * changes only when a row is tapped.
     */
    private volatile int selectedIndex;
    private SynchFullScreenAdapter.OnItemSelectListener itemSelectListener;

    public SynchFullScreenAdapter(Context context) {
        this.context = context;
        this.items = DisplayModes.getFullScreenModes(context);
        this.selectedIndex = DisplayModes.getFullScreenModeType();
    }

    @Override
    public FullScreenMode getItem(int index) {
        // Returns null, instead of throwing, when the list is null or the index is at or past its
        // end.
        if (items != null && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Called after the new mode id has been saved, with the item and its position.
     */
    public interface OnItemSelectListener {
        void onItemSelect(FullScreenMode info, int position);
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
        SynchFullScreenAdapter.ItemViewHolder holder = null;
        // For a new row, inflates N5 and caches its four views in a holder stored as the tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.N5, null);
            holder = new SynchFullScreenAdapter.ItemViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.Bm);
            holder.checkBox = convertView.findViewById(R.id.P9);
            holder.nameText = convertView.findViewById(R.id.R9);
            holder.descText = convertView.findViewById(R.id.Q9);
            convertView.setTag(holder);
        } else {
            holder = (SynchFullScreenAdapter.ItemViewHolder) convertView.getTag();
        }
        FullScreenMode item = getItem(position);
        if (item != null) {
            // Listeners are rebuilt on each bind so they capture this row's current position, not
            // a position from before recycling.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. Otherwise the
                    // selection, the saved mode and the listener are all updated before the list
                    // is redrawn.
                    if (selectedIndex != position) {
                        FullScreenMode info = getItem(position);
                        selectedIndex = position;
                        DisplayModes.setFullScreenModeType(info.id);
                        if (itemSelectListener != null) {
                            itemSelectListener.onItemSelect(getItem(position), position);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same selection steps as the row tap.
                    if (selectedIndex != position) {
                        FullScreenMode info = getItem(position);
                        selectedIndex = position;
                        DisplayModes.setFullScreenModeType(info.id);
                        if (itemSelectListener != null) {
                            itemSelectListener.onItemSelect(getItem(position), position);
                        }
                    }
                    // Also redraws for the selected row, whose box the tap unchecked.
                    notifyDataSetChanged();
                }
            });

            holder.nameText.setText(item.name);
            holder.descText.setText(item.title);
            // The checked state is set on each bind of a row that has an item, because a recycled
            // box keeps whatever state it had for its previous row.
            if (position == selectedIndex) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

        }
        return convertView;
    }

    private static class ItemViewHolder {
        RelativeLayout itemLayout;
        CheckBox checkBox;
        TextView nameText;
        TextView descText;
    }

}
