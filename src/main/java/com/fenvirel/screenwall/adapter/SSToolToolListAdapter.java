/*
 * Lists tool entries stored as JSON under the list 1 key, showing each title and, for the entry
 * whose file path is pen, a fixed pen icon. The constructor loads right away: stored data replaces
 * the in-memory list. When nothing is stored, a single pen entry is created and written back so
 * later loads find it.
 */
package com.fenvirel.screenwall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;

public class SSToolToolListAdapter extends BaseAdapter {

    private List<SSToolContentModel> items = new ArrayList<>();

    public SSToolToolListAdapter() {
        loadItems();
    }

    class ToolViewHolder {
        private TextView titleView;
        private ImageView iconView;
    }

    /**
     * Overwrites list 1 with the current items; in this class it runs only when the default entry
     * is created.
     */
    private void saveItems() {
        PrefsStore.putString("ss_tool_list_1", JSON.toJSONString(items));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SSToolContentModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ToolViewHolder viewHolder;
        SSToolContentModel model = getItem(i);
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a6, viewGroup, false);
            viewHolder = new ToolViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.ew);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.dw);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ToolViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(model.getTitle());
        // Only the pen entry sets an icon, so other rows show the layout default or whatever icon
        // the recycled view last had.
        if (model.getFilePath().equals("pen")) {
            viewHolder.iconView.setImageResource(R.drawable.X0);
        }
        return view;
    }

    /**
     * The list is cleared before parsing, so stored text that fails to parse leaves zero rows and
     * nothing is written back.
     */
    public void loadItems() {
        String cacheString = PrefsStore.getString("ss_tool_list_1");
        Logger.info("ss_tool_list_1 " + cacheString);
        if (CommonUtils.isNotEmptyText(cacheString)) {
            try {
                this.items.clear();
                this.items.addAll(JSON.parseArray(cacheString, SSToolContentModel.class));
                notifyDataSetChanged();
            } catch (Exception ex) {
            }
        } else {
            // nothing stored yet: start with the pen entry and persist it
            SSToolContentModel penModel = new SSToolContentModel();
            penModel.setType(1);
            penModel.setTitle("画笔");
            penModel.setFilePath("pen");
            items.add(penModel);
            notifyDataSetChanged();
            saveItems();
        }
    }

}
