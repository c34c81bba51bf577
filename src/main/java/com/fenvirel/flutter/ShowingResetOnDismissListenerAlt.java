/*
 * Same behaviour as the other dismiss listener: any dismissal of its dialog sets the shared static
 * mShowing to false.
 */
package com.fenvirel.flutter;

import android.content.DialogInterface;

class ShowingResetOnDismissListenerAlt implements DialogInterface.OnDismissListener {

    final BaseFlutterActivity activity;

    ShowingResetOnDismissListenerAlt(BaseFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        BaseFlutterActivity.mShowing = false;
    }

}
