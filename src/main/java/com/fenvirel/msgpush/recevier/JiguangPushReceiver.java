/*
 * Receives JPush SDK events and only logs each one, with its argument, through c_2.a under a
 * "sloth push" prefix. Registration, connection, command results, custom messages and notification
 * arrival or dismissal are logged as given. Notification button clicks are told apart by the
 * action extra string carried on the intent.
 */
package com.fenvirel.msgpush.recevier;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.kymjs.kjframe.c.c_2;

public class JiguangPushReceiver extends JPushMessageReceiver {

	@Override
	public void onRegister(Context context, String registrationId) {
		c_2.a("sloth push [onRegister] " + registrationId);
	}

	@Override
	public void onConnected(Context context, boolean connected) {
		c_2.a("sloth push [onConnected] " + connected);
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		c_2.a("sloth push [onCommandResult] " + cmdMessage);
	}

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		c_2.a("sloth push [onMessage] " + customMessage);
	}

	@Override
	public void onNotifyMessageArrived(Context context,
			NotificationMessage message) {
		c_2.a("sloth push [onNotifyMessageArrived] " + message);
	}

	@Override
	public void onNotifyMessageDismiss(Context context,
			NotificationMessage message) {
		c_2.a("sloth push [onNotifyMessageDismiss] " + message);
	}

	// -------------------------------------------------点击相关的回调函数-----------------------------------------------
	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
		c_2.a("sloth push [onMultiActionClicked] 用户点击了通知栏按钮");
		String nActionExtra = intent.getExtras().getString(
				"cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

		// 开发者根据不同 Action 携带的 extras 字段来分配不同的动作。
		if (nActionExtra == null) {
			// A click without the action extra logs this and returns before any matching.
			c_2.a("sloth push ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
			return;
		}
		// Only the values my_extra1 to my_extra3 map to a numbered button; any other string,
		// including an empty one, reaches the undefined-button log.
		if (nActionExtra.equals("my_extra1")) {
			c_2.a("sloth push [onMultiActionClicked] 用户点击通知栏按钮一");
		} else if (nActionExtra.equals("my_extra2")) {
			c_2.a("sloth push [onMultiActionClicked] 用户点击通知栏按钮二");
		} else if (nActionExtra.equals("my_extra3")) {
			c_2.a("sloth push [onMultiActionClicked] 用户点击通知栏按钮三");
		} else {
			c_2.a("sloth push [onMultiActionClicked] 用户点击通知栏按钮未定义");
		}
	}
}
