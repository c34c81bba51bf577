/*
 * Feeds a list widget with rows of app entries, each showing a remote icon and a name. Callers
 * replace the whole list through setItems, which clears and refills the shared items list inside a
 * Runnable and then asks attached views to redraw. getView recycles row views through a tag-held
 * holder, so child lookups by id happen only once per inflated row.
 */
package com.fenvirel.screenwall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.screenshare.home.model.SSFAppModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;

public class SSToolAppAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView; setItems changes it in place rather than
     * replacing the reference.
     */
    private List<SSFAppModel> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SSFAppModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The Runnable is handed to BitmapUtil.runOnWorker. A null argument leaves the current rows
     * unchanged; otherwise the previous rows are discarded, not merged, so passing an empty list
     * clears the view.
     */
    public void setItems(final List<SSFAppModel> items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    SSToolAppAdapter.this.items.clear();
                    SSToolAppAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AppViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.V5, viewGroup, false);
            viewHolder = new AppViewHolder();
            viewHolder.iconView = (WebImageView) view.findViewById(R.id.zv);
            // Uses the icon's layout width as the bitmap size limit, which only gives a pixel size
            // when the layout sets an explicit width.
            viewHolder.iconView.setMaxBitmapSize(viewHolder.iconView.getLayoutParams().width);
            viewHolder.iconView.setRoundCorners(true,0);
            viewHolder.nameView = (TextView) view.findViewById(R.id.Av);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) view.getTag();
        }

        SSFAppModel data = getItem(position);
        viewHolder.iconView.setRoundCorners(true,0);
        viewHolder.iconView.setImageUrl(data.getIcon());
        viewHolder.nameView.setText(data.getName());

        return view;
    }

    /**
     * Keeps the icon and name views found at inflation; stored as the row view's tag and read back
     * for recycled rows.
     */
    class AppViewHolder {
        private WebImageView iconView;
        private TextView nameView;
    }

}
