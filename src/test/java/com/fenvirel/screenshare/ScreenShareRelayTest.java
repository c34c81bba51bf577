/*
 * Runs the app's IM stack against the test chat relay (ImTestServer) and plays the second client,
 * Bob, inside the test. Bob is a WebSocket client logged in as BOB that decrypts every frame into
 * bobFrames, plus a WebRTC peer that answers the app's offer. Each test logs the app in as a new
 * user with loginApp, connects Bob, starts or receives a share through ScreenShareController, and
 * then trades signals. nextSignal waits for a frame of a given signal_type, and bobSends sends one
 * frame and pumps the main looper until the app has taken it. Frames both ways are JSON encrypted
 * with AesCipher under ChatConfig.CHAT_AES_KEY; freshController, loginIm and watchConnectedShare
 * are public static helpers.
 */
package com.fenvirel.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import app.crypto.AesCipher;
import app.im.socket.ChatSocketThread;
import app.strategy.NetworkAccessManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.model.SimpleUser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * A 1:1 screen share started as the friend picker starts it reaches a second
 * client through the chat relay (IM signals) and the WebRTC stand-in (offer, answer, ICE), and
 * ends from either side.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareRelayTest {

    /**
     * Bob's user id is fixed, while ME changes per test so each test gets its own IM database.
     */
    private static final long BOB = 7502;
    /** This side's user: a new one per test (its own IM database). */
    private static long ME;
    /**
     * bobFrames is filled from the WebSocket thread. bobBacklog keeps frames nextSignal has pulled
     * but not yet asked for, so a later call for another signal type can still find them.
     */
    private final BlockingQueue<JSONObject> bobFrames = new LinkedBlockingQueue<>();
    private final java.util.List<JSONObject> bobBacklog = new ArrayList<>();
    private WebSocketClient bob;
    /**
     * Set by answerOnBob; bobConnected waits on its connection state, and the second share clears
     * it first.
     */
    private PeerConnection bobPeer;

    @After
    public void tearDown() throws Exception {
        ScreenShareController.getInstance().clearCallState();
        if (bob != null) {
            // closeBlocking waits until Bob's socket has closed, so the next test's relay starts
            // without him.
            bob.closeBlocking();
        }
    }

    // A share reaches a second client and ends from either side
    @Test
    public void shareReachesSecondClientAndEndsFromEitherSide() throws Exception {
        loginApp(7531);
        connectBob();

        ScreenShareController.getInstance().attach(Robolectric.buildActivity(Activity.class).setup().get());
        // Bob is a friend; the user has passed the share agreement before (it shows at most twice)
        com.fenvirel.im.table.Contact friend = new com.fenvirel.im.table.Contact();
        friend.setUserId(BOB);
        friend.setNickname("Bob");
        // A friend contact of user kind, with Bob's id, so the picker lists him as a friend it can
        // share with.
        friend.setType(com.fenvirel.im.table.Contact.TYPE_FRI);
        friend.setFlag(com.fenvirel.im.table.Contact.FLAG_USER);
        // stored too: the contacts the IM init loads from the database replace the cached ones
        com.fenvirel.im.chat.ImDbOpera.getInstance().insertContact(friend);
        com.fenvirel.im.chat.ManagerContact.getInstance().addFriend(friend);
        // Counting the agreement as shown twice lets the picker go straight to the share, without
        // showing the agreement again.
        app.screenshare.ScreenShareTipCounter.getInstance().increaseRiskShowTimes();
        app.screenshare.ScreenShareTipCounter.getInstance().increaseRiskShowTimes();
        // the entry: the friend picker as the Flutter home's "requestScreenShare" opens it; Bob's row is tapped
        com.fenvirel.im.activity.ImFriChooseActivity picker = Robolectric.buildActivity(com.fenvirel.im.activity.ImFriChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.fenvirel.im.activity.ImFriChooseActivity.class)
                        .putExtra("mode", 3).putExtra("selectType", 1).putExtra("type", 5)).setup().get();
        android.widget.ListView friends = picker.findViewById(com.fenvirel.synchfun.R.id.Nf);
        // The friend list fills asynchronously, so the test waits for a non-empty adapter.
        ImTestServer.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            Object item = friends.getAdapter().getItem(i);
            // Keeps the index of the last row whose item is a BaseContact with Bob's id; other
            // rows are skipped, and row stays -1 if Bob is missing.
            row = item instanceof com.fenvirel.im.chat.BaseContact && ((com.fenvirel.im.chat.BaseContact) item).gainId() == BOB ? i : row;
        }
        // the charge gate stays: a user without VIP gets the trial offer and no share starts
        Shadows.shadowOf(friends).performItemClick(row);
        // The first tap, made without VIP, leaves the picker open and starts nothing.
        assertTrue(!picker.isFinishing());
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        // a VIP user's tap starts the share
        app.util2.PrefsStore.putString("session_current_user", "{\"id\":" + ME + ",\"nickname\":\"me\",\"vip\":1}");
        com.fenvirel.manager.SessionManager.getInstance().restoreSession();
        Shadows.shadowOf(friends).performItemClick(row);
        assertTrue(picker.isFinishing());
        // The tap has sent Bob an invite; answerOnBob takes it and drives the call until the
        // controller is CONNECTED.
        answerOnBob();
        assertEquals(ScreenShareState.CONNECTED, ScreenShareController.getInstance().state);
        assertTrue(bobConnected());

        // Bob hangs up
        bobSends(signal(103));
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        // Bob also sends 106, the signal the app itself sends when it hangs up, before the second
        // share begins.
        bobSends(signal(106));

        // a second share; this time the app hangs up and Bob hears it
        bobPeer = null;
        shareWithBob();
        ScreenShareController.getInstance().hangUp();
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        // The app's own hangUp reaches Bob as signal 106.
        assertEquals(106, nextSignal(106).getIntValue("signal_type"));
    }

    @Test
    public void thePlayPageOpensOnConnectAndItsChatReachesThePeer() throws Exception {
        loginApp(7532);
        connectBob();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenShareController.getInstance().attach(main);
        shareWithBob();
        Intent play = null;
        // Drains every activity started from the host, keeping the last SSPlayActivity intent.
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            play = SSPlayActivity.class.getName().equals(next.getComponent().getClassName()) ? next : play;
        }
        SSPlayActivity page = Robolectric.buildActivity(SSPlayActivity.class, play).setup().get();
        // Taps R.id.Pq, types into R.id.P3 and taps R.id.f4; the typed text must reach Bob as a
        // signal 170 whose content is that text.
        page.findViewById(com.fenvirel.synchfun.R.id.Pq).performClick();
        ((android.widget.EditText) page.findViewById(com.fenvirel.synchfun.R.id.P3)).setText("nice view");
        page.findViewById(com.fenvirel.synchfun.R.id.f4).performClick();
        JSONObject text = nextSignal(170);
        assertEquals("nice view", text.getString("content"));
        // the share ends: the page closes
        bobSends(signal(103));
        // The page closes from work posted to the main looper, so the looper runs before the
        // check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSharerCapturesItsScreenAndSoundOnceTheSystemAllowsIt() throws Exception {
        loginApp(7533);
        connectBob();
        // Granting RECORD_AUDIO lets the sharer start audio capture once screen capture is
        // allowed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenShareController.getInstance().attach(main);
        shareWithBob();
        // the system's screen-capture prompt was asked for; MainActivity hands its answer back
        Intent prompt = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(prompt != null);
        // Answers the prompt with an approval, as MainActivity would pass on the system's result.
        ScreenShareController.getInstance().handleScreenCaptureResult(true, new Intent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent service = null;
        // Drains every started service, keeping the last AudioCapture intent; its action must be
        // ACTION_START.
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service = com.fenvirel.im.audio.AudioCapture.class.getName().equals(next.getComponent().getClassName()) ? next : service;
        }
        assertEquals(com.fenvirel.im.audio.AudioCapture.ACTION_START, service.getAction());
        // the refusal path: a denied prompt ends the share
        ScreenShareController.getInstance().handleScreenCaptureResult(false, null);
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        assertEquals(106, nextSignal(106).getIntValue("signal_type"));
    }

    @Test
    public void aChatOrderReachesThePeerAndItsAcceptanceComesBack() throws Exception {
        loginApp(7534);
        connectBob();
        // answer[0] records that the callback ran and answer[1] the agreement it reported.
        boolean[] answer = {false, false};
        // as the Flutter page's "requestOrderStart" sends a text-chat order (not called: 31)
        com.fenvirel.screenwall.order.ChatOrderManager.sendChatOrderStartSignal(BOB, false,
                "{\"id\":9,\"order_id\":\"A-9\",\"type\":2,\"price\":5,\"duration\":600}", agree -> {
                    answer[0] = true;
                    answer[1] = agree;
                });
        // The order reaches Bob as signal 104 with business_type 31, sent by ME.
        JSONObject order = nextSignal(104);
        assertEquals(31, order.getIntValue("business_type"));
        assertEquals(ME, order.getLongValue("sender_id"));

        JSONObject accept = signal(105);
        accept.put("business_type", 31);
        accept.put("is_agree", 1);
        // The acceptance sends back the order's own chargeRule and Bob's user info, marked agreed
        // with is_agree 1.
        accept.put("chargeRule", order.getString("chargeRule"));
        accept.put("userInfo", "{\"user_id\":" + BOB + ",\"nickname\":\"Bob\"}");
        bobSends(accept);
        // The callback runs asynchronously once the app has handled the acceptance.
        ImTestServer.waitFor(() -> answer[0]);
        assertTrue(answer[1]);
        // the order's reminder line is kept in the chat with Bob
        ImTestServer.waitFor(() -> {
            // Loads up to 10 of the messages kept for the chat with Bob, from offset 0, and looks
            // for one whose content names order A-9.
            java.util.List<?> kept = com.fenvirel.im.chat.ImDbOpera.getInstance().loadMoreSlothMsg(BOB, 0, 10);
            return kept != null && kept.stream().anyMatch(m -> String.valueOf(((com.fenvirel.im.table.SlothMsg) m).getContent()).contains("A-9"));
        });
    }

    /** The app shares its screen with Bob (as the friend picker starts it) and Bob answers. */
    private void shareWithBob() throws Exception {
        SimpleUser user = new SimpleUser();
        user.setUserId(BOB);
        user.setUserName("Bob");
        // Starts the share towards Bob the way the friend picker does, then lets Bob answer.
        ScreenShareController.getInstance().startCallDefault(user, true, true, 0L);
        answerOnBob();
    }

    /** Bob takes the invite, accepts it, answers the app's offer and trades ICE until connected. */
    private void answerOnBob() throws Exception {
        // The first signal Bob sees is the invite, which must come from ME.
        JSONObject invite = nextSignal(104);
        assertEquals(ME, invite.getLongValue("sender_id"));
        JSONObject accept = signal(105);
        accept.put("is_agree", 1);
        bobSends(accept);

        // After Bob accepts, the app sends a signal 100 whose content is its SDP offer.
        JSONObject offer = nextSignal(100);
        // Bob's peer has no ICE servers; BobObserver collects its local candidates into
        // bobCandidates.
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        final java.util.List<IceCandidate> bobCandidates = new ArrayList<>();
        bobPeer = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new BobObserver(bobCandidates));
        final SessionDescription[] answer = {null};
        // The offer must be set as the remote description before createAnswer, because WebRTC
        // answers only a remote offer.
        bobPeer.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.OFFER, offer.getString("content")));
        bobPeer.createAnswer(new Sdp() {
            @Override public void onCreateSuccess(SessionDescription sdp) {
                answer[0] = sdp;
                // Setting the answer as the local description starts candidate gathering, which
                // fills bobCandidates.
                bobPeer.setLocalDescription(new Sdp(), sdp);
            }
        }, new MediaConstraints());
        // Waits for both the answer and at least one candidate before replying, so the candidates
        // can follow the answer.
        ImTestServer.waitFor(() -> answer[0] != null && !bobCandidates.isEmpty());
        JSONObject reply = signal(101);
        reply.put("content", answer[0].description);
        // The answer echoes the offer's rtc_type, so the app matches it to the same call.
        reply.put("rtc_type", offer.getIntValue("rtc_type"));
        bobSends(reply);
        for (IceCandidate c : bobCandidates) {
            JSONObject ice = signal(102);
            JSONObject content = new JSONObject();
            content.put("sdp", c.sdp);
            content.put("sdpMid", c.sdpMid);
            content.put("sdpMLineIndex", c.sdpMLineIndex);
            // Candidate content is a JSON string with sdp, sdpMid and sdpMLineIndex, the same
            // layout the app's candidate is parsed from below.
            ice.put("content", content.toJSONString());
            ice.put("rtc_type", offer.getIntValue("rtc_type"));
            bobSends(ice);
        }
        // One candidate from the app is added to Bob's peer.
        JSONObject theirs = nextSignal(102);
        JSONObject cand = JSON.parseObject(theirs.getString("content"));
        bobPeer.addIceCandidate(new IceCandidate(cand.getString("sdpMid"), cand.getIntValue("sdpMLineIndex"), cand.getString("sdp")));
        ImTestServer.waitFor(() -> ScreenShareController.getInstance().state == ScreenShareState.CONNECTED);
    }

    /**
     * Bob sends one signal and waits till the app has handled it (the IM side parks it in
     * VideoCallManager.signals until the share's receiver takes it): one ordered broadcast at a time.
     */
    private void bobSends(JSONObject frame) throws Exception {
        // The frame's uuid is how it is found in the app's IM queue and among the parked signals.
        String uuid = frame.getString("uuid");
        bob.send(seal(frame));
        // The main looper is run by hand below, one task at a time.
        org.robolectric.shadows.ShadowLooper main = Shadows.shadowOf(android.os.Looper.getMainLooper());
        boolean seen = false;
        // The loop gives the app at most 10 seconds to take the frame.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean queued = queued(uuid);
            boolean parked = VideoCallManager.signals.containsKey(uuid);
            // seen becomes true the first time the frame shows up in either place. Until then,
            // absence means the frame has not arrived yet, not that it was handled.
            seen |= queued || parked;
            // taken: out of the IM queue, and out of the parked signals unless nothing is left to run
            if (seen && !queued && (!parked || main.isIdle())) {
                return;
            }
            // While the looper is idle the test sleeps briefly so the socket thread can deliver;
            // otherwise it runs a single task and checks again.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        throw new AssertionError("the app did not take signal " + frame.getIntValue("signal_type"));
    }

    /**
     * Scans FailedMsgQueue.uiMsgs for a message with this uuid.
     */
    private static boolean queued(String uuid) {
        for (com.fenvirel.im.table.SlothMsg m : app.im.queue.FailedMsgQueue.uiMsgs) {
            if (uuid.equals(m.getMsgUniqueId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until Bob's peer reports CONNECTED, and returns true once that wait returns.
     */
    private boolean bobConnected() throws Exception {
        ImTestServer.waitFor(() -> bobPeer.connectionState() == PeerConnection.PeerConnectionState.CONNECTED);
        return true;
    }

    /**
     * A frame from Bob to ME with the IM type fields nextSignal filters on, business_type 11, a
     * fresh uuid and timestamp, and empty content. Callers overwrite the fields they need.
     */
    private JSONObject signal(int type) {
        JSONObject f = new JSONObject();
        f.put("type", 9071);
        f.put("message_type", 7017);
        f.put("signal_type", type);
        f.put("business_type", 11);
        f.put("sender_id", BOB);
        f.put("receiver_id", ME);
        f.put("is_troop", 0);
        f.put("uuid", UUID.randomUUID().toString());
        f.put("timestamp", System.currentTimeMillis());
        f.put("content", "");
        return f;
    }

    /**
     * Looks in the backlog first for a frame with message_type 7017 and the wanted signal_type,
     * removing and returning it. Returning at once after the remove keeps the loop from going on
     * over the changed list.
     */
    private JSONObject nextSignal(int signalType) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject f : bobBacklog) {
                if (f.getIntValue("message_type") == 7017 && f.getIntValue("signal_type") == signalType) {
                    bobBacklog.remove(f);
                    return f;
                }
            }
            ImTestServer.tick();
            // Polls for 20 ms at a time; frames that arrive go to the backlog, so frames of other
            // types wait there for their own calls.
            JSONObject f = bobFrames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null) {
                bobBacklog.add(f);
            }
        }
        // Fails after 10 seconds without a matching frame.
        throw new AssertionError("Bob got no signal " + signalType);
    }

    private static String seal(JSONObject frame) {
        // The app's encryption with the chat key, so the relay and the app read Bob's frames as
        // their own.
        return AesCipher.encrypt(frame.toJSONString(), ChatConfig.CHAT_AES_KEY);
    }

    /**
     * A new process's controller (and IM manager): the tests share one JVM, and a controller left
     * by an earlier test listens for signals in that test's (gone) application.
     */
    public static void freshController() throws Exception {
        // Sets the private static instance to null through reflection, so the next getInstance
        // call builds a new controller.
        java.lang.reflect.Field f = ScreenShareController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        VideoCallManager.clearEndCall();
        ImTestServer.freshChatManager();
    }

    /**
     * An invite to watch this user's screen reaches the controller attached to the given screen,
     * is accepted and its media connects; returns the intent of the play page that opens.
     */
    public static Intent watchConnectedShare(Activity from, long userId, String name) {
        // Drives the controller by hand with no relay: an incoming call, an accepted request and a
        // connected peer.
        ScreenShareController share = ScreenShareController.getInstance();
        share.attach(from);
        SimpleUser sharer = new SimpleUser();
        sharer.setUserId(userId);
        sharer.setUserName(name);
        share.onIncomingCall(sharer, 0, false, false, false, false, false, true);
        share.respondToRequest(true);
        share.onPeerConnected(userId);
        Intent play = null;
        // Drains every activity started from the given screen and returns the last SSPlayActivity
        // intent, or null if none was started.
        for (Intent next = Shadows.shadowOf(from).getNextStartedActivity(); next != null;
                next = Shadows.shadowOf(from).getNextStartedActivity()) {
            play = SSPlayActivity.class.getName().equals(next.getComponent().getClassName()) ? next : play;
        }
        return play;
    }

    private void loginApp(long me) throws Exception {
        // ME is set before loginIm, because signal() and the assertions on sender_id read it.
        ME = me;
        loginIm(ME);
    }

    /** The app's IM service logged in to the chat relay as userId, with the UI process up. */
    public static void loginIm(long userId) throws Exception {
        // Order matters: a fresh controller, running servers, a relay login, a database named
        // after the user and the socket URL must all be in place before SlothChatManager.init
        // connects.
        freshController();
        StandIns.start();
        ImTestServer.login(userId);
        GreenDaoManager.setDbName(userId);
        // Points the app's chat socket at the test relay's WebSocket URL.
        ChatConfig.CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        // A socket handler left by an earlier login is reset so that it reconnects with the new
        // user and URL.
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        Application app = RuntimeEnvironment.getApplication();
        // the UI process is up: its task starts at the main activity (CoreService hands signals only to it)
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // The fake running task starts at ChatConfig.APP_MAIN_ACTIVITY, so CoreService hands
        // signals to the UI.
        task.baseActivity = new ComponentName(app, ChatConfig.APP_MAIN_ACTIVITY);
        Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // Binding either service from the application returns the binder of an instance created
        // here.
        bindable(app, CoreService.class, Robolectric.buildService(CoreService.class).create().get().onBind(null));
        bindable(app, GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        // A new chat manager, so init runs for this user and does not keep the previous one.
        ImTestServer.freshChatManager();
        SlothChatManager.init(app);
        // Returns only once the chat manager reports it is logged in.
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
    }

    private void connectBob() throws Exception {
        // Bob connects to the same relay URL as the app and decrypts every message into bobFrames.
        bob = new WebSocketClient(new URI(ChatConfig.CHAT_DOMAIN_INTERNET)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                bobFrames.add(JSON.parseObject(AesCipher.decrypt(message, ChatConfig.CHAT_AES_KEY)));
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        bob.connectBlocking();
        // Bob logs in with a type 9025 frame. The loop then waits for a type 9026 frame and drops
        // any other frames that arrive before it.
        bob.send(seal(JSON.parseObject("{\"type\":9025,\"client_user_id\":" + BOB + ",\"session\":\"s\",\"end_type\":2}")));
        // logged in once the server answers
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            JSONObject f = bobFrames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null && f.getIntValue("type") == 9026) {
                return;
            }
        }
        throw new AssertionError("Bob was not logged in");
    }

    /**
     * Makes bindService for the service's intent answer with the given component and binder.
     */
    private static void bindable(Application app, Class<?> service, android.os.IBinder binder) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /**
     * A no-op SDP observer; answerOnBob overrides onCreateSuccess where it needs the created
     * answer.
     */
    private static class Sdp implements SdpObserver {
        @Override public void onCreateSuccess(SessionDescription sdp) { }
        @Override public void onSetSuccess() { }
        @Override public void onCreateFailure(String error) { }
        @Override public void onSetFailure(String error) { }
    }

    /**
     * Records each local ICE candidate of Bob's peer into the shared list answerOnBob waits on;
     * all other events are ignored.
     */
    private static class BobObserver implements PeerConnection.Observer {
        private final java.util.List<IceCandidate> candidates;

        BobObserver(java.util.List<IceCandidate> candidates) {
            this.candidates = candidates;
        }

        @Override public void onSignalingChange(PeerConnection.SignalingState newState) { }
        @Override public void onIceConnectionChange(PeerConnection.IceConnectionState newState) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState newState) { }
        @Override public void onIceCandidate(IceCandidate candidate) { candidates.add(candidate); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onAddStream(org.webrtc.MediaStream stream) { }
        @Override public void onRemoveStream(org.webrtc.MediaStream stream) { }
        @Override public void onDataChannel(org.webrtc.DataChannel dataChannel) { }
        @Override public void onRenegotiationNeeded() { }
    }
}
