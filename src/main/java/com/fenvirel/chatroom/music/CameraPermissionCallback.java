/*
 * Receives the result of the camera permission request started from the video call dialog's accept
 * button, and answers the caller through the activity whether the permission is granted or denied.
 */
package com.fenvirel.chatroom.music;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class CameraPermissionCallback implements OnPermissionCallback {
    final CameraPermissionClickListener listener;

    CameraPermissionCallback(CameraPermissionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Denial sends a refusal, so the caller is not left waiting for an answer.
     */
    @Override
    public void onDenied(List permissions, boolean never_ask_again) {
        listener.task.activity.remoteUserId = listener.task.call.getSender_id();
        listener.task.activity.sendVideoResponse(false);
    }

    @Override
    public void onGranted(List permissions, boolean all_granted) {
        // The call's sender id is stored on the activity before any of the activity calls below.
        listener.task.activity.remoteUserId = listener.task.call.getSender_id();
        listener.task.activity.initCamera(false);

        // Acceptance is sent only after initCamera(false), and the camera view is shown last.
        listener.task.activity.sendVideoResponse(true);

        listener.task.activity.setCameraVisible(true);
    }
}
