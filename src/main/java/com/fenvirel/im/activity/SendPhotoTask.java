package com.fenvirel.im.activity;

/**
 * Runnable that passes an uploaded photo's key and its message to the activity's sendImageMessage
 * once the upload succeeded.
 */
class SendPhotoTask implements Runnable {

    final PhotoUploadCallback owner;

    final String key;

    SendPhotoTask(PhotoUploadCallback owner, String key) {
        super();
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        owner.activity.sendImageMessage(this.key, owner.msg);
    }
}
