/*
 * Shows the strings of one group, picked by selectedGroup from a list of groups, as tag views.
 * getCount and getItem read the same group with the same bounds checks. getView shows each
 * non-empty string and passes its click to the OnTagClickListener unless the string is in
 * excludedTags.
 */
package com.fenvirel.setting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;

import java.util.ArrayList;

public class TagListAdapter extends BaseAdapter {
    /**
     * Each element is cast to an ArrayList of strings, and only the element at selectedGroup is
     * shown.
     */
    private ArrayList tagGroups;
    private int selectedGroup = 0;
    private OnTagClickListener tagClickListener;
    private ArrayList excludedTags = new ArrayList<>();

    public TagListAdapter(ArrayList tagGroups, ArrayList excludedTags) {
        this.tagGroups = tagGroups;
        // A null or empty list keeps the empty default, so excludedTags is non-null after
        // construction.
        if (excludedTags != null && !excludedTags.isEmpty()) {
            this.excludedTags = excludedTags;
        }
    }

    public void setSelectedGroup(int selectedGroup) {
        // An index at or past the group count is ignored, and the previous group stays; a valid
        // index redraws the list.
        if (tagGroups != null && selectedGroup < tagGroups.size()) {
            this.selectedGroup = selectedGroup;
            notifyDataSetChanged();
        }
    }

    @Override
    public String getItem(int position) {
        if (tagGroups != null && selectedGroup < tagGroups.size()) {
            ArrayList group = (ArrayList) tagGroups.get(selectedGroup);
            if (group != null && position < group.size()) {
                return (String) group.get(position);
            }
        }
        // An out-of-range position or a null group gives an empty string, which getView hides.
        return "";
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    @Override
    public int getCount() {
        if (tagGroups != null && selectedGroup < tagGroups.size()) {
            ArrayList group = (ArrayList) tagGroups.get(selectedGroup);
            if (group != null) {
                return group.size();
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only new rows inflate the layout and look up the text view; recycled rows reuse the
            // holder stored as their tag.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.o6, parent, false);
            holder = new ViewHolder();
            holder.tagText = convertView.findViewById(R.id.Mx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String tag = getItem(position);
        if (!TextUtils.isEmpty(tag)) {
            holder.tagText.setText(tag);
            holder.tagText.setVisibility(View.VISIBLE);

            // Each bind sets a new listener that replaces the one from the row's previous
            // position, so a click always sends this position's tag.
            holder.tagText.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View v) {
                    // 检查是否在排除列表中
                if (excludedTags != null && !excludedTags.isEmpty() && excludedTags.contains(tag)) {
                        // Excluded tags are still shown, but their clicks never reach the
                        // listener.
                        return;
                    }

                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(tag);
                    }
                }
            });
        } else {
            // A recycled row must be hidden here, or the previous tag's text would stay visible.
            holder.tagText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    private static class ViewHolder {
        TextView tagText;
    }

}
