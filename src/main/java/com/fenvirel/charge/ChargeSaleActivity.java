/*
 * Recharge screen where the user picks one of six fixed coin packages or types an amount. The pay
 * button turns the chosen amount into an order request, and its result opens the payment page. The
 * grid click listener, the text watcher and the pay check share selectedIndex and selectedCoin.
 * Tapping a package sets both, while typing clears the highlight and takes the typed number. An
 * optional "need_coin" extra preselects the smallest package that covers it, and the title bar
 * menu opens the bill list.
 */
package com.fenvirel.charge;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.ChargeItemModel;
import com.fenvirel.charge.model.OrderInfoModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.ToastUtils;

public class ChargeSaleActivity extends BaseActivity implements View.OnClickListener {

    private GridView coinGrid;
    private EditText coinInput;
    private TextView payButton;

    /**
     * Index of the highlighted package, or -1 when none is highlighted or the amount came from the
     * text field.
     */
    private int selectedIndex = -1;
    /**
     * Amount sent with the order; it is 0 until a package is picked or a number is typed.
     */
    private int selectedCoin = 0;
    private CoinItemAdapter adapter;
    /**
     * Filled with the six packages in onCreate and read by position in the adapter.
     */
    List items = new ArrayList();

    /**
     * Sends the order request for the given amount and the current user id. On success with a
     * model, it opens the payment page and closes this screen. On failure, it shows the returned
     * reason as a toast. A success without a model does nothing.
     */
    private void createOrder(int coin) {
        ApiRequest request = new ApiRequest("api/account/generate_order_info");
        request.addParam("client", 2);
        request.addParam("vcoin", coin);
        request.addParam("acty_id", 0);
        request.addParam("rechg_type", 1);
        request.addParam("rechged_uid", SessionManager.getInstance().getUserId());
        request.setResponseClass(OrderInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest apiRequest) {
                OrderInfoModel model = (OrderInfoModel) apiRequest.getDataModel();
                if (model == null) return;
                ActivityNavigator.openPayPage(ChargeSaleActivity.this, model);
                finish();
            }

            @Override
            public void requestFailed(ApiRequest apiRequest, int code, String reason) {
                BitmapUtil.showToast(reason);
            }
        }).sendRequest(1);
    }

    class ItemHolder {
        TextView priceView, coinView;
    }

    class CoinItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ChargeItemModel getItem(int position) {
            return (ChargeItemModel) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Packages have no id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ChargeSaleActivity.this, R.layout.Q1, null);
                ItemHolder itemHolder = new ItemHolder();
                itemHolder.coinView = (TextView) convertView.findViewById(R.id.g3);
                itemHolder.priceView = (TextView) convertView.findViewById(R.id.h3);
                convertView.setTag(itemHolder);
            }
            ChargeItemModel model = getItem(position);
            ItemHolder holder = (ItemHolder) convertView.getTag();
            holder.priceView.setText("￥" + model.getPrice());
            holder.coinView.setText(model.getCoin() + "金币");
            // Every row sets its background, drawable f when selected and g otherwise, because a
            // recycled row keeps whatever background it had last.
            if (position == selectedIndex) {
                convertView.setBackground(getResources().getDrawable(R.drawable.f));
            } else {
                convertView.setBackground(getResources().getDrawable(R.drawable.g));
            }
            return convertView;
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.m;
    }

    private void initView() {
        payButton = findViewById(R.id.d3);
        coinInput = findViewById(R.id.f3);
        coinInput.addTextChangedListener(coinWatcher);
        coinGrid = findViewById(R.id.e3);
        adapter = new CoinItemAdapter();
        coinGrid.setAdapter(adapter);
        coinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a package overrides any typed amount, although the text field keeps its
                // text.
                selectedIndex = position;
                selectedCoin = adapter.getItem(position).getCoin();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private TextWatcher coinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Typing drops the package highlight before the number is read.
                if (selectedIndex >= 0) {
                    selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                }
                // If the text doesn't parse, for example when it is emptied or too large for an
                // int, the exception is caught and selectedCoin keeps its previous value.
                selectedCoin = Integer.parseInt(coinInput.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.i3) {
            ActivityNavigator.openWebPage(this, AppConfig.chargeLicenceUrl);
        } else if (id == R.id.d3) {
            // Accepts 100 to 100000 coins inclusive. For example, 100000 places an order, 100001
            // shows the upper-limit toast and 99 shows the lower-limit toast.
            if (selectedCoin > 100000) {//1元=100金币
                ToastUtils.show("充值金币最高100000枚(1000元)");
                return;
            }
            if (selectedCoin >= 100) {//1元=100金币
                createOrder(selectedCoin);
            } else {
                ToastUtils.show("充值金币最低100枚(1元)");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户充值");
        initView();
        // Coin amounts and prices pair up by index, so the loop count must match both arrays.
        int[] coins = new int[]{100, 500, 1000, 5000, 10000, 15000};
        String[] prices = new String[]{"1", "5", "10", "50", "100", "150"};
        for (int i = 0; i < 6; i++) {
            ChargeItemModel m = new ChargeItemModel();
            m.setCoin(coins[i]);
            m.setPrice(prices[i]);
            items.add(m);
        }
        // Example: need_coin 700 selects the 1000-coin package at index 2. A need above 15000
        // matches nothing, which leaves no selection and selectedCoin at 0.
        int needCoin = getIntent().getIntExtra("need_coin", 0);
        if (needCoin > 0) {
            for (Object bean : items) {
                ChargeItemModel model = (ChargeItemModel) bean;
                if (model.getCoin() >= needCoin) {
                    selectedIndex = items.indexOf(model);
                    selectedCoin = model.getCoin();
                    break;
                }
            }
        }
        // Needed because the grid was given its adapter in initView, before the items were added.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.bt;
    }

    @Override
    protected void onTitleBarMenuClicked(int id) {
        super.onTitleBarMenuClicked(id);
        // Opens the bill list with type 0, whatever menu id was clicked.
        ActivityNavigator.openBill(this, 0);
    }
}
