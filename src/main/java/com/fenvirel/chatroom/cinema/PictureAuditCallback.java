/*
 * Last step of the cover chain. It turns the outcome of the picture audit request sent by
 * MoviePublishActivity.auditPicture into the VideoCoverCallback answer: true when the request
 * finishes, false when it fails.
 */
package com.fenvirel.chatroom.cinema;

import app.util2.Logger;

import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class PictureAuditCallback implements ApiRequest.RequestCallback2 {
    final CoverImageUploadCallback uploadCallback;
    final MoviePublishActivity.VideoCoverCallback callback;

    PictureAuditCallback(CoverImageUploadCallback uploadCallback, MoviePublishActivity.VideoCoverCallback callback) {
        this.uploadCallback = uploadCallback;
        this.callback = callback;
    }

    @Override
    public void requestFailed(ApiRequest request, int code, String errMsg) {
        // Both outcomes report through BitmapUtil.runOnWorker; the error code is only logged, and
        // a null callback means nothing is reported.
        BitmapUtil.runOnWorker(() -> {
            if (callback != null) {
                Logger.debug("devlog......鉴黄结束，code!=0，不可用使用cos code: " + code);
                callback.onCompleted(false);
            }
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        BitmapUtil.runOnWorker(() -> {
            if (callback != null) {
                Logger.debug("devlog......鉴黄结束，code==0，可用使用cos");
                callback.onCompleted(true);
            }
        });
    }
}
