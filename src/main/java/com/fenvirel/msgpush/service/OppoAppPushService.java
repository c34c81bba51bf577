/*
 * Wraps the mcssdk AppPushService for logging only. Both processMessage overloads pass the message
 * to the superclass first and then log it, and the lifecycle methods log around the superclass
 * calls. onStartCommand returns the superclass result unchanged, so the service's restart
 * behaviour stays the library's.
 */
package com.fenvirel.msgpush.service;

import app.util2.Logger;

import X2.a_2;
import X2.e_2;

import android.content.Context;
import android.content.Intent;

import com.heytap.mcssdk.AppPushService;

public class OppoAppPushService extends AppPushService {

    @Override
    public void processMessage(Context context, a_2 aMessage) {
        super.processMessage(context, aMessage);
        // toString is called on the message after super returns, so a null message throws here.
        Logger.error("sloth push OppoAppPushService processMessage appMessage: %s", aMessage.toString());
    }

    @Override
    public void processMessage(Context context, e_2 message) {
        super.processMessage(context, message);
        Logger.error("sloth push OppoAppPushService processMessage sptDataMessage: %s", message.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("sloth push OppoAppPushService onCreate!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("sloth push OppoAppPushService onStartCommand!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("sloth push OppoAppPushService onDestroy!");
    }
}
