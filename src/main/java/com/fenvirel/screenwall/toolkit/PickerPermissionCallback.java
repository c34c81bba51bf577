/*
 * Fragment-side version of ActivityPermissionCallback. After permission is granted, it reads the
 * fragment's type through the click listener and opens the album picker (type 2), the option menu
 * (type 3) or the file chooser (type 4). Each launch goes through the hosting activity, so results
 * arrive in ToolKitItemActivity.onActivityResult, not in the fragment.
 */
package com.fenvirel.screenwall.toolkit;

import android.content.Intent;

import com.hjq.permissions.OnPermissionCallback;
import com.fenvirel.picker.photopicker.AlbumActivity;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.FileSelectUtils;

class PickerPermissionCallback implements OnPermissionCallback {
    final PickerClickListener clickListener;

    PickerPermissionCallback(PickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        BitmapUtil.runOnWorker(() -> {
            if (clickListener.fragment.type == 2) {
                Intent intent = new Intent(clickListener.fragment.getActivity(), AlbumActivity.class);
                // 标识是否多选
                intent.putExtra("max_count", 9);
                // Request code 0 matches the activity branch that reads the "images" extra and
                // forwards the picked files to the share screen.
                clickListener.fragment.getActivity().startActivityForResult(intent, 0);
            } else if (clickListener.fragment.type == 3) {
                clickListener.fragment.showOptionMenu();
            } else if (clickListener.fragment.type == 4) {
                // Request code 24 matches the activity branch that shares the chosen Uri only when
                // the result is RESULT_OK.
                FileSelectUtils.openFileChooser(clickListener.fragment.getActivity(), 24);
            }
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
    }
}
