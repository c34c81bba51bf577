/*
 * Positive-button handler of the incoming video call dialog. It asks for the camera permission
 * through XXPermissions with a PermissionInterceptor, and passes the outcome to
 * CameraPermissionCallback, which reaches the activity and call through this listener's task.
 */
package com.fenvirel.chatroom.cinema;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

    /**
     * 摄像机权限点击
     */
    class CameraPermissionClickListener implements DialogInterface.OnClickListener {

        CameraPermissionClickListener(VideoCallDialogTask VideoCallDialogTask) {
            this.task = VideoCallDialogTask;
        }

        final VideoCallDialogTask task;

        public void onClick(DialogInterface a, int i) {
            //check权限
            XXPermissions.with(task.activity).
                    permission("android.permission.CAMERA").
                    interceptor(new PermissionInterceptor(R.string.X4)).
                    request(new CameraPermissionCallback(this));
        }
    }
