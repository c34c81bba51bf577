/*
 * Runs the WebRTC engines in-process on both ends of a call, wiring each side's signaling
 * callbacks straight into the other side's engine. The multi-party test keeps its two
 * MultiCallManager instances in the static array pair, indexed by member id; relay(from) forwards
 * every offer, answer and candidate to pair[peerId], tagged with the sender. The camera test keeps
 * its two CallSourceController instances in the static array sides, and each Side listener
 * forwards to sides[other]. Both tests poll, idling the main looper between short sleeps, until
 * the connection callbacks fire, then tear the engines down. The capturer and parser tests each
 * check a single call with no peer.
 */
package app.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.fenvirel.im.videocall.RtcScreenCapturerAndroid;
import com.fenvirel.im.webrtc.model.IceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.call.CallSourceController;
import app.session.CallStatsListener;
import videocall.IceCandidateParser;

/**
 * The call engines the rooms use, each driven the way its room screen drives it, with the two
 * sides' signals handed across as the room socket would: the multi-party engine (one peer per
 * member), the one-to-one camera source, the screen capturer, and the ICE candidate parser.
 */
@RunWith(RobolectricTestRunner.class)
public class CallEnginesTest {
    /**
     * The shared Robolectric application, used for permission grants, the engines' context and
     * reading started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The media events of one room member: which peers came up. */
    static class Member implements MultiCallManager.MediaEventListener {
        /**
         * Maps each peer id to the last up or down status reported; it is a concurrent map because
         * engine callbacks write to it while the test thread reads it.
         */
        final Map<Long, Boolean> status = new ConcurrentHashMap<>();
        @Override public void onMessage(String message) { }
        @Override public void onPeerError(long peerId) { }
        @Override public void onData(long peerId, byte[] data) { }
        @Override public void onPeerDisconnected(long peerId, boolean closed, String reason) { }
        @Override public void onPeerStatus(long peerId, boolean up) { status.put(peerId, up); }
    }

    /**
     * Size 3 lets member ids 1 and 2 index the array directly, leaving slot 0 unused; it is static
     * so the relay callbacks can reach it.
     */
    private static MultiCallManager[] pair = new MultiCallManager[3];

    /** Signals of member `from` go to member `to`, as CinemaActivity relays them through the room socket. */
    private static PeerCallback relay(final int from) {
        return new PeerCallback() {
            // peerId names the receiving member and from names the sender; for example, member 1
            // offering to peer 2 ends in pair[2].setRemoteDescription(1, sdp).
            @Override public void onOffer(long peerId, SessionDescription sdp) { pair[(int) peerId].setRemoteDescription(from, sdp); }
            @Override public void onAnswer(long peerId, SessionDescription sdp) { pair[(int) peerId].setRemoteDescription(from, sdp); }
            @Override public void onIceCandidate(long peerId, IceCandidate candidate) { pair[(int) peerId].addRemoteIceCandidate(from, candidate); }
        };
    }

    @Test
    public void roomMembersConnectOnePeerEach() throws Exception {
        // The permissions are granted before either engine is built.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Member one = new Member();
        Member two = new Member();
        // Both engines share room 88 and the same settings; only the relay and the listener
        // differ.
        pair[1] = new MultiCallManager(activity, app, relay(1), null, null, false, 88L, 2, one);
        pair[2] = new MultiCallManager(activity, app, relay(2), null, null, false, 88L, 2, two);
        // the members join the room's call once their engines are up (the factory is made on the engine's thread)
        java.lang.reflect.Field factory = MultiCallManager.class.getDeclaredField("connectionFactory");
        factory.setAccessible(true);
        // Waits up to about two seconds (100 × 20 ms) until both engines have set
        // connectionFactory.
        for (int i = 0; i < 100 && (factory.get(pair[1]) == null || factory.get(pair[2]) == null); i++) {
            Thread.sleep(20);
        }
        // Member 2's peer for member 1 is added before member 1's peer for member 2, so the
        // receiving peer exists by the time member 1's signals come through relay; the second
        // argument differs between the two sides.
        pair[2].addPeerConnection(1, false, false, 0, "127.0.0.1", "t");
        pair[1].addPeerConnection(2, true, false, 0, "127.0.0.1", "t");
        // Runs up to 100 rounds of a looper idle plus a 50 ms sleep, about five seconds, and stops
        // once each member has reported the other as up.
        for (int i = 0; i < 100 && !(Boolean.TRUE.equals(one.status.get(2L)) && Boolean.TRUE.equals(two.status.get(1L))); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, one.status.get(2L));
        assertEquals(Boolean.TRUE, two.status.get(1L));
        pair[1].disconnect();
        pair[2].disconnect();
    }

    /**
     * Slot 0 holds the caller's controller and slot 1 the callee's; Side.other indexes into this
     * array.
     */
    private static CallSourceController[] sides = new CallSourceController[2];

    /** One side's camera-call listener: its signals go to the other side, as MusicPrivateActivity relays them. */
    static class Side implements CallStatsListener {
        final int other;
        final CountDownLatch connected = new CountDownLatch(1);

        Side(int other) {
            this.other = other;
        }

        @Override public void sendSessionDescription(SessionDescription sdp, int rtcType, long callId, boolean isOffer, boolean uuidExists) {
            // The description goes straight to the other side's controller with the same isOffer
            // flag and rtc type.
            sides[other].onRemoteDescription(sdp, isOffer, rtcType);
        }
        @Override public void sendIceCandidate(IceCandidate candidate, int rtcType, long callId, boolean rtcExists) {
            // Each gathered candidate is handed to the other side through onLocalIceCandidate, the
            // method this wiring uses to deliver it.
            sides[other].onLocalIceCandidate(candidate, rtcType);
        }
        /**
         * The latch starts at 1, so a single connected callback releases every await on it.
         */
        @Override public void notifyCallConnected(long callId, boolean p2pConnected, boolean uuidExists) { connected.countDown(); }
        @Override public void notifyCallEnded(long callId, boolean p2pConnected, boolean uuidExists) { }
        @Override public void onRttUpdated(double rtt) { }
    }

    @Test
    public void cameraCallInsideARoomConnects() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the controllers find a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, front);
        Side caller = new Side(1);
        Side callee = new Side(0);
        // The callee's controller is created and reconnected before the caller's, so sides[1] is
        // already in place when the caller's signals arrive.
        sides[1] = new CallSourceController(app, false, 11L, callee);
        sides[0] = new CallSourceController(app, true, 12L, caller);
        sides[1].onReconnect(false, false);
        sides[0].onReconnect(false, false);
        for (int i = 0; i < 100 && (caller.connected.getCount() > 0 || callee.connected.getCount() > 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The loop above did the real waiting; the one-second await only confirms that both
        // latches reached zero.
        assertTrue(caller.connected.await(1, TimeUnit.SECONDS));
        assertTrue(callee.connected.await(1, TimeUnit.SECONDS));
        sides[0].releaseAll();
        sides[1].releaseAll();
    }

    @Test
    public void screenCapturerStartsItsRecordService() {
        RtcScreenCapturerAndroid capturer = new RtcScreenCapturerAndroid(new Intent(), null);
        CapturerObserver observer = new CapturerObserver() {
            @Override public void onCapturerStarted(boolean success) { }
            @Override public void onCapturerStopped() { }
            @Override public void onFrameCaptured(VideoFrame frame) { }
        };
        capturer.initialize(SurfaceTextureHelper.create("capture", EglBase.create().getEglBaseContext()), app, observer);
        // Starting capture at 720×1280 and 15 fps must start ScreenRecordService with
        // ACTION_START.
        capturer.startCapture(720, 1280, 15);
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(RtcScreenCapturerAndroid.ScreenRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals(RtcScreenCapturerAndroid.ScreenRecordService.ACTION_START, started.getAction());
        assertTrue(capturer.isScreencast());
    }

    @Test
    public void candidateLineIsParsedIntoAddresses() {
        IceInfo info = new IceInfo();
        // The parser reads the transport and the type after "typ", joins the connection address
        // with its port into addr, and joins the values after raddr and rport the same way into
        // raddr.
        IceCandidateParser.parseCandidate(info,
                "candidate:9 1 udp 1686052607 203.0.113.5 40000 typ srflx raddr 192.168.1.2 rport 50000 generation 0");
        assertEquals("udp", info.getTran());
        assertEquals("srflx", info.getType());
        assertEquals("203.0.113.5:40000", info.getAddr());
        assertEquals("192.168.1.2:50000", info.getRaddr());
    }
}
