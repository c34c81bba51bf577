/*
 * Dialog button listener that calls showGiftSelector on reminderListener.activity on every click,
 * whichever button index it receives.
 */
package com.fenvirel.screenshare;

import android.content.DialogInterface;

class ReminderClickListener implements DialogInterface.OnClickListener {
    final ReminderListener reminderListener;

    ReminderClickListener(ReminderListener reminderListener) {
        this.reminderListener = reminderListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        reminderListener.activity.showGiftSelector();
    }
}
