/*
 * Builds news rows for a BaseAdapter list from SSFContentModel items in two layouts. One is a
 * title over up to three gallery images, the other a title with optional body text and one
 * optional image. getItemViewType picks the layout from isHasGallery. getView inflates that layout
 * only for a new row and keeps its child views in a NewsViewHolder tag, so recycled rows skip the
 * lookups. Each bind then sets the title, images and visibility for the current item. A tap on the
 * row logs ss_home_news before calling the listener's onContentClick.
 */
package com.fenvirel.screenshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import listener.ScreenShareItemListener;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class SSFNewsAdapter extends BaseAdapter {
    private Context context;
    /**
     * getItem casts each element to SSFContentModel, so every element must be of that type.
     */
    private List items = new ArrayList();
    private ScreenShareItemListener listener;

    @Override
    public SSFContentModel getItem(int position) {
        return (SSFContentModel) this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the values getItemViewType returns, 0 and 1. The list then only
        // passes getView a recycled row of the same layout, and getView depends on that when it
        // reuses the tagged holder.
        return 2;
    }

    // 1: item with an image gallery, 0: single image with text
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHasGallery() ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SSFContentModel content = getItem(position);
        NewsViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new NewsViewHolder();
            if (content.isHasGallery()) {
                // Inflated without a parent, so the XML root's layout attributes are not applied
                // and the list supplies the row's params.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ssf_news_gallery, (ViewGroup) null);
                viewHolder.image1View = (WebImageView) convertView.findViewById(R.id.ssf_news_image1);
                viewHolder.image2View = (WebImageView) convertView.findViewById(R.id.ssf_news_image2);
                viewHolder.image3View = (WebImageView) convertView.findViewById(R.id.ssf_news_image3);
                // The default drawables are set only when the row is created, because a recycled
                // row keeps them.
                viewHolder.image1View.setDefaultDrawable(R.mipmap.ssf_default_image);
                viewHolder.image2View.setDefaultDrawable(R.mipmap.ssf_default_image);
                viewHolder.image3View.setDefaultDrawable(R.mipmap.ssf_default_image);
                viewHolder.galleryLayout = (LinearLayout) convertView.findViewById(R.id.ssf_news_gallery);
                // The gallery height is three sixteenths of the screen width less 40dp. For
                // example, a 1080px screen where dpToPx(40) returns 120 gives (1080 - 120) * 3 /
                // 16 = 180px, and integer division drops any remainder.
                viewHolder.galleryLayout.getLayoutParams().height = ((ScreenInfo.screenWidth - BitmapUtil.dpToPx(40)) * 3) / 16;
            } else {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ssf_news, (ViewGroup) null);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.ssf_news_content);
                viewHolder.singleImageView = (WebImageView) convertView.findViewById(R.id.ssf_news_image);
                viewHolder.singleImageView.setDefaultDrawable(R.mipmap.ssf_default_image);
            }
            // Both layouts contain ssf_news_title, so the title lookup sits outside the branch.
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.ssf_news_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(content.getTitle());
        int count = 0;
        // Visibility is set in every branch because a recycled row may still hide views from an
        // earlier item. INVISIBLE keeps the slot's space, GONE does not.
        if (content.isHasGallery()) {
            // Only the first three URLs are shown. With two URLs, the second image is made VISIBLE
            // and the third INVISIBLE.
            count = content.getImageList().size();
            if (count >= 1) {
                viewHolder.image1View.setImageUrl(content.getImageList().get(0));
                if (count >= 2) {
                    viewHolder.image2View.setVisibility(View.VISIBLE);
                    viewHolder.image2View.setImageUrl(content.getImageList().get(1));
                    if (count >= 3) {
                        viewHolder.image3View.setVisibility(View.VISIBLE);
                        viewHolder.image3View.setImageUrl(content.getImageList().get(2));
                    } else {
                        viewHolder.image3View.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.image2View.setVisibility(View.INVISIBLE);
                    viewHolder.image3View.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // One isNotEmptyText check decides both whether the URL is loaded and whether the view
            // takes space. GONE removes the view from the layout entirely.
            if (CommonUtils.isNotEmptyText(content.getImageUrl())) {
                viewHolder.singleImageView.setImageUrl(content.getImageUrl());
                viewHolder.singleImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.singleImageView.setVisibility(View.GONE);
            }
            if (CommonUtils.isNotEmptyText(content.getContent())) {
                viewHolder.contentView.setText(content.getContent());
                viewHolder.contentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentView.setVisibility(View.GONE);
            }
        }
        // A new listener is set on every bind, and content is captured as final, so a recycled row
        // reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("ss_home_news");
                SSFNewsAdapter.this.listener.onContentClick(content);
            }
        });
        return convertView;
    }

    /**
     * Child views of one row. Fields for the layout that was not inflated stay null, and getView
     * reads only the fields that match the item's type.
     */
    class NewsViewHolder {
        private LinearLayout galleryLayout;
        private WebImageView image1View;
        private WebImageView image2View;
        private WebImageView image3View;
        private WebImageView singleImageView;
        private TextView titleView;
        private TextView contentView;

        NewsViewHolder() {
        }
    }
}
