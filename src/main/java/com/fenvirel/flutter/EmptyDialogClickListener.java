/*
 * Dialog click listener whose click does nothing; the activity reference it holds is never read
 * here.
 */
package com.fenvirel.flutter;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final BaseFlutterActivity activity;

    EmptyDialogClickListener(BaseFlutterActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
