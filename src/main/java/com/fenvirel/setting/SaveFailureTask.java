/*
 * Runnable queued by SaveRoomCallback on a failed rename that shows the Ec string as a toast.
 */
package com.fenvirel.setting;

import com.fenvirel.synchfun.R;

import app.util2.ToastUtils;

class SaveFailureTask implements Runnable {
	final SaveRoomCallback callback;
	SaveFailureTask(SaveRoomCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		ToastUtils.showToast(this.callback.activity.getResources().getString(R.string.Ec));
	}
}
