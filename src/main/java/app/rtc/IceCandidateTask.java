/*
 * Forwards one locally gathered ICE candidate, tagged with the observer's peer id, to the
 * manager's signalling callback; RemoteCallObserver posts it, and it does nothing when that
 * callback is null.
 */
package app.rtc;

import org.webrtc.IceCandidate;

class IceCandidateTask implements Runnable {
    final RemoteCallObserver observer;
    final IceCandidate candidate;

    IceCandidateTask(RemoteCallObserver observer, IceCandidate candidate) {
        this.observer = observer;
        this.candidate = candidate;
    }

    public void run() {
        if (this.observer.manager.listener != null) {
            this.observer.manager.listener.onIceCandidate(this.observer.peerId, this.candidate);
        }

    }
}
