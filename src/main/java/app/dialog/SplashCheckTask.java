/*
 * A TimerTask that SplashAdDialog runs once a second. Each run advances the dialog's
 * elapsedSeconds and checks adStatus to choose a deadline: 3 s after a failure, 8 s after a load,
 * 5 s while nothing has loaded. One tick before the deadline it restores the window flags, and at
 * the deadline it dismisses the dialog.
 */
package app.dialog;

import app.util2.Logger;

import java.util.TimerTask;

import app.util2.BitmapUtil;

class SplashCheckTask extends TimerTask {

    final SplashAdDialog dialog;

    SplashCheckTask(SplashAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        boolean isCloseDialog = false;

        // The counter is incremented before the checks, so the first run sees 1.
        dialog.elapsedSeconds++;

        Logger.logFormat("quokka, 定时检测增强逻辑，当前time: %d status: %d", dialog.elapsedSeconds, dialog.adStatus);

        // After a failure, tick 2 restores the flags and tick 3 closes the dialog. If the failure
        // is reported at tick 4, tick 4 closes at once.
        if (dialog.adStatus == 2 && dialog.elapsedSeconds >= 3) {
            isCloseDialog = true;
        } else if (dialog.adStatus == 2 && dialog.elapsedSeconds == 2) {
            BitmapUtil.runOnWorker(dialog::applyWindowFlags);
        }

        if (dialog.adStatus == 1 && dialog.elapsedSeconds >= 8) {
            isCloseDialog = true;
        } else if (dialog.adStatus == 1 && dialog.elapsedSeconds == 7) {
            BitmapUtil.runOnWorker(dialog::applyWindowFlags);
        }

        // The deadlines follow the current status. If the status is still 0 at tick 4 (flags
        // restored) and the ad loads before tick 5, no close happens at 5 and the 8-second
        // deadline applies.
        if (dialog.adStatus == 0 && dialog.elapsedSeconds >= 5) {
            isCloseDialog = true;
        } else if (dialog.adStatus == 0 && dialog.elapsedSeconds == 4) {
            BitmapUtil.runOnWorker(dialog::applyWindowFlags);
        }

        // The dismiss is routed through runOnWorker. Dismissing the dialog leads to its onStop,
        // which cancels the timer that runs this task.
        if (isCloseDialog) {
            BitmapUtil.runOnWorker(dialog::dismiss);
        }
    }
}
