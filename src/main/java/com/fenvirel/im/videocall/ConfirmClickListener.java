package com.fenvirel.im.videocall;

import android.content.DialogInterface;

/**
 * Confirms the dialog from onRiskWarning. The click does nothing beyond the dialog's own dismissal.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CallActivity activity;

    ConfirmClickListener(CallActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
