/*
 * Hands a new local session description to the signalling callback for a peer built by
 * reconnectPeer, then applies the configured video bitrate cap. An initiator's observer passes it
 * to onAnswer and any other to onOffer. The cap is set only when videoMaxBitrate is above zero and
 * the peer is still registered, so a peer removed meanwhile is skipped. Nothing happens when the
 * callback is null.
 */
package app.rtc;

import org.webrtc.SessionDescription;

class ReconnectDescriptionTask implements Runnable {
    final ReconnectCallObserver observer;
    final SessionDescription description;

    ReconnectDescriptionTask(ReconnectCallObserver observer, SessionDescription description) {
        this.observer = observer;
        this.description = description;
    }

    public void run() {
        if (this.observer.manager.listener != null) {
            if (this.observer.initiator) {
                this.observer.manager.listener.onAnswer(this.observer.peerId, this.description);
            } else {
                this.observer.manager.listener.onOffer(this.observer.peerId, this.description);
            }

            if (this.observer.manager.mediaOptions.videoMaxBitrate > 0 && this.observer.manager.peerConnections.containsKey(this.observer.peerId)) {
                PeerClient client = (PeerClient) this.observer.manager.peerConnections.get(this.observer.peerId);
                if (client != null) {
                    client.setVideoMaxBitrate(this.observer.manager.mediaOptions.videoMaxBitrate);
                }
            }
        }

    }
}
