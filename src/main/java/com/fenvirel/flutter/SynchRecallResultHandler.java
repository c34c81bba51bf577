/*
 * Receives the outcome of a synch recall and, whatever the boolean result, closes the activity's
 * synch request dialog if it is showing. Exceptions thrown while dismissing are ignored.
 */
package com.fenvirel.flutter;

import com.fenvirel.screenwall.order.ChatOrderManager;

import app.util2.BitmapUtil;

class SynchRecallResultHandler implements ChatOrderManager.SynchRecallResult {

    final BaseFlutterActivity activity;

    SynchRecallResultHandler(BaseFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean b) {
        BitmapUtil.runOnWorker(() -> {
            try {

                if (activity.synchRequestDialog != null && activity.synchRequestDialog.isShowing())
                    activity.synchRequestDialog.dismiss();

            } catch (Exception e) {
            }

        });
    }
}
