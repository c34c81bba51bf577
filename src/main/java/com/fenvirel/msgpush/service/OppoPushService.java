/*
 * Same logging wrapper as OppoAppPushService but over the mcssdk PushService, and it also logs
 * onBind and onRebind. Every override calls the superclass. processMessage, onCreate and onDestroy
 * call it first and then log. onBind, onRebind and onStartCommand log first and then return or run
 * the superclass behaviour.
 */
package com.fenvirel.msgpush.service;

import app.util2.Logger;

import X2.a_2;
import X2.e_2;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.PushService;

public class OppoPushService extends PushService {

    @Override
    public void processMessage(Context context, a_2 aMessage) {
        super.processMessage(context, aMessage);
        // Each processMessage logs twice: a fixed debug line, then the message text at error
        // level.
        Logger.debug("sloth push OppoPushService processMessage appMessage!");
        Logger.error("sloth push OppoPushService processMessage appMessage: %s", aMessage.toString());
    }

    @Override
    public void processMessage(Context context, e_2 message) {
        super.processMessage(context, message);
        Logger.debug("sloth push OppoPushService processMessage sptDataMessage!");
        Logger.error("sloth push OppoPushService processMessage sptDataMessage: %s", message.toString());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("sloth push OppoPushService onBind!");
        // Returning the superclass binder leaves binding to the library unchanged.
        return super.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug("sloth push OppoPushService onRebind!");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("sloth push OppoPushService onCreate!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("sloth push OppoPushService onStartCommand!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("sloth push OppoPushService onDestroy!");
    }


}
