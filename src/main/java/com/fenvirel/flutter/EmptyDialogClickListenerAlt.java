/*
 * A second do-nothing dialog click listener. It also keeps an activity reference that its click
 * never uses.
 */
package com.fenvirel.flutter;

import android.content.DialogInterface;

class EmptyDialogClickListenerAlt implements DialogInterface.OnClickListener {

    final BaseFlutterActivity activity;

    EmptyDialogClickListenerAlt(BaseFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
