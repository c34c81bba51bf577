package app.session;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * What a one-to-one call source (CallSourceController) tells its screen: the local description
 * and candidates to signal to the other side, the call connected or ended, and the measured
 * round-trip time.
 */
public interface CallStatsListener {

    void sendSessionDescription(SessionDescription sdp, int rtcType, long callId, boolean isOffer, boolean uuidExists);

    void sendIceCandidate(IceCandidate candidate, int rtcType, long callId, boolean rtcExists);

    void notifyCallConnected(long callId, boolean p2pConnected, boolean uuidExists);

    void notifyCallEnded(long callId, boolean p2pConnected, boolean uuidExists);

    void onRttUpdated(double rtt);
}
