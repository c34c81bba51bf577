/*
 * Saves to the database the failed state that FileKeyTask set on its message after an empty key.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImDbOpera;

class PersistFileMsgTask implements Runnable {

    final FileKeyTask task;

    PersistFileMsgTask(FileKeyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(task.owner.msg);
    }
}
