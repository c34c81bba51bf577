package com.fenvirel.screenshare;

import android.content.res.Configuration;

import app.order.dialog.ConfirmDialog;

import app.util2.BitmapUtil;

/**
 * Set as the gift callback in onResume and cleared in onPause. No dialog appears in landscape. Any
 * dialog already showing is dismissed first, and the new one is stored on the activity so
 * onDestroy can dismiss it.
 */
class ReminderListener implements ScreenShareController.GiftCallback{
    final SSPlayActivity activity;

    ReminderListener(SSPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showConfirmDialog() {
        BitmapUtil.runOnWorker(() -> {
            Configuration configuration = activity.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }
            if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
                activity.confirmDialog.dismiss();
                activity.confirmDialog = null;
            }
            activity.confirmDialog = new ConfirmDialog(activity);
            activity.confirmDialog.setPositiveListener(new ReminderClickListener(this));
            activity.confirmDialog.show();
        });
    }
}
