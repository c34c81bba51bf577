/*
 * Shows the incoming video call dialog, which touching outside does not cancel. Its positive
 * button starts the camera permission request via CameraPermissionClickListener. Its negative
 * button sends a refusal via CancelCallDialogListener. Both listeners reach the activity and the
 * call through this task.
 */
package com.fenvirel.chatroom.cinema;

import app.dialog.MessageDialog3;

import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.synchfun.R;

class VideoCallDialogTask implements Runnable {

    VideoCallDialogTask(CinemaPrivateActivity cinemaPrivateActivity, MsgVideoCall msgVideoCall) {
        this.activity = cinemaPrivateActivity;
        this.call = msgVideoCall;
    }

    final CinemaPrivateActivity activity;
    final MsgVideoCall call;

    public void run() {


        final var messageDialog3 = new MessageDialog3(activity);
        messageDialog3.setTitle(R.string.X2);
        messageDialog3.setMessage(R.string.Y2);
        messageDialog3.setCanceledOnTouchOutside(false);
        messageDialog3.setPositiveButton(R.string.Z2, new CameraPermissionClickListener(this));
        messageDialog3.setNegativeButton(R.string.a3, new CancelCallDialogListener(this, messageDialog3));
        messageDialog3.show();

    }
}
