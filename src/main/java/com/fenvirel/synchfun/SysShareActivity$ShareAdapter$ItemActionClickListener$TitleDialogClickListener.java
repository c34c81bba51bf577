package com.fenvirel.synchfun;

import app.dialog.InputDialog;

import android.content.DialogInterface;

import app.util2.CommonUtils;

/**
 * Blank input is ignored and the previous title kept. Otherwise both the item and the visible row
 * change, so saving stores the new title.
 */
class SysShareActivity$ShareAdapter$ItemActionClickListener$TitleDialogClickListener implements DialogInterface.OnClickListener {
    final SysShareActivity$ShareAdapter$ItemActionClickListener listener;

    SysShareActivity$ShareAdapter$ItemActionClickListener$TitleDialogClickListener(SysShareActivity$ShareAdapter$ItemActionClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The cast requires the dialog passed in to be an InputDialog.
        String title = ((InputDialog) dialogInterface).getInputText().toString();
        if (CommonUtils.isNotEmptyText(title)) {
            listener.item.title = title;
            listener.titleView.setText(title);
        }
    }
}
