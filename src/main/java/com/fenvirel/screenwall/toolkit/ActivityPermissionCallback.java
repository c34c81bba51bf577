/*
 * Reacts to the media permission request made from the title bar of ToolKitItemActivity. Once
 * permission is granted, it branches on the activity's type field: type 2 opens the album picker,
 * type 3 shows the video/file option menu, and type 4 opens the file chooser. A denial does
 * nothing.
 */
package com.fenvirel.screenwall.toolkit;

import android.content.Intent;

import com.hjq.permissions.OnPermissionCallback;
import com.fenvirel.picker.photopicker.AlbumActivity;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.FileSelectUtils;

class ActivityPermissionCallback implements OnPermissionCallback {
    final ToolKitItemActivity activity;

    ActivityPermissionCallback(ToolKitItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        // The branch runs through BitmapUtil.runOnWorker. Request code 0 (album) and 24 (file
        // chooser) are the codes that ToolKitItemActivity.onActivityResult matches on. Any type
        // other than 2, 3 or 4 opens nothing.
        BitmapUtil.runOnWorker(() -> {
            if (activity.type == 2) {
                Intent intent = new Intent(activity, AlbumActivity.class);
                // 标识是否多选
                intent.putExtra("max_count", 9);
                activity.startActivityForResult(intent, 0);
            } else if (activity.type == 3) {
                activity.showOptionMenu();
            } else if (activity.type == 4) {
                FileSelectUtils.openFileChooser(activity, 24);

            }
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
    }
}
