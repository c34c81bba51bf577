/*
 * Feeds a ListView with reward bill rows, using the same row layout and view ids as the consume
 * bill list. setBills replaces the adapter's list with a non-empty input and notifies the view.
 * getView fills each row with a fixed title, a "+" amount, a time to the minute and a label chosen
 * from the model's type.
 */
package com.fenvirel.charge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.charge.model.RewardBillModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class RewardBillAdapter extends BaseAdapter {

    /**
     * Raw list of RewardBillModel; getItem and getView cast each element.
     */
    private List bills = new ArrayList();
    private Context context;
    private int rewardType;
    @Override
    public RewardBillModel getItem(int position){
        return  (RewardBillModel) bills.get(position);
    }
    public RewardBillAdapter(Context context,int rewardType) {
        this.context=context;
        this.rewardType=rewardType;
    }

    public void setBills(final List bills) {

        // Empty input returns before touching the list, so the previous rows remain visible.
        if(CommonUtils.isEmptyCollection(bills)){
            return;
        }
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Clear then addAll replaces the contents instead of appending to them.
                RewardBillAdapter.this.bills.clear();
                RewardBillAdapter.this.bills.addAll(bills);
                RewardBillAdapter.this.notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not model ids, so an id names whichever bill sits at that index
        // after a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.J1, null);
            RewardBillHolder holder = new RewardBillHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.S1);
            holder.typeView = (TextView) convertView.findViewById(R.id.U1);
            holder.amountView = (TextView) convertView.findViewById(R.id.R1);
            holder.titleView = (TextView) convertView.findViewById(R.id.T1);
            convertView.setTag(holder);
        }

        // The holder was attached by setTag when the row was first inflated, so recycled rows skip
        // the findViewById lookups.
        RewardBillHolder holder = (RewardBillHolder) convertView.getTag();
        RewardBillModel rewardBillModel= (RewardBillModel) bills.get(position);
        holder.titleView.setText(R.string.Ls);
        // Every reward row shows a plus sign; coin 20 gives "+20".
        holder.amountView.setText("+"+rewardBillModel.getCoin());
        holder.timeView.setText(TimeFormat.formatDateMinute(rewardBillModel.getTime()));
        // Types 1 to 5 map to strings Ms through Qs in order; any other value, such as 0 or 6,
        // falls through to Rs.
        holder.typeView.setText(rewardBillModel.getType()==1? R.string.Ms: rewardBillModel.getType()==2? R.string.Ns: rewardBillModel.getType()==3? R.string.Os: rewardBillModel.getType()==4? R.string.Ps: rewardBillModel.getType()==5? R.string.Qs: R.string.Rs);
        return convertView;
    }

    class RewardBillHolder {
        TextView timeView;
        TextView typeView ;
        TextView titleView ;
        TextView amountView ;
    }
}
