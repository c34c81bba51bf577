/*
 * Counts down the caller's ringing window and shows the whole seconds left on the activity's
 * countdown label. startCallTimeout builds it with 30000 ms in total and 1000 ms ticks. If the
 * call has not connected when it runs out, it signals the session and closes the screen.
 */
package com.fenvirel.im.videocall;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

/** Ringing countdown on the calling side; gives up on the call when it runs out unanswered. */
class InitiatorTimeoutTimer extends CountDownTimer {
    final VoiceCallActivity activity;

    InitiatorTimeoutTimer(VoiceCallActivity activity, long totalMs, long intervalMs) {
        super(totalMs, intervalMs);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisRemaining) {
        BitmapUtil.runOnWorker(() -> {
            // Integer division truncates, so 29400 ms left shows "29s".
            activity.countdownText.setText(String.valueOf(millisRemaining / 1000) + "s");
            // Once the state is past CONNECTING, the timer stops itself through the activity field
            // that holds it.
            if (VideoCallManager.getState() > VideoCallManager.VIDEO_CALL_STATE_CONNECTING) {
                activity.timeoutTimer.cancel();
            }
        });
    }

    @Override
    public void onFinish() {
        // State is checked before the work is queued; the session is notified through onRinging,
        // and the screen closes with resultCode 0.
        if (VideoCallManager.getState() != VideoCallManager.VIDEO_CALL_STATE_CONNECTED) {
            BitmapUtil.runOnWorker(() -> {
                if (activity.callSignal != null) {
                    activity.resultCode = 0;
                    activity.callSignal.onRinging(activity.conversationId);
                    Toast.makeText(activity, R.string.Ia, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        }
    }
}
