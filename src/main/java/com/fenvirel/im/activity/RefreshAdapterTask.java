package com.fenvirel.im.activity;

/**
 * Runnable that refreshes the activity's message list after PhotoUploadCallback marks a photo
 * message failed.
 */
class RefreshAdapterTask implements Runnable {

    final PhotoUploadCallback owner;

    RefreshAdapterTask(PhotoUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.messageAdapter.refresh();
    }
}
