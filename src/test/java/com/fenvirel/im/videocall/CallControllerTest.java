/*
 * Builds a CallController for conversation PEER and feeds it call signals the way they arrive as
 * IM messages. Each message is stored in VideoCallManager.signals, and an ordered broadcast names
 * it by its id. Recorder keeps the last value each handler received, so the tests can check which
 * handler ran for signals 100, 101 and 102, and that nothing ran for a different conversation.
 */
package com.fenvirel.im.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import app.rtc.LooperExecutor;
import app.rtc.SignalingListener;

/**
 * The call signals that arrive as IM messages reach the call screen's handlers: an offer
 * goes to the handler that answers it, an answer to the one that only applies it, a candidate to
 * the candidate handler; signals of another conversation are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CallControllerTest {
    /**
     * The conversation the controller is set up for. deliver uses it for both sender and receiver.
     */
    private static final long PEER = 4242L;

    /**
     * Listener that only records the last SDP or candidate passed to the three handlers under
     * test; the other callbacks do nothing.
     */
    static class Recorder implements SignalingListener {
        SessionDescription toAnswer;
        SessionDescription toApply;
        IceCandidate candidate;

        public void onRemoteAnswer(SessionDescription sdp, int confirmId, boolean isScreenCapture) {
            toAnswer = sdp;
        }

        public void onRemoteSessionDescription(SessionDescription sdp, int confirmId, boolean isScreenCapture) {
            toApply = sdp;
        }

        public void onRemoteIceCandidate(IceCandidate c, int index, boolean flag) {
            candidate = c;
        }

        public void onRemoteDescriptionReady(boolean status, boolean relay) {
        }

        public void onMessageReceived(SlothMsg msg) {
        }

        public void onStatusChanged(int camOrScreen, int status) {
        }

        public void onRiskWarning() {
        }

        public void onCancel() {
        }

        public void onErrorMessage(String message) {
        }
    }

    private final Recorder recorder = new Recorder();
    private CallController controller;

    @Before
    public void setUp() {
        // The controller reports to the recorder and is given a LooperExecutor.
        controller = new CallController(recorder, new LooperExecutor());
        // Sets the session state for PEER. The signals below are checked against this
        // conversation.
        controller.setConnectionParameters(new CallListener.CallSessionState(PEER, true, true, true, false));
    }

    @After
    public void tearDown() {
        // Hangs up after each test, so each test starts from a fresh controller.
        controller.onHangup();
    }

    /**
     * Builds a MsgVideoCall with message type 7017 and type 9071, using the given id as both
     * sender and receiver. The message is stored in VideoCallManager.signals under its unique id.
     * The broadcast carries only that id and "from" = 3, so the store must be filled before
     * sending.
     */
    private void deliver(long conversationId, int signalType, String content) {
        MsgVideoCall body = new MsgVideoCall();
        body.setSender_id(conversationId);
        body.setReceiver_id(conversationId);
        body.setMessage_type(7017);
        body.setType(9071);
        body.setBusiness_type(0);
        body.setSignal_type(signalType);
        body.setContent(content);
        SlothMsg msg = new SlothMsg();
        msg.allotBody(body);
        VideoCallManager.signals.put(msg.getMsgUniqueId(), msg);
        SlothChat.getInstance().getAppContext().sendOrderedBroadcast(
                new Intent(SlothChat.getInstance().getChatCallSignalRecvBroAction())
                        .putExtra("from", 3).putExtra("msgid", msg.getMsgUniqueId()), null);
        // Handles the ordered broadcast and anything it posted before the caller checks the
        // recorder.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offerAnswerAndCandidateReachTheirHandlers() {
        // Signal 100 carries an SDP offer, which should reach onRemoteAnswer.
        deliver(PEER, 100, "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\n");
        assertEquals(SessionDescription.Type.OFFER, recorder.toAnswer.type);
        // The offer must not also reach the handler that only applies a description.
        assertNull(recorder.toApply);

        // Signal 101 carries an answer, which should reach onRemoteSessionDescription.
        deliver(PEER, 101, "v=0\r\no=- 2 1 IN IP4 127.0.0.1\r\n");
        assertEquals(SessionDescription.Type.ANSWER, recorder.toApply.type);

        // Signal 102 carries a JSON ICE candidate with sdpMid, sdpMLineIndex and sdp.
        deliver(PEER, 102, "{\"sdpMid\":\"0\",\"sdpMLineIndex\":0,\"sdp\":\"candidate:1 1 udp 1 127.0.0.1 5000 typ host\"}");
        assertEquals("0", recorder.candidate.sdpMid);
    }

    @Test
    public void signalOfAnotherConversationIsDropped() {
        // An offer addressed to PEER + 1 must not reach any handler of this controller.
        deliver(PEER + 1, 100, "v=0\r\n");
        assertNull(recorder.toAnswer);
    }
}
