/*
 * Shows stored image entries as rows with a title and an image loaded from the entry's file path,
 * and lets each row move up, move down or be deleted. Each change updates the items list, redraws,
 * and writes the full list as JSON under the preference key for list 2, the key SSToolGridAdapter
 * reads when built with type 2. The edit controls appear only when editMode is set.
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

public class SSToolImageListAdapter extends BaseAdapter {

    private List<SSToolContentModel> items = new ArrayList<>();
    /**
     * Read by getView to show or hide every row's edit controls.
     */
    private boolean editMode;

    class ImageViewHolder {
        private TextView titleView;
        private TextView infoView;
        private WebImageView imageView;
        private View editLayout;
        private View upView;
        private View deleteView;
        private View downView;
    }

    /**
     * Drops the clicked row and saves the new list right away.
     */
    private void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * Swaps two entries: moving row 3 down exchanges rows 3 and 4. The up and down controls are
     * hidden on the end rows so both indices stay in range.
     */
    private void moveItem(int from, int to) {
        Collections.swap(items, from, to);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * Overwrites the whole stored list with the current order and contents.
     */
    private void saveItems() {
        PrefsStore.putString("ss_tool_list_2", JSON.toJSONString(items));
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageViewHolder viewHolder;
        SSToolContentModel model = getItem(position);
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.Z5, viewGroup, false);
            viewHolder = new ImageViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.cw);
            viewHolder.infoView = (TextView) view.findViewById(R.id.bw);
            viewHolder.imageView = (WebImageView) view.findViewById(R.id.Wv);
            viewHolder.editLayout = view.findViewById(R.id.Xv);
            viewHolder.upView = view.findViewById(R.id.aw);
            viewHolder.deleteView = view.findViewById(R.id.Yv);
            viewHolder.downView = view.findViewById(R.id.Zv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) view.getTag();
        }
        viewHolder.editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the remaining controls in place on the first and last
        // rows.
        viewHolder.upView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.downView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        // Listeners are set again on each bind so a recycled row acts on its current position.
        viewHolder.upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveItem(position, position - 1);
            }
        });
        viewHolder.downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveItem(position, position + 1);
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
            }
        });
        viewHolder.titleView.setText(model.getTitle());
        // The preview comes from the stored local path, not from a URL.
        viewHolder.imageView.setImagePath(model.getFilePath());
        return view;
    }
}
