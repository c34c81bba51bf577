/*
 * Receives the result of the four-frame cover capture started by
 * MoviePublishActivity.generateVideoCover. On success it hands the captured image file to
 * ImageUploader with a CoverImageUploadCallback that carries the same path and VideoCoverCallback
 * onward; on failure it reports false straight to the callback.
 */
package com.fenvirel.chatroom.cinema;

import app.util2.Logger;

import com.cyranor.video.utils.VideoInfoUtils;

import app.util2.BitmapUtil;
import app.util2.ImageUploader;

class CoverCaptureListener implements VideoInfoUtils.OnVideoCover {
    final MoviePublishActivity activity;
    final String pictureFile;
    final MoviePublishActivity.VideoCoverCallback callback;

    CoverCaptureListener(MoviePublishActivity activity, String pictureFile, MoviePublishActivity.VideoCoverCallback callback) {
        this.activity = activity;
        this.pictureFile = pictureFile;
        this.callback = callback;
    }

    @Override
    public void videoCoverResult(boolean isSuccess) {
        Logger.debug("devlog,-----获取四合一截图result: " + isSuccess);
        if (isSuccess) {
            BitmapUtil.runOnWorker(() -> {
                ImageUploader.uploadPath(pictureFile, true, 0, new CoverImageUploadCallback(CoverCaptureListener.this, pictureFile, callback));
            });
            return;
        }
        // A null callback is allowed here and further along the chain; it only means the outcome
        // goes unreported.
        if (callback != null) {
            callback.onCompleted(false);
        }
    }
}
