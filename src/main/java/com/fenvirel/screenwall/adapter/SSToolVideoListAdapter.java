/*
 * Shows a reorderable list of video entries, each with a title, a thumbnail and up, down and
 * delete buttons. Each button calls swapItems or removeItem, which change the list, refresh the
 * view and then save the whole list as JSON through PrefsStore under ss_tool_list_3. The stored
 * order therefore follows every edit. editMode decides whether the drag handle is shown.
 */
package com.fenvirel.screenwall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.PrefsStore;

/**
 * 视频列表适配器
 *
 */
public class SSToolVideoListAdapter extends BaseAdapter {

    /**
     * 获取指定位置的数据
     *
     */
    @Override
    public SSToolContentModel getItem(int position) {
        // Entries are cast from the raw list, so it must hold only SSToolContentModel objects.
        return (SSToolContentModel) items.get(position);
    }

    private boolean editMode;

    /**
     * 移除指定位置的项
     *
     */
    private void removeItem(int position) {
        // The steps run as remove, then notify, then save, so the stored JSON matches what is
        // displayed.
        items.remove(position);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * 交换指定位置的项
     *
     */
    private void swapItems(int firstIndex, int secondIndex) {
        // Collections.swap throws IndexOutOfBoundsException for an index outside the list. getView
        // hides the up button on the first row and the down button on the last, which keeps the
        // visible buttons within range.
        Collections.swap(items, firstIndex, secondIndex);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * 保存所有项
     *
     */
    private void saveItems() {
        // The whole list is serialized with fastjson on each edit, replacing the value stored
        // before.
        PrefsStore.putString("ss_tool_list_3", JSON.toJSONString(items));
    }

    /**
     * 获取数量
     *
     */
    @Override
    public int getCount() {
        return items.size();
    }

    private List items = new ArrayList();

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SSToolContentModel contentObj = getItem(position);
        VideoListHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.b6, parent, false);
            holder = new VideoListHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.lw);
            holder.infoView = (TextView) convertView.findViewById(R.id.kw);
            holder.videoThumb = (WebImageView) convertView.findViewById(R.id.fw);
            holder.dragHandle = convertView.findViewById(R.id.gw);
            holder.upButton = convertView.findViewById(R.id.jw);
            holder.deleteButton = convertView.findViewById(R.id.hw);
            holder.downButton = convertView.findViewById(R.id.iw);
            convertView.setTag(holder);
        }
        else {
            holder = (VideoListHolder) convertView.getTag();
        }

        holder.dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Up is hidden on row 0 and down on the last row, so with a single item both are hidden.
        // INVISIBLE keeps their space so the row layout does not shift.
        holder.upButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.downButton.setVisibility((position == getCount() - 1) ? View.INVISIBLE : View.VISIBLE);
        // Listeners are set again on every bind because each one captures this call's position; a
        // recycled row would otherwise act on its old position. For example, on row 3, up swaps
        // rows 3 and 2 and down swaps rows 3 and 4.
        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapItems(position, position - 1);
            }
        });
        holder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapItems(position, position + 1);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });

        holder.titleView.setText(contentObj.getTitle());
        // The thumbnail is taken from the entry's local file path rather than from a URL.
        holder.videoThumb.setImageVideoPath(contentObj.getFilePath());

        return convertView;
    }

    /**
     * holder
     *
     */
    class VideoListHolder {
        private TextView titleView;
        private TextView infoView;
        private WebImageView videoThumb;
        private View dragHandle;
        private View upButton, deleteButton, downButton;
    }

}
