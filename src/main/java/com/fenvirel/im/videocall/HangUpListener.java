/*
 * Hangs up the call when the NotificationCenter charge callback fires. onCreate registers it for
 * charged calls and onDestroy clears it on teardown.
 */
package com.fenvirel.im.videocall;

import app.security.NotificationCenter;

import app.util2.BitmapUtil;

/** Hangs up the call when notified. */
class HangUpListener implements NotificationCenter.ChargeCallback {
    final VoiceCallActivity activity;

    HangUpListener(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExpired() {
        BitmapUtil.runOnWorker(() -> {
            activity.hangUp();
        });
    }
}
