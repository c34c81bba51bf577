/*
 * Backs a list view of checkable troop entries. setData copies the given list on the UI thread,
 * and getView binds each entry's name and choice flag into a recycled row. Tapping a row flips
 * that entry's flag and redraws. getChosenModels and getChosenTroopIds read back the flagged
 * entries in list order. Until setData has run the list is null, so the count is zero and both
 * readers return empty lists.
 */
package com.fenvirel.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvirel.live.model.LivePublishChoiceModel;
import com.fenvirel.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class LivePublishChoiceAdapter extends BaseAdapter {

    /**
     * Null until the first setData runs; each setData swaps in a new list rather than editing this
     * one.
     */
    private List<LivePublishChoiceModel> models;

    private Context context;

    class ChoiceViewHolder {
        CheckBox checkBox;
        TextView titleView;
    }

    public LivePublishChoiceAdapter(Context context) {
        this.context = context;
    }

    public List<LivePublishChoiceModel> getChosenModels() {
        List<LivePublishChoiceModel> chosenModels = new ArrayList<>();
        if (models != null) {
            for (int i = 0; i < this.models.size(); i++) {
                if (this.models.get(i).isChoose()) {
                    chosenModels.add(this.models.get(i));
                }
            }
        }
        return chosenModels;
    }

    /**
     * Uses the same filter as getChosenModels but keeps only the troop ids; e.g. three entries
     * with only the second chosen give a one-element list holding that entry's id.
     */
    public List<Long> getChosenTroopIds() {
        List<Long> chosenModels = new ArrayList<>();
        if (models != null) {
            for (int i = 0; i < this.models.size(); i++) {
                if (this.models.get(i).isChoose()) {
                    chosenModels.add(this.models.get(i).getTroopId());
                }
            }
        }
        return chosenModels;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public LivePublishChoiceModel getItem(int position) {
        // Returns null before any data is set; an out-of-range position throws from List.get.
        return models == null ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChoiceViewHolder();
            convertView = View.inflate(context, R.layout.layout_publish_choice_item, null);
            viewHolder.titleView = convertView.findViewById(R.id.item_text);
            viewHolder.checkBox = convertView.findViewById(R.id.cbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChoiceViewHolder) convertView.getTag();
        }
        // Reads models without a null check; this only works because getCount reports 0 until
        // setData has supplied a list.
        LivePublishChoiceModel choice = models.get(position);
        if (choice != null) {
            viewHolder.titleView.setText(choice.getTroopName());
            viewHolder.checkBox.setChecked(choice.isChoose());
            // A new listener is attached on every bind because a recycled row may now show a
            // different entry. The click toggles the model, not the checkbox, and
            // notifyDataSetChanged redraws the row so the checkbox follows the model.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choice.setChoose(!choice.isChoose());
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public void setData(final List<LivePublishChoiceModel> newModels) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copying means later changes to the caller's list do not alter what the adapter
                // shows; a null argument makes the ArrayList constructor throw here, on the UI
                // thread.
                models = new ArrayList<>(newModels);
                notifyDataSetChanged();
            }
        });
    }

}
