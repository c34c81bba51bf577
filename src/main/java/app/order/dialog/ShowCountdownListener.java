/*
 * Links a renewal dialog to its timer by storing each new CountdownTimer in the dialog's countdown
 * field, so the dialog's dismiss listener can cancel it.
 */
package app.order.dialog;

import android.content.DialogInterface;

// Starts a ten-second countdown once the dialog is shown.
class ShowCountdownListener implements DialogInterface.OnShowListener {
    final RenewConfirmDialog dialog;

    ShowCountdownListener(RenewConfirmDialog dialogImpl) {
        dialog = dialogImpl;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Ten seconds at one tick per second shows the whole seconds left, then dismisses the
        // dialog.
        this.dialog.countdown = new CountdownTimer(this, 10 * 1000, 1000);
        this.dialog.countdown.start();
    }
}
