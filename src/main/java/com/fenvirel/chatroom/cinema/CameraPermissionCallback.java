/*
 * Handles the camera permission result requested when answering an incoming video call. Both
 * outcomes first record the call's sender as cameraUserId. A grant then sets up the camera
 * controller, sends an accepting response and shows the video layout.
 */
package com.fenvirel.chatroom.cinema;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 摄像机权限回调。
 */
    class CameraPermissionCallback implements OnPermissionCallback {

        CameraPermissionCallback(CameraPermissionClickListener cameraPermissionClickListener) {
            listener = cameraPermissionClickListener;
        }

        final CameraPermissionClickListener listener;

        @Override
        public void onGranted(List permissions, boolean all) {
            listener.task.activity.cameraUserId = listener.task.call.getSender_id();
            listener.task.activity.initCameraController(false);
            listener.task.activity.sendVideoResponse(true);
            listener.task.activity.updateLayoutVisibility(true);
        }

        /**
         * A denial sends a refusal, so the caller is not left waiting for an answer.
         */
        @Override
        public void onDenied(List permissions, boolean never) {
            listener.task.activity.cameraUserId = listener.task.call.getSender_id();
            listener.task.activity.sendVideoResponse(false);
        }
    }
