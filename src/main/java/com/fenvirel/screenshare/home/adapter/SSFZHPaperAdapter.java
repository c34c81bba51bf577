/*
 * Lays out SSFContentModel items two per row, left and right, so row n shows items 2n and 2n + 1.
 * Each title gets the item's score appended in parentheses when it has one, and each image loads
 * the item's URL. A tap on either image logs ss_home_pager and passes that item to the listener's
 * onContentClick. Rows are inflated once from item_ssf_paper with image heights fixed from the
 * screen width, then reused through a PaperViewHolder tag.
 */
package com.fenvirel.screenshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SSFZHPaperAdapter extends BaseAdapter {
    private Context context;
    private List items = new ArrayList();
    private ScreenShareItemListener listener;

    // Each row shows two items side by side
    @Override
    public int getCount() {
        // Rounds up. Five items give (5 + 1) / 2 = 3 rows, the last with only a left item, and
        // zero items give no rows.
        return (this.items.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PaperViewHolder {
        private TextView leftTitleView;
        private TextView rightTitleView;
        private WebImageView leftImageView;
        private WebImageView rightImageView;

        PaperViewHolder() {
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaperViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PaperViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ssf_paper, (ViewGroup) null);
            viewHolder.leftTitleView = (TextView) convertView.findViewById(R.id.ssf_paper_left_title);
            viewHolder.leftImageView = (WebImageView) convertView.findViewById(R.id.ssf_paper_left_image);
            viewHolder.rightTitleView = (TextView) convertView.findViewById(R.id.ssf_paper_right_title);
            viewHolder.rightImageView = (WebImageView) convertView.findViewById(R.id.ssf_paper_right_image);
            // Each image takes half the screen width less 30dp. A 1080px screen where dpToPx(30)
            // returns 90 gives (1080 - 90) / 2 = 495px. This is set only when the row is created,
            // because a recycled row keeps its params.
            int hPx = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(30)) / 2;
            viewHolder.leftImageView.getLayoutParams().height = hPx;
            viewHolder.rightImageView.getLayoutParams().height = hPx;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PaperViewHolder) convertView.getTag();
        }
        // The left item always exists. Any position below getCount satisfies position * 2 < size;
        // with 5 items, row 2 reads index 4.
        final SSFContentModel left = (SSFContentModel) this.items.get(position * 2);
        // A non-empty score is appended in parentheses and the title is centered.
        // Otherwise alignment falls back to the view's gravity.
        if (CommonUtils.isNotEmptyText(left.getScore())) {
            // For example, title "A" with score "8.5" is shown as "A(8.5)".
            viewHolder.leftTitleView.setText(left.getTitle() + "(" + left.getScore() + ")");
            viewHolder.leftTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            viewHolder.leftTitleView.setText(left.getTitle());
            viewHolder.leftTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
        viewHolder.leftImageView.setImageUrl(left.getImageUrl());
        // The listener is set again on every bind, so a recycled view reports this row's left
        // item.
        viewHolder.leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("ss_home_pager");
                SSFZHPaperAdapter.this.listener.onContentClick(left);
            }
        });
        // The right half exists only when there are at least 2n + 2 items. For an odd last item it
        // is hidden with GONE, and it is shown again when a recycled row gets a full pair.
        if (position * 2 + 1 < this.items.size()) {
            final SSFContentModel right = (SSFContentModel) this.items.get((position * 2) + 1);
            if (CommonUtils.isNotEmptyText(right.getScore())) {
                viewHolder.rightTitleView.setText(right.getTitle() + "(" + right.getScore() + ")");
                viewHolder.rightTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                viewHolder.rightTitleView.setText(right.getTitle());
                viewHolder.rightTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            viewHolder.rightImageView.setImageUrl(right.getImageUrl());
            viewHolder.rightTitleView.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent("ss_home_pager");
                    SSFZHPaperAdapter.this.listener.onContentClick(right);
                }
            });
        } else {
            viewHolder.rightTitleView.setVisibility(View.GONE);
            viewHolder.rightImageView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
