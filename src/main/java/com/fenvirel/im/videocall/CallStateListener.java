/*
 * Turns call-session events into changes on VoiceCallActivity by reading and writing its
 * package-private fields directly, such as resultCode, timeoutTimer, chargeEnded and the toggle
 * views. Each callback wraps its work in BitmapUtil.runOnWorker and a catch-all that prints the
 * exception, so a failing step skips the steps after it. The accept event moves the screen into
 * the connected state and starts timing. The other events set an outcome, show a toast and finish
 * the screen, and VoiceCallActivity.onDestroy then acts on that outcome.
 */
package com.fenvirel.im.videocall;

import app.callwindow.CallEventListener;
import app.callwindow.CallState;

import android.widget.Toast;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

/** Listens for call lifecycle events and updates the call screen. */
class CallStateListener implements CallEventListener {
    /**
     * Back-reference used for every effect of this listener; the activity creates one per bind in
     * bindCallListener.
     */
    final VoiceCallActivity activity;

    CallStateListener(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccepted(long callId) {
        BitmapUtil.runOnWorker(() -> {
            try {
                // The CONNECTED state stops the ringing timers on their next tick, and it makes
                // onDestroy keep the call alive instead of tearing it down.
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTED);
                // Cancelling and nulling the 30 s ringing countdown keeps its onFinish from
                // closing a call that has already connected.
                if (activity.timeoutTimer != null) {
                    activity.timeoutTimer.cancel();
                    activity.timeoutTimer = null;
                }
                // For a new charged call onCreate resets startedAt to 0, so this guard starts the
                // charge timer once per call even if the accept event fires again.
                if (activity.charging && CallState.startedAt == 0) {
                    CallState.startedAt = System.currentTimeMillis();
                    activity.startChargeTimer();
                }
                activity.startChronometer();
                activity.showInCallUi();
                // Pushes the mic and speaker choices held by the activity to the media controller
                // and refreshes both toggle icons to match; the mic value is sent negated, as the
                // mic toggle click does.
                if (activity.mediaController != null) {
                    activity.mediaController.onMuteChanged(activity.conversationId, activity.speakerEnabled);
                    activity.mediaController.onVideoChanged(activity.conversationId, activity.micEnabled ? false : true);
                    activity.micToggle.setImageResource(activity.micEnabled ? R.mipmap.o : R.mipmap.n);
                    activity.speakerToggle.setImageResource(activity.speakerEnabled ? R.mipmap.q : R.mipmap.p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onReconnect(long callId, boolean reconnecting) {
        BitmapUtil.runOnWorker(() -> {
            try {
                activity.stopRingtone();
                CallState.showNotification();
                // While reconnecting the screen stays open with a connecting label; otherwise it
                // closes with resultCode 0, which onDestroy treats as no charge-stop report.
                if (reconnecting) {
                    activity.countdownText.setText("连接中...");
                } else {
                    activity.resultCode = 0;
                    Toast.makeText(activity, R.string.Ka, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onFailed(long callId) {
        BitmapUtil.runOnWorker(() -> {
            try {
                // Code 4 is later passed to stopChargeDuration by onDestroy for a charged call
                // whose charge was not already ended.
                activity.resultCode = 4;
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                // Progress is reported here only when CallCheckRules.deviceModelFilter is 1.
                if (activity.mediaController != null
                        && CallCheckRules.deviceModelFilter == 1) {
                    activity.mediaController.onProgress(activity.conversationId, activity.getElapsedSeconds());
                }
                activity.stopChronometer();
                Toast.makeText(activity, R.string.Ba, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDeclined(long callId) {
        BitmapUtil.runOnWorker(() -> {
            try {
                // Code 3 reaches onDestroy's charge-stop report the same way as the failure code.
                activity.resultCode = 3;
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                Toast.makeText(activity, R.string.Fa, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onRemoteHangup(long callId) {
        BitmapUtil.runOnWorker(() -> {
            try {
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                Toast.makeText(activity, R.string.Ga, Toast.LENGTH_LONG).show();
                // The elapsed charge is reported here and chargeEnded is set, so onDestroy does
                // not report the stop a second time.
                if (activity.charging) {
                    VideoCallManager.stopChargeDuration(
                            CallState.getElapsedSeconds(), 0, activity.historyId,
                            activity.initiator ? 1 : 0);
                    activity.chargeEnded = true;
                }
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onLocalHangup(long callId) {
        BitmapUtil.runOnWorker(() -> {
            try {
                // Unlike the failure paths, this one leaves the call state as it is and relies on
                // finish alone.
                activity.resultCode = 0;
                Toast.makeText(activity, R.string.Ja, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onMessage(long callId, String message) {
        BitmapUtil.runOnWorker(() -> {
            try {
                activity.resultCode = 0;
                // Shows the text delivered with the event, not a fixed resource, then closes with
                // resultCode 0.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
