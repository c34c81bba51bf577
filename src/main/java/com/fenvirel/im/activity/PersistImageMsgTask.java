/*
 * Saves the message reached through LocalFileKeyTask's owner after a null or empty key marked it
 * failed.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

class PersistImageMsgTask implements Runnable {

    final LocalFileKeyTask task;

    PersistImageMsgTask(LocalFileKeyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(task.owner.msg);
    }
}
