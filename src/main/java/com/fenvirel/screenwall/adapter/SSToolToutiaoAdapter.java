/*
 * Binds a list of article models to two row layouts: a three-picture gallery row for items flagged
 * as having a gallery, and otherwise a title row with an optional abstract and single picture.
 * setItems refills the backing list inside BitmapUtil.runOnWorker and then notifies the list,
 * which calls getCount, getItemViewType and getView. getItemViewType and getViewTypeCount keep the
 * two layouts apart during recycling. As a result, a reused row always carries the holder fields
 * that its branch in getView reads.
 */
package com.fenvirel.screenwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

/**
 * 头条适配器
 *
 */
public class SSToolToutiaoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list; it is one instance for the adapter's life and is refilled in place by setItems
     * rather than replaced.
     */
    private List<SSFContentModel> items = new ArrayList<>();

    /**
     * 构造方法
     *
     */
    public SSToolToutiaoAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取指定位置的文章
     *
     */
    @Override
    public SSFContentModel getItem(int position) {
        return items.get(position);
    }

    /**
     * 设置头条列表
     *
     */
    public void setItems(final List<SSFContentModel> newItems) {
        // The null check runs inside the runnable, so a null list leaves the current items as they
        // are and triggers no refresh. Otherwise the old entries are cleared before the new ones
        // are added, so the items never mix two lists.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (newItems != null) {
                    items.clear();
                    items.addAll(newItems);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取数量
     *
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 获取文章位置
     *
     */
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can name a different article after setItems.
        return position;
    }

    /**
     * 默认是type 0
     *
     */
    @Override
    public int getItemViewType(int position) {
        // 如果没有的话就是纯粹的type 0
        if (getItem(position).isHasGallery()) {
            // Gallery rows are type 1 and use the h6 layout. This must agree with the branch
            // getView takes, so that a recycled row is only handed back for an item of the same
            // kind.
            return 1;
        }

        return 0;
    }

    /**
     * 获取视图
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SSFContentModel articleObj = getItem(position);
        ToutiaoHolder holder;

        // A new row is inflated according to the item's gallery flag. The holder records only that
        // layout's views, so the other branch's fields stay null.
        if (convertView == null) {
            holder = new ToutiaoHolder();

            if (articleObj.isHasGallery()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.h6, null);
                holder.galleryImage1 = (WebImageView) convertView.findViewById(R.id.Iw);
                holder.galleryImage2 = (WebImageView) convertView.findViewById(R.id.Jw);
                holder.galleryImage3 = (WebImageView) convertView.findViewById(R.id.Kw);
                holder.galleryImage1.setDefaultDrawable(R.mipmap.g);
                holder.galleryImage2.setDefaultDrawable(R.mipmap.g);
                holder.galleryImage3.setDefaultDrawable(R.mipmap.g);
                holder.galleryContainer = (LinearLayout) convertView.findViewById(R.id.Lw);
                // The container height is three sixteenths of the screen width minus 40 dp. For
                // example, with a 1080 px screen and dpToPx(40) returning 120, the height is (1080
                // - 120) * 3 / 16 = 180 px.
                holder.galleryContainer.getLayoutParams().height = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(40)) * 3 / 16;
            }

            else {
                convertView = LayoutInflater.from(context).inflate(R.layout.g6, null);
                holder.abstractView = (TextView) convertView.findViewById(R.id.Gw);
                holder.singleImage = (WebImageView) convertView.findViewById(R.id.Hw);
                holder.singleImage.setDefaultDrawable(R.mipmap.g);
            }

            holder.titleView = (TextView) convertView.findViewById(R.id.Mw);
            convertView.setTag(holder);
        }

        // 重用
        else {
            // Reuse relies on the view type: a recycled row of the same type already holds a
            // matching ToutiaoHolder in its tag.
            holder = (ToutiaoHolder) convertView.getTag();
        }

        holder.titleView.setText(articleObj.getTitle());

        if (articleObj.isHasGallery()) {
            int galleryTotal = articleObj.getImageList().size();

            // With no pictures the row returns with only its title bound, and the image views keep
            // whatever they last showed.
            if (galleryTotal < 1) {
                return convertView;
            }

            // 一个图
            holder.galleryImage1.setImageUrl(articleObj.getImageList().get(0));

            if (galleryTotal < 2) {
                // With one picture the second and third slots are hidden with INVISIBLE, which
                // keeps their space in the container, unlike GONE.
                holder.galleryImage2.setVisibility(View.INVISIBLE);
                holder.galleryImage3.setVisibility(View.INVISIBLE);
                return convertView;
            }

            else {
                // Visibility is set back to VISIBLE on each bind because a recycled row may have
                // hidden this slot for an earlier item.
                holder.galleryImage2.setVisibility(View.VISIBLE);
                holder.galleryImage2.setImageUrl(articleObj.getImageList().get(1));

                if (galleryTotal < 3) {
                    holder.galleryImage3.setVisibility(View.INVISIBLE);
                }

                else {
                    holder.galleryImage3.setVisibility(View.VISIBLE);
                    holder.galleryImage3.setImageUrl(articleObj.getImageList().get(2));
                }
            }
        }


        else {
            // The single picture and the abstract are each hidden with GONE when their text is
            // empty and shown again otherwise, so a recycled row never keeps the previous item's
            // values.
            if (CommonUtils.isNotEmptyText(articleObj.getImageUrl())) {
                holder.singleImage.setImageUrl(articleObj.getImageUrl());
                holder.singleImage.setVisibility(View.VISIBLE);
            }

            else {
                holder.singleImage.setVisibility(View.GONE);
            }

            if (CommonUtils.isNotEmptyText(articleObj.getAbstrac())) {
                holder.abstractView.setText(articleObj.getAbstrac());
                holder.abstractView.setVisibility(View.VISIBLE);
            }

            else {
                holder.abstractView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 有两种view类型
     *
     */
    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, 0 and 1.
        return 2;
    }

    /**
     * holder
     *
     */
    class ToutiaoHolder {
        /**
         * Only titleView is filled for both layouts; every other field belongs to one layout only.
         */
        private TextView titleView;
        private TextView abstractView;
        private WebImageView singleImage;
        private WebImageView galleryImage1;
        private WebImageView galleryImage2;
        private WebImageView galleryImage3;
        private LinearLayout galleryContainer;
    }
}
