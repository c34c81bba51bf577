/*
 * One Robolectric test walks a logged-in IM user from the friend list through Bob's profile to the
 * chat, sends a text, then places a video call and a voice call. Bob is a second websocket client
 * on the same relay that checks each frame the app sends. Bob decrypts incoming frames into a
 * queue that next polls between ImTestServer ticks. His own signals go through an outbox that
 * flush sends one at a time. For each call Bob agrees, applies the app's offer, answers with his
 * own PeerConnectionClient and counts down connected. The test then waits for the app's
 * VideoCallManager to reach state 3 before hanging up.
 */
package com.fenvirel.im;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.crypto.AesCipher;
import app.im.socket.ChatSocketThread;
import app.strategy.NetworkAccessManager;
import app.rtc.SessionSnapshot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.im.videocall.PeerConnectionClient;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.social.SocialUserInfoActivity;
import com.fenvirel.synchfun.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * From the friend list the user opens a friend's chat and sends a text that a
 * second client (Bob, on the chat relay) receives; then a video call and a voice call from the
 * chat each ring Bob, connect through the relay's call signals and the WebRTC stand-in, and hang up.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChatCallTest {
    /**
     * ME is the user that ImRelaySession logs in as the app; BOB is stored as that user's friend
     * and is the id Bob's client logs in with.
     */
    public static final long ME = 7601, BOB = 7602;

    /** The second client: speaks the IM protocol on the relay and answers calls with its own peer. */
    public static class Bob extends WebSocketClient implements PeerConnectionClient.PeerConnectionEvents {
        /**
         * onMessage fills this queue on the websocket's thread, and next drains it on the test
         * thread.
         */
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        /** Signals waiting to go out; sent one at a time, as a phone's signals arrive apart. */
        final BlockingQueue<JSONObject> outbox = new LinkedBlockingQueue<>();
        /**
         * Each answerCall replaces the peer, and the test closes it after each call.
         */
        public PeerConnectionClient peer;
        /**
         * A new latch is made for each call before any signal is sent, so connected from one call
         * doesn't count for the next.
         */
        public CountDownLatch connected;
        /**
         * Set by answerCall and copied into every signal frame that Bob sends during that call.
         */
        int messageType;

        public Bob() throws Exception {
            // The URI is read when Bob is built, so it must come after ImRelaySession.login has
            // pointed CHAT_DOMAIN_INTERNET at the relay.
            super(new URI(ChatConfig.CHAT_DOMAIN_INTERNET));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) {
            frames.add(JSON.parseObject(AesCipher.decrypt(message, ChatConfig.CHAT_AES_KEY)));
        }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        public void sendFrame(JSONObject frame) {
            send(AesCipher.encrypt(frame.toJSONString(), ChatConfig.CHAT_AES_KEY));
        }

        /** The next frame of this type (and, for call signals, this signal type), skipping others. */
        public JSONObject next(int type, int signal) throws Exception {
            // The wait lasts 10 s. Each pass ticks the server and then waits up to 20 ms for a
            // frame.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                ImTestServer.tick();
                JSONObject f = frames.poll(20, TimeUnit.MILLISECONDS);
                // Frames that don't match are dropped, not put back. A signal of -1 accepts any
                // signal type; for example, next(9026, -1) returns the first 9026 frame whatever
                // it holds.
                if (f != null && f.getIntValue("type") == type && (signal < 0 || f.getIntValue("signal_type") == signal)) {
                    return f;
                }
            }
            // An AssertionError fails the test that called next.
            throw new AssertionError("Bob got no frame " + type + "/" + signal);
        }

        /**
         * Builds a 9071 frame from BOB to ME. The uuid comes from nanoTime, so each frame gets its
         * own. The frame is only queued; flush sends it.
         */
        void signal(int signal, String content, int agree) {
            JSONObject f = new JSONObject();
            f.put("type", 9071);
            f.put("message_type", messageType);
            f.put("business_type", 0);
            f.put("signal_type", signal);
            f.put("sender_id", BOB);
            f.put("receiver_id", ME);
            f.put("uuid", "bob-" + System.nanoTime());
            f.put("is_agree", agree);
            if (content != null) {
                f.put("content", content);
            }
            outbox.add(f);
        }

        /** Answers a call request: agrees, takes the offer, answers it and trades candidates. */
        public void answerCall(int messageType, boolean video) throws Exception {
            // The test passes 7017 for the video call and 7019 for the voice call.
            this.messageType = messageType;
            connected = new CountDownLatch(1);
            next(9071, 104);
            // The agreement (is_agree 1, no content) is flushed at once, since the offer awaited
            // next may depend on it.
            signal(105, null, 1);
            flush();
            JSONObject offer = next(9071, 100);
            peer = new PeerConnectionClient(RuntimeEnvironment.getApplication(), EglBase.create(),
                    new PeerConnectionClient.PeerConnectionParameters(video, false, false, 640, 480, 26, 840,
                            "VP8", true, false, 10, "OPUS", false, false, false, false, false, false, false, false, false, null), this);
            // The factory must exist before createPeerConnection. The only ICE server given is a
            // STUN server on the loopback address.
            peer.createPeerConnectionFactory(new PeerConnectionFactory.Options());
            peer.createPeerConnection(null, new ArrayList<>(), null, new SessionSnapshot(
                    new ArrayList<>(Collections.singletonList(new PeerConnection.IceServer("stun:127.0.0.1:3478"))), false, null, null));
            peer.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, offer.getString("content")));
            // createAnswer makes the peer report onLocalDescription, which queues signal 101 with
            // the answer SDP. Candidates then queue signal 102 through onIceCandidate.
            peer.createAnswer();
            JSONObject candidate = next(9071, 102);
            JSONObject c = JSON.parseObject(candidate.getString("content"));
            // The app's candidate arrives as JSON content with the sdpMid, sdpMLineIndex and sdp
            // fields.
            peer.addRemoteIceCandidate(new IceCandidate(c.getString("sdpMid"), c.getIntValue("sdpMLineIndex"), c.getString("sdp")));
            // Up to 100 rounds of flush, tick and a 20 ms sleep, until the peer is connected and
            // the outbox is empty. The method returns after that even if not connected; the caller
            // then awaits the latch.
            for (int i = 0; i < 100 && (connected.getCount() > 0 || !outbox.isEmpty()); i++) {
                flush();
                ImTestServer.tick();
                Thread.sleep(20);
            }
        }

        void flush() throws Exception {
            // After each frame, ten ticks 20 ms apart pass, about 200 ms, before the next frame is
            // sent.
            for (JSONObject f = outbox.poll(); f != null; f = outbox.poll()) {
                sendFrame(f);
                for (int i = 0; i < 10; i++) {
                    ImTestServer.tick();
                    Thread.sleep(20);
                }
            }
        }

        @Override public void onLocalDescription(SessionDescription sdp) { signal(101, sdp.description, 0); }
        @Override public void onIceCandidate(IceCandidate candidate) { signal(102, JSON.toJSONString(candidate), 0); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onIceConnected() { }
        @Override public void onIceDisconnected() { }
        /**
         * Releases the test's wait on connected for the current call.
         */
        @Override public void onConnected() { connected.countDown(); }
        @Override public void onIceFailed() { }
        @Override public void onPeerConnectionError(String description) { }
    }

    @Test
    public void chatFromFriendListThenVideoAndVoiceCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio permissions are granted, and a front camera is registered at index 0,
        // so the call screens find a camera to open.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // Login comes first: it starts the servers, logs ME in, and sets the websocket address
        // that Bob uses.
        ImRelaySession.login(ME);
        storeFriend(BOB, "Bob");
        // the contacts are read from the database afresh, as in a new process
        com.fenvirel.im.chat.ManagerContact.clearContacts();

        Bob bob = new Bob();
        bob.connectBlocking();
        // Bob logs in as BOB with a 9025 frame; the 9026 frame awaited next answers it.
        bob.sendFrame(JSON.parseObject("{\"type\":9025,\"client_user_id\":" + BOB + ",\"session\":\"s\",\"end_type\":2}"));
        bob.next(9026, -1);

        // friend list -> Bob's profile -> chat
        ImFriendListActivity contacts = Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent(app, ImFriendListActivity.class)).setup().get();
        ListView list = contacts.findViewById(R.id.im_fri_listview);
        // The adapter is set and filled after setup, so the test waits for both.
        ImTestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Non-Contact rows are skipped. If several rows match, the last match wins; if none
            // does, position stays -1.
            if (list.getAdapter().getItem(i) instanceof Contact && ((Contact) list.getAdapter().getItem(i)).getUserId() == BOB) {
                position = i;
            }
        }
        // The row is clicked with a null view; the click opens Bob's profile.
        list.performItemClick(null, position, position);
        Intent profileIntent = Shadows.shadowOf(contacts).getNextStartedActivity();
        assertEquals(SocialUserInfoActivity.class.getName(), profileIntent.getComponent().getClassName());
        SocialUserInfoActivity profile = Robolectric.buildActivity(SocialUserInfoActivity.class, profileIntent).setup().get();
        // xA on the profile starts the chat. start checks that the chat is the next activity and
        // builds it.
        profile.findViewById(R.id.xA).performClick();
        ImChatActivity chat = start(profile, ImChatActivity.class);

        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("hello bob");
        chat.findViewById(R.id.chat_send).performClick();
        // The text reaches Bob as a 9059 frame whose content and sender_id are checked next.
        JSONObject got = bob.next(9059, -1);
        assertEquals("hello bob", got.getString("content"));
        assertEquals(ME, got.getLongValue("sender_id"));

        // video call
        chat.findViewById(R.id.chat_video_call).performClick();
        CallActivity video = start(chat, CallActivity.class);
        // The answer is started only after CallActivity is up, so the app's first call frame is
        // already on its way.
        bob.answerCall(7017, true);
        assertTrue(bob.connected.await(10, TimeUnit.SECONDS));
        // connected on the app's side too: the call state goes to 3
        ImTestServer.waitFor(() -> VideoCallManager.getState() == 3);
        video.findViewById(R.id.call_hangup).performClick();
        // Hanging up must send Bob a signal-103 frame before the call screen finishes.
        bob.next(9071, 103);
        ImTestServer.waitFor(video::isFinishing);
        // Bob's peer is closed so the voice call builds a fresh one in answerCall.
        bob.peer.close();

        // voice call
        chat.findViewById(R.id.chat_voice_call).performClick();
        VoiceCallActivity voice = start(chat, VoiceCallActivity.class);
        bob.answerCall(7019, false);
        assertTrue(bob.connected.await(10, TimeUnit.SECONDS));
        ImTestServer.waitFor(() -> VideoCallManager.getState() == 3);
        // Re is the voice screen's hang-up control, checked by the same 103 frame and finish.
        voice.findViewById(R.id.Re).performClick();
        bob.next(9071, 103);
        ImTestServer.waitFor(voice::isFinishing);
        bob.peer.close();
        // Bob's socket is closed only after both calls have ended.
        bob.closeBlocking();
    }

    /**
     * Fails when the activity started no screen or a different one; otherwise builds and sets up
     * the expected screen from the started intent.
     */
    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

}
