/*
 * Runnable that shows the incoming video call request dialog for one call message. Accepting goes
 * through the camera permission request, which answers yes or no depending on the grant, and
 * refusing sends a refusal and closes the dialog.
 */
package com.fenvirel.chatroom.music;

import app.dialog.MessageDialog3;

import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.synchfun.R;

class VideoCallDialogTask implements Runnable {
    final MusicPrivateActivity activity;
    final MsgVideoCall call;

    VideoCallDialogTask(MusicPrivateActivity activity, MsgVideoCall call) {
        this.activity = activity;
        this.call = call;
    }

    public void run() {
        MessageDialog3 mdialog = new MessageDialog3(activity);

        mdialog.setTitle(com.fenvirel.synchfun.R.string.video_call_request_title);
        mdialog.setMessage(com.fenvirel.synchfun.R.string.video_call_request_message);
        // Outside touches do not close the dialog, so the user has to choose one of the two
        // buttons.
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setPositiveButton(R.string.video_call_accept, new CameraPermissionClickListener(VideoCallDialogTask.this));
        // The dialog itself goes to the cancel listener, which dismisses it after refusing.
        mdialog.setNegativeButton(R.string.video_call_refuse, new VideoCallCancelListener(VideoCallDialogTask.this, mdialog));

        mdialog.show();
    }
}
