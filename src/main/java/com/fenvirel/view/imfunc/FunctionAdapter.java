/*
 * Feeds one grid page of function entries into a GridView: each position shows the icon and label
 * of a FunctionLayout.FunctionItem. A null entry keeps its cell's space but hides it. Views are
 * recycled through a holder stored as the view's tag.
 */
package com.fenvirel.view.imfunc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.List;

/**
 * Adapter for the function items shown in one grid page
 */
public class FunctionAdapter extends BaseAdapter {

    private Context context;
    /**
     * A raw list of FunctionItem or null, where the nulls are padding added by FunctionLayout so
     * that every page has itemsPerPage cells.
     */
    private List items;
    private LayoutInflater inflater;

    public FunctionAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view stores its holder as a tag, and a recycled view reuses it, which skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.label = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FunctionLayout.FunctionItem item = (FunctionLayout.FunctionItem) items.get(position);
        if (item != null){
            // The item id doubles as the drawable resource shown in the icon.
            holder.icon.setImageResource(item.id);
            holder.label.setText(item.name);
            // A recycled view may have been hidden as padding, so a filled cell must set VISIBLE
            // again on the holder views and the cell itself.
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);

        }else{
            // INVISIBLE rather than GONE keeps a padded cell's size, so the last page lays out
            // like a full one.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.label.setVisibility(View.INVISIBLE);
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
