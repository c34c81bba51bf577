/*
 * Shows five subtitle size choices as images and remembers which one is selected, mapping that
 * choice to a text size. The drawables in styleSizes and the numbers in sizeValues are parallel
 * lists read by the same position, so getTextSize reads the value at mSelectedPos. A tap moves
 * mSelectedPos, rebinds to move the highlight and then reports the position.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.VideoResources;

import java.util.ArrayList;
import java.util.Arrays;

public class SubtitleSizeAdapter extends RecyclerView.Adapter<SubtitleSizeAdapter.SubtitleViewHolder>{

    private Context context;
    private ArrayList<Integer> styleSizes;
    /**
     * Index into both lists; the default of 2 selects the middle entry, whose text size is 16.
     */
    private int mSelectedPos = 2;

    /**
     * Text sizes in the same order as the drawables, so position 0 gives 20 and position 4 gives
     * 12.
     */
    private ArrayList<Integer> sizeValues = new ArrayList<>(Arrays.asList(
            20, 18, 16, 14, 12));

    private OnSubtitleSizeSelectedListener mListener;
    
    public SubtitleSizeAdapter(Context context) {
        this.context = context;
        styleSizes = new ArrayList<Integer>(
                Arrays.asList(
                        VideoResources.drawable.textsize2,
                        VideoResources.drawable.textsize3,
                        VideoResources.drawable.textsize4,
                        VideoResources.drawable.textsize5,
                        VideoResources.drawable.textsize6
                )
        );

    }

    /**
     * Returns a drawable resource id, or -1 when the position is past the end.
     */
    public int getItem(int position) {
        if (styleSizes != null && styleSizes.size() > 0 && position < styleSizes.size()) {
            return styleSizes.get(position);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return styleSizes.size();
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SubtitleViewHolder holder = new SubtitleViewHolder(LayoutInflater.from(context)
                .inflate(VideoResources.layout.item_subtitle_size_imagview, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, int position) {
        int bean = getItem(position);
        holder.mImageView.setImageResource(bean);
        // The background is chosen on every bind because holders are recycled, which clears the
        // highlight from rows that are no longer selected.
        holder.mImageView.setBackgroundResource(position == mSelectedPos ?
                VideoResources.drawable.subtitle_size_bg_selected : VideoResources.drawable.subtitle_size_bg);
    }


    /**
     * Gives the size of the last tapped row, or 16 if no row has been tapped.
     */
    public int getTextSize() {
        return sizeValues.get(mSelectedPos);
    }

    public void setOnSubtitleSizeSelectedListener(OnSubtitleSizeSelectedListener listener) {
        this.mListener = listener;
    }

    class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        public SubtitleViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(VideoResources.id.subtitle_image);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener, a tap leaves the selection unchanged.
                    if (mListener != null) {
                        mSelectedPos = getLayoutPosition();
                        // The selection is updated and rebound before the callback, so a listener
                        // that calls getTextSize already sees the new size.
                        notifyDataSetChanged();
                        mListener.onSubTitleItemSelected(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnSubtitleSizeSelectedListener {
        void onSubTitleItemSelected(int position);
    }
}
