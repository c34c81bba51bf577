/*
 * Feeds the live-history grid from a list of `LiveModel` that `setLiveModels` replaces wholesale
 * on the UI thread. Each cell is a `LiveItemView` sized for two columns with a 16:9 image area
 * plus the view's intro height. Cells are reused through a tag-held `ViewHolder`.
 */
package com.fenvirel.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fenvirel.live.model.LiveModel;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.LiveItemView;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<LiveModel> liveModels;

    public LiveHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return liveModels != null ? liveModels.size() : 0;
    }

    @Override
    public LiveModel getItem(int position) {
        // Returns null only until the first `setLiveModels` has run; after that, positions are
        // looked up directly in the list.
        return liveModels != null ? liveModels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        LiveItemView itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.itemView = new LiveItemView(context);
            // Two cells per row after 18dp of spacing. For example, at 1080 pixels and density 3
            // this gives (1080 - 54) / 2 = 513 wide and 513 * 9 / 16 = 288 plus `getIntroH()`
            // high.
            int width = (ScreenUtils.screenWidth - UiUtils.dp2px(18)) / 2;
            int height = width * 9 / 16 + holder.itemView.getIntroH();
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(
                        width, height);
            } else {
                layoutParams = (AbsListView.LayoutParams) layoutParams;
            }
            layoutParams.width = width;
            layoutParams.height = height;
            holder.itemView.setLayoutParams(layoutParams);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            // Recycled cells carry their holder in the tag set when they were created.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemView.setData(liveModels.get(position));
        return convertView;
    }

    /**
     * The elements are copied into the adapter's own list when the posted task runs, and the same
     * list object is cleared and reused. A null argument leaves the grid empty.
     */
    public void setLiveModels(final List<LiveModel> models) {
        org.kymjs.kjframe.c.c_2.a("sloth, -----setLiveModels: %s", models);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (liveModels == null) {
                    liveModels = new ArrayList<>();
                } else {
                    liveModels.clear();
                }

                if (models != null) {
                    liveModels.addAll(models);
                }
                notifyDataSetChanged();
            }
        });

    }
}
