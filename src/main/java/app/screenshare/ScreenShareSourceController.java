/*
 * Builds and drives one video-only WebRTC peer connection for the session given by sessionId. It
 * forwards local SDP and ICE candidates to a CallStatsListener tagged with channel type 3, and
 * reports connection success, failure and round-trip time back to that listener. The connection is
 * created lazily, either when a connection is requested or when the first type-3 remote
 * description arrives. With the camera, this side sends the offer itself; otherwise it waits for a
 * remote offer and answers it. rtcClient, eglBase and renderer are the shared state cleared by
 * releaseResources and onDestroy, and attachRenderer needs eglBase, so it must run after
 * createPeerConnection.
 */
package app.screenshare;

import app.rtc.PeerConnectionClient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.screenshare.ScreenShareController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.call.CallEvents;
import app.call.CallStatsListener;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

public class ScreenShareSourceController implements PeerConnectionClient.PeerConnectionEvents, CallEvents {
    /**
     * The constructor makes this the only entry in videoSinks; it drops frames until
     * attachRenderer gives it a target.
     */
    private final ProxyVideoSink frameProxy = new ProxyVideoSink();
    private final List<VideoSink> videoSinks = new ArrayList<>();
    private PeerConnectionClient rtcClient;
    private EglBase eglBase;
    private SurfaceViewRenderer renderer;
    /**
     * A one-way latch: reportErrorOnce sets it and nothing resets it, so each instance reports at
     * most one error, and scheduleConnectionCheck will not start stats once it is set.
     */
    private boolean errorHandled;
    private VideoCapturer videoCapturer;
    /**
     * Passed to PeerConnectionParameters as the video width and height (480 by 640).
     */
    private int videoWidth = 480;
    private int videoHeight = 640;
    private boolean useCamera;
    private Context context;
    private long sessionId;
    private CallStatsListener listener;
    /**
     * Used both in the connection parameters and again by onLocalDescription after every local
     * description.
     */
    private int maxBitrate = 800;

    /**
     * A capturer is made only when camera is true; otherwise videoCapturer stays null and is
     * passed as null to the peer connection.
     */
    public ScreenShareSourceController(Context context, boolean camera, long sessionId, CallStatsListener l) {
        this.context = context;
        this.sessionId = sessionId;
        this.useCamera = camera;
        this.listener = l;
        videoSinks.add(frameProxy);
        if (useCamera) {
            // Camera2 is preferred when the device supports it; the true argument to
            // Camera1Enumerator is the WebRTC capture-to-texture flag.
            if (Camera2Enumerator.isSupported(context)) {
                videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
            } else {
                videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
            }
        }
    }

    /**
     * Makes two passes: front-facing devices first, then all others, skipping any device whose
     * createCapturer returns null. For devices [back, front] the front one is returned; with no
     * devices or no usable capturer the result is null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("SSSourceController", "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("SSSourceController", "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    private void releaseResources() {
        // Any exception is logged and swallowed, so callers such as disconnectWithError still go
        // on to notify the listener.
        try {
            eglBase = null;
            if (rtcClient != null) {
                rtcClient.close();
                rtcClient = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        } catch (Exception e) {
            Logger.error("SSSourceControllerkestrel Exception thread id: " + Thread.currentThread().getId() + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The message is only logged; the listener gets just the session id and fixed false flags.
     */
    private void disconnectWithError(String errorMessage) {
        Log.e("SSSourceController", "disconnectWithErrorMessage " + errorMessage);
        releaseResources();
        listener.onConnectionFailed(sessionId, false, false);
    }

    private void createPeerConnection() {
        // This EGL context is handed to the client and later used by attachRenderer to initialise
        // the renderer.
        eglBase = EglBase.create();
        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                true, false, false, false, videoWidth, videoHeight, 26, maxBitrate, "VP8",
                true, false, 10, "OPUS", false, false, false, false, false,
                false, false, false, false, null);
        rtcClient = new PeerConnectionClient(context, eglBase, peerConnectionParameters, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The factory must exist before createPeerConnection is called.
        rtcClient.createPeerConnectionFactory(options);
        rtcClient.setAudioEnabled(false);
        rtcClient.setVideoEnabled(true);
        rtcClient.setVideoOptions(true, false);
        List<PeerConnection.IceServer> mIceServers = new LinkedList<>();
        // The STUN and TURN addresses both come from the pending request URL held by the
        // ScreenShareController singleton; both servers use the same credentials and a secure TLS
        // certificate policy.
        String stunUrl = ChatConfig.getStunServerFromUrl(ScreenShareController.getInstance().pendingRequestUrl);
        String turnUrl = ChatConfig.getTurnServerFromUrl(ScreenShareController.getInstance().pendingRequestUrl);
        mIceServers.add(new PeerConnection.IceServer(stunUrl, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        mIceServers.add(new PeerConnection.IceServer(turnUrl, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        rtcClient.createPeerConnection(null, videoSinks, videoCapturer, mIceServers);
        // The camera side is the offerer; without the camera, onRemoteDescription answers the
        // other side's offer.
        if (useCamera) {
            rtcClient.createOffer();
        }
    }

    /**
     * onError may fire several times; only the first call tears down and reports failure.
     */
    private void reportErrorOnce(final String err) {
        if (!errorHandled) {
            errorHandled = true;
            disconnectWithError(err);
        }
    }

    private void scheduleConnectionCheck() {
        // Runs off the calling thread and polls stats with a 2000 interval, which arrive in
        // onStatsDelivered; it does nothing if the client was released or an error was already
        // handled.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (rtcClient != null && !errorHandled) {
                    rtcClient.startStatsEvents(2000);
                } else {
                    Log.w("SSSourceController", "Call is connected in closed or error state");
                }
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
        Logger.error("SSSourceControllerkestrel----onPeerConnectionClosed");
    }

    @Override
    public void onIceConnected() {
        Logger.error("SSSourceControlleronIceConnected");
    }

    @Override
    public void onIceDisconnected() {
        Logger.error("SSSourceControlleronIceDisconnected");
    }

    @Override
    public void onConnected(PeerConnectionClient client) {
        listener.onConnectionEstablished(sessionId, false, false);
        scheduleConnectionCheck();
    }

    @Override
    public void onReleaseRequested(int request) {
        releaseResources();
    }

    @Override
    public void onLocalDescription(PeerConnectionClient client, SessionDescription desc, boolean of) {
        // Local SDP is sent on channel type 3; the null check covers a release that happens
        // between callbacks.
        listener.sendSessionDescription(desc, 3, sessionId, of, false);
        if (rtcClient != null) {
            rtcClient.setVideoMaxBitrate(maxBitrate);
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {
    }

    @Override
    public void onLocalIceCandidate(PeerConnectionClient client, IceCandidate candidate) {
        // Each local candidate goes straight to the listener on channel type 3, with no batching.
        listener.sendIceCandidate(candidate, 3, sessionId, false);
    }

    @Override
    public void onSessionEnded() {
        releaseResources();
    }

    @Override
    public void onPauseChanged(boolean pause) {
        // Pausing stops the video source rather than closing the connection, so resuming restarts
        // capture on the same peer connection.
        if (pause) {
            pauseCall();
        } else {
            resumeCall();
        }
    }

    public void pauseCall() {
        if (rtcClient != null) {
            rtcClient.stopVideoSource();
        }
    }

    public void resumeCall() {
        if (rtcClient != null) {
            try {
                // Exceptions from restarting the source are printed and swallowed, so a failed
                // resume leaves the call paused.
                rtcClient.startVideoSource();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no null check, so it may only be called while a connection exists.
     */
    public void switchCamera() {
        rtcClient.switchCamera();
    }

    @Override
    public void onIntentReceived(Intent data) {

    }

    @Override
    public void onVideoStateChanged(boolean video, boolean call) {
    }

    @Override
    public boolean canReconnect() {
        // Returning false tells the caller this controller never reconnects.
        return false;
    }

    @Override
    public void onDestroy() {
        if (rtcClient != null) {
            rtcClient.close();
            rtcClient = null;
            eglBase = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] uselessCandidates) {

    }

    @Override
    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
        Map<String, RTCStats> map = rtcStatsReport.getStatsMap();
        for (String key : map.keySet()) {
            if (key.contains("RTCIceCandidatePair")) {
                Object t = map.get(key).getMembers().get("currentRoundTripTime");
                double delay = CommonUtils.parseDoubleOr(t, 0d);
                if (delay != 0) {
                    if (listener != null) {
                        listener.onRoundTripTime(delay);
                    }
                }
            }
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, int datatype) {
        switch (datatype) {
            case 3:
                if (rtcClient != null) {
                    rtcClient.addRemoteIceCandidate(candidate);
                } else {
                    Logger.error("SSSourceController onCandidate normalClient == null");
                    listener.onConnectionFailed(sessionId, false, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPeerConnectionDisconnected(PeerConnectionClient client) {
        Logger.error("SSSourceControllerkestrel----onDisconnected");
    }

    @Override
    public void attachRenderer(SurfaceViewRenderer renderer) {
        if (renderer != null) {
            renderer.init(eglBase.getEglBaseContext(), null);
            renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            renderer.setEnableHardwareScaler(false /* enabled */);
            renderer.setMirror(true);
            this.renderer = renderer;
            frameProxy.setTarget(renderer);
        }
    }

    @Override
    public void onError(PeerConnectionClient client, String descr) {
        reportErrorOnce(descr);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void onRemoteDescription(SessionDescription remoteSdp, boolean of, int dataChannelType) {
        Logger.error("SSSourceController onRemoteSDP rtcType:" + dataChannelType + "  isOffer:" + of);
        switch (dataChannelType) {
            case 3:
                if (rtcClient == null) {
                    createPeerConnection();
                }
                rtcClient.setRemoteDescription(remoteSdp);
                if (of) {
                    rtcClient.createAnswer();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
    }

    @Override
    public void onConnectionRequested(boolean video, boolean call) {
        if (rtcClient == null) {
            createPeerConnection();
        }
    }

    /**
     * Both methods are synchronized so that changing the target cannot interleave with a frame
     * being delivered from another thread.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("SSSourceController", "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
