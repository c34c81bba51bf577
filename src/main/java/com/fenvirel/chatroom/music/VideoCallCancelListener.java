/*
 * Click handler for the video call dialog's refuse button: it sends a refusal through the
 * activity, then dismisses the dialog it was given.
 */
package com.fenvirel.chatroom.music;

import app.dialog.MessageDialog3;

import android.content.DialogInterface;

class VideoCallCancelListener implements DialogInterface.OnClickListener {
    final VideoCallDialogTask task;
    final MessageDialog3 dialog;

    VideoCallCancelListener(VideoCallDialogTask task, MessageDialog3 dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.task.activity.sendVideoResponse(false);
        // Dismisses the stored dialog, not the click's dialog parameter.
        this.dialog.dismiss();
    }
}
