/*
 * Checks one camera capture and then either passes its file to the activity for stitching or
 * closes the screen. Only previewType 1 is acted on and any other value is dropped silently. The
 * path must be non-empty and the duration greater than 2; otherwise a toast is shown and the
 * activity finishes.
 */
package com.fenvirel.ffmpeg.connect;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;
import app.util2.ToastUtils;

class VideoCheckRunnable implements Runnable {
    final CameraPermissionCallback callback;
    final int previewType;
    final String path;
    final long duration;

    VideoCheckRunnable(CameraPermissionCallback callback, int previewType, String path, long duration) {
        this.callback = callback;
        this.previewType = previewType;
        this.path = path;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (previewType == 1) {
            if (CommonUtils.isNotEmptyText(path) && duration > 2) {
                callback.activity.processVideo(path);
            } else {
                ToastUtils.show(R.string.s9);
                callback.activity.finish();
            }
        }
    }
}
