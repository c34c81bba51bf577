/*
 * Shows the dialog asking whether to accept an incoming video call request. It keeps the activity
 * and call message for the button listeners: the positive button goes through the camera
 * permission request, the negative one declines.
 */
package com.fenvirel.chatroom.workbench;

import app.dialog.MessageDialog3;

import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.synchfun.R;

class VideoRequestRunnable implements Runnable {
    final WorkbenchActivity activity;
    final MsgVideoCall call;

    VideoRequestRunnable(WorkbenchActivity workbenchActivity, MsgVideoCall msgVideoCall) {
        this.activity = workbenchActivity;
        this.call = msgVideoCall;
    }

    @Override
    public void run() {
        MessageDialog3 messageDialog3 = new MessageDialog3(this.activity);
        messageDialog3.setTitle(R.string.X2);
        messageDialog3.setMessage(R.string.Y2);
        // Taps outside the dialog leave it open, so those taps neither answer nor dismiss the
        // request.
        messageDialog3.setCanceledOnTouchOutside(false);
        messageDialog3.setPositiveButton(R.string.Z2, new PermissionClickListener(this));
        messageDialog3.setNegativeButton(R.string.a3, new CancelClickListener(this, messageDialog3));
        messageDialog3.show();
    }
}
