/*
 * Starts the JPush SDK in debug mode when constructed, then polls on a handler for its
 * registration id, since the id may not be ready right after init. Once the id is non-empty, it is
 * wrapped in a PushResult with code 4 and handed to the callback, if one is set. An inner
 * broadcast receiver reads message and extras from one custom action.
 */
package com.fenvirel.msgpush.pushinit;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fenvirel.utils.HandlerUtils;
import app.util2.StringUtils;
import lib.msg.push.data.PushResult;
import lib.msg.push.util.PushUtils;

public class JiguangPushInit extends BasePushInit {

	private Context appContext;

	public JiguangPushInit(Application application, PushInitCallback callback) {
		super(application, callback);

		appContext = application;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(application);

		// The first check runs at once; each later check is rescheduled by the runnable itself.
		HandlerUtils.post(registrationRetry);
	}

	private long retryDelay = 0;
	// polls for the registration id, backing off by 400 ms per attempt until 5000 ms
	private Runnable registrationRetry = new Runnable() {
		@Override
		public void run() {
			if (!StringUtils.isEmpty(( registrationId = JPushInterface
					.getRegistrationID(appContext)))) {
				pushResult = new PushResult(4, registrationId);
				if (callback != null) {
					callback.onResult(pushResult);
				}
			} else if (retryDelay < 5000) {
				// Waits grow 400, 800 up to 5200 ms; after 13 retries (36400 ms in total) polling
				// stops without any callback.
				retryDelay += 400;
				HandlerUtils.postDelayed(registrationRetry, retryDelay);
			}
		}
	};

	@Override
	public void onActivityResumed(Activity activity) {
	}

	// for receive customer msg from jpush server
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Any exception while reading the intent is caught and ignored.
			try {

			if ("com.fenvirel.msgpush.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				String messge = intent.getStringExtra("message");
				String extras = intent.getStringExtra("extras");
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!PushUtils.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}

			} catch (Exception e) {
			}
		}
	}

}
