/*
 * Starts Alipay and WeChat payments from prepared trade data and reports Alipay outcomes through
 * PayCallback. payByAlipay runs the blocking Alipay SDK call on a new thread. For status "9000" it
 * then asks the server, via checkOrderInfo, whether the order is paid before calling onSuccess;
 * every other status ends in onFailed. payByWeChat registers with the WeChat SDK only while the
 * application's chat key is empty, stores the app id as that key, and then sends a PayReq built
 * from the trade fields. The remaining static methods forward their arguments unchanged.
 */
package com.fenvirel.charge.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.charge.model.AlipayTradeInfoModel;
import com.fenvirel.charge.model.OrderCheckInfoModel;
import com.fenvirel.charge.model.PayResult;
import com.fenvirel.charge.model.WeChatTradeInfoModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ToastUtils;

/**
 * Holds only static methods and a nested interface, and being abstract it cannot be instantiated
 * directly.
 */
public abstract class PayHelper {

    /**
     * Outcome callbacks for payByAlipay, where only onSuccess must be implemented. onFailed falls
     * through onFailure to onError, whose default does nothing, so overriding any one of these
     * three levels receives the reason. onCheckFailed is separate and is called only when the
     * order-check request itself fails.
     */
    public interface PayCallback {

        void onSuccess();

        // Callers written for other versions implement onFailure, onError or onCancel instead.
        default void onFailed(String reason) {
            onFailure(reason);
        }

        default void onCheckFailed() {
        }

        default void onFailure(String reason) {
            onError(reason);
        }

        default void onError(String reason) {
        }

        default void onCancel() {
        }
    }

    /**
     * Returns at once, and all work happens on a new thread. payCallback may be null, leaving only
     * toasts and logs. The non-"9000" results and onCheckFailed are posted through
     * BitmapUtil.runOnWorker. onSuccess and the null-order onFailed are called directly on
     * whichever thread ApiRequest delivers its result.
     */
    public static void payByAlipay(final Activity activity, final AlipayTradeInfoModel tradeInfo, final PayCallback payCallback) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, which is why this runnable runs on
                // its own thread rather than the caller's.
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(tradeInfo.getTradeInfo(), true);
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.toString();
                Logger.info("调用支付宝返回： %s", resultInfo);
                String resultStatus = payResult.getResultStatus();
                // A "9000" status alone is not taken as paid: the order id is checked with the
                // server first, and onSuccess waits for that answer.
                if (TextUtils.equals(resultStatus, "9000")) {
                    checkOrderInfo(tradeInfo.getId(), new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFailed(final ApiRequest dataRequest, final int errorType, final String requestURI) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showText(activity.getResources().getString(R.string.charge_fail));
                                    if (payCallback != null) {
                                        payCallback.onCheckFailed();
                                    }
                                }
                            });
                        }

                        @Override
                        public void requestFinished(ApiRequest dataRequest) {
                            // The cast relies on checkOrderInfo having set OrderCheckInfoModel as
                            // the response class.
                            OrderCheckInfoModel infoModel = (OrderCheckInfoModel) dataRequest.getDataModel();
                            if (infoModel == null) {
                                Logger.error("api/account/check_order_info result is null");
                                if (payCallback != null) {
                                    payCallback.onFailed("订单为空");
                                }
                            } else {
                                // Only state 2 counts as paid; any other state ends the flow with
                                // no callback and no toast.
                                if (infoModel.getState() == 2) {
                                    if (payCallback != null) {
                                        payCallback.onSuccess();
                                    }
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showText(activity.getResources().getString(R.string.charge_success));
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    // Maps statuses to flags. "6001" becomes 0 and "5000" becomes 1, the two cases
                    // that get their own toast. "8000", "4000", "6002" and "6004" become 2 to 5,
                    // and unknown statuses keep -1; all of these share the default branch. For
                    // example, "8000" gives flag 2 and calls onFailed("8000") with no toast.
                    int flag = -1;
                    switch (resultStatus) {
                        case "6001":
                            flag = 0;
                            break;
                        case "5000":
                            flag = 1;
                            break;
                        case "8000":
                            flag = 2;
                            break;
                        case "4000":
                            flag = 3;
                            break;
                        case "6002":
                            flag = 4;
                            break;
                        case "6004":
                            flag = 5;
                    }
                    switch (flag) {
                        case 0:
                        case 1:
                            // Flag 0 keeps the cancel text and string resource; flag 1 swaps both
                            // for the repeated-request ones.
                            int resId = R.string.charge_cancel;
                            String reason = "支付已取消";
                            if (flag == 1) {
                                reason = "重复请求";
                                resId = R.string.charge_repeat;
                            }
                            // Anonymous classes may capture only effectively final locals, so the
                            // reassigned reason and resId are copied first.
                            String finalReason = reason;
                            int finalResId = resId;
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showText(activity.getResources().getString(finalResId));
                                    if (payCallback != null) {
                                        payCallback.onFailed(finalReason);
                                    }
                                }
                            });
                            break;
                        default:
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    if (payCallback != null) {
                                        // The raw status string itself becomes the failure reason.
                                        payCallback.onFailed(payResult.getResultStatus());
                                    }
                                }
                            });

                    }

                }
            }
        };
        // A plain thread is started per payment and nothing joins or keeps it, so overlapping
        // calls run concurrently.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Takes no callback, so this method does not report the outcome of the WeChat payment.
     */
    public static void payByWeChat(final Activity activity, final WeChatTradeInfoModel tradeInfo) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If the installed WeChat is too old, the method toasts and returns before a key
                // is stored, so the next call runs this check again.
                if (CommonUtils.isEmptyText(VideoHomeApplication.getInstance().getChatKey())) {
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
                    // lowest WeChat API level that supports payment
                    if (msgApi.getWXAppSupportAPI() < 570425345) {
                        ToastUtils.show(R.string.wechat_version_low);
                        return;
                    }
                    msgApi.registerApp(tradeInfo.getAppId());
                    // From here on, every call skips this block and builds its API object with
                    // this stored id, even if a later trade carries a different app id.
                    VideoHomeApplication.getInstance().setChatKey(tradeInfo.getAppId());
                }

                // Every field, including the signature, is copied unchanged from tradeInfo.
                PayReq payRequest = new PayReq();
                payRequest.appId = tradeInfo.getAppId();
                payRequest.partnerId = tradeInfo.getPartnerId();
                payRequest.prepayId = tradeInfo.getPrepayId();
                payRequest.packageValue = tradeInfo.getPackageName();
                payRequest.nonceStr = tradeInfo.getNoncestr();
                payRequest.timeStamp = tradeInfo.getTimeStamp();
                payRequest.sign = tradeInfo.getSign();
                // A second API object is created from the stored key, because msgApi exists only
                // on the registration path.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, VideoHomeApplication.getInstance().getChatKey());
                api.sendReq(payRequest);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Posts order_id to api/account/check_order_info and forwards both outcomes to callback
     * unchanged, so callback must not be null. Setting the response class is what lets callers
     * cast getDataModel() to OrderCheckInfoModel.
     */
    public static void checkOrderInfo(final String orderId, final ApiRequest.RequestCallback2 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        ApiRequest request = new ApiRequest("api/account/check_order_info", params);
        request.setResponseClass(OrderCheckInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest dataRequest, int errorType, String requestURI) {
                callback.requestFailed(dataRequest, errorType, requestURI);
            }

            @Override
            public void requestFinished(ApiRequest dataRequest) {
                callback.requestFinished(dataRequest);
            }

        }).execute();
    }

    // Callers in other versions call these under other names; they are the same calls.
    public static void startAlipay(Activity activity, AlipayTradeInfoModel tradeInfo, PayCallback payCallback) {
        payByAlipay(activity, tradeInfo, payCallback);
    }

    public static void payWithAlipay(Activity activity, AlipayTradeInfoModel tradeInfo, PayCallback payCallback) {
        payByAlipay(activity, tradeInfo, payCallback);
    }

    public static void startWeChat(Activity activity, WeChatTradeInfoModel tradeInfo) {
        payByWeChat(activity, tradeInfo);
    }

    public static void payWithWeChat(Activity activity, WeChatTradeInfoModel tradeInfo) {
        payByWeChat(activity, tradeInfo);
    }

    public static void checkOrder(String orderId, ApiRequest.RequestCallback2 callback) {
        checkOrderInfo(orderId, callback);
    }

    public static void queryOrder(String orderId, ApiRequest.RequestCallback2 callback) {
        checkOrderInfo(orderId, callback);
    }
}
