/*
 * Writes the failed photo message of a PhotoUploadCallback back to the database on the database
 * thread pool.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

class PersistPhotoFailedTask implements Runnable {

    final PhotoUploadCallback owner;

    PersistPhotoFailedTask(PhotoUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(owner.msg);
    }
}
