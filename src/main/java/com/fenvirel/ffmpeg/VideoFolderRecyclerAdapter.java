/*
 * Shows one row per folder from a map of folder names to photo lists, labelling each row with the
 * name and item count and drawing the folder's first item as its cover. Row order is the order of
 * the map's key set. That order is read again on every bind and by getFolderName, so a position
 * reported to the click listener resolves to the same folder only while the order stays the same.
 * Clicks reach onClick through a position that binding stores as a tag on the row.
 */
package com.fenvirel.ffmpeg;

import listener.ItemListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.ffmpeg.model.EditorSimplePhoto;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.util.List;
import java.util.Map;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class VideoFolderRecyclerAdapter extends RecyclerView.Adapter<VideoFolderRecyclerAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Raw map whose keys are cast to String folder names and whose values are cast to List of
     * EditorSimplePhoto. Null means the list shows no rows.
     */
    private Map folders;
    private ItemListener itemClickListener;

    @Override
    public VideoFolderRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.e_one_video, null);
        // One adapter instance handles clicks for every row and tells rows apart by the position
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (folders != null)
            return folders.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Positions index into the key set's array, so position 2 is the third key the map
        // iterates. The length check skips binding when the map has fewer keys than the position.
        Object[] keys = folders.keySet().toArray();
        if (keys != null && keys.length > position) {
            String folderName = (String) keys[position];
            List photos = (List) folders.get(folderName);
            EditorSimplePhoto coverPhoto = CommonUtils.isEmptyCollection(photos) ? null : (EditorSimplePhoto) photos.get(0);

            TextView text = (TextView) viewHolder.itemView.findViewById(R.id.video_name);
            // For a folder named Camera holding 12 items this shows Camera(12). A null list shows
            // (0).
            text.setText(String.format("%s(%s)", folderName, photos != null ? photos.size() : 0));

            if (coverPhoto != null) {
                WebImageView cover = (WebImageView) viewHolder.itemView.findViewById(R.id.one_video);
                String url = coverPhoto.getPreviewUrl();
                // Video covers get the preview URL plus a thumbnail path, and a path starting with
                // http is first mapped to its local cache path. Other items load straight from
                // their local path.
                if (coverPhoto instanceof EditorSimpleVideo) {
                    String thumb = coverPhoto.getLocalPath();
                    if (thumb.startsWith("http"))
                        thumb = NetWorkManager.getCachePath(thumb);
                    cover.loadThumbnail(url, thumb);
                } else {
                    cover.setImagePath(coverPhoto.getLocalPath());
                }
            }

            // This key matches the one read in onClick. Without it the click is ignored, because
            // the tag is not an Integer.
            viewHolder.itemView.setTag(R.id.artist_imageview, position);
        }

    }

    public List getFolderPhotos(String folderName) {
        if (folders == null)
            return null;
        return (List) folders.get(folderName);
    }

    public String getFolderName(int index) {
        if (folders == null) return null;
        Object[] keys = folders.keySet().toArray();

        // Indexes at or past the key count return null instead of throwing.
        if (keys == null || index >= keys.length)
            return null;
        return (String) keys[index];
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.artist_imageview);
        if (tag instanceof Integer) {
            int position = ((Integer) tag).intValue();
            if (this.itemClickListener != null) {
                this.itemClickListener.onItemClick(v, position);
            }
        }

    }

    public void setItemClickListener(ItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setFolders(Map folders) {
        this.folders = folders;
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
            WebImageView webImageView = (WebImageView) view.findViewById(R.id.one_video);
            // Caps decoded cover bitmaps at the size that dpToPx(80) returns.
            webImageView.setMaxBitmapSize(BitmapUtil.dpToPx(80));
        }
    }

}
