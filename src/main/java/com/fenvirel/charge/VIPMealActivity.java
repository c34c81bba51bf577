/*
 * Lets the user pick a VIP meal and pay for it. onCreate sets up the meal list and the pay-way
 * view, then loads meals from the server; tapping a row moves the selection, and the pay button
 * routes by position to balance, Alipay or WeChat, each reading the selected meal from
 * MealAdapter. Balance and Alipay results arrive through request and PayHelper callbacks. WeChat
 * stores the order id and registers PayResultReceiver, which checks the order with the server when
 * the pay result broadcast comes in. Confirmed success finishes the activity.
 */
package com.fenvirel.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.AlipayTradeInfoModel;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.charge.model.VIPMealModel;
import com.fenvirel.charge.model.WeChatTradeInfoModel;
import com.fenvirel.charge.pay.PayHelper;
import com.fenvirel.charge.pay.PayWayView;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

/**
 * 说明: VIP充值
 */
public class VIPMealActivity extends BaseActivity {

    private ListView listView;
    private MealAdapter mealAdapter;
    private PayWayView payWayView;
    /**
     * Created once per activity; registered before each WeChat payment and unregistered by itself
     * after handling a broadcast.
     */
    private PayResultReceiver payResultReceiver = new PayResultReceiver();
    /**
     * Set from the WeChat order before payment and read by PayResultReceiver to check that order's
     * state.
     */
    private String orderId;


    @Override
    protected int myLayoutId() {
        return R.layout.q1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.as);

        // Opening the login screen does not return from onCreate, so views are still built and
        // meals still requested.
        if (!SessionManager.getInstance().isLoggedIn()) {
            ActivityNavigator.openLoginScreen();
        }

        initViews();
        loadMeals();
    }

    //支付宝支付
    private void startAlipayPay() {
        // Differs from the WeChat order request only in type (2 here, 4 there); both send
        // order_type 7, client 2 and the selected meal's id and vcoin.
        ApiRequest apiRequest = new ApiRequest("api/account/generate_business_order");
        apiRequest.addParam("type", 2);
        apiRequest.addParam("order_type", 7);
        // Needs at least one meal loaded: with an empty list, getItem on the default selection 0
        // throws IndexOutOfBoundsException from ArrayList.get.
        apiRequest.addParam("content_id", ((VIPMealModel) mealAdapter.getItem(mealAdapter.getSelectedPosition())).getId());
        apiRequest.addParam("client",2);
        apiRequest.addParam("vcoin", ((VIPMealModel) mealAdapter.getItem(mealAdapter.getSelectedPosition())).getVCoin());
        apiRequest.setResponseClass(AlipayTradeInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                AlipayTradeInfoModel model = (AlipayTradeInfoModel) request.getDataModel();
                // A response with no parsed data model stops here without any message.
                if (model == null) {
                    return;
                }

                // Cancel does nothing, failure shows string ne, and success closes the activity.
                PayHelper.payWithAlipay(VIPMealActivity.this, model, new PayHelper.PayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailure(String memo) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(VIPMealActivity.this,getResources().getString(R.string.ne));
                            }
                        });

                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });
            }

            // Order request failures show nothing on this path, unlike the WeChat path which shows
            // a toast.
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {

            }
        }).sendRequest(1);
    }

    private void payWithBalance() {
        // Pays from the account balance with the selected meal's id as combo_id; no order id or
        // broadcast is involved.
        ApiRequest apiRequest = new ApiRequest("api/vip/open_vip");
        apiRequest.setResponseClass(VIPChargeReturnModel.class);
        apiRequest.addParam("combo_id", ((VIPMealModel) mealAdapter.getItem(mealAdapter.getSelectedPosition())).getId());
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {

                VIPChargeReturnModel model = (VIPChargeReturnModel) request.getDataModel();
                if (model == null) {
                    return;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(VIPMealActivity.this,getResources().getString(R.string.qe));
                    }
                });
                // The returned balance is handed to the pay-way view before the activity finishes.
                payWayView.selectPayWay(model.getBalance());
                finish();
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                // Only error code 3015 shows a message (string T); other balance failures are
                // silent.
                if(errorCode == 3015){
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(VIPMealActivity.this,getResources().getString(R.string.T));
                        }
                    });
                }
            }
        }).sendRequest(1);
    }

    //微信支付
    private void startWeChatPay() {

        ApiRequest apiRequest = new ApiRequest("api/account/generate_business_order");
        apiRequest.addParam("type", 4);
        apiRequest.addParam("order_type", 7);
        apiRequest.addParam("content_id", ((VIPMealModel) mealAdapter.getItem(mealAdapter.getSelectedPosition())).getId());
        apiRequest.addParam("client",2);
        apiRequest.addParam("vcoin", ((VIPMealModel) mealAdapter.getItem(mealAdapter.getSelectedPosition())).getVCoin());
        apiRequest.setResponseClass(WeChatTradeInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {

                WeChatTradeInfoModel model = (WeChatTradeInfoModel) request.getDataModel();
                if (model == null) {
                    return;
                }
                // orderId is set and the receiver registered before WeChat is launched, so the
                // result broadcast finds both in place.
                orderId = model.getId();
                broadcast.AppBroadcaster.getInstance().registerReceiver(payResultReceiver);
                PayHelper.payWithWeChat(VIPMealActivity.this, model);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showGlobalToast(getResources().getString(R.string.Pf));
                    }
                });
            }
        }).sendRequest(1);
    }

    private void loadMeals() {

        ApiRequest apiRequest = new ApiRequest("api/vip/get_vip_meal");

        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                // fastjson maps the data array onto VIPMealModel; an empty array is ignored by
                // setMeals, so the list stays as it was.
                List meals = JSON.parseArray(request.getData(), VIPMealModel.class);
                mealAdapter.setMeals(meals);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {

            }
        }).execute();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.cE);
        mealAdapter = new MealAdapter(this);
        listView.setAdapter(mealAdapter);

        payWayView = (PayWayView) findViewById(R.id.vk);

        // The prefix is 7 characters, so the span from index 7 to the end colours only the
        // appended string js; changing the prefix means changing that index.
        SpannableString hint = new SpannableString("我已阅读并同意"+getString(R.string.js));
        hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.R)), 7, hint.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The hint's link is AppConfig.vipLicenceUrl, which onHintClick opens as a web page.
        payWayView.showHint(hint, AppConfig.vipLicenceUrl);
        payWayView.setListener(new PayWayView.PayWayListener() {
            @Override
            public void onPayClick(View view, int position) {
                // Positions 0, 2 and 4 pick balance, Alipay and WeChat; any other position does
                // nothing.
                switch (position) {
                    case 0:
                        payWithBalance();
                        break;
                    case 2:
                        startAlipayPay();
                        break;
                    case 4:
                        startWeChatPay();
                        break;
                }
            }

            @Override
            public void onHintClick(View view, String link) {
                ActivityNavigator.openWebPage(VIPMealActivity.this, link);
            }
        });
    }

    class MealAdapter extends BaseAdapter {

        private List meals = new ArrayList();
        private Context context;
        /**
         * An int field starts at 0, so the first meal is selected until a row is tapped.
         */
        private int selectedPosition;//默认是第1个位置

        public MealAdapter(Context context) {
            this.context = context;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setMeals(final List meals) {
            // Empty input returns early and keeps the current meals; otherwise the list is
            // replaced and the view notified.
            if (CommonUtils.isEmptyCollection(meals))
                return;

            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    MealAdapter.this.meals.clear();
                    MealAdapter.this.meals.addAll(meals);
                    MealAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return meals.size();
        }

        @Override
        public Object getItem(int position) {
            return meals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are meal ids, unlike the reward list, which uses positions.
            return ((VIPMealModel) meals.get(position)).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.W6, null);
                MealHolder holder = new MealHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.ZD);
                holder.originView = (TextView) convertView.findViewById(R.id.aE);
                holder.originView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.coinView = (TextView) convertView.findViewById(R.id.bE);
                holder.daysView = (TextView) convertView.findViewById(R.id.XD);
                holder.priceView = (TextView) convertView.findViewById(R.id.YD);
                // The listener is attached once per inflated view but reads the position from the
                // holder, which getView updates on every bind, so a recycled row reports the meal
                // it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = ((MealHolder) v.getTag()).position;
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshing the whole list redraws every visible row, so only the
                                // new selection keeps the selected background.
                                notifyDataSetChanged();
                            }
                        });

                    }
                });
                convertView.setTag(holder);
            }
            // The background is set on every bind because a recycled view keeps whatever
            // background its previous row had.
            if (selectedPosition == position) {
                convertView.setBackground(context.getResources().getDrawable(R.drawable.I2));
            } else {
                convertView.setBackground(context.getResources().getDrawable(R.drawable.H));
            }
            MealHolder holder = (MealHolder) convertView.getTag();
            holder.position = position;

            holder.nameView.setText(((VIPMealModel) meals.get(position)).getName());
            // Prices are stored in hundredths: origin 1990 becomes "19.9" and 2000 becomes "20.0"
            // through float-to-string conversion before format gs.
            holder.originView.setText(String.format(context.getResources().getString(R.string.gs), ((VIPMealModel) meals.get(position)).getOrigin() / 100f + ""));
            holder.priceView.setText(String.format(context.getResources().getString(R.string.gs), ((VIPMealModel) meals.get(position)).getVCoin() / 100f + ""));
            holder.daysView.setText(String.format(context.getResources().getString(R.string.fs), ((VIPMealModel) meals.get(position)).getDays()));
            // The coin text shows the raw vCoin, such as 1990, not the divided price.
            holder.coinView.setText(((VIPMealModel) meals.get(position)).getVCoin() + "");
            return convertView;
        }


        class MealHolder {
            TextView nameView;
            TextView originView;
            TextView coinView;
            TextView daysView;
            TextView priceView;
            int position;
        }
    }

    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to -1 and is handled like a failure.
            int result = intent.getIntExtra("result", -1);
            switch (result) {
                case 0:
                    // Without an order id no check is made, though the receiver is still
                    // unregistered below.
                    if (CommonUtils.isNotEmptyText(orderId))
                        PayHelper.checkOrder(orderId, new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFinished(ApiRequest request) {
                                OrderCheckInfoModel model = (OrderCheckInfoModel) request.getDataModel();
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Order state 2 shows string qe and closes the activity,
                                        // state 1 shows se, and any other state shows nothing.
                                        if (model.getState() == 2) {
                                            ToastUtils.showGlobalToast(getResources().getString(R.string.qe));
                                            finish();
                                        } else if (model.getState() == 1) {
                                            ToastUtils.showGlobalToast(getResources().getString(R.string.se));
                                        }
                                    }
                                });

                            }

                            @Override
                            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed order check shows string N1 and leaves the
                                        // activity open.
                                        ToastUtils.showGlobalToast(getResources().getString(R.string.N1));
                                    }
                                });
                            }
                        });
                    break;
                case -1:
                    ToastUtils.showGlobalToast(getResources().getString(R.string.ne));
                    break;
                // Result -2 shows string me; results other than 0, -1 and -2 show nothing.
                case -2:
                    ToastUtils.showGlobalToast(getResources().getString(R.string.me));
                    break;
            }
            // Runs after every result, so each registration handles one broadcast and a new WeChat
            // attempt must register again.
            broadcast.AppBroadcaster.getInstance().unregisterReceiver(payResultReceiver);
        }
    }
}
