/*
 * Renders video content rows with a cover image, a title, formatted view and like counts, a
 * duration and an uploader name. The Context given to the constructor is used for inflation.
 * setItems swaps the row data inside a Runnable passed to BitmapUtil.runOnWorker and then notifies
 * observers. getView reuses row views by storing a holder of the six child views as the row's tag.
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
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class SSToolBiliAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater in getView.
     */
    private Context context;

    public SSToolBiliAdapter(Context context) {
        this.context = context;
    }

    private List<SSFContentModel> items = new ArrayList<>();

    @Override
    public int getCount() {
        // Reports one row per item. For example, 5 items give 5 rows and 0 items
        // give 0.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A null list leaves the rows as they are; any other list, even an empty one, fully replaces
     * the current rows.
     */
    public void setItems(final List<SSFContentModel> items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    SSToolBiliAdapter.this.items.clear();
                    SSToolBiliAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        BiliViewHolder viewHolder;
        if (null == view) {
            viewHolder = new BiliViewHolder();
            // Inflates with no parent, so the layout_ attributes on the row layout's root are not
            // applied as they would be with a parent and attachToRoot false.
            view = LayoutInflater.from(context).inflate(R.layout.W5, null);
            viewHolder.titleView = (TextView) view.findViewById(R.id.Ev);
            viewHolder.coverView = (WebImageView) view.findViewById(R.id.Bv);
            viewHolder.viewCountView = (TextView) view.findViewById(R.id.Gv);
            viewHolder.likeCountView = (TextView) view.findViewById(R.id.Dv);
            viewHolder.durationView = (TextView) view.findViewById(R.id.Cv);
            viewHolder.userNameView = (TextView) view.findViewById(R.id.Fv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BiliViewHolder) view.getTag();
        }
        SSFContentModel model = items.get(position);
        // Passes 3 dp, converted to pixels by BitmapUtil.dpToPx, along with the cover URL.
        viewHolder.coverView.loadImageUrl(model.getImageUrl(), BitmapUtil.dpToPx(3));
        viewHolder.titleView.setText(model.getTitle());
        // Both counts go through CommonUtils.formatWan before a fixed text suffix is appended, one
        // suffix for views and another for likes.
        viewHolder.viewCountView.setText(CommonUtils.formatWan(model.getViewNumber()) + "观看");
        viewHolder.likeCountView.setText(CommonUtils.formatWan(model.getLikeNumber()) + "点赞");
        // The model's duration is multiplied by 1000 before formatting, so a stored 90 reaches
        // formatDurationDetail as 90000.
        viewHolder.durationView.setText(CommonUtils.formatDurationDetail(model.getDuration() * 1000, false));
        viewHolder.userNameView.setText(model.getUserName());
        return view;
    }

    /**
     * Holds the row's six child views so recycled rows skip findViewById.
     */
    class BiliViewHolder {
        private WebImageView coverView;
        private TextView titleView;
        private TextView viewCountView;
        private TextView likeCountView;
        private TextView durationView;
        private TextView userNameView;
    }

}
