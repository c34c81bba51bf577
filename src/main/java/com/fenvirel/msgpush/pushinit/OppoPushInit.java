/*
 * Reads the OPPO_APPKEY and OPPO_APPSECRET meta values and passes them, with a b_2 listener, to
 * a_2.c().m, but only when a_2.l(application) returns true; otherwise it only logs a debug line.
 * Of the listener's callbacks, only n acts. A response code of 0 wraps the register id in
 * PushRegistration with code 6 and passes it to the callback, and any other code is logged.
 * Nothing is registered against an activity, so release has nothing to undo.
 */
package com.fenvirel.msgpush.pushinit;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import T2.a_2;
import W2.b_2;
import config.ConfigUtils;
import app.util2.Logger;
import push.PushCallback;
import pushmodel.PushRegistration;

public class OppoPushInit extends BasePushInit {

    public OppoPushInit(Application application, PushCallback callback) {
        super(application, callback);
        // When this returns false, no listener is installed and the callback never receives a
        // registration from this class.
        if (a_2.l(application)) {
           // Both values come from getMetaString unchanged; unlike the Xiaomi keys, spaces are not
           // stripped.
           String appKey =  ConfigUtils.getMetaString(application,"OPPO_APPKEY");
           String appSecret =  ConfigUtils.getMetaString(application,"OPPO_APPSECRET");
            a_2.c().m(application, appKey, appSecret, new b_2() {
                @Override
                public void a(int i, List list) {

                }

                @Override
                public void b(int i) {

                }

                @Override
                public void c(int i, int i1) {

                }

                @Override
                public void d(int i, int i1) {

                }

                @Override
                public void e(int i, List list) {

                }

                @Override
                public void f(int i, List list) {

                }

                @Override
                public void g(int i, List list) {

                }

                @Override
                public void h(int i, List list) {

                }

                @Override
                public void i(int i, List list) {

                }

                @Override
                public void j(int i, List list) {

                }

                @Override
                public void k(int i, List list) {

                }

                @Override
                public void l(int i, String s) {

                }

                @Override
                public void m(int i, List list) {

                }

                /***
                 * 注册到push服务回调下反馈
                 *
                 * @param responseCode 状态码 0表示注册成功
                 * @param registerID   推送注册ID
                 */
                @Override
                public void n(int responseCode, String registerID) {
                    // On any code other than 0, pushInfo keeps its previous value and the callback
                    // is not called.
                    if (responseCode == 0) {
                        Logger.error("sloth, OppoPush init succeed with code: %d, registerId: %s", responseCode, registerID);
                        pushInfo = new PushRegistration(6, registerID);
                        if (callback != null) {
                            callback.onPushTokenReceived(pushInfo);
                        }
                    } else {
                        Logger.error("sloth, OppoPush init failed with code: %d", responseCode);
                    }
                }
            });


        } else {
            Logger.debug("sloth: OppoPush PushManager.isSupportPush() return FALSE, can not use Oppo Push!");
        }

    }

    /**
     * Empty because the constructor registers nothing on an activity.
     */
    @Override
    public void release(Activity activity) {

    }
}
