/*
 * Creates an order with order_type 23 on the server and pays it through Alipay or WeChat,
 * reporting outcomes with AppConfig.sendSynchVipResult. Both methods send generate_business_order
 * with type 2 for Alipay or 4 for WeChat and hand the returned trade info to PayHelper. Alipay
 * reports back through a PayHelper.PayCallback. WeChat reports through a broadcast, so
 * startWeChatOrder saves the order id in tradeId and registers a VipPayResultReceiver before
 * launching WeChat. The receiver then maps the broadcast result, confirming a success with
 * PayHelper.checkOrder before sending a result.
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

public abstract class VipPayHelper {

    /**
     * Holds the id of the latest WeChat order. The receiver reads it when the broadcast arrives,
     * so a newer order replaces the id that gets checked.
     */
    public static String tradeId;
    /**
     * The receiver for the latest WeChat order. Each receiver unregisters itself in onReceive.
     */
    public static VipPayResultReceiver payResultReceiver;

    /**
     * 通过支付宝生成订单并支付
     */
    public static void startAlipayOrder(final Activity activity, int contentId, int vcoin) {
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        // type 2 goes with the Alipay response model and type 4 with the WeChat one; order_type
        // 23, content_id, client 2 and vcoin are sent the same way on both paths.
        request.addParam("type", 2);
        request.addParam("order_type", 23);
        request.addParam("content_id", contentId);
        request.addParam("client", 2);
        request.addParam("vcoin", vcoin);
        request.setResponseClass(AlipayTradeInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            // A failed order request ends here without a toast or a result.
            @Override
            public void requestFailed(ApiRequest request, int httpcode, String interCode) {
            }

            public void requestFinished(ApiRequest request) {
                AlipayTradeInfoModel rep = (AlipayTradeInfoModel) request.getDataModel();
                // A missing data model also ends the flow before Alipay is launched.
                if (rep == null) {
                    return;
                }
                // onSuccess sends 1, onError shows a toast and sends 2, and onCancel sends 3; only
                // the error case goes through BitmapUtil.runOnWorker.
                PayHelper.startAlipay(activity, rep, new PayHelper.PayCallback() {
                    @Override
                    public void onSuccess() {
                        AppConfig.sendSynchVipResult(1);
                    }

                    @Override
                    public void onError(String error) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(activity, activity.getResources().getString(R.string.ne));
                                AppConfig.sendSynchVipResult(2);
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        AppConfig.sendSynchVipResult(3);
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
        request.addParam("order_type", 23);
        request.addParam("content_id", contentId);
        request.addParam("client", 2);
        request.addParam("vcoin", vcoin);
        request.setResponseClass(WeChatTradeInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int httpcode, String interCode) {
                // A failed WeChat order request shows a toast, but no result is sent and no
                // receiver is registered.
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
                    // Registering before startWeChat means the receiver is already listening when
                    // the WeChat result is broadcast. Each successful order replaces the static id
                    // and receiver reference.
                    tradeId = rep.getId();
                    payResultReceiver = new VipPayResultReceiver(activity);
                    AppBroadcaster.getInstance().registerReceiver(payResultReceiver);
                    PayHelper.startWeChat(activity, rep);
                }
            }

        }).sendRequest(Activity.RESULT_FIRST_USER);
    }


    static class VipPayResultReceiver extends BroadcastReceiver {

        Activity activity;

        public VipPayResultReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a result extra is read as -1 and handled as an error, with a toast
            // and result 2.
            int result = intent.getIntExtra("result", -1);
            switch (result) {
                case 0:
                    // Result 0 is confirmed with the server through checkOrder instead of being
                    // reported directly; with no tradeId nothing is checked or sent.
                    if (CommonUtils.isNotEmptyText(tradeId)) {
                        PayHelper.checkOrder(tradeId, new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int httpcode, String interCode) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed order check is reported as result 3 with a
                                        // toast.
                                        ToastUtils.showShortToast(activity.getResources().getString(R.string.N1));
                                        AppConfig.sendSynchVipResult(3);
                                    }
                                });
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                final OrderCheckInfoModel orderInfo = (OrderCheckInfoModel) request.getDataModel();
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A response without a data model is treated like a failed
                                        // check. State 2 sends 1, state 1 sends 3, and any other
                                        // state sends nothing.
                                        if (orderInfo == null) {
                                            ToastUtils.showShortToast(activity.getResources().getString(R.string.N1));
                                            AppConfig.sendSynchVipResult(3);
                                        } else if (orderInfo.getState() == 2) {
                                            ToastUtils.showShortToast(activity.getResources().getString(R.string.qe));
                                            AppConfig.sendSynchVipResult(1);
                                        } else if (orderInfo.getState() == 1) {
                                            ToastUtils.showShortToast(activity.getResources().getString(R.string.se));
                                            AppConfig.sendSynchVipResult(3);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.showShortToast(activity.getResources().getString(R.string.ne));
                    AppConfig.sendSynchVipResult(2);
                    break;
                // Results -1 and -2 both send 2 and differ only in the toast text; any other value
                // sends nothing.
                case -2:
                    ToastUtils.showShortToast(activity.getResources().getString(R.string.me));
                    AppConfig.sendSynchVipResult(2);
                    break;
                default:
                    break;
            }
            // Unregistering this instance after any result means each receiver handles one
            // broadcast. The checkOrder callbacks keep their own reference to activity.
            AppBroadcaster.getInstance().unregisterReceiver(this);
        }
    }


}
