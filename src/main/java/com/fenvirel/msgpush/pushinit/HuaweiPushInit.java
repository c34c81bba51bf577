/*
 * Gets a Huawei push token and hands it to the callback by two routes. At construction, a
 * background thread asks HmsInstanceId for a token once. Later tokens come through a non-exported
 * receiver, registered on the given activity, that accepts broadcasts with the pushTag action and
 * method "onNewToken". Both routes write the same token and pushInfo fields and wrap a non-empty
 * token in PushRegistration with code 2. release must get the activity passed to the constructor,
 * because the receiver is registered on that activity.
 */
package com.fenvirel.msgpush.pushinit;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import config.ConfigUtils;
import app.util2.Logger;
import push.PushCallback;
import pushmodel.PushRegistration;
import app.util2.CommonUtils;
import app.util2.LogUtils;

public class HuaweiPushInit extends BasePushInit {

    private String appKey;
    private String token;
    public static String pushTag = "push_tag";

    private MyReceiver receiver = new MyReceiver();

    public HuaweiPushInit(final Application application, Activity activity, PushCallback callback) {
        super(application, callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(pushTag);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app itself, so token
        // updates must be sent from inside the app with the pushTag action.
        activity.registerReceiver(receiver,filter, Context.RECEIVER_NOT_EXPORTED);

        // getToken runs on a fresh thread instead of the caller's, so the callback below is
        // invoked from that worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // String.valueOf turns a missing meta value into the text "null", and that
                    // text is then passed to getToken as the first argument.
                    appKey = String.valueOf(ConfigUtils.getMetaValue(application,"HWPUSH_APPKEY"));
                    token = HmsInstanceId.getInstance(application).getToken(appKey, "HCM");
                    Logger.error("sloth HuaweiPushInit appid:  %s  token: %s", appKey, token);
                    // A null or empty token produces no callback; a later onNewToken broadcast can
                    // still deliver one.
                    if (CommonUtils.isNotEmptyText(token)) {
                        pushInfo = new PushRegistration(2, token);
                        if (callback != null) {
                            callback.onPushTokenReceived(pushInfo);
                        }
                    }
                } catch (ApiException e) {
                    LogUtils.error("sloth 获取推送token 华为"+e.toString());
                } catch (Exception e) {
                    LogUtils.error("sloth 获取推送token 华为"+e.toString());
                }
            }
        }).start();


    }

    @Override
    public void release(Activity activity) {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseBundle extras = intent.getExtras();
            Logger.debug("sloth HuaweiPushInit MyReceiver: " + extras);
            if (extras != null) {
                if (extras.getString("msg") != null) {
                    String method = extras.getString("method");
                    // Only broadcasts that carry a msg extra and have method "onNewToken" replace
                    // the token; any other method is ignored.
                    if ("onNewToken".equals(method)) {
                        token = extras.getString("msg");
                        if (CommonUtils.isNotEmptyText(token)) {
                            pushInfo = new PushRegistration(2, token);
                            if (callback != null) {
                                callback.onPushTokenReceived(pushInfo);
                            }
                        }
                    }

                }
            }
        }
    }


}
