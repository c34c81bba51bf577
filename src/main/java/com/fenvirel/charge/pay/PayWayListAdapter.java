/*
 * Adapter for the pay way list, where a tap on a row marks that row as selected. Each PayWayModel
 * id picks an icon. Id 0 also gets a balance label and a recharge button, appended to the row at
 * run time and removed again when the view is reused for id 2 or 4. setPayWays swaps the list and,
 * when the first way has id 0, fetches the balance; fetchBalanceCode and setCharge update the
 * shown balance. Callers read the chosen way through getSelectedId.
 */
package com.fenvirel.charge.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.model.PayWayModel;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.VipBalanceManager;

public class PayWayListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Switches row height, icon size, padding and text sizes between a large layout and a compact
     * one.
     */
    private boolean largeLayout;
    /**
     * Starts at 0, so the first row shows as checked until the user taps another.
     */
    private int selectedPosition;

    /**
     * Raw list whose entries are cast to PayWayModel wherever they are read.
     */
    private List payWays = new ArrayList();
    /**
     * Balance shown on the id 0 row, set by fetchBalanceCode or setCharge.
     */
    private int charge;
    private boolean darkButton;

    public PayWayListAdapter(Context context, boolean largeLayout, boolean darkButton) {
        this.context = context;
        this.largeLayout = largeLayout;
        this.darkButton = darkButton;
    }

    /**
     * Decrypts the response with AppConfig.baseKeyTwo. A null model is replaced by a new empty
     * one, so charge falls back to that model's default. Only a decoded model is cached through
     * VipBalanceManager. A failed request changes nothing.
     */
    private void fetchBalanceCode() {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorType, String errorMsg) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        VIPChargeReturnModel model = (VIPChargeReturnModel) request.decryptModel(AppConfig.baseKeyTwo);
                        if (model == null) {
                            model = new VIPChargeReturnModel();
                        } else {
                            VipBalanceManager.setCachedBalance(model);
                        }
                        charge = model.getCharge();
                        notifyDataSetChanged();
                    }
                });
            }
        }).execute();
    }

    private void openRecharge() {
        ActivityNavigator.openChargeSale(context);
    }

    /**
     * Returns the pay way id of the selected row; with an empty list, getItemId(0) throws.
     */
    public int getSelectedId() {
        return (int) getItemId(selectedPosition);
    }

    @Override
    public int getCount() {
        return payWays.size();
    }

    @Override
    public Object getItem(int i) {
        return payWays.get(i);
    }

    @Override
    public long getItemId(int i) {
        return ((PayWayModel) payWays.get(i)).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            // Each inflated row gets its click listener and holder once; later binds reuse both.
            convertView = View.inflate(context, R.layout.P4, null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's position is read from its holder, which getView updates on every
                    // bind, so a reused view reports the row it shows now.
                    selectedPosition = ((ViewHolder) view.getTag()).position;
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            h = new ViewHolder();
            h.rootView = (RelativeLayout) convertView.findViewById(R.id.Gk);
            // Full width. The height is 60 dp in the large layout and 50 dp
            // otherwise.
            h.rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, largeLayout ?
                    BitmapUtil.dpToPxWithContext(context, 60) : BitmapUtil.dpToPxWithContext(context, 50)));
            h.checkView = (ImageView) convertView.findViewById(R.id.wk);
            h.iconView = (ImageView) convertView.findViewById(R.id.xk);
            if (largeLayout) {
                h.iconView.getLayoutParams().width = BitmapUtil.dpToPxWithContext(context, 35);
                h.iconView.getLayoutParams().height = BitmapUtil.dpToPxWithContext(context, 35);

                int pd = BitmapUtil.dpToPx(5);
                h.iconView.setPadding(pd, pd, pd, pd);
            } else {
                h.iconView.getLayoutParams().width = BitmapUtil.dpToPxWithContext(context, 25);
                h.iconView.getLayoutParams().height = BitmapUtil.dpToPxWithContext(context, 25);

                int pd = BitmapUtil.dpToPx(2);
                h.iconView.setPadding(pd, pd, pd, pd);
            }
            h.titleView = (TextView) convertView.findViewById(R.id.yk);
            h.titleView.setTextSize(largeLayout ? 17 : 14);

            h.rootView.setPadding(BitmapUtil.dpToPxWithContext(context, 10), 0, 0, 0);
            convertView.setTag(h);
        }
        // The holder's position is refreshed on each bind, because the click listener above
        // depends on it.
        h = (ViewHolder) convertView.getTag();
        h.position = position;

        int id = ((PayWayModel) payWays.get(position)).getId();
        switch (id) {
            case 0: {
                //vCoin
                h.iconView.setImageResource(R.drawable.V);
                // The inflated row holds three children, so a fourth means the balance label and
                // button were added on an earlier bind; only the text is updated then, so no
                // second copy is added.
                if (((RelativeLayout) convertView).getChildCount() > 3) {
                    ((TextView) ((RelativeLayout) convertView).getChildAt(3)).setText(String.format(context.getResources().getString(R.string.S),
                            CountFormatter.formatCompactCount(charge)));
                } else {
                    // Balance label sits to the right of the title view, and the recharge button
                    // is placed to the right of this label through its KD id.
                    TextView balanceView = new TextView(context);
                    balanceView.setId(R.id.KD);
                    balanceView.setTextColor(context.getResources().getColor(R.color.i));
                    balanceView.setTextSize(largeLayout ? 13 : 12);
                    balanceView.setText(String.format(context.getResources().getString(R.string.S),
                            CountFormatter.formatCompactCount(charge)));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.yk);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.leftMargin = BitmapUtil.dpToPxWithContext(context, largeLayout ? 10 : 6);
                    ((RelativeLayout) convertView).addView(balanceView, lp);

                    Button rechargeButton = new Button(context);
                    rechargeButton.setText(context.getResources().getString(R.string.w0));
                    if (darkButton) {
                        rechargeButton.setBackground(context.getResources().getDrawable(R.drawable.e));
                        rechargeButton.setTextAppearance(context, R.style.i);
                    } else {
                        rechargeButton.setBackground(context.getResources().getDrawable(R.drawable.d));
                        rechargeButton.setTextAppearance(context, R.style.g);
                    }
                    rechargeButton.setAllCaps(false);
                    rechargeButton.setTextSize(largeLayout ? 13 : 12);
                    rechargeButton.setPadding(5, 5, 5, 5);
                    rechargeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openRecharge();
                        }
                    });
                    lp = new RelativeLayout.LayoutParams(
                            largeLayout ? BitmapUtil.dpToPxWithContext(context, 50) : BitmapUtil.dpToPxWithContext(context, 45),
                            largeLayout ? BitmapUtil.dpToPxWithContext(context, 25) : BitmapUtil.dpToPxWithContext(context, 20));
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.RIGHT_OF, balanceView.getId());
                    lp.leftMargin = BitmapUtil.dpToPxWithContext(context, largeLayout ? 10 : 5);
                    ((RelativeLayout) convertView).addView(rechargeButton, lp);
                }
                break;
            }
            case 2: {
                //alipay
                while (((RelativeLayout) convertView).getChildCount() > 3) {
                    ((RelativeLayout) convertView).removeViewAt(3);
                }
                h.iconView.setImageResource(R.mipmap.a);
                break;
            }
            case 4: {
                //wechat
                while (((RelativeLayout) convertView).getChildCount() > 3) {
                    ((RelativeLayout) convertView).removeViewAt(3);
                }
                h.iconView.setImageResource(R.mipmap.h0);
                break;
            }
        }

        h.titleView.setText(((PayWayModel) payWays.get(position)).getName());
        // Only the row at selectedPosition gets the checked image; every other row gets the
        // unchecked one.
        h.checkView.setImageResource(selectedPosition == position ? R.drawable.Q : R.drawable.R);
        return convertView;
    }

    /**
     * A null or empty list is ignored and the current list is kept. The swap runs inside a posted
     * runnable. The balance is fetched only when the first entry has id 0.
     */
    public void setPayWays(final List list) {
        if (CommonUtils.isEmptyCollection(list)) {
            return;
        }
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                payWays.clear();
                payWays.addAll(list);
                if (((PayWayModel) list.get(0)).getId() == 0) {
                    //vCoin
                    fetchBalanceCode();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The new balance is stored and the rows are redrawn inside a posted runnable, as with the
     * other updates to this adapter.
     */
    public void setCharge(final int charge) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                PayWayListAdapter.this.charge = charge;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches the row's views and the position it last showed, for reuse by getView and the click
     * listener.
     */
    class ViewHolder {

        RelativeLayout rootView;
        ImageView iconView;
        TextView titleView;
        ImageView checkView;
        int position;
    }
}
