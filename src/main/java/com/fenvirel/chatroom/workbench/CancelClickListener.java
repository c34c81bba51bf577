/*
 * Handles the negative button of the incoming video request dialog by sending a declining video
 * response through the owning runnable's activity and then dismissing that dialog.
 */
package com.fenvirel.chatroom.workbench;

import app.dialog.MessageDialog3;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final VideoRequestRunnable owner;
    final MessageDialog3 dialog;

    CancelClickListener(VideoRequestRunnable runnable, MessageDialog3 messageDialog3) {
        this.owner = runnable;
        this.dialog = messageDialog3;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.activity.sendVideoResponse(false);
        this.dialog.dismiss();
    }
}
