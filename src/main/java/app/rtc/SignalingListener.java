package app.rtc;

import com.fenvirel.im.table.SlothMsg;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Events of the call signaling channel (CallController), delivered on its looper thread.
 */
public interface SignalingListener {

    /** The peer's offer arrived: apply it and answer. */
    void onRemoteAnswer(SessionDescription sdp, int confirmId, boolean isScreenCapture);

    /** The peer's answer arrived: apply it. */
    void onRemoteSessionDescription(SessionDescription sdp, int confirmId, boolean isScreenCapture);

    void onRemoteIceCandidate(IceCandidate candidate, int index, boolean flag);

    /** The peer accepted (true) or refused (false) the call request. */
    void onRemoteDescriptionReady(boolean status, boolean relay);

    void onMessageReceived(SlothMsg msg);

    void onStatusChanged(int camOrScreen, int status);

    /** The peer was warned of risky content. */
    void onRiskWarning();

    void onCancel();

    void onErrorMessage(String message);
}
