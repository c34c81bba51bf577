/*
 * Turns on Vivo push when PushClient reports support. Once turnOnPush reports state 0 or 1, it
 * reads the registration id and passes a non-empty one to the callback, wrapped in
 * PushRegistration with code 5. Unsupported devices, other states and an empty id only produce log
 * lines.
 */
package com.fenvirel.msgpush.pushinit;

import android.app.Activity;
import android.app.Application;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import app.util2.Logger;
import push.PushCallback;
import pushmodel.PushRegistration;
import app.util2.CommonUtils;

public class VivoPushInit extends BasePushInit {

    public VivoPushInit(Application application, PushCallback callback) {
        super(application, callback);
        if (PushClient.getInstance(application).isSupport()) {
            // initialize is called before turnOnPush, and the registration id is read only inside
            // the listener, after a state has been reported.
            PushClient.getInstance(application).initialize();
            PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // Any other state is logged with its code and leaves pushInfo unchanged.
                    if (state == 0 || state == 1) {
                        String regId = PushClient.getInstance(application).getRegId();
                        if (CommonUtils.isNotEmptyText(regId)) {
                            Logger.error("sloth: VivoPushInit PushClient.getInstance(mApplication).getRegId(): %s", regId);
                            pushInfo = new PushRegistration(5, regId);
                            if (callback != null) {
                                callback.onPushTokenReceived(pushInfo);
                            }
                        } else {
                            Logger.debug("sloth: VivoPushInit PushClient.getInstance(mApplication).getRegId(): null");
                        }
                    } else {
                        Logger.error("sloth: VivoPushInit PushClient.getInstance(mApplication).turnOnPush() failed, code: %d", state);
                    }
                }
            });
        } else {
            Logger.debug("sloth: VivoPushInit PushClient.getInstance(mApplication).isSupport() return FALSE, can not use Vivo Push!");
        }

    }

    /**
     * Nothing to undo, since the constructor registers nothing on an activity.
     */
    @Override
    public void release(Activity activity) {

    }
}
