/*
 * Handles the READ_MEDIA_VIDEO request made in MoviePublishActivity.onClick. On grant it opens the
 * video source menu by posting chooseVideoSource through BitmapUtil.runOnWorker; a denial does
 * nothing.
 */
package com.fenvirel.chatroom.cinema;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.util2.BitmapUtil;

class PermissionCallback implements OnPermissionCallback {
    final MoviePublishActivity activity;

    PermissionCallback(MoviePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(List list, boolean doNotAskAgain) {
    }

    @Override
    public void onGranted(List list, boolean allGranted) {
        BitmapUtil.runOnWorker(() -> {
            activity.chooseVideoSource();
        });
    }
}
