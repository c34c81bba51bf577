/*
 * Saves the message of a LocalFileUploadCallback to the database after that callback marked the
 * upload as failed.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

class PersistImageFailedTask implements Runnable {

    final LocalFileUploadCallback owner;

    PersistImageFailedTask(LocalFileUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(owner.msg);
    }
}
