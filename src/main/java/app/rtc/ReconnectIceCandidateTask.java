/*
 * Forwards one ICE candidate gathered for a reconnected peer, tagged with its id, to the manager's
 * signalling callback, doing nothing when that callback is null.
 */
package app.rtc;

import org.webrtc.IceCandidate;

class ReconnectIceCandidateTask implements Runnable {
    final ReconnectCallObserver observer;
    final IceCandidate candidate;

    ReconnectIceCandidateTask(ReconnectCallObserver observer, IceCandidate candidate) {
        this.observer = observer;
        this.candidate = candidate;
    }

    public void run() {
        if (this.observer.manager.listener != null) {
            this.observer.manager.listener.onIceCandidate(this.observer.peerId, this.candidate);
        }

    }
}
