/*
 * Dialog button listener that closes the MessageDialog3 given to its constructor, whichever button
 * was pressed.
 */
package com.fenvirel.im.activity;

import android.content.DialogInterface;

import app.dialog.MessageDialog3;

class DismissClickListener implements DialogInterface.OnClickListener {

    final ImChatActivity activity;

    final MessageDialog3 dialog;

    DismissClickListener(ImChatActivity activity, MessageDialog3 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismisses the stored dialog, not the dialogInterface argument.
        dialog.dismiss();
    }
}
