/*
 * Links a chat order dialog to its timer by storing each new ChatCountdownTimer in the dialog's
 * countdown field, where the dialog's dismiss listener can cancel it.
 */
package app.order.dialog;

import android.content.DialogInterface;

// Starts a ten-second countdown once the dialog is shown.
class ChatShowCountdownListener implements DialogInterface.OnShowListener {
    final ChatOrderDialog dialog;

    ChatShowCountdownListener(ChatOrderDialog dialogImpl) {
        dialog = dialogImpl;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Ten seconds with a 1000 ms interval gives about one tick per second, each showing the
        // whole seconds left.
        this.dialog.countdown = new ChatCountdownTimer(this, 10 * 1000, 1000);
        this.dialog.countdown.start();
    }
}
