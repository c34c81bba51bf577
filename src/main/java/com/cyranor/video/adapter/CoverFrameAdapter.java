/*
 * Displays cover frame bitmaps as thumbnails and tracks which one is chosen as the cover. Frames
 * arrive through the constructor or addItem, and setItemSize supplies the cover ratio used to size
 * each thumbnail. A tap marks the tapped frame and clears the previous one through
 * mLastCheckedBean. It then reports the frame to the listener and rebinds every row so the check
 * overlays follow the change.
 */
package com.cyranor.video.adapter;

import app.util2.ScreenUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.VideoResources;
import com.cyranor.video.bean.CoverFrameBean;

import java.util.ArrayList;

public class CoverFrameAdapter extends RecyclerView.Adapter<CoverFrameAdapter.CoverViewHolder>{

    private Context context;
    private ArrayList<CoverFrameBean> frameBeans;
    /**
     * The frame currently marked checked, so a new selection can unmark it without scanning the
     * list; null until addItem creates the list or until the first tap.
     */
    private CoverFrameBean mLastCheckedBean = null;

    private OnCoverItemSelectedListener mListener;

    // 封面宽度
    private int mWidth;
    // 封面高度
    private int mHeight;
    
    public CoverFrameAdapter(Context context) {
        this.context = context;
    }

    public CoverFrameAdapter(Context context, ArrayList<CoverFrameBean> frameBeans) {
        this.context = context;
        this.frameBeans = frameBeans;
    }

    /**
     * The added bean becomes the default selection only when the list does not exist yet, as after
     * the one-argument constructor; beans added later, or added to a list passed to the
     * constructor, keep their own checked flag.
     */
    public void addItem(CoverFrameBean bean) {
        if (frameBeans == null) {
            frameBeans = new ArrayList<>();
            // 第一张图片默认选中
            bean.setChecked(true);
            mLastCheckedBean = bean;
        }
        frameBeans.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Returns null when there are no frames or when the position is at or past the end.
     */
    public CoverFrameBean getItem(int position) {
        if (frameBeans != null && frameBeans.size() > 0 && position < frameBeans.size()) {
            return frameBeans.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (frameBeans == null) {
            return 0;
        }
        return frameBeans.size();
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CoverViewHolder holder = new CoverViewHolder(LayoutInflater.from(context)
                .inflate(VideoResources.layout.item_cover_imagview, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        // 设置封面
        final CoverFrameBean bean = getItem(position);
        ViewGroup.LayoutParams params = holder.mImageView.getLayoutParams();
        // The thumbnail height is fixed at 60dp and the width is scaled by the cover ratio with
        // integer division, so setItemSize must have set a nonzero height first; for example,
        // 120px high with a 720x1280 cover gives 120*720/1280 = 67px wide.
        params.height = params.width = ScreenUtil.dpToPx(context, 60.0F);
        params.width = params.height * mWidth / mHeight;
        holder.mImageView.setLayoutParams(params);
        // The check overlay receives the same params object, so it is sized exactly like the
        // thumbnail.
        holder.mCheckedView.setLayoutParams(params);

        holder.mImageView.setImageBitmap(bean.getBitmap());
        // Visibility is set on every bind because holders are recycled, and a reused row would
        // otherwise keep the previous frame's overlay.
        holder.mCheckedView.setVisibility(bean.isChecked() ? View.VISIBLE : View.GONE);

    }

    public OnCoverItemSelectedListener getmListener() {
        return mListener;
    }

    /**
     * 设置封面尺寸
     */
    public void setItemSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setmListener(OnCoverItemSelectedListener mListener) {
        this.mListener = mListener;
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mLayout;
        private ImageView mImageView;
        private ImageView mCheckedView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            mLayout = (RelativeLayout) itemView.findViewById(VideoResources.id.item_cover_root);
            mImageView = (ImageView) itemView.findViewById(VideoResources.id.cover_image);
            mCheckedView = (ImageView) itemView.findViewById(VideoResources.id.cover_checked_image);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While no listener is set, a tap does nothing, not even a selection change.
                    if (mListener != null) {
                        CoverFrameBean bean = getItem(getLayoutPosition());
                        // The bean records its own row so the listener can tell which frame was
                        // chosen.
                        bean.setPosition(getLayoutPosition());
                        // Tapping the frame that is already checked skips the swap but is still
                        // reported to the listener.
                        if (!bean.isChecked()) {
                            bean.setChecked(true);
                            if (mLastCheckedBean != null) {
                                mLastCheckedBean.setChecked(false);
                            }
                            mLastCheckedBean = bean;
                        }
                        mListener.onCoverItemSelected(bean);
                        // Rebinding all rows is what hides the old overlay and shows the new one.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public interface OnCoverItemSelectedListener {
        void onCoverItemSelected(CoverFrameBean frameBean);
    }
}
