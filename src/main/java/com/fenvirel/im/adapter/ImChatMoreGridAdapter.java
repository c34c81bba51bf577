/*
 * Grid adapter that pairs, by position, a drawable resource id from one list with a string
 * resource id from another to fill an icon-and-label cell. getCount follows only the image list,
 * so the text list must be at least as long or labels fall back to -1. updateItems swaps both
 * lists and redraws, and cells are recycled through a holder kept in the view tag.
 */
package com.fenvirel.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.List;

public class ImChatMoreGridAdapter extends BaseAdapter {

    private List imageIds;
    private List textIds;

    public ImChatMoreGridAdapter(List imageIds, List textIds) {
        this.imageIds = imageIds;
        this.textIds = textIds;
        notifyDataSetChanged();
    }

    @Override
    public Integer getItem(int position) {
        // A null list or an out-of-range position yields -1 rather than throwing.
        if (imageIds != null && position >= 0 && position < imageIds.size()) {
            return (Integer) imageIds.get(position);
        }
        return -1;
    }

    public int getTextId(int position) {
        // Same bounds rule as getItem; the cast unboxes the stored element, so each element is
        // expected to be an Integer.
        if (textIds != null && position >= 0 && position < textIds.size()) {
            return (int) textIds.get(position);
        }
        return -1;
    }

    public void updateItems(List imgageIds, List textIds){
        this.imageIds = imgageIds;
        this.textIds = textIds;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (imageIds != null){
            return imageIds.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridItemHolder itemHolder = null;
        // A fresh cell is inflated and its two views are looked up once; a recycled cell reuses
        // the holder stored as its tag.
        if (convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.item_chat_more_grid,null);
            itemHolder = new GridItemHolder();
            itemHolder.icon = (ImageView) convertView.findViewById(R.id.chat_more_grid_icon);
            itemHolder.label = (TextView) convertView.findViewById(R.id.chat_more_grid_label);
            convertView.setTag(itemHolder);
        }else {
            itemHolder = (GridItemHolder) convertView.getTag();
        }

        int imageId = getItem(position);
        int textId = getTextId(position);
        itemHolder.icon.setImageResource(imageId);
        itemHolder.label.setText(textId);
        return convertView;
    }

    private class GridItemHolder{
        public TextView label;
        public ImageView icon;
    }
}
