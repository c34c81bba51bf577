/*
 * Backs the video grid with a snapshot of the loaded videos and a single selected position that
 * the activity sets when cells are tapped. Cells are squares a third of the screen wide. Each
 * holder binds a thumbnail and a play button that opens the video player, and every getView draws
 * the check mark from selectedPosition.
 */
package com.fenvirel.picker.videopicker;

import app.util2.Logger;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvirel.picker.photopicker.LocalImageHelper.LocalVideoFile;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.LocalVideoImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class VideoPickerAdapter extends  BaseAdapter {
    private WeakReference<Activity> activityRef;
    private List videos;

    /**
     * An index into the current list, or -1 when nothing is selected. setVideos leaves it
     * unchanged.
     */
    private int selectedPosition = -1;

    public VideoPickerAdapter(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The given list is copied inside the runnable handed to BitmapUtil.runOnWorker, which then
     * asks for a redraw. Until that runnable runs, getCount keeps returning the previous size.
     */
    public void setVideos(List videoFiles) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                videos = new ArrayList(videoFiles);
                Logger.debug("sloth， 刷新一边视频数据....size: "+videos.size());
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
    }

    @Override
    public int getCount() {
        return null != videos ? videos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing.
        return null != videos && i < videos.size() ? (LocalVideoFile)videos.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = null;
        if (null == convertView) {
            view = View.inflate(activityRef.get(), R.layout.J6, null);
            view.setTag(new VideoViewHolder(view));
            int width = ScreenInfo.width / 3;
            view.setLayoutParams(new AbsListView.LayoutParams(width,width));
        } else {
            view = convertView;
        }
        VideoViewHolder holder = (VideoViewHolder) view.getTag();
        LocalVideoFile file = (LocalVideoFile) videos.get(i);
        // The tick is recomputed on every bind, so a recycled cell does not keep the tick of the
        // cell it showed before.
        holder.checkView.setImageResource(i == selectedPosition ? R.drawable.Q : R.drawable.S);
        holder.bind(file);
        return view;
    }

    private class VideoViewHolder implements View.OnClickListener {
        private LocalVideoImageView thumbnail;
        private ImageView playButton;
        private ImageView checkView;

        public VideoViewHolder(View view) {
            this.thumbnail = view.findViewById(R.id.uC);
            this.playButton = view.findViewById(R.id.vC);
            this.checkView = view.findViewById(R.id.tC);
            // The check mark takes no clicks, so taps on it reach the grid's item click listener,
            // which manages the selection.
            checkView.setClickable(false);
        }

        public void bind(LocalVideoFile v) {
            this.thumbnail.setLocalVideo(v.getId(), v);
            playButton.setTag(v);
            // The listener is set on every bind, and the tag tells onClick which video to play.
            this.playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view == playButton) {
                LocalVideoFile file = (LocalVideoFile) view.getTag();
                ActivityNavigator.openVideoPlayer(activityRef.get(), file.getFilePath());

            } else if (view == checkView) {
                LocalVideoFile lf =  (LocalVideoFile)view.getTag();
            }
        }


    }
}
