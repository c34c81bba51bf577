/*
 * Lists items with a title, an optional content line and score text. setItems replaces the raw
 * list's contents inside BitmapUtil.runOnWorker and notifies the list. getView casts each entry to
 * SSFContentModel and binds it, reusing rows through a ZhiHuHolder kept in the view tag. Only one
 * row layout is used, so any recycled view can be rebound.
 */
package com.fenvirel.screenwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

/**
 * 知乎的分类adapter
 *
 */
public class SSToolZhiHuAdapter extends BaseAdapter {

    private Context context;
    private List items = new ArrayList<>();

    /**
     * 构造方法
     *
     */
    public SSToolZhiHuAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置列表
     *
     */
    public void setItems(final List newItems) {
        // A null argument leaves the list unchanged. Otherwise the list is cleared and then
        // refilled, so no old entries remain.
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
        // The count is the number of items. Rows index items directly, so every item is shown.
        return items.size();
    }

    /**
     * 获取指定索引的item
     *
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取指定位置的id
     *
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow list order rather than item identity.
        return position;
    }

    /**
     * 获取视图
     *
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZhiHuHolder holder;

        if (convertView == null) {
            holder = new ZhiHuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.d6, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.rw);
            holder.contentView = (TextView) convertView.findViewById(R.id.pw);
            holder.scoreView = (TextView) convertView.findViewById(R.id.qw);
            convertView.setTag(holder);
        }
        else {
            // The holder comes from the tag set when this row was first inflated.
            holder = (ZhiHuHolder) convertView.getTag();
        }

        SSFContentModel obj = (SSFContentModel) items.get(position);
        holder.titleView.setText(obj.getTitle());

        // 如果内容为空的话, 完全可以不显示
        if (CommonUtils.isEmptyText(obj.getContent())) {
            holder.contentView.setVisibility(View.GONE);
        }

        else {
            // The content view is made VISIBLE again explicitly because a recycled row may have
            // hidden it for an earlier item with empty content.
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(obj.getContent());
        }

        // The score is shown as the raw string, unlike the Weibo adapter, which parses and formats
        // it.
        holder.scoreView.setText(obj.getScore());

        return convertView;
    }

    /**
     * zhihu holder
     *
     */
    class ZhiHuHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView scoreView;
    }

}
