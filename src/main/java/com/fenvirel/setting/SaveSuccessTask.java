/*
 * Runnable for a successful rename that records the saved name in the activity's roomName and
 * shows the Ic string as a toast.
 */
package com.fenvirel.setting;

import com.fenvirel.synchfun.R;

import app.util2.ToastUtils;

class SaveSuccessTask implements Runnable {
	final SaveRoomCallback callback;
	SaveSuccessTask(SaveRoomCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.activity.roomName = callback.roomName;
		ToastUtils.showToast(this.callback.activity.getResources().getString(R.string.Ic));
	}
}
