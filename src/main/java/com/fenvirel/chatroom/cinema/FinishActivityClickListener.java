/*
 * Dialog button handler that finishes the cinema activity it was given, whichever dialog or button
 * fired it.
 */
package com.fenvirel.chatroom.cinema;

import android.content.DialogInterface;

/**
 * 按钮监听器：关闭当前 Activity。
 */
class FinishActivityClickListener implements DialogInterface.OnClickListener {

    FinishActivityClickListener(CinemaPrivateActivity activity) {
        this.activity = activity;
    }

    final CinemaPrivateActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
