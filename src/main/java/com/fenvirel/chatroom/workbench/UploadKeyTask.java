/*
 * Runs on a worker once the upload returns. A null or empty key shows the failure toast; any other
 * key posts UploadFileTask to the main thread so the file gets registered.
 */
package com.fenvirel.chatroom.workbench;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

class UploadKeyTask implements Runnable {
    final UploadResultCallback callback;
    final String key;

    UploadKeyTask(UploadResultCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void run() {
        if (this.key == null || this.key.length() <= 0) {
            BitmapUtil.showToastResId(R.string.Ep);
        } else {
            BitmapUtil.postToMain(new UploadFileTask(this));
        }
    }
}
