/*
 * Receives Xiaomi push events. The message callbacks only log the message, and
 * onRequirePermissions defers to the base class and then logs the requested permissions.
 * onReceiveRegisterResult stores the id from a successful register command in mRegId.
 */
package com.fenvirel.msgpush.recevier;

import app.util2.Logger;

import android.annotation.SuppressLint;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util2.BitmapUtil;

public class XiaomiPushReceiver extends PushMessageReceiver {
    private String mRegId;
    private static final String TAG = "XiaomiPushReceiver";

    /**
     * Builds a string that starts with a space and adds each item plus a space: {"a","b"} gives "
     * a b ", and an empty array gives " ".
     */
    public String arrayToString(String[] arr) {
        String str = " ";
        int n = arr.length;
        for (int i = 0; i < n; i++) {
            str = str + arr[i] + " ";
        }
        return str;
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is the 12-hour field with no AM/PM marker, so a time of 14:05:09 prints as 02:05:09.
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.error("sloth push onReceivePassThroughMessage MiPushMessage: %s", message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.error("sloth push onNotificationMessageClicked MiPushMessage: %s", message.toString());
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.error("sloth push onNotificationMessageArrived MiPushMessage: %s", message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.error("sloth push onCommandResult MiPushCommandMessage: %s", message.toString());
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Logger.debug("sloth push onRequirePermissions is called. need permission" + arrayToString(permissions));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.debug("sloth push onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // On a register result, the first argument holds the id; a null or empty list gives null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Any other command, or a result code other than 0, leaves mRegId as it was.
            boolean isSucceeded = message.getResultCode() == 0;
            if (isSucceeded) {
                mRegId = cmdArg1;
            }
        }

    }

}
