package com.fenvirel.videoptp;

import android.content.DialogInterface;

/**
 * Closes the list-full notice without any other action.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final VideoPtpFragment mymyFragment;

    DismissClickListener(VideoPtpFragment myMyFragment) {
        this.mymyFragment = myMyFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
