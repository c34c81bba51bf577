/*
 * Handles the result of the camera permission request started by VideoConnectSelectActivity. When
 * permission is granted, it opens a square back-camera preview with no face points or FPS overlay
 * and passes each capture to a VideoCheckRunnable. When permission is denied, it either opens the
 * permission settings page or shows a toast.
 */
package com.fenvirel.ffmpeg.connect;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

class CameraPermissionCallback implements OnPermissionCallback {
   final VideoConnectSelectActivity activity;

    CameraPermissionCallback(VideoConnectSelectActivity videoConnectSelectActivity) {
        this.activity = videoConnectSelectActivity;
    }

    @Override
    public void onGranted(List list, boolean allGranted) {
        // Each capture's path, duration and preview type are bundled into a VideoCheckRunnable and
        // handed to BitmapUtil.runOnWorker, which keeps this permission callback free of the
        // checking logic.
        PreviewEngine.from(activity)
                .setCameraRatio(AspectRatio.RATIO_1_1)
                .showFacePoints(false)
                .showFps(false)
                .backCamera(true)
                .setPreviewCaptureListener((path, duration, previewType) -> BitmapUtil.runOnWorker(new VideoCheckRunnable(CameraPermissionCallback.this, previewType, path, duration)))
                .startPreview();
    }

    @Override
    public void onDenied(List list, boolean doNotAskAgain) {
        // After the user has refused with "don't ask again", a fresh request cannot show the
        // dialog, so the settings page is the only way left to grant access.
        if (doNotAskAgain) {
            XXPermissions.startPermissionActivity(activity, new String[]{"android.permission.CAMERA"});
        } else {
            ToastUtils.show(R.string.Md);
        }
    }
}
