/*
 * Negative-button handler of the incoming video call dialog: it sends a refusing video response
 * through the activity, then dismisses the dialog it was built with.
 */
package com.fenvirel.chatroom.cinema;

import app.dialog.MessageDialog3;

import android.content.DialogInterface;

    class CancelCallDialogListener implements DialogInterface.OnClickListener {


        CancelCallDialogListener(VideoCallDialogTask VideoCallDialogTask, MessageDialog3 messageDialog3) {
            this.task = VideoCallDialogTask;
            this.dialog = messageDialog3;
        }

        final MessageDialog3 dialog;
        final VideoCallDialogTask task;

        public void onClick(DialogInterface a, int i) {
            task.activity.sendVideoResponse(false);
            dialog.dismiss();
        }
    }
