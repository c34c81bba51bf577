/*
 * Opens the anchor certification screen when the certification dialog's button is pressed, using
 * the activity held by the given PermissionCallback both as the context and as the starter.
 */
package com.fenvirel.screenwall;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvirel.setting.verify.AnchorCertificationActivity;

class AnchorCertClickListener implements DialogInterface.OnClickListener {

    private final PermissionCallback callback;

    AnchorCertClickListener(final PermissionCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        callback.owner.startActivity(new Intent(callback.owner, AnchorCertificationActivity.class));
    }
}
