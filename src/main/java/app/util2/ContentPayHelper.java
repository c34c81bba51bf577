/*
 * Creates an order with order_type 7 for a content id on the server and pays it through Alipay or
 * WeChat, reporting the outcome with AppConfig.sendVipResult. Both paths send the same
 * generate_business_order request and differ in the type parameter and response model, after which
 * PayHelper launches the payment. The Alipay outcome comes back through a PayHelper.PayCallback,
 * while the WeChat outcome arrives as a broadcast to a ContentPayResultReceiver. For WeChat,
 * requestFinished stores tradeId and the receiver in static fields and registers the receiver
 * before PayHelper.startWeChat, so the broadcast can be handled and the order checked.
 */
package app.util2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.AppBroadcaster;

import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.model.AlipayTradeInfoModel;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.model.WeChatTradeInfoModel;
import com.fenvirel.charge.pay.PayHelper;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

public abstract class ContentPayHelper {

    /**
     * Holds the id of the most recent WeChat order. It is set in startWeChatOrder and read by the
     * receiver when the broadcast arrives, so a later order overwrites the id that gets checked.
     */
    public static String tradeId;
    /**
     * Receiver registered for the latest WeChat order; onReceive unregisters the instance held in
     * this field.
     */
    public static ContentPayResultReceiver payResultReceiver;

    /**
     * 通过支付宝生成订单并支付
     */
    public static void startAlipayOrder(final Activity activity, int contentId, int vcoin) {
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        // type 2 pairs with the Alipay response model and type 4 with the WeChat one; order_type
        // 7, content_id, client 2 and vcoin are sent the same way on both paths.
        request.addParam("type", 2);
        request.addParam("order_type", 7);
        request.addParam("content_id", contentId);
        request.addParam("client", 2);
        request.addParam("vcoin", vcoin);
        request.setResponseClass(AlipayTradeInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            // A failed order request is not reported: no toast is shown and no result is sent.
            @Override
            public void requestFailed(ApiRequest request, int httpcode, String interCode) {
            }

            public void requestFinished(ApiRequest request) {
                AlipayTradeInfoModel rep = (AlipayTradeInfoModel) request.getDataModel();
                // A response without a data model ends the flow without launching Alipay or
                // sending a result.
                if (rep == null) {
                    return;
                }
                // Each PayCallback outcome maps to one result code: onSuccess sends 1, onError
                // sends 2 after the toast, and onCancel sends 3.
                PayHelper.startAlipay(activity, rep, new PayHelper.PayCallback() {
                    @Override
                    public void onSuccess() {
                        AppConfig.sendVipResult(1);
                    }

                    @Override
                    public void onError(String error) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(activity, activity.getResources().getString(R.string.ne));
                                AppConfig.sendVipResult(2);
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        AppConfig.sendVipResult(3);
                    }
                });
            }

        }).sendRequest(Activity.RESULT_FIRST_USER);
    }


    /**
     * 通过微信生成订单并支付
     */
    public static void startWeChatOrder(final Activity activity, int contentId, int vcoin) {
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        request.addParam("type", 4);
        request.addParam("order_type", 7);
        request.addParam("content_id", contentId);
        request.addParam("client", 2);
        request.addParam("vcoin", vcoin);
        request.setResponseClass(WeChatTradeInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int httpcode, String interCode) {
                // Unlike the Alipay path, a failed WeChat order request shows a toast, but it
                // still sends no result and registers no receiver.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(activity.getResources().getString(R.string.Pf));
                    }
                });

            }

            public void requestFinished(ApiRequest request) {
                WeChatTradeInfoModel rep = (WeChatTradeInfoModel) request.getDataModel();
                if (rep != null) {
                    // tradeId and the receiver are set, and the receiver registered, before WeChat
                    // is launched, so the result broadcast finds a receiver and an id to check.
                    tradeId = rep.getId();
                    payResultReceiver = new ContentPayResultReceiver(activity);
                    AppBroadcaster.getInstance().registerReceiver(payResultReceiver);
                    PayHelper.startWeChat(activity, rep);
                }
            }

        }).sendRequest(Activity.RESULT_FIRST_USER);
    }


    static class ContentPayResultReceiver extends BroadcastReceiver {


        Activity activity;

        public ContentPayResultReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to -1 and is handled like a reported error, with a
            // toast and result 2.
            int result = intent.getIntExtra("result", -1);
            switch (result) {
                case 0:
                    // Result 0 triggers a server check of the order instead of sending a result
                    // directly. With an empty tradeId nothing is checked or sent, though the
                    // receiver is still unregistered below.
                    if (CommonUtils.isNotEmptyText(tradeId)) {
                        PayHelper.checkOrder(tradeId, new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int httpcode, String interCode) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(activity.getResources().getString(R.string.N1));
                                        AppConfig.sendVipResult(3);
                                    }
                                });
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                final OrderCheckInfoModel orderInfo = (OrderCheckInfoModel) request.getDataModel();
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Order state 2 sends result 1 and state 1 sends result 3;
                                        // any other state shows nothing and sends no result.
                                        if (orderInfo.getState() == 2) {
                                            ToastUtils.showShortToast(activity.getResources().getString(R.string.qe));
                                            AppConfig.sendVipResult(1);
                                        } else if (orderInfo.getState() == 1) {
                                            ToastUtils.showShortToast(activity.getResources().getString(R.string.se));
                                            AppConfig.sendVipResult(3);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.showShortToast(activity.getResources().getString(R.string.ne));
                    AppConfig.sendVipResult(2);
                    break;
                // Results -1 and -2 both send 2 and differ only in the toast text; any other value
                // sends nothing.
                case -2:
                    ToastUtils.showShortToast(activity.getResources().getString(R.string.me));
                    AppConfig.sendVipResult(2);
                    break;
                default:
                    break;
            }
            // Runs after every branch, so each receiver handles a single broadcast, while the
            // check started for result 0 finishes in its own callback.
            AppBroadcaster.getInstance().unregisterReceiver(payResultReceiver);
        }
    }


}
