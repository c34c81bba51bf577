/*
 * Keeps its own copy of the clip list and builds a fresh cell for each position. A cell shows a
 * thumbnail from the clip's preview URL or local video file, its duration at the bottom left and a
 * delete mark at the top right. Tapping the mark passes the cell's position to the listener.
 * moveItem reorders the copy during a drag and redraws. Every item is cast to EditorSimpleVideo,
 * so the list must hold only those.
 */
package com.fenvirel.view.videoEditView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Clips of the video editor as grid cells: thumbnail, duration, and a delete mark in the corner.
 */
public class CheeseDynamicAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A copy of the caller's list; later changes to the caller's list show only after setItems.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Stored only for callers; getView never reads it.
     */
    private int columnCount;
    private OnDeleteListener onDeleteListener;

    public CheeseDynamicAdapter(Context context, List items, int columnCount) {
        this.context = context;
        this.items.addAll(items);
        this.columnCount = columnCount;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    void moveItem(int from, int to) {
        // Removes the item, then inserts it at to: moving 0 to 2 in [A,B,C,D] gives [B,C,D], then
        // [B,C,A,D].
        items.add(to, items.remove(from));
        notifyDataSetChanged();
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
        // The id is the position, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call creates a new cell and all of its views.
        FrameLayout cell = new FrameLayout(context);
        // 64 dp in pixels: at density 2.0 the cell is 128 px tall and the delete mark is 42 px
        // square (128 / 3, truncated).
        int height = (int) (64 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        EditorSimpleVideo video = (EditorSimpleVideo) items.get(position);
        WebImageView thumb = new WebImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preview URL takes precedence; when both are null the thumbnail stays empty.
        if (video.getPreviewUrl() != null) {
            thumb.setImageUrl(video.getPreviewUrl());
        } else if (video.getLocalPath() != null) {
            thumb.setImageVideoPath(video.getLocalPath());
        }
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView duration = new TextView(context);
        duration.setTextColor(Color.WHITE);
        duration.setText(video.getDurationText());
        cell.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        TextView delete = new TextView(context);
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x99000000);
        delete.setGravity(Gravity.CENTER);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    // Passes the position this cell was built for; removing the item is left to
                    // the listener.
                    onDeleteListener.onDelete(position);
                }
            }
        });
        int size = height / 3;
        cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        return cell;
    }

    /** Told which clip's delete mark was tapped. */
    public interface OnDeleteListener {
        void onDelete(int index);
    }
}
