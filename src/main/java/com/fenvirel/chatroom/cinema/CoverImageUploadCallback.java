/*
 * Second step of the cover chain. When the upload of the captured image answers, the local image
 * file is deleted whatever the outcome, and a non-empty returned URL goes to
 * MoviePublishActivity.auditPicture. A PictureAuditCallback then delivers the final answer.
 */
package com.fenvirel.chatroom.cinema;

import app.util2.Logger;

import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.FileSelectUtils;

class CoverImageUploadCallback implements NetWorkManager.ResultCallback {
    final CoverCaptureListener captureListener;
    final String pictureFile;
    final MoviePublishActivity.VideoCoverCallback callback;

    CoverImageUploadCallback(CoverCaptureListener captureListener, String pictureFile, MoviePublishActivity.VideoCoverCallback callback) {
        this.captureListener = captureListener;
        this.pictureFile = pictureFile;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean isOk, Object result) {
        // Deletion runs before the result is checked, so the local file is removed on both success
        // and failure; a failed delete is only printed.
        try {
            FileSelectUtils.deleteRecursively(new File(this.pictureFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isOk) {
            Logger.debugFormat("devlog, --------上传图片后回成功的回调: %s", result);
            if (result != null) {
                try {
                    String url = result.toString();
                    if (CommonUtils.isNotEmptyText(url)) {
                        BitmapUtil.runOnWorker(() -> {
                            captureListener.activity.auditPicture(url, new PictureAuditCallback(CoverImageUploadCallback.this, callback));
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on upload failure, a null or empty URL, or an exception while reading the URL;
        // each reports false so the caller still proceeds.
        if (callback != null) {
            callback.onCompleted(false);
        }
        Logger.debug("devlog ,上传图片失败...");
    }
}
