package app.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * Signaling side of a multi-party call (MultiCallManager): what each peer connection has to send
 * to that peer. onOffer carries the description made by a peer that did not start the
 * connection, onAnswer the one made by the peer that did.
 */
public interface PeerCallback {

    void onOffer(long peerId, SessionDescription sdp);

    void onAnswer(long peerId, SessionDescription sdp);

    void onIceCandidate(long peerId, IceCandidate candidate);

    /** The room a call belongs to and whether it carries video. */
    class SessionTag {
        public final long roomId;
        public final boolean isVideo;

        public SessionTag(long roomId, boolean isVideo) {
            this.roomId = roomId;
            this.isVideo = isVideo;
        }
    }

    /** ICE servers of one peer connection and whether this side makes the offer. */
    class CandidateSnapshot extends SessionSnapshot {
        public CandidateSnapshot(List<PeerConnection.IceServer> candidates, boolean complete, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            super(candidates, complete, offerSdp, iceCandidates);
        }
    }
}
