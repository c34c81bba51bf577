/*
 * Lists the subtitle styles supplied by the caller as images and forwards a tapped style to a
 * listener. It keeps no selection state of its own: each bind shows the bean's rId drawable, and
 * each tap looks up the bean at the tapped row.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.VideoResources;
import com.cyranor.video.beans.SubtitleStyleBean;

import java.util.ArrayList;

public class SubtitleStyleAdapter extends RecyclerView.Adapter<SubtitleStyleAdapter.SubtitleViewHolder>{

    private Context context;
    private ArrayList<SubtitleStyleBean> styleBeans;

    private OnSubtitleItemSelectedListener mListener;

    public SubtitleStyleAdapter(Context context, ArrayList<SubtitleStyleBean> styleBeans) {
        this.context = context;
        // A null list is accepted and shows no rows, since getItemCount then returns 0.
        this.styleBeans = styleBeans;
    }

    /**
     * Returns null when the list is null or empty, or when the position is at or past the end.
     */
    public SubtitleStyleBean getItem(int position) {
        if (styleBeans != null && styleBeans.size() > 0 && position < styleBeans.size()) {
            return styleBeans.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (styleBeans == null) {
            return 0;
        }
        return styleBeans.size();
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SubtitleViewHolder holder = new SubtitleViewHolder(LayoutInflater.from(context)
                .inflate(VideoResources.layout.item_subtitle_imagview, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, int position) {
        SubtitleStyleBean bean = getItem(position);
        // The bean's rId is used directly as the drawable resource to show.
        holder.mImageView.setImageResource(bean.rId);
    }

    public void setOnSubtitleSelectedListener(OnSubtitleItemSelectedListener listener) {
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
                    // Taps are ignored while no listener is set, and nothing is highlighted
                    // because this adapter tracks no selection.
                    if (mListener != null) {
                        mListener.onSubTitleItemSelected(
                                getItem(getLayoutPosition()));
                    }
                }
            });
        }
    }

    public interface OnSubtitleItemSelectedListener {
        void onSubTitleItemSelected(SubtitleStyleBean bean);
    }
}
