/*
 * Shows a pending order's details and a countdown, then pays it through the way picked in
 * PayWayView. A pay click calls startPay, which asks the server to confirm the order. For Alipay,
 * the returned trade info goes to PayHelper, and a callback handles the result. For WeChat, the
 * activity registers PayResultReceiver, waits for a result broadcast, then checks the order with
 * the server. Either success path refreshes account state, sends a chargeResult message with the
 * vCoin amount to Flutter, and closes the screen.
 */
package com.fenvirel.charge.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.AlipayTradeInfoModel;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.model.WeChatTradeInfoModel;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.Timer;
import java.util.TimerTask;

import broadcast.AppBroadcaster;
import appstate.AppStateManager;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.TimeFormat;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

public class PayActivity extends BaseActivity {

    /**
     * createTime and expireTime come from the launching intent; expireTime is compared with epoch
     * seconds, so it must be in seconds.
     */
    private long createTime;
    private long expireTime;
    /**
     * Seconds left to pay, shared between readExtras, which sets it, and the timer task, which
     * counts it down once a second.
     */
    private long remainingSeconds;
    private Timer countdownTimer;
    private TimerTask countdownTask;

    private String orderId;
    private String productName;
    private float money;
    private int vCoinAmount;

    private TextView orderIdView;
    private TextView vCoinView;
    private TextView moneyView;
    private TextView timeView;
    private TextView countdownView;

    private PayWayView payWayView;

    /**
     * Blocks a second pay request while one is in flight; it is set before sending and cleared at
     * the end of requestFinished.
     */
    private boolean paying;
    /**
     * Order id kept for the WeChat flow, so PayResultReceiver can ask the server about this order
     * once the result broadcast arrives.
     */
    private String tradeId;

    @Override
    protected int myLayoutId() {
        return R.layout.o0;
    }

    /**
     * Minutes are written unpadded and seconds are padded to two digits, for example 125 gives
     * "2:05" and 600 gives "10:00".
     */
    private String formatCountdown(long seconds) {
        StringBuilder sb = new StringBuilder();
        if (seconds / 60 < 10) {
            sb.append(seconds / 60);
        } else {
            sb.append(seconds / 60);
        }
        sb.append(":");
        if (seconds % 60 < 10) {
            sb.append("0");
            sb.append(seconds % 60);
        } else {
            sb.append(seconds % 60);
        }
        return sb.toString();
    }

    /**
     * type selects the parsed response: 2 parses AlipayTradeInfoModel and 4 parses
     * WeChatTradeInfoModel. Any other type sets no response class and matches no branch in the
     * callback.
     */
    private void startPay(int type) {
        if (paying) {
            return;
        }
        paying = true;
        final ApiRequest request = new ApiRequest("api/account/sure_pay");
        request.addParam("type", type);
        request.addParam("order_id", orderId);
        switch (type) {
            case 2: {
                request.setResponseClass(AlipayTradeInfoModel.class);
                break;
            }
            case 4: {
                request.setResponseClass(WeChatTradeInfoModel.class);
                break;
            }
        }
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorType, String errorMsg) {
                BitmapUtil.showToast(errorMsg);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                switch (type) {
                    case 2: {
                        Logger.info("AlipayTradeInfoModel " + (request.getData()));
                        AlipayTradeInfoModel model = (AlipayTradeInfoModel) request.getDataModel();
                        // A missing trade info means nothing can be handed to the Alipay SDK
                        // helper, so the error is only logged.
                        if (model == null) {
                            Logger.error("api/account/sure_pay result is null");
                            return;
                        }
                        // The server response is stamped with this screen's order id before it is
                        // passed to PayHelper.
                        model.setId(orderId);
                        PayHelper.payByAlipay(PayActivity.this, model, new PayHelper.PayCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSuccess() {
                                // Stops the countdown before the screen closes, so the timer task
                                // no longer posts updates to views being torn down.
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                }
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppStateManager.getInstance().update(7);
                                        VipBalanceManager.fetchAccountInfo(false, null);
                                        JSONObject json = new JSONObject();
                                        json.put("key", "chargeResult");
                                        json.put("value",vCoinAmount);
                                        FlutterManager.getManager().sendMsg(json,null);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String resultInfo) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Alipay failure only shows a toast and keeps the screen
                                        // open, so the user can try another pay way.
                                        ToastUtils.showWithContext(PayActivity.this, getResources().getString(R.string.ne));
                                    }
                                });
                            }
                        });
                        break;
                    }
                    case 4: {
                        WeChatTradeInfoModel model = (WeChatTradeInfoModel) request.getDataModel();
                        if (model != null) {
                            // The receiver must be registered before WeChat is launched, because
                            // the pay result comes back only as a broadcast; the receiver
                            // unregisters itself after handling any result.
                            AppBroadcaster.getInstance().registerReceiver(payResultReceiver);
                            model.setId(orderId);
                            tradeId = model.getId();
                            PayHelper.payByWeChat(PayActivity.this, model);
                        }
                        break;
                    }
                }
                paying = false;
            }
        }).sendRequest(1);


    }

    /**
     * Must run after bindViews, since it writes order details into the bound views. The "money"
     * extra must be a numeric string, or parseFloat throws.
     */
    private void readExtras() {
        // get passed info
        Bundle extras = getIntent().getExtras();
        orderId = extras.getString("id");
        createTime = extras.getLong("time");
        expireTime = extras.getLong("expire");
        money = Float.parseFloat(extras.getString("money"));
        vCoinAmount = extras.getInt("vCoin", 0);
        productName =extras.getString("name","");

        orderIdView.setText(String.format(getResources().getString(R.string.ie), orderId));
        moneyView.setText(String.format(getResources().getString(R.string.oe), String.valueOf(money)));
        vCoinView.setText(getResources().getString(R.string.g7) + String.format(getResources().getString(R.string.Iq), String.valueOf(vCoinAmount)));
        timeView.setText(String.format(getResources().getString(R.string.pe), TimeFormat.formatDateTime(createTime)));

        // Both times are in seconds. For example, an expiry 2400 s from now yields 2400, which is
        // capped to 1800, so the countdown shows at most 30:00.
        remainingSeconds = expireTime - (System.currentTimeMillis() / 1000);
        // limit time
        if (remainingSeconds > 1800) {
            remainingSeconds = 1800;
        }
    }

    private void bindViews() {
        orderIdView = (TextView) findViewById(R.id.Ak);
        vCoinView = (TextView) findViewById(R.id.Bk);
        moneyView = (TextView) findViewById(R.id.zk);
        timeView = (TextView) findViewById(R.id.Ck);
        countdownView = (TextView) findViewById(R.id.Dk);
        payWayView = (PayWayView) findViewById(R.id.tk);

        // The hint is the two strings joined, coloured from index 7 to the end; the joined text
        // must be at least 7 characters long, or setSpan throws.
        SpannableString ss = new SpannableString(getString(R.string.Hb) + getString(R.string.y0));
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.R)), 7, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        payWayView.showHint(ss, AppConfig.chargeLicenceUrl);
        payWayView.setListener(new PayWayView.PayWayListener() {
            @Override
            public void onPayClick(View v, int type) {
                startPay(type);
            }

            @Override
            public void onHintClick(View v, String link) {
                ActivityNavigator.openWebPage(PayActivity.this, link);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Gb);
        // bindViews must come before readExtras, which fills the views it binds.
        bindViews();

        readExtras();

        //countdown
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        countdownView.setText(formatCountdown(remainingSeconds));
                    }
                });
                // The timer stops once zero has been shown, so the display ends at 0:00.
                if (remainingSeconds == 0) {
                    countdownTimer.cancel();
                } else {
                    remainingSeconds--;
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * One instance is kept, so the same object that startPay registers is the one unregistered in
     * onReceive.
     */
    private PayResultReceiver payResultReceiver = new PayResultReceiver();

    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "result" extra falls back to -1 and is handled like the -1 case.
            int result = intent.getIntExtra("result", -1);
            switch (result) {
                case 0:
                    // The server is asked about the order only when startPay has stored a trade
                    // id. Without one, code 0 shows nothing.
                    if (CommonUtils.isNotEmptyText(tradeId)) {
                        PayHelper.checkOrder(tradeId, new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int errorType, String errorMsg) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(getResources().getString(R.string.N1));
                                    }
                                });
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                OrderCheckInfoModel info = (OrderCheckInfoModel) request.getDataModel();
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // State 2 runs the same success steps as the Alipay path.
                                        // State 1 only shows a toast, and any other state shows
                                        // nothing.
                                        if (info.getState() == 2) {
                                            ToastUtils.show(getResources().getString(R.string.qe));
                                            VipBalanceManager.fetchAccountInfo(false, null);
                                            JSONObject json = new JSONObject();
                                            AppStateManager.getInstance().update(7);
                                            json.put("key", "chargeResult");
                                            json.put("value",vCoinAmount);
                                            FlutterManager.getManager().sendMsg(json,null);
                                            finish();
                                        } else if (info.getState() == 1) {
                                            ToastUtils.show(getResources().getString(R.string.se));
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.show(getResources().getString(R.string.ne));
                    break;
                case -2:
                    ToastUtils.show(getResources().getString(R.string.me));
                    break;
            }
            // Unregisters after every result, including unknown codes, so each WeChat attempt
            // needs startPay to register again.
            AppBroadcaster.getInstance().unregisterReceiver(payResultReceiver);
        }
    }
}
