/*
 * Receives Vivo push events and only logs them: a tapped notification's message and each reported
 * registration id. The id is not passed to any push callback here.
 */
package com.fenvirel.msgpush.service;

import app.util2.Logger;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Logger.error("sloth vivo Push Message: %s", msg.toString());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.error("sloth vivo Push onReceiveRegId: %s", regId);
    }
}
