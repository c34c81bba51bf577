package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

/**
 * Writes the video message back to the database after VideoCoverUploadCallback stored the uploaded
 * cover address in its body.
 */
class VideoCoverPersistTask implements Runnable {

    final VideoCoverUploadCallback uploadCallback;

    VideoCoverPersistTask(VideoCoverUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(this.uploadCallback.saveTask.callback.msg);
    }
}
