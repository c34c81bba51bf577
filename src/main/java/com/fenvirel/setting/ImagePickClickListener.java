/*
 * Click handler for the image slot on SuggestionActivity. Each tap asks XXPermissions for
 * READ_MEDIA_IMAGES, using a PermissionInterceptor built from string p, and passes the outcome to
 * an ImagePermissionCallback that gets the activity back from this listener.
 */
package com.fenvirel.setting;

import android.view.View;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

class ImagePickClickListener implements View.OnClickListener {
    final SuggestionActivity activity;

    ImagePickClickListener(SuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        XXPermissions.with(activity)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .interceptor(new PermissionInterceptor(R.string.p))
                .request(new ImagePermissionCallback(this));
    }
}
