/*
 * Handles the result of the image-read permission request started by PickImageClickListener. When
 * permission is granted, it posts a task through BitmapUtil.runOnWorker that opens AlbumActivity
 * from that listener's SSComplaintActivity, allowing one image, with request code 0. When
 * permission is denied, it does nothing.
 */
package com.fenvirel.screenwall;

import android.content.Intent;

import com.hjq.permissions.OnPermissionCallback;
import com.fenvirel.picker.photopicker.AlbumActivity;

import java.util.List;

import app.util2.BitmapUtil;

class AlbumPermissionCallback implements OnPermissionCallback {
    final PickImageClickListener listener;

    AlbumPermissionCallback(PickImageClickListener listener) {
        this.listener = listener;
    }

    public void onGranted(List permissions, boolean all) {
        BitmapUtil.runOnWorker(() -> {
            Intent intent = new Intent(AlbumPermissionCallback.this.listener.activity, AlbumActivity.class);
            intent.putExtra("max_count", 1);
            AlbumPermissionCallback.this.listener.activity.startActivityForResult(intent, 0);
        });
    }

    public void onDenied(List permissions, boolean never) {
    }
}
