// Stand-in for the JPush SDK's cn.jpush.android.service.JPushMessageReceiver (not on Maven Central):
// a receiver whose callbacks the SDK would call; without the SDK nothing calls them.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }
}
