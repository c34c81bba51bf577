/*
 * Cancel-button listener for the recharge prompt built in FreezeResultCallback: a click closes
 * that MessageDialog3 and does nothing else, so no recharge screen is opened.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;

import app.dialog.MessageDialog3;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final FreezeResultCallback owner;

    final MessageDialog3 dialog;

    DismissDialogClickListener(FreezeResultCallback owner, MessageDialog3 dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
