/*
 * Handles the positive button of the video request dialog by requesting the camera permission
 * through XXPermissions, using a PermissionInterceptor built from a string resource, and hands the
 * result to a PermissionResultCallback that reaches back through this listener.
 */
package com.fenvirel.chatroom.workbench;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

class PermissionClickListener implements DialogInterface.OnClickListener {
    final VideoRequestRunnable owner;

    PermissionClickListener(VideoRequestRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        XXPermissions.with(this.owner.activity).permission("android.permission.CAMERA")
                .interceptor(new PermissionInterceptor(R.string.X4))
                .request(new PermissionResultCallback(this));
    }
}
