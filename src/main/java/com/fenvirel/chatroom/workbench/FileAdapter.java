/*
 * Supplies rows for a file list backed by a private copy of SynchFileInfo objects. Each row view
 * is inflated once and keeps a FileViewHolder in its tag, so getView reuses it and rebinds icon,
 * name, size, time and selection. Clicks, long presses and taps on the row's action icon go to one
 * optional FileItemListener set by the caller.
 */
package com.fenvirel.chatroom.workbench;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.TimeFormat;

public class FileAdapter extends BaseAdapter {

    private List<SynchFileInfo> items = new ArrayList<>();
    private FileItemListener listener;

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter until
     * setItems is called again.
     */
    public void setItems(List<SynchFileInfo> newItems) {
        this.items = new ArrayList<>(newItems);
        notifyDataSetChanged();
    }

    public void setListener(FileItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SynchFileInfo getItem(int i) {
        try {
            return items != null ? items.get(i) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The position is the id, so ids shift whenever setItems changes the order.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means no row can be reused; storing the holder in the tag spares later calls
        // the findViewById lookups.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.X6, null);
            view.setTag(new FileViewHolder(view));
        }
        FileViewHolder holder = (FileViewHolder) view.getTag();
        holder.bind(items.get(i), listener, i);
        return view;
    }

    public interface FileItemListener {
        void onItemClick(SynchFileInfo file);

        void onItemLongClick(SynchFileInfo file);

        void onItemActionClick(SynchFileInfo file, View moreView, int position);
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView sizeView;
        private final TextView timeView;
        private final ImageView actionView;

        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.mf);
            nameView = itemView.findViewById(R.id.Jz);
            sizeView = itemView.findViewById(R.id.Kz);
            timeView = itemView.findViewById(R.id.Iz);
            actionView = itemView.findViewById(R.id.nf);
        }

        /**
         * Runs on every getView, so the listeners are replaced each time and capture this row's
         * current file and position, not stale ones from an earlier use of the view.
         */
        public void bind(SynchFileInfo file, FileItemListener listener, int position) {
            iconView.setImageResource(file.gainIconResourceId());
            nameView.setText(file.getName());
            sizeView.setText(file.gainFormattedSize());
            timeView.setText(TimeFormat.formatSmartTime(new Date(file.getTime())));
            itemView.setSelected(file.isSelected);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(file);
                }
            });

            // Returning true consumes the long press so no plain click follows; without a listener
            // the event is left unhandled.
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClick(file);
                    return true;
                }
                return false;
            });

            actionView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemActionClick(file, actionView, position);
                }
            });
            // Set in both branches because a reused view may come from a row in the other
            // selection state.
            actionView.setVisibility(file.isSelected ? View.GONE : View.VISIBLE);
        }
    }
}
