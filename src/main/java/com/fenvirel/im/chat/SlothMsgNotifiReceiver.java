/*
 * Handles the broadcast sent when a chat notification is tapped, opening the conversation
 * identified by the receiverId extra. If the UI process is already running, it starts
 * ImChatActivity directly. Otherwise it relaunches the app through its launch intent, adding
 * jumpType 1 and receiverId so the app can route to the chat.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvirel.im.activity.ImChatActivity;

/**
 * 接收通知发送的广播的接收者。
 */
public class SlothMsgNotifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.log("sloth, SlothMsgNotifiReceiver 接收到了通知发送的广播消息！----进程id: "
				+ android.os.Process.myPid());
		try {
			if (intent != null) {
				// A missing extra yields receiverId 0, which is passed on unchanged.
				long receiverId = intent.getLongExtra("receiverId", 0);
				// 界面进程已在运行时直接打开聊天页，否则重新启动应用
				if (SlothChat.isUIProcessUp(context,
						ChatConfig.APP_MAIN_ACTIVITY)) {
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
					// application context rather than from an activity.
					Intent chatIntent = new Intent(SlothChat.getInstance()
							.getAppContext(), ImChatActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					chatIntent.putExtra("receiverId", receiverId);
					SlothChat.getInstance().getAppContext()
							.startActivity(chatIntent);
				} else {
					PackageManager packageManager = context
							.getPackageManager();
					Intent localIntent = packageManager
							.getLaunchIntentForPackage(SlothChat.getInstance()
									.getAppContext().getPackageName());
					localIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					localIntent.putExtra("jumpType", 1);
					localIntent.putExtra("receiverId", receiverId);
					context.startActivity(localIntent);
				}
			} else {
				Logger.log("sloth, 接收到的通知，没有会话id!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
