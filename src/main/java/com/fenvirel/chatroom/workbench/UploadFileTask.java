/*
 * Passes the upload key from UploadKeyTask, and the local file's byte length as the size, to
 * uploadOfficeFile on the main thread.
 */
package com.fenvirel.chatroom.workbench;

class UploadFileTask implements Runnable {
    final UploadKeyTask task;

    UploadFileTask(UploadKeyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.callback.activity.uploadOfficeFile(this.task.callback.fileName, this.task.key, this.task.callback.ext, this.task.callback.file.length());
    }
}
