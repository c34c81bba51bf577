/*
 * Sends an uploaded image's location to the security audit and reports the verdict to a listener.
 * When the upload succeeded with a non-null result, its string form goes to
 * CallCheckRules.uploadSecurityAudit with the stored ids, type and rule type. The listener gets
 * false when the audit fails with code 3000 and true when it finishes. Both are posted through
 * BitmapUtil.runOnWorker. A failed upload or any other failure code never calls the listener.
 */
package com.fenvirel.im.videocall;

import app.util2.Logger;

import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;

class BitmapUploadCallback implements NetWorkManager.ResultCallback {
	final long userId;
	final long toId;
	final int type;
	final int ruleType;
	final CallCheckRules.UploadCheckListener listener;

	BitmapUploadCallback(long userId, long toId, int type, int ruleType, CallCheckRules.UploadCheckListener listener) {
		this.userId = userId;
		this.toId = toId;
		this.type = type;
		this.ruleType = ruleType;
		this.listener = listener;
	}

	@Override
	public void onResult(boolean success, Object result) {
		if (success && result != null) {
			String url = result.toString();
			Logger.debug("sloth.....上传bitmap图片鉴黄...uploadBitmapCheck...url: " + url);
			CallCheckRules.uploadSecurityAudit(url, userId, toId, type, ruleType, new ApiRequest.RequestCallback2() {
				@Override
				public void requestFailed(ApiRequest req, int code, String msg) {
					// Only code 3000 counts as a non-compliant image; every other failure code is
					// dropped without a verdict.
					if (code == 3000) {
						CallCheckRules.UploadCheckListener checkListener = listener;
						if (checkListener != null) {
							BitmapUtil.runOnWorker(() -> {
								Logger.debug("sloth.....图片检测不合规");
								checkListener.onUploadChecked(false);
							});
						}
					}
				}
				@Override
				public void requestFinished(ApiRequest req) {
					CallCheckRules.UploadCheckListener checkListener = listener;
					if (checkListener != null) {
						BitmapUtil.runOnWorker(() -> {
							Logger.debug("sloth.....图片检测合规");
							checkListener.onUploadChecked(true);
						});
					}
				}
			});
		}
	}
}
