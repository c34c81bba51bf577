/*
 * Lists stored document entries with a title and an icon chosen by the entry's file type, and
 * offers per-row controls to move an entry up, move it down or delete it. Every edit changes the
 * in-memory items list, redraws, and then writes the whole list as JSON under the preference key
 * for list 4. That keeps the stored order the same as the shown order. The editMode flag decides
 * whether those controls are visible.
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
import java.util.Collections;
import java.util.List;

import app.util2.PrefsStore;

public class SSToolDocListAdapter extends BaseAdapter {

    private List<SSToolContentModel> items = new ArrayList<>();
    /**
     * Read by getView to show or hide each row's edit controls; a change shows only after the rows
     * are redrawn.
     */
    private boolean editMode;

    class DocViewHolder {
        private TextView titleView;
        private TextView infoView;
        private ImageView iconView;
        private View editLayout;
        private View upView;
        private View deleteView;
        private View downView;
    }

    /**
     * Removes by index and saves at once; the index is the one captured when the clicked row was
     * last bound.
     */
    private void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * Swaps two neighbours rather than shifting the list: moving from 2 to 1 exchanges entries 2
     * and 1 and leaves the rest in place. getView keeps both indices in range by hiding the up
     * control on the first row and the down control on the last.
     */
    private void moveItem(int from, int to) {
        Collections.swap(items, from, to);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * Serialises the full list with fastjson and overwrites the list 4 key, the same key
     * SSToolGridAdapter reads when built with type 4.
     */
    private void saveItems() {
        PrefsStore.putString("ss_tool_list_4", JSON.toJSONString(items));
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
        DocViewHolder viewHolder;
        SSToolContentModel model = getItem(position);
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.X5, viewGroup, false);
            viewHolder = new DocViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.Nv);
            viewHolder.infoView = (TextView) view.findViewById(R.id.Mv);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.Lv);
            viewHolder.editLayout = view.findViewById(R.id.Hv);
            viewHolder.upView = view.findViewById(R.id.Kv);
            viewHolder.deleteView = view.findViewById(R.id.Iv);
            viewHolder.downView = view.findViewById(R.id.Jv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DocViewHolder) view.getTag();
        }
        viewHolder.editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the other controls in place on the end rows.
        viewHolder.upView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.downView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        // Listeners are set again on each bind so a recycled row acts on its current position, not
        // the one it was inflated for.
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
        String fileType = model.getFileType();
        // Matching is by substring in this order, so a type containing both word and pdf gets the
        // word icon, and anything unmatched falls back to a generic icon. getFileType must return
        // non-null text here.
        if (fileType.contains("word")) {
            viewHolder.iconView.setImageResource(R.drawable.a0);
        } else if (fileType.contains("excel")) {
            viewHolder.iconView.setImageResource(R.drawable.M1);
        } else if (fileType.contains("pdf")) {
            viewHolder.iconView.setImageResource(R.drawable.V0);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.n1);
        }

        return view;
    }
}
