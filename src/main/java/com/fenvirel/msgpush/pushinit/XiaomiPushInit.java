/*
 * Registers with Xiaomi push from the main process only, then polls MiPushClient.getRegId until an
 * id appears. The id is passed to the callback wrapped in PushRegistration with code 3. The first
 * poll goes through BitmapUtil.runOnWorker, and later polls re-post themselves with a growing
 * delay through postToMainDelayed.
 */
package com.fenvirel.msgpush.pushinit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import config.ConfigUtils;
import push.PushCallback;
import pushmodel.PushRegistration;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ProcessNames;

public class XiaomiPushInit extends BasePushInit {

    private Context context;

    public XiaomiPushInit(Application application, PushCallback callback) {
        super(application, callback);
        this.context = application;

        // The local names cross the meta keys: appId holds XMPUSH_APPKEY and appKey holds
        // XMPUSH_APPID, so the XMPUSH_APPID value goes in registerPush's second argument.
        String appId = ConfigUtils.getMetaString(application,"XMPUSH_APPKEY").replace(" ", "");
        String appKey = ConfigUtils.getMetaString(application,"XMPUSH_APPID").replace(" ", "");
        if (isMainProcess()) {
            MiPushClient.registerPush(application, appKey, appId);
        }
        // retryTask is already set here because field initializers run before the constructor
        // body. Polling runs in every process, registration only in the main one.
        BitmapUtil.runOnWorker(retryTask);
    }

    private long retryDelay = 0l;

    // Polls for the registration id, backing off by 200 ms per attempt up to 5 s.
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            registrationId = MiPushClient.getRegId(context);
            if (CommonUtils.isNotEmptyText(registrationId)) {
                pushInfo = new PushRegistration(3,registrationId);
                if (callback != null) {
                    callback.onPushTokenReceived(pushInfo);
                }
            } else {
                // Delays go 200, 400, up to 5000 ms, so after the first try it retries at most 25
                // times, about 65 s in all, then stops without a callback.
                if (retryDelay < 5000) {
                    retryDelay += 200;
                    BitmapUtil.postToMainDelayed(retryTask, retryDelay);
                }
            }
        }
    };

    @Override
    public void release(Activity activity) {

    }


    /**
     * True only when the current process name equals the package name; a null package name gives
     * false.
     */
    private boolean isMainProcess() {
        String p = ProcessNames.getProcessName(application);
        String mainProcessName = application.getPackageName();
        if (mainProcessName != null && mainProcessName.equals(p)) {
            return true;
        }
        return false;
    }
}
