/*
 * Lists SSFContentModel titles as single numbered text rows, each starting with its one-based
 * position. For example, position 0 with title "A" reads "1: A". Rows are inflated from
 * item_ssf_text once, then recycled with their title view kept in a TextViewHolder tag. Tapping a
 * row logs ss_home_text and passes the item to the listener's onContentClick.
 */
package com.fenvirel.screenshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import listener.ScreenShareItemListener;

public class SSFTextAdapter extends BaseAdapter {
    private Context context;
    private List items = new ArrayList();
    private ScreenShareItemListener listener;

    @Override
    public SSFContentModel getItem(int position) {
        return (SSFContentModel) this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SSFContentModel content = getItem(position);
        TextViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new TextViewHolder();
            // Inflated without a parent, so layout attributes on the XML root are dropped and the
            // list supplies the row's params.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ssf_text, (ViewGroup) null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.ssf_text_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TextViewHolder) convertView.getTag();
        }
        // The number comes from the adapter position, so it shifts when items are added or removed
        // before this row.
        viewHolder.titleView.setText(String.valueOf(position + 1) + ": " + content.getTitle());
        // Replaced on every bind, so a recycled row reports the item it now shows and not an
        // earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("ss_home_text");
                SSFTextAdapter.this.listener.onContentClick(content);
            }
        });
        return convertView;
    }

    class TextViewHolder {
        private TextView titleView;

        TextViewHolder() {
        }
    }
}
