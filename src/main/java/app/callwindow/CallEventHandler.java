/*
 * Handles call events from a PeerCallManager for one FloatingCallWindow, which attaches it in
 * setCallPresenter. Remote hangup, failure and decline each post the same teardown to the main
 * thread: end the charge, show a toast, set the call manager idle, hide the screen-share tip,
 * release the call, and reset CallState. CallState.reset runs last because the earlier steps still
 * read its call id, session token, mute flag and charge flag.
 */
package app.callwindow;

import android.widget.Toast;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

class CallEventHandler implements CallEventListener {

    final FloatingCallWindow owner;

    CallEventHandler(FloatingCallWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(long callId, String message) {
    }

    @Override
    public void onLocalHangup(long callId) {
        // nothing
    }

    @Override
    public void onRemoteHangup(long callId) {
        // Charging and cleanup sit in separate try blocks, so a failed charge report does not skip
        // the teardown.
        BitmapUtil.postToMain(() -> {
            try {
                if (CallState.chargeEnabled) {
                    // Reports the elapsed seconds with end reason 0 and marks the window's
                    // callEnded. After that, stopCharge sends nothing more.
                    VideoCallManager.stopChargeDuration(CallState.getElapsedSeconds(), 0,
                            CallState.sessionToken, CallState.muted?1:0);
                    owner.callEnded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Toast.makeText(owner.getContext(), R.string.Ga, Toast.LENGTH_LONG).show();
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                ScreenShareController.getInstance().hideScreenTip();
                if (owner.callPresenter != null) {
                    // The call is released by CallState.callId, not by the callId argument of the
                    // event.
                    owner.callPresenter.releaseCall(CallState.callId);
                }
                CallState.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onAccepted(long callId) {
        // nothing
    }

    @Override
    public void onReconnect(long callId, boolean disconnect) {
        // nothing to do
    }

    @Override
    public void onFailed(long callId) {
        BitmapUtil.postToMain(() -> {
            try {
                // The reason is set before stopCharge, which reports only a positive endReason.
                // onDeclined uses 3 in the same way.
                owner.endReason = 4;
                owner.stopCharge();
                Toast.makeText(owner.getContext(), R.string.Ba, Toast.LENGTH_LONG).show();
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                ScreenShareController.getInstance().hideScreenTip();
                if (owner.callPresenter != null) {
                    owner.callPresenter.releaseCall(CallState.callId);
                }
                CallState.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDeclined(long callId) {
        BitmapUtil.postToMain(() -> {
            try {
                owner.endReason = 3;
                owner.stopCharge();
                Toast.makeText(owner.getContext(), R.string.Fa, Toast.LENGTH_LONG).show();
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
                ScreenShareController.getInstance().hideScreenTip();
                if (owner.callPresenter != null) {
                    owner.callPresenter.releaseCall(CallState.callId);
                }
                CallState.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
