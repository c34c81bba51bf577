/*
 * Keeps the state the vendor push initializers share: the application, the callback that receives
 * registrations, a registration id and the last PushRegistration built, plus a release hook for
 * teardown.
 */
package com.fenvirel.msgpush.pushinit;

import android.app.Activity;
import android.app.Application;

import push.PushCallback;
import pushmodel.PushRegistration;

public abstract class BasePushInit {

    protected Application application;
    protected PushCallback callback;
    protected String registrationId;
    protected PushRegistration pushInfo;

    public BasePushInit(Application application, PushCallback callback) {
        this.application = application;
        this.callback = callback;
    }

    public abstract void release(Activity activity);
}
