/*
 * Click handler for the fragment's pick button. It requests the image and video media read
 * permissions together through XXPermissions, lets PermissionInterceptor handle the prompt, and
 * hands the outcome to PickerPermissionCallback.
 */
package com.fenvirel.screenwall.toolkit;

import android.view.View;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

class PickerClickListener implements View.OnClickListener {
    final ToolKitFragment fragment;

    PickerClickListener(ToolKitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The callback gets this listener rather than the fragment, and later reads the fragment's
        // type through the fragment field.
        XXPermissions.with(fragment.getActivity())
                .permission(Permission.READ_MEDIA_IMAGES)
                .permission(Permission.READ_MEDIA_VIDEO)
                .interceptor(new PermissionInterceptor(R.string.L4))
                .request(new PickerPermissionCallback(this));
    }
}
