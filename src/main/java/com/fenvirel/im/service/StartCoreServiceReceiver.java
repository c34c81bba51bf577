/*
 * Starts CoreService again when any broadcast arrives here and ScreenInfo reports that the service
 * is not running.
 */
package com.fenvirel.im.service;

import app.util2.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.im.chat.SlothChat;

import app.util2.ScreenInfo;

public class StartCoreServiceReceiver extends BroadcastReceiver {

	public static String WAKE_ACTION = "com.fenvirel.synchfun.wake.ws";

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.logFormat("sloth-----StartCoreServiceReceiver--->>>>onReceive, %s", intent.getAction());

		// 如果服务被关闭，就重新拉起服务
		if (!ScreenInfo.isServiceRunning(CoreService.class, SlothChat.getInstance().getAppContext())) {
			
			try {
				// The action is logged but not checked. A failed start is only printed, and the
				// next broadcast tries again.
				context.startService(new Intent(context, CoreService.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
