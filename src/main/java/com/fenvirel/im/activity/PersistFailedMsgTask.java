/*
 * Writes the message of a FileUploadCallback back to the database after that callback marked the
 * upload failed.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

class PersistFailedMsgTask implements Runnable {

    final FileUploadCallback owner;

    PersistFailedMsgTask(FileUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(owner.msg);
    }
}
