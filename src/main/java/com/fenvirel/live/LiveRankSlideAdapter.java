/*
 * Binds ranking entries to rows showing an avatar, a name, a rank label and a formatted coin
 * total. setData replaces the contents on the UI thread and redraws. It ignores an empty or null
 * list, so the rows already shown stay visible.
 */
package com.fenvirel.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.live.model.LiveRankModel;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.MoneyFormatUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveRankSlideAdapter extends BaseAdapter {

    private List<LiveRankModel> models = new ArrayList<>();

    private Context context;

    class RankViewHolder {
        WebImageView avatarView;
        TextView nameView, coinView, rankView;
    }

    public LiveRankSlideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's own id, not its position.
        return models.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_live_rank_item_more, null);
            viewHolder = new RankViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.avatar);
            viewHolder.nameView = convertView.findViewById(R.id.nick_name);
            viewHolder.rankView = convertView.findViewById(R.id.ranking);
            viewHolder.coinView = convertView.findViewById(R.id.coins);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(models.get(position).getName());
        // Rounding is reapplied on every bind because the row view may be recycled.
        viewHolder.avatarView.setRound(true,0);
        viewHolder.avatarView.setImageUrl(models.get(position).getIconUrl());
        // The displayed rank is the position plus 4, so the first row reads as rank 4; e.g.
        // position 2 shows rank 6.
        viewHolder.rankView.setText(context.getResources().getString(R.string.str_live_ranking) + (position + 4));
        // The resource string serves as a format pattern, and MoneyFormatUtils formats the coin
        // total before it is inserted.
        viewHolder.coinView.setText(String.format(context.getResources().getString(R.string.str_live_invite_past_coin), MoneyFormatUtils.formatCoin(models.get(position).getCoin())));
        return convertView;
    }

    public void setData(final List<LiveRankModel> newModels) {
        // Empty or null input is skipped, so this method cannot clear the adapter.
        if(!CheckUtils.isEmpty(newModels)){
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears and refills the existing list instead of replacing it, so getCount
                    // and getView always see a non-null list.
                    models.clear();
                    models.addAll(newModels);
                    notifyDataSetChanged();
                }
            });
        }
    }

}
