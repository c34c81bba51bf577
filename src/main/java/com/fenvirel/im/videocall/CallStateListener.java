package com.fenvirel.im.videocall;

import app.callwindow.CallEventListener;
import app.callwindow.CallState;

import android.widget.Toast;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

/** Listens for call lifecycle events and updates the call screen. */
class CallStateListener implements CallEventListener {
    final VoiceCallActivity activity;

    CallStateListener(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccepted(long callId) {
        // Sets state 3 and cancels the ringing countdown, so its onFinish cannot end a call that
        // has connected.
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTED);
                if (listener.activity.timeoutTimer != null) {
                    listener.activity.timeoutTimer.cancel();
                    listener.activity.timeoutTimer = null;
                }
                // startedAt is 0 only before the first connection, so a repeated onAccepted does
                // not start a second charge timer.
                if (listener.activity.charging && CallState.startedAt == 0) {
                    CallState.startedAt = System.currentTimeMillis();
                    listener.activity.startChargeTimer();
                }
                listener.activity.startChronometer();
                listener.activity.showInCallUi();
                // Applies the mic and speaker choices made while ringing to the now-connected
                // session.
                if (listener.activity.mediaController != null) {
                    listener.activity.mediaController.onMuteChanged(listener.activity.conversationId, listener.activity.speakerEnabled);
                    listener.activity.mediaController.onVideoChanged(listener.activity.conversationId, listener.activity.micEnabled ? false : true);
                    listener.activity.micToggle.setImageResource(listener.activity.micEnabled ? R.mipmap.o : R.mipmap.n);
                    listener.activity.speakerToggle.setImageResource(listener.activity.speakerEnabled ? R.mipmap.q : R.mipmap.p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onReconnect(long callId, boolean reconnecting) {
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                listener.activity.stopRingtone();
                CallState.showNotification();
                // While reconnecting, the screen stays open with a connecting label. Otherwise it
                // closes with result 0.
                if (reconnecting) {
                    listener.activity.countdownText.setText("连接中...");
                } else {
                    listener.activity.resultCode = 0;
                    Toast.makeText(listener.activity, R.string.Ka, Toast.LENGTH_LONG).show();
                    listener.activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onFailed(long callId) {
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                // Result 4 makes onDestroy report a charged call's end with the failure code.
                // Elapsed progress is reported only when deviceModelFilter is 1.
                listener.activity.resultCode = 4;
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                if (listener.activity.mediaController != null
                        && CallCheckRules.deviceModelFilter == 1) {
                    listener.activity.mediaController.onProgress(listener.activity.conversationId, listener.activity.getElapsedSeconds());
                }
                listener.activity.stopChronometer();
                Toast.makeText(listener.activity, R.string.Ba, Toast.LENGTH_LONG).show();
                listener.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDeclined(long callId) {
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                // Result 3 makes onDestroy report a charged call's end with the declined code.
                listener.activity.resultCode = 3;
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                Toast.makeText(listener.activity, R.string.Fa, Toast.LENGTH_LONG).show();
                listener.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onRemoteHangup(long callId) {
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                Toast.makeText(listener.activity, R.string.Ga, Toast.LENGTH_LONG).show();
                // The charge end is reported here and chargeEnded is set, so onDestroy skips its
                // own report.
                if (listener.activity.charging) {
                    VideoCallManager.stopChargeDuration(
                            CallState.getElapsedSeconds(), 0, listener.activity.historyId,
                            listener.activity.initiator ? 1 : 0);
                    listener.activity.chargeEnded = true;
                }
                listener.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onLocalHangup(long callId) {
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                // Result 0 means onDestroy does not report a charge end for this outcome.
                listener.activity.resultCode = 0;
                Toast.makeText(listener.activity, R.string.Ja, Toast.LENGTH_LONG).show();
                listener.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onMessage(long callId, String message) {
        CallStateListener listener = this;
        BitmapUtil.runOnWorker(() -> {
            try {
                listener.activity.resultCode = 0;
                Toast.makeText(listener.activity, message, Toast.LENGTH_LONG).show();
                listener.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
