/*
 * List adapter for charge bill rows. setItems replaces the whole backing list and refreshes the
 * view. getView fills a recycled row holder with a fixed title, the coin amount coloured by state,
 * the time to the minute and the state text.
 */
package com.fenvirel.charge;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.charge.model.ChargeBillModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import format.BillTypeFormatter;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class ChargeBillAdapter extends BaseAdapter {

    class ViewHolder {
        TextView timeView, stateView, coinView, titleView;
    }

    /**
     * Raw list that is cast to ChargeBillModel on every read, so setItems may only be given such
     * models.
     */
    private List items = new ArrayList();
    private Context context;

    public ChargeBillAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChargeBillModel getItem(int position) {
        return (ChargeBillModel) items.get(position);
    }

    public void setItems(final List items) {
        // A null or empty list is ignored, so the rows from the previous call stay on screen.
        if (CommonUtils.isEmptyCollection(items)) return;
        // clear, addAll and notifyDataSetChanged run together in one posted task, so the list
        // change and its notification stay paired.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                ChargeBillAdapter.this.items.clear();
                ChargeBillAdapter.this.items.addAll(items);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Uses the bill's own id rather than the row position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated once and keeps its views in a ViewHolder tag, which recycled rows
        // reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.J1, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.timeView = convertView.findViewById(R.id.S1);
            viewHolder.stateView = convertView.findViewById(R.id.U1);
            viewHolder.coinView = convertView.findViewById(R.id.R1);
            viewHolder.titleView = convertView.findViewById(R.id.T1);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Resources resources = context.getResources();
        ChargeBillModel model = getItem(position);
        holder.titleView.setText(R.string.Ws);
        // State 2 gets a plus sign and colour R.color.R. Every other state gets colour R.color.i
        // and the bare amount.
        if (model.getState() == 2) {
            holder.coinView.setTextColor(resources.getColor(R.color.R));
            holder.coinView.setText("+" + model.getVCoin());
        } else {
            holder.coinView.setTextColor(resources.getColor(R.color.i));
            holder.coinView.setText("" + model.getVCoin());
        }
        holder.timeView.setText(TimeFormat.formatDateMinute(model.getTime()));
        holder.stateView.setText(BillTypeFormatter.formatChargeState(context, model.getState()));
        return convertView;
    }
}
