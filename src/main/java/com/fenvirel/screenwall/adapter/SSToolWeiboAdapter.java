/*
 * Shows a ranked list of items, each with its position number, title and a heat figure. setItems
 * refills the raw list inside BitmapUtil.runOnWorker and notifies the list. getView then casts
 * each entry to SSFContentModel, so the list must hold only that type. The rank badge is a rounded
 * shape whose color marks the top three rows.
 */
package com.fenvirel.screenwall.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
 * 微博适配器
 *
 */
public class SSToolWeiboAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list, filled only through setItems and cleared before each refill.
     */
    private List items = new ArrayList<>();

    /**
     * 构造方法
     *
     */
    public SSToolWeiboAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置内容列表
     *
     */
    public void setItems(final List newItems) {
        // A null argument is ignored and the current rows stay on screen.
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
        // Rows index items directly, so every item is shown.
        return items.size();
    }

    /**
     * 获取指定位置的文章
     *
     */
    @Override
    public Object getItem(int position) {
        // Only positions below getCount are requested by the list, so this reads any of the items.
        return items.get(position);
    }

    /**
     * 获取位置
     *
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取视图
     *
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        WeiboHolder holder;

        if (convertView == null) {
            holder = new WeiboHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.c6, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.ow);
            holder.rankView = (TextView) convertView.findViewById(R.id.mw);
            holder.scoreView = (TextView) convertView.findViewById(R.id.nw);
            convertView.setTag(holder);
        }
        // 处理重用
        else {
            holder = (WeiboHolder) convertView.getTag();
        }

        // 设置内容
        SSFContentModel articleObj = (SSFContentModel) items.get(pos);
        holder.titleView.setText(articleObj.getTitle());

        // 排名背景
        GradientDrawable shape = new GradientDrawable();
        // A fresh drawable is built on every bind, so a recycled row never carries an earlier
        // rank's color.
        shape.setCornerRadius(BitmapUtil.dpToPx(5));

        // 前三名各有颜色
        if (pos == 0) {
            // Colors are ARGB with full alpha. Ranks 1, 2 and 3 each get their own color, and
            // every later rank gets the gray in the last branch.
            shape.setColor(0xfff1592a);
        }

        else if (pos == 1) {
            shape.setColor(0xfffca659);
        }

        else if (pos == 2){
            shape.setColor(0xffffc54d);
        }

        else {
            shape.setColor(0xffdbdbdb);
        }

        holder.rankView.setBackground(shape);
        // The rank is shown one-based, so position 0 displays 1.
        holder.rankView.setText(String.valueOf(pos + 1));
        // The score string is trimmed and parsed as an int, with 0 used when parsing fails. The
        // result is passed to CommonUtils.formatWan, and the 热度 suffix is appended.
        holder.scoreView.setText(CommonUtils.formatWan(CommonUtils.parseIntOr(articleObj.getScore().trim(), 0)) + "热度");

        return convertView;
    }

    /**
     * weibo holder
     *
     */
    class WeiboHolder {
        private TextView titleView;
        private TextView rankView;
        private TextView scoreView;
    }
}
