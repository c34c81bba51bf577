package com.fenvirel.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.video.model.VideoCommentModel;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list under a video or live: avatar, name, time and text of each comment. setItems
 * replaces the list (null empties it).
 */
public class LiveListViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<VideoCommentModel> items = new ArrayList<>();

    public LiveListViewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VideoCommentModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_list_comment_item, parent, false);
        }
        VideoCommentModel comment = items.get(position);
        ((WebImageView) convertView.findViewById(R.id.live_comment_avatar)).setImageUrl(comment.getHeadIcon());
        ((TextView) convertView.findViewById(R.id.live_comment_name)).setText(comment.getUserName());
        ((TextView) convertView.findViewById(R.id.live_comment_time)).setText(comment.getShowTime());
        CharSequence text = comment.getSpanString() != null ? comment.getSpanString() : comment.getContent();
        ((TextView) convertView.findViewById(R.id.live_comment_content)).setText(text);
        return convertView;
    }
}
