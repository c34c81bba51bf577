/*
 * Two PeerConnectionClient instances in one process stand for caller and callee. Each side's
 * events object forwards its local SDP and ICE candidates straight to the other client. The
 * caller's offer makes the callee answer, the answer is applied on the caller, and each side's
 * latch opens in onConnected. The test waits up to five seconds on each latch.
 */
package com.fenvirel.im.videocall;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.rtc.SessionSnapshot;

/**
 * The two ends of a one-to-one call connect when offer, answer and ICE candidates are
 * relayed between them the way CallActivity relays them through the call signals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeerConnectionClientTest {

    /**
     * Forwards one client's local events to the other client; only connection success is recorded.
     */
    static class Side implements PeerConnectionClient.PeerConnectionEvents {
        PeerConnectionClient client;
        /**
         * The opposite Side. It must be set before any event fires, because each callback
         * dereferences it.
         */
        Side other;
        /**
         * Opened once, when this side's client reports onConnected.
         */
        final CountDownLatch connected = new CountDownLatch(1);

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            // Every local description becomes the other side's remote description. Only an offer
            // makes the other side create an answer, so the exchange stops after one round: the
            // answer that comes back is only applied.
            other.client.setRemoteDescription(sdp);
            if (sdp.type == SessionDescription.Type.OFFER) {
                other.client.createAnswer();
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Candidates are trickled straight across, with no signalling delay.
            other.client.addRemoteIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onIceConnected() {
        }

        @Override
        public void onIceDisconnected() {
        }

        @Override
        public void onConnected() {
            connected.countDown();
        }

        @Override
        public void onIceFailed() {
        }

        @Override
        public void onPeerConnectionError(String description) {
        }
    }

    private static PeerConnectionClient.PeerConnectionParameters params() {
        // The same parameters for both sides: 640x480 video with VP8 and OPUS, and the remaining
        // flags set as listed.
        return new PeerConnectionClient.PeerConnectionParameters(true, false, false, 640, 480, 26, 840,
                "VP8", true, false, 10, "OPUS", false, false, false, false, false, false, false, false, false, null);
    }

    @Test
    public void callerAndCalleeConnect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Side caller = new Side();
        Side callee = new Side();
        // Cross-links the sides before the clients exist, since the clients report to these
        // objects.
        caller.other = callee;
        callee.other = caller;
        caller.client = new PeerConnectionClient(context, EglBase.create(), params(), caller);
        callee.client = new PeerConnectionClient(context, EglBase.create(), params(), callee);
        caller.client.createPeerConnectionFactory(new PeerConnectionFactory.Options());
        callee.client.createPeerConnectionFactory(new PeerConnectionFactory.Options());
        // A single STUN entry on localhost, shared by both peer connections.
        ArrayList<PeerConnection.IceServer> servers = new ArrayList<>(Collections.singletonList(new PeerConnection.IceServer("stun:127.0.0.1:3478")));
        // The two snapshots differ only in their second argument, true for the caller and false
        // for the callee. The callee's connection is created before the caller's offer, so it
        // exists when the offer arrives.
        callee.client.createPeerConnection(null, new ArrayList<>(), null, new SessionSnapshot(servers, false, null, null));
        caller.client.createPeerConnection(null, new ArrayList<>(), null, new SessionSnapshot(servers, true, null, null));
        // Starts the whole chain of events: offer, answer and candidates.
        caller.client.createOffer();

        assertTrue(caller.connected.await(5, TimeUnit.SECONDS));
        assertTrue(callee.connected.await(5, TimeUnit.SECONDS));
        // Closes both clients once both have connected.
        caller.client.close();
        callee.client.close();
    }
}
