/*
 * Receives per-peer events from a PeerClient built by MultiCallManager.reconnectPeer and routes
 * them to the manager's listeners with the peer id attached. Local session descriptions and ICE
 * candidates reach the signalling callback through tasks posted with BitmapUtil.runOnWorker. Data,
 * status, messages and failures go straight to the media callback on the calling thread. Local
 * tracks are read from the manager at call time, so tracks the executor creates later are picked
 * up. Connect, disconnect and candidate-removal events are ignored.
 */
package app.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SessionDescription;

import app.util2.BitmapUtil;

class ReconnectCallObserver implements PeerClient.PeerObserver {
    final MultiCallManager manager;
    final long peerId;
    final boolean initiator;

    ReconnectCallObserver(MultiCallManager manager, long peerId, boolean initiator) {
        this.manager = manager;
        this.peerId = peerId;
        this.initiator = initiator;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        BitmapUtil.runOnWorker(new ReconnectDescriptionTask(this, sdp));
    }

    /**
     * Only the peer id is reported; the description text is dropped.
     */
    @Override
    public void onError(String description) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onPeerError(this.peerId);
        }

    }

    @Override
    public MediaStreamTrack getLocalAudioTrack() {
        return this.manager.localAudioTrack;
    }

    @Override
    public MediaStreamTrack getLocalVideoTrack() {
        return this.manager.videoTrack;
    }

    @Override
    public void onData(byte[] data) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onData(this.peerId, data);
        }

    }

    @Override
    public void onPeerStatus(boolean status) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onPeerStatus(this.peerId, status);
        }

    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        BitmapUtil.runOnWorker(new ReconnectIceCandidateTask(this, candidate));
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
    }

    /**
     * Peer errors and failures are both reported with closed set to false; only onPeerClosed
     * passes true.
     */
    @Override
    public void onPeerError(String errorMessage) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onPeerDisconnected(this.peerId, false, errorMessage);
        }

    }

    @Override
    public void onMessage(String message) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onMessage(message);
        }

    }

    @Override
    public void onPeerFailure(String reason) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onPeerDisconnected(this.peerId, false, reason);
        }
    }

    @Override
    public void onPeerClosed(String reason) {
        if (this.manager.mediaCallback != null) {
            this.manager.mediaCallback.onPeerDisconnected(this.peerId, true, reason);
        }
    }
}
