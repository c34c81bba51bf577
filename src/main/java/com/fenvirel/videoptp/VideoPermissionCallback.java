package com.fenvirel.videoptp;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.ToastUtils;

class VideoPermissionCallback implements OnPermissionCallback {
    final VideoPtpFragment mymyFragment;

    VideoPermissionCallback(VideoPtpFragment myMyFragment) {
        this.mymyFragment = myMyFragment;
    }

    @Override
    public void onGranted(List permissions, boolean all) {
        mymyFragment.chooseVideoSource();
    }

    @Override
    public void onDenied(List permissions, boolean never) {
        // never is true for a permanent denial, where asking again shows no prompt, so the
        // library's permission settings page is opened instead of a toast.
        if (never) {
            XXPermissions.startPermissionActivity(mymyFragment.getActivity(), Permission.READ_MEDIA_VIDEO);
        }else {
            ToastUtils.showResource(R.string.Md);
        }
    }
}
