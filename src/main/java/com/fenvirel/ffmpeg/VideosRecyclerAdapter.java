/*
 * Lists videos, each with a thumbnail and its duration text. setVideos replaces the whole list and
 * refreshes every row. Each element is cast to EditorSimpleVideo, so the list must hold only that
 * type.
 */
package com.fenvirel.ffmpeg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.List;

import app.util2.CommonUtils;

public class VideosRecyclerAdapter extends RecyclerView.Adapter<VideosRecyclerAdapter.ViewHolder> {

    private List videos;

    public void setVideos(List videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public VideosRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View localView = View.inflate(viewGroup.getContext(), R.layout.my_video_item_layout, null);
        return new ViewHolder(localView);
    }

    @Override
    public int getItemCount() {
        if (videos == null)
            return 0;
        else
            return videos.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        EditorSimpleVideo video = (EditorSimpleVideo) videos.get(i);
        // A non-empty preview URL takes priority; otherwise the thumbnail comes from the local
        // video file.
        if (CommonUtils.isNotEmptyText(video.getPreviewUrl())) {
            viewHolder.thumbView.setImagePath(video.getPreviewUrl());
        } else {
            viewHolder.thumbView.setImageVideoPath(video.getLocalPath());
        }
        viewHolder.titleView.setText(video.getDurationText());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are looked up once per holder, so binding doesn't repeat findViewById.
         */
        WebImageView thumbView;
        TextView titleView;

        public ViewHolder(View view) {
            super(view);
            thumbView = (WebImageView) view.findViewById(R.id.video_item_thumb);
            titleView = (TextView) view.findViewById(R.id.video_item_title);
        }
    }
}
