/*
 * Binds the quality configs from DisplayModes to list rows and holds the selection state that the
 * click listeners and ad callbacks change. Each bind creates a fresh row listener and checkbox
 * listener for that position, shows a VIP icon for kind 3 and above, and appends an extra note to
 * kind 2 sizes. The details area is expanded only on the selected row. Callers set
 * selectedPosition, save it and call notifyDataSetChanged, so getView redraws the checked state.
 */
package com.fenvirel.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;

import app.screenshare.DisplayModes;
import app.screenshare.VideoSizeCalculator;

public class SynchQualityAdapter extends BaseAdapter {

    public interface OnQualitySelectedListener {
        void onSelected(VideoSizeCalculator config,int position);
    }

    /**
     * Used for string lookups, the ad dialog and saving the mode; it is package-visible so the
     * listeners can reach it.
     */
    Activity activity;
    private ArrayList items;
    /**
     * Row index of the selected quality; volatile so that a write made by a runnable on another
     * thread is seen by getView.
     */
    volatile int selectedPosition;

    /**
     * Optional; each listener and ad callback checks it for null before calling it.
     */
    OnQualitySelectedListener listener;

    public SynchQualityAdapter(Activity activity,int selectedType) {
        this.activity = activity;
        this.items = DisplayModes.getQualityConfigs();
        // The saved mode type is used directly as a row index, so the list order must match the
        // type numbering; the listeners later save the row index back as the type.
        this.selectedPosition = selectedType;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setOnSelectListener(OnQualitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoSizeCalculator getItem(int i) {
        // Indexes past the end return null instead of throwing, and getView then leaves that row
        // unbound.
        if (items != null && i < items.size()) {
            return (VideoSizeCalculator) items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.R5, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.Bm);
            holder.checkedLayout = (RelativeLayout) convertView.findViewById(R.id.wm);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.vm);
            holder.titleText = (TextView) convertView.findViewById(R.id.Am);
            holder.sizeText = (TextView) convertView.findViewById(R.id.zm);
            holder.detailText = (TextView) convertView.findViewById(R.id.xm);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.op);
            holder.bitrateText = (TextView) convertView.findViewById(R.id.ym);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoSizeCalculator config = getItem(position);
        if (config != null) {
            // kind 3 and above is VIP-only
            if(config.kind>=3){
                holder.vipIcon.setVisibility(View.VISIBLE);
            }else{
                holder.vipIcon.setVisibility(View.GONE);
            }
            // New listeners are created on every bind because a recycled view may now show a
            // different position.
            holder.itemLayout.setOnClickListener(new QualityClickListener(this,position));

            holder.checkBox.setOnClickListener(new CheckClickListener(this,position));
            holder.titleText.setText(config.label);
            // kind 2 can be unlocked by watching an ad
            if(config.kind == 2){
                holder.sizeText.setText(String.format(activity.getString(R.string.kh), config.limitLong, config.limitShort)+" "+activity.getString(R.string.Al));
            }else{
                holder.sizeText.setText(String.format(activity.getString(R.string.kh), config.limitLong, config.limitShort));
            }
            // Only the selected row shows the checked area and has its detail and bitrate texts
            // set.
            if (position == selectedPosition) {
                holder.checkedLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
                holder.detailText.setText(String.format(activity.getString(R.string.ih),config.bitrate));
                // Uses integer division and float division of thumbWidth: a value of 2048 shows
                // 256 and "2.00".
                holder.bitrateText.setText(String.format(activity.getString(R.string.jh),config.thumbWidth/8,String.format("%.2f",config.thumbWidth/1024f)));
            }else{
                holder.checkedLayout.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }

        }
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout itemLayout, checkedLayout;
        CheckBox checkBox;
        TextView titleText, detailText, sizeText,bitrateText;
        ImageView vipIcon;
    }


}
