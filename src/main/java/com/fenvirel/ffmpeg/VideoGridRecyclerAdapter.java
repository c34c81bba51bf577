/*
 * Lays out selectable media as a four-column grid, showing a cover image for every item and a
 * duration label only for videos. Items and the click listener come from BaseRecyclerAdapter, and
 * a click passes the bound position to that listener.
 */
package com.fenvirel.ffmpeg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.base.BaseRecyclerAdapter;
import com.fenvirel.base.BaseViewHolder;
import com.fenvirel.ffmpeg.model.EditorSimplePhoto;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class VideoGridRecyclerAdapter extends BaseRecyclerAdapter<BaseViewHolder, EditorSimplePhoto> {

    public VideoGridRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View localView = View.inflate(context, R.layout.e_one_video_grid_layout, null);
        int paddingPx = BitmapUtil.dpToPx(5);
        // Cell height is a quarter of the screen width after three gaps. On a 1080 px wide screen
        // where dpToPx(5) gives 15, that is (1080 - 45) / 4 = 258. The same value caps the decoded
        // bitmap size.
        int itemSize = (ScreenInfo.width - paddingPx * 3) / 4;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize);

        WebImageView cover = (WebImageView) localView.findViewById(R.id.select_video);
        cover.setMaxBitmapSize(itemSize);
        localView.setLayoutParams(params);
        return new BaseViewHolder(localView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        EditorSimplePhoto photo = (EditorSimplePhoto) items.get(position);
        WebImageView cover = (WebImageView) viewHolder.itemView.findViewById(R.id.select_video);
        String url = photo.getPreviewUrl();

        if (photo instanceof EditorSimpleVideo) {
            String thumb = photo.getLocalPath();
            // Thumbnail paths starting with http are swapped for their cached local path before
            // loading.
            if (thumb.startsWith("http"))
                thumb = NetWorkManager.getCachePath(thumb);

            cover.loadThumbnail(url, thumb);
        } else {
            cover.setImagePath(photo.getLocalPath());
        }

        TextView durationText = (TextView) viewHolder.itemView.findViewById(R.id.duration);
        if (photo instanceof EditorSimpleVideo) {
            durationText.setText(((EditorSimpleVideo) photo).getDurationText());
            durationText.setVisibility(View.VISIBLE);
        } else {
            // A recycled cell may have shown a video before, so for still images the label is
            // cleared and hidden.
            durationText.setText(null);
            durationText.setVisibility(View.GONE);
        }

        // Each bind sets a new listener, replacing the one from the cell's previous item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }
}
