/*
 * Video purchase screen. onCreate reads a VideoModel from the "video" extra and, if one is
 * present, fills the cover, name, intro and price views. It then wires a PayWayView whose pay
 * button starts one of three flows. Balance pay calls the pay_video endpoint directly. WeChat and
 * Alipay first ask the server to generate a business order, then pass the returned trade info to
 * PayHelper. A WeChat result arrives later as a broadcast to PayReceiver, which checks orderId
 * with the server. Alipay reports through a PayHelper callback. Each successful flow sets result
 * code 1 and finishes.
 */
package com.fenvirel.video.buy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;
import broadcast.AppBroadcaster;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.AlipayTradeInfoModel;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.charge.model.WeChatTradeInfoModel;
import com.fenvirel.charge.pay.PayHelper;
import com.fenvirel.charge.pay.PayWayView;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

public class PurchaseVideoActivity extends BaseActivity {
    private TextView nameView;
    private WebImageView coverView;
    private TextView introView;
    private TextView priceView;
    private TextView originalPriceView;
    /**
     * Set once in onCreate. When it is null, initViews never runs and no pay listener is attached.
     */
    private VideoModel video;
    private PayWayView payWayView;
    private TextView badgeView;
    /**
     * Id of the most recent WeChat order. PayReceiver needs it to ask the server for the order
     * state.
     */
    private String orderId;

    private void initViews() {
        introView = (TextView) findViewById(R.id.purchaseIntro);
        introView.setText(video.getIntro());
        coverView = (WebImageView) findViewById(R.id.purchaseCover);
        coverView.setDefaultDrawable(R.mipmap.placeholderCover);
        coverView.setImageUrl(video.getShotUrl());
        nameView = (TextView) findViewById(R.id.purchaseName);
        nameView.setText(video.getName());
        badgeView = (TextView) findViewById(R.id.purchaseBadge);
        originalPriceView = (TextView) findViewById(R.id.purchaseOriginalPrice);
        // The original price is always drawn struck through; it is hidden when there is no
        // discount.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceView = (TextView) findViewById(R.id.purchasePrice);
        // Charge type decides the price display. Any value other than 1, 2 or 3 leaves both price
        // views as the layout defines them.
        switch (video.getChargeType()) {
            // Type 1 shows the plain charge fee and hides the original price.
            case 1:
                priceView.setText(String.format(getResources().getString(R.string.priceFormat), video.getChargeFee()));
                originalPriceView.setVisibility(View.GONE);
                break;
            case 2:
                // Type 2 needs a current user. A vip value of 1 shows the discount fee with the
                // charge fee struck through; any other value shows the plain charge fee.
                if (SessionManager.getInstance().getCurrentUserOrRestore().getVip() == 1) {
                    //会员折扣
                    priceView.setText(String.format(getResources().getString(R.string.discountPriceFormat), video.getDiscountFee()));
                    originalPriceView.setText(String.format(getResources().getString(R.string.originalPriceFormat), video.getChargeFee()));
                } else {
                    priceView.setText(String.format(getResources().getString(R.string.priceFormat), video.getChargeFee()));
                    originalPriceView.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Type 3 shows a discount whenever getDiscount() is non-zero, for any user. A
                // discount of 0 falls back to the plain charge fee.
                if (video.getDiscount() == 0) {
                    priceView.setText(String.format(getResources().getString(R.string.priceFormat), video.getChargeFee()));
                    originalPriceView.setVisibility(View.GONE);
                } else {
                    originalPriceView.setText(String.format(getResources().getString(R.string.originalPriceFormat), video.getChargeFee()));
                    priceView.setText(String.format(getResources().getString(R.string.discountPriceFormat), video.getDiscountFee()));
                }
                break;
        }
        payWayView = (PayWayView) findViewById(R.id.purchasePayWay);
        payWayView.setListener(new PayWayView.PayWayListener() {
            @Override
            public void onPayClick(View view, int payWay) {
                // Pay way 4 starts WeChat, 2 starts Alipay and 0 pays from balance. Any other code
                // does nothing.
                switch (payWay) {
                    case 4:
                        requestWeChatOrder();
                        break;
                    case 2:
                        requestAlipayOrder();
                        break;
                    case 0:
                        requestBalancePay();
                        break;
                }
            }

            @Override
            public void onHintClick(View view, String payWay) {

            }
        });
    }

    /**
     * Pays in one request with the video id and type 1. No order id or receiver is involved.
     */
    private void requestBalancePay() {
        ApiRequest request = new ApiRequest("api/video/pay_video");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.addParam("video_or_series_id", video.getId());
        request.addParam("type", 1);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest req) {
                VIPChargeReturnModel result = (VIPChargeReturnModel) req.getDataModel();
                // A null data model ends the flow silently, without a toast and without finishing.
                if (result == null) {
                    return;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(PurchaseVideoActivity.this, getResources().getString(R.string.paySuccess));
                    }
                });
                // The returned balance is passed to the pay-way view just before the screen
                // finishes with result 1.
                payWayView.selectPayWay(result.getBalance());
                setResult(1);
                finish();
            }

            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorMessage) {
                // Only codes 3015 and 3017 produce a message. Every other failure is silent.
                if (errorCode == 3015) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(PurchaseVideoActivity.this, getResources().getString(R.string.insufficientBalance));
                        }
                    });
                }
                if (errorCode == 3017) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(PurchaseVideoActivity.this, getResources().getString(R.string.orderFailed));
                        }
                    });
                }
            }
        }).sendRequest(1);
    }

    /**
     * Asks the server for a business order with type 4, order_type 2 and client 2 for this video,
     * then launches WeChat payment with the returned trade info.
     */
    private void requestWeChatOrder() {
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        request.addParam("type", 4);
        request.addParam("order_type", 2);
        request.addParam("content_id", video.getId());
        request.addParam("client", 2);
        request.setResponseClass(WeChatTradeInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest req) {
                WeChatTradeInfoModel result = (WeChatTradeInfoModel) req.getDataModel();
                if (result == null) {
                    return;
                }
                // orderId and the receiver are set before startWeChat. The result broadcast is
                // only heard while the receiver is registered, and its check needs orderId.
                orderId = result.getId();
                AppBroadcaster.getInstance().registerReceiver(receiver);
                PayHelper.startWeChat(PurchaseVideoActivity.this, result);
            }

            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorMessage) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(getResources().getString(R.string.weChatOrderFailed));
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * A missing "result" extra defaults to -1, so it is handled as a failure. A result of 0
     * triggers a server check of orderId; -1 and -2 show failure and cancel messages.
     */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int payResult = intent.getIntExtra("result", -1);
            switch (payResult) {
                case 0:
                    // An empty orderId skips the server check and shows nothing.
                    if (CommonUtils.isNotEmptyText(orderId)) {
                        PayHelper.checkOrder(orderId, new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFinished(ApiRequest req) {
                                OrderCheckInfoModel orderInfo = (OrderCheckInfoModel) req.getDataModel();
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // State 2 counts as paid and finishes with result 1. State
                                        // 1 reports pending and keeps the screen open. Other
                                        // states show nothing.
                                        if (orderInfo.getState() == 2) {
                                            ToastUtils.showMessage(getResources().getString(R.string.paySuccess));
                                            PurchaseVideoActivity.this.setResult(1);
                                            PurchaseVideoActivity.this.finish();
                                        } else if (orderInfo.getState() == 1) {
                                            ToastUtils.showMessage(getResources().getString(R.string.payPending));
                                        }
                                    }
                                });

                            }

                            @Override
                            public void requestFailed(ApiRequest req, int errorCode, String errorMessage) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showMessage(getResources().getString(R.string.payCheckFailed));
                                    }
                                });
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.showMessage(getResources().getString(R.string.payFailed));
                    break;
                case -2:
                    ToastUtils.showMessage(getResources().getString(R.string.payCancelled));
                    break;
            }
            // Runs for every result value, so each order request listens for a single broadcast. A
            // later payment needs a new order request to register again.
            AppBroadcaster.getInstance().unregisterReceiver(receiver);
        }
    }

    /**
     * One instance is shared by all WeChat orders from this screen. It is registered per order and
     * unregistered after the first broadcast.
     */
    private PayReceiver receiver = new PayReceiver();

    /**
     * Sends the same order request as WeChat but with type 2 and AlipayTradeInfoModel. The outcome
     * returns through PayHelper.PayCallback, so neither the receiver nor orderId is used.
     */
    private void requestAlipayOrder() {
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        request.addParam("type", 2);
        request.addParam("order_type", 2);
        request.addParam("content_id", video.getId());
        request.addParam("client", 2);
        request.setResponseClass(AlipayTradeInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest req) {
                AlipayTradeInfoModel result = (AlipayTradeInfoModel) req.getDataModel();
                if (result == null) {
                    return;
                }
                PayHelper.startAlipay(PurchaseVideoActivity.this, result, new PayHelper.PayCallback() {
                    @Override
                    public void onSuccess() {
                        // Finishes with result 1 without a server order check. Cancel does
                        // nothing.
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String error) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showMessage(getResources().getString(R.string.payFailed));
                            }
                        });
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorMessage) {
                // Only code 3017 produces a message. Other order failures are silent.
                if (errorCode == 3017) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(PurchaseVideoActivity.this, getResources().getString(R.string.orderFailed));
                        }
                    });
                }
            }
        }).sendRequest(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.purchaseVideoLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing or not a VideoModel instance, the screen keeps its unfilled
        // layout and no pay listener is attached.
        video = (VideoModel) getIntent().getSerializableExtra("video");
        if (video == null) return;
        // Runs after super.onCreate, so the findViewById lookups in initViews see the layout given
        // by myLayoutId.
        initViews();
    }
}
