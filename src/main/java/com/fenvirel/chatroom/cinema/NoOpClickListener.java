/*
 * Dialog button handler that does nothing on click; it only keeps the activity it was built with.
 */
package com.fenvirel.chatroom.cinema;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(CinemaPrivateActivity activity) {
        this.activity = activity;
    }

    final CinemaPrivateActivity activity;

    /** 空操作 */
    public void onClick(DialogInterface dialog, int i) { };
}
