/*
 * Callback for the rename request that keeps the activity and the requested name and hands each
 * outcome to BitmapUtil.runOnWorker as a SaveFailureTask or a SaveSuccessTask.
 */
package com.fenvirel.setting;

import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.ApiRequest.RequestCallback2;

import app.util2.BitmapUtil;

class SaveRoomCallback implements RequestCallback2 {
	
	final String roomName;
	final CinemaSettingActivity activity;
	
	SaveRoomCallback(CinemaSettingActivity activity, String roomName) {
		this.activity = activity;
		this.roomName = roomName;
	}

	@Override
	public void requestFailed(ApiRequest request, int code, String errorMsg) {
		BitmapUtil.runOnWorker(new SaveFailureTask(this));
	}

	@Override
	public void requestFinished(ApiRequest request) {
		BitmapUtil.runOnWorker(new SaveSuccessTask(this));
	}
	
}
