/*
 * List adapter for the audio output options that draws one row per AudioSettingModel and keeps a
 * single selected position, starting from AppRTCAudioManager.outputSetting. A tap on a row or on
 * its checkbox moves the selection, passes the model and position to the ItemSelectListener, and
 * redraws every row so that only the selected one is checked. Tapping the row that is already
 * selected does not call the listener.
 */
package com.fenvirel.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.setting.model.AudioSettingModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;

public class AudioOutputSettingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    /**
     * This is the index in items of the one checked row. It is set in the constructor and by the
     * click handlers, and read whenever rows are bound.
     */
    private volatile int selectedPosition;

    private ItemSelectListener listener;

    /**
     * 构造
     * */
    public AudioOutputSettingAdapter(Context mContext, ArrayList mData) {
        context = mContext;
        items = mData;
        selectedPosition = AppRTCAudioManager.outputSetting;
    }

    @Override
    public AudioSettingModel getItem(int i) {
        // Returns null instead of throwing when items is null or i is at or past its size.
        if (items != null && i < items.size()) {
            return (AudioSettingModel) items.get(i);
        }
        return null;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        AudioOutputViewHolder viewHolder;
        // Rows are recycled: a row is inflated and its views cached in a holder tag only once, and
        // later binds reuse the tag.
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.s4, null);
            viewHolder = new AudioOutputViewHolder();
            viewHolder.container = convertView.findViewById(R.id.i1);
            viewHolder.checkBox = convertView.findViewById(R.id.f1);
            viewHolder.titleText= convertView.findViewById(R.id.h1);
            viewHolder.commentText = convertView.findViewById(R.id.g1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AudioOutputViewHolder) convertView.getTag();
        }

        final AudioSettingModel model = getItem(position);

        if (model == null)
            return convertView;

        //设置点击条目
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position)
                    return;

                AudioSettingModel model = getItem(position);
                selectedPosition = position;

                // The listener is optional; when it is unset, only the adapter's own selection and
                // redraw change.
                if(listener != null)
                    listener.onItemSelected(getItem(position),position);

                notifyDataSetChanged();
            }
        });
        //设置点击checkbox
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same rule as a row click; the redraw re-checks the tapped box.
                if (selectedPosition == position) {
                    notifyDataSetChanged();
                    return;
                }

                AudioSettingModel model = getItem(position);
                selectedPosition = position;

                if(listener != null)
                    listener.onItemSelected(getItem(position),position);

                notifyDataSetChanged();
            }
        });

        viewHolder.titleText.setText(model.getName());
        viewHolder.commentText.setText(model.getComment());

        //设置check状态
        if (position == selectedPosition)
            viewHolder.checkBox.setChecked(true);
        else
            viewHolder.checkBox.setChecked(false);

        return convertView;
    }


    /**自定义点击选中监听器*/
    public interface ItemSelectListener {
        void onItemSelected(AudioSettingModel model, int position);
    }

    private static class AudioOutputViewHolder {
        TextView titleText;
        TextView commentText;
        CheckBox checkBox;
        RelativeLayout container;
    }
}
