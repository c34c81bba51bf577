/*
 * Dismiss listener that resets the static BaseFlutterActivity.mShowing flag to false whenever its
 * dialog goes away, by any route.
 */
package com.fenvirel.flutter;

import android.content.DialogInterface;

class ShowingResetOnDismissListener implements DialogInterface.OnDismissListener {

    final BaseFlutterActivity activity;

    ShowingResetOnDismissListener(BaseFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        BaseFlutterActivity.mShowing = false;
    }
}
