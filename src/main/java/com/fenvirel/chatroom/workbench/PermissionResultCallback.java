/*
 * Acts on the camera permission result for an accepted video request, reaching the activity and
 * the call message through the listener and runnable chain.
 */
package com.fenvirel.chatroom.workbench;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class PermissionResultCallback implements OnPermissionCallback {
    final PermissionClickListener owner;

    PermissionResultCallback(PermissionClickListener permissionClickListener) {
        this.owner = permissionClickListener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        // Stores the call's sender id on the activity first, then starts the camera, sends an
        // accepting response and shows the camera view, in that order.
        VideoRequestRunnable runnable = this.owner.owner;
        runnable.activity.remoteSenderId = runnable.call.getSender_id();
        this.owner.owner.activity.initCamera(false);
        this.owner.owner.activity.sendVideoResponse(true);
        this.owner.owner.activity.setCameraVisible(true);
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
