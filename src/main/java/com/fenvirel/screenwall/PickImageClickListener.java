/*
 * Click handler for the complaint screenshot view. It requests READ_MEDIA_IMAGES through
 * XXPermissions, using a PermissionInterceptor built with R.string.M4, and passes the outcome to
 * AlbumPermissionCallback.
 */
package com.fenvirel.screenwall;

import android.view.View;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

class PickImageClickListener implements View.OnClickListener {
    final SSComplaintActivity activity;

    PickImageClickListener(SSComplaintActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        XXPermissions.with(this.activity).permission("android.permission.READ_MEDIA_IMAGES").interceptor(new PermissionInterceptor(R.string.M4)).request(new AlbumPermissionCallback(this));
    }
}
