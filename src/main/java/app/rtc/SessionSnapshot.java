package app.rtc;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * What a call knows before its peer connection is made: the ICE servers, whether this side
 * makes the offer, and an offer and candidates received ahead of time.
 */
public class SessionSnapshot {
    public List<PeerConnection.IceServer> candidates;
    public final boolean complete;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public SessionSnapshot(List<PeerConnection.IceServer> candidates, boolean complete, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
        this.candidates = candidates;
        this.complete = complete;
        this.offerSdp = offerSdp;
        this.iceCandidates = iceCandidates;
    }
}
