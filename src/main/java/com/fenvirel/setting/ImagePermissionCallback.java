/*
 * Handles the result of the image permission request made by ImagePickClickListener. When the
 * permission is granted, it opens AlbumActivity from the listener's SuggestionActivity with a
 * limit of one image, and the chosen image returns through that activity's onActivityResult. A
 * denial does nothing.
 */
package com.fenvirel.setting;

import android.content.Intent;

import com.hjq.permissions.OnPermissionCallback;
import com.fenvirel.picker.photopicker.AlbumActivity;

import java.util.List;

import app.util2.BitmapUtil;

class ImagePermissionCallback implements OnPermissionCallback {
    final ImagePickClickListener pickListener;

    ImagePermissionCallback(ImagePickClickListener pickListener) {
        this.pickListener = pickListener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        BitmapUtil.runOnWorker(() -> {
            Intent intent = new Intent(pickListener.activity, AlbumActivity.class);
            intent.putExtra("max_count", 1);
            // Request code 0 is not checked by SuggestionActivity.onActivityResult, which only
            // reads the returned "images" extra.
            pickListener.activity.startActivityForResult(intent, 0);
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean noLongerAsk) {
    }
}
