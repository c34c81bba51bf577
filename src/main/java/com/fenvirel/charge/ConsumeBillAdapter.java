/*
 * Feeds a ListView with consume bill rows. setBills copies a non-empty list into the adapter's own
 * list and notifies the view, and getView fills a recycled row through a ConsumeBillHolder. The
 * billType fixed at construction picks the title and the amount sign for every row, while row ids
 * come from each model's getId.
 */
package com.fenvirel.charge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.charge.model.ConsumeBillModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import format.BillTypeFormatter;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class ConsumeBillAdapter extends BaseAdapter {

    /**
     * Raw list of ConsumeBillModel; getItem, getItemId and getView each cast its elements, so any
     * other type stored here fails with ClassCastException.
     */
    private List bills = new ArrayList();
    private Context context;
    private int billType;
    @Override
    public ConsumeBillModel getItem(int position){
        return  (ConsumeBillModel) bills.get(position);
    }
    public ConsumeBillAdapter(Context context,int billType) {
        this.context=context;
        this.billType=billType;
    }
    public void setBills(final List bills) {

        // An empty input returns early, so the rows already shown stay and this method can't clear
        // the list.
        if(CommonUtils.isEmptyCollection(bills)){
            return;
        }
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Clear before addAll replaces the contents rather than appending, so passing the
                // same list twice still shows each bill once.
                ConsumeBillAdapter.this.bills.clear();
                ConsumeBillAdapter.this.bills.addAll(bills);
                ConsumeBillAdapter.this.notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public long getItemId(int position) {
        return ((ConsumeBillModel) bills.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A holder is built only when a fresh row is inflated; recycled rows reuse the holder
        // stored with setTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.J1, null);
            ConsumeBillHolder holder = new ConsumeBillHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.S1);
            holder.typeView = (TextView) convertView.findViewById(R.id.U1);
            holder.amountView = (TextView) convertView.findViewById(R.id.R1);
            holder.titleView = (TextView) convertView.findViewById(R.id.T1);
            convertView.setTag(holder);
        }
        ConsumeBillHolder holder = (ConsumeBillHolder) convertView.getTag();
        ConsumeBillModel consumeBillModel= (ConsumeBillModel) bills.get(position);
        // billType 3 and 2 both prefix "-", any other value prefixes "+"; for example vCoin 50
        // shows "-50" under billType 3 and "+50" under billType 1.
        if(billType==3){
            holder.titleView.setText(R.string.Ts);
            holder.amountView.setText("-"+consumeBillModel.getvCoin());
        }else if(billType==2){
            holder.titleView.setText(R.string.Us);
            holder.amountView.setText("-"+consumeBillModel.getvCoin());
        }
        else{
            holder.titleView.setText(R.string.Vs);
            holder.amountView.setText("+"+consumeBillModel.getvCoin());
        }
        holder.timeView.setText(TimeFormat.formatDateMinute(consumeBillModel.getTime()));
        // The type label is derived from the model's big and small type through BillTypeFormatter,
        // independent of billType.
        holder.typeView.setText(BillTypeFormatter.getTypeName(context,consumeBillModel.getBigType(),consumeBillModel.getSmallType()));
        return convertView;
    }

    class ConsumeBillHolder {
        TextView timeView;
        TextView typeView ;
        TextView titleView ;
        TextView amountView ;
    }
}
