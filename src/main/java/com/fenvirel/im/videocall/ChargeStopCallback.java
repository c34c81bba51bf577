/*
 * Charge-expiry callback that CallActivity registers for charged calls; expiry hangs up through
 * CallActivity.onHangup, posted with BitmapUtil.runOnWorker.
 */
package com.fenvirel.im.videocall;

import app.security.NotificationCenter;

import app.util2.BitmapUtil;

class ChargeStopCallback implements NotificationCenter.ChargeCallback {
    final CallActivity activity;

    ChargeStopCallback(CallActivity a) {
        this.activity = a;
    }

    @Override
    public void onExpired() {
        final CallActivity activity = this.activity;
        BitmapUtil.runOnWorker(() -> activity.onHangup());
    }
}
