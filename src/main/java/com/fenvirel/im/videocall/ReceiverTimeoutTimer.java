/*
 * Counts down the receiver's ringing window on the same 30000 ms and 1000 ms schedule and shows
 * the seconds left. It stops itself once the call is past CONNECTING. If the window runs out
 * unanswered, it closes the screen with resultCode 0 and does not notify the session.
 */
package com.fenvirel.im.videocall;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

/** Ringing countdown on the receiving side; closes the screen when it runs out unanswered. */
class ReceiverTimeoutTimer extends CountDownTimer {
    final VoiceCallActivity activity;

    ReceiverTimeoutTimer(VoiceCallActivity activity, long totalMs, long intervalMs) {
        super(totalMs, intervalMs);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisRemaining) {
        BitmapUtil.runOnWorker(() -> {
            activity.countdownText.setText(String.valueOf(millisRemaining / 1000) + "s");
            if (VideoCallManager.getState() > VideoCallManager.VIDEO_CALL_STATE_CONNECTING) {
                activity.timeoutTimer.cancel();
            }
        });
    }

    @Override
    public void onFinish() {
        BitmapUtil.runOnWorker(() -> {
            // The state is read inside the queued work, so a call that connects just before the
            // work runs is left open.
            if (VideoCallManager.getState() != VideoCallManager.VIDEO_CALL_STATE_CONNECTED) {
                activity.resultCode = 0;
                Toast.makeText(activity, R.string.Ia, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }
}
