/*
 * Click handler for the accept button of the video call request dialog: it requests the CAMERA
 * permission through XXPermissions, with an interceptor carrying the camera tip string, and passes
 * the result to CameraPermissionCallback.
 */
package com.fenvirel.chatroom.music;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

class CameraPermissionClickListener implements DialogInterface.OnClickListener {
    final VideoCallDialogTask task;

    CameraPermissionClickListener(VideoCallDialogTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The callback gets this listener so it can reach the task's activity and call message.
        XXPermissions.with(this.task.activity)
                .permission("android.permission.CAMERA")
                .interceptor(new PermissionInterceptor(R.string.permission_camera_tip))
                .request(new CameraPermissionCallback(this));
    }
}
