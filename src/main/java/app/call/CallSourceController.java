/*
 * Runs one two-party WebRTC call. The constructor only picks a camera capturer. The
 * PeerConnectionClient is built later by createPeerClient, on the first rtcType 3 remote
 * description or on a reconnect. Local SDP and candidates reported by the client go out through
 * the CallStatsListener, and incoming ones are fed back into the client. Video reaches the
 * renderers through two ProxyVideoSink objects, so the connection can start before any renderer is
 * attached. The renderer setters need eglBase, so they must run after createPeerClient.
 * releaseResources and releaseAll tear everything down.
 */
package app.call;

import app.rtc.MultiCallManager;
import app.rtc.PeerConnectionClient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

import com.fenvirel.im.chat.ChatConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.session.CallEvents;
import app.session.CallStatsListener;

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

public class CallSourceController implements PeerConnectionClient.Events, CallEvents {

    private Context context;

    private long callId;

    /**
     * Decides whether createPeerClient sends an offer, and which role value (1 for caller, 2
     * otherwise) goes to setConnectionParams.
     */
    private boolean isCaller;
    private boolean videoEnabled;
    /**
     * Set to 640 by 800 in the constructor; videoHeight is applied to the client again after each
     * local description.
     */
    private int videoWidth;
    private int videoHeight;

    private EglBase eglBase;
    /**
     * Held in sinks as its only element and handed to the client as the local sink list; it drops
     * frames until setLocalRenderer gives it a target.
     */
    private final ProxyVideoSink localSinkProxy = new ProxyVideoSink();
    private final List sinks = new ArrayList();
    private final ProxyVideoSink remoteSinkProxy = new ProxyVideoSink();
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;

    private PeerConnectionClient peerClient;
    private VideoCapturer videoCapturer;
    /**
     * Latch for reportErrorOnce; once set, scheduleConnectionCheck also stops scheduling checks.
     */
    private boolean errorReported;

    /**
     * Passed beside videoWidth into PeerConnectionParameters.
     */
    private int videoWidthLow = 480;

    /**
     * When null, createPeerClient uses an empty server url and a forceRelay of 0.
     */
    private MultiCallManager.PeerInfo turnConfig;
    private CallStatsListener callListener;

    /**
     * No peer connection exists yet. videoCapturer may end up null if no camera yields a capturer.
     */
    public CallSourceController(Context context, boolean isCaller, long callId, CallStatsListener listener) {
        this.videoEnabled = true;
        this.videoWidth = 640;
        this.videoHeight = 800;
        this.context = context;
        this.callId = callId;
        this.isCaller = isCaller;
        this.callListener = listener;
        this.sinks.add(localSinkProxy);
        // Camera1Enumerator(true) is used only when the device does not support the Camera2 API.
        if (Camera2Enumerator.isSupported(context)) {
            videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }
    }


    /**
     * Makes two passes over the device names: front-facing cameras first, then the rest, returning
     * the first non-null capturer. With devices [back, front], the first pass returns the front
     * one. With no devices, or if every createCapturer returns null, the result is null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        String[] names = deviceNames;
        int count = deviceNames.length;

        String deviceName;
        CameraVideoCapturer videoCapturer;
        for(int index = 0; index < count; ++index) {
            deviceName = names[index];
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("SSSourceController", "Creating front facing camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, (CameraVideoCapturer.CameraEventsHandler)null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // The second pass reuses the same name array and considers only cameras that are not
        // front-facing.
        names = deviceNames;
        count = deviceNames.length;

        for(int index = 0; index < count; ++index) {
            deviceName = names[index];
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("SSSourceController", "Creating other camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, (CameraVideoCapturer.CameraEventsHandler)null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Forwards frames to a target that can be swapped while frames flow. Both methods are
     * synchronized, so a frame never reaches a target that is being replaced mid-call.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        ProxyVideoSink() {
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (this.target == null) {
                Logging.d("SSSourceController", "Dropping frame in proxy because target is null.");
            } else {
                this.target.onFrame(frame);
            }
        }

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }
    }


    /**
     * eglBase is detached first but released last, after both renderers that were initialized with
     * its context. Any exception is logged and swallowed, so disconnectWithError still goes on to
     * notify the listener.
     */
    private void releaseResources() {
        try {
            EglBase oldEglBase = this.eglBase;
            this.eglBase = null;
            if (this.peerClient != null) {
                this.peerClient.close();
                this.peerClient = null;
            }

            if (this.localRenderer != null) {
                this.localRenderer.release();
                this.localRenderer = null;
            }

            if (this.remoteRenderer != null) {
                this.remoteRenderer.release();
                this.remoteRenderer = null;
            }

            if (oldEglBase != null) {
                oldEglBase.release();
            }
        } catch (Exception e) {
            Logger.error("SSSourceControllerkestrel Exception thread id: " + Thread.currentThread().getId() + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Tears down local resources, then reports the call as ended to the listener.
     */
    private void disconnectWithError(String error) {
        Log.e("SSSourceController", "disconnectWithErrorMessage " + error);
        this.releaseResources();
        this.callListener.notifyCallEnded(this.callId, false, false);
    }

    /**
     * Creates a new EglBase on every call; onReconnect releases the previous one before calling
     * this.
     */
    private void createPeerClient() {
        this.eglBase = EglBase.create();
        // The parameters include videoWidthLow, videoWidth and videoHeight, VP8 as the video codec
        // and OPUS as the audio codec; the remaining flags are fixed.
        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(true, false, false, false, this.videoWidthLow, this.videoWidth, 26, this.videoHeight, "VP8", true, false, 10, "OPUS", false, false, false, false, false, false, false, false, false, (String)null);
        this.peerClient = new PeerConnectionClient(this.context, this.eglBase, peerConnectionParameters, (PeerConnectionClient.Events)this);
        this.peerClient.setVideoEnabled(this.videoEnabled);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        this.peerClient.setFactoryOptions(options);
        this.peerClient.setAudioEnabled(true);
        this.peerClient.setCaptureEnabled(true);
        this.peerClient.configureMedia(false, false);
        List iceServers = new LinkedList();

        String turnUrl = "";
        int numRale = 0;

        // The relay count and server url come from turnConfig, so setTurnConfig must run before
        // this method to take effect.
        if (this.turnConfig != null){
            numRale = turnConfig.forceRelay;
            turnUrl = turnConfig.serverUrl;
        }

        // The stun and turn addresses are both derived from the same url and share the same
        // credentials.
        String turnServer  = ChatConfig.getStunServerFromUrl(turnUrl);
        String relayServer = ChatConfig.getTurnServerFromUrl(turnUrl);
        app.util2.Logger.debug("kestrel 影视厅双人视频使用的中继 frelay: " + numRale + "  turn: " + relayServer);

        iceServers.add(new PeerConnection.IceServer(turnServer, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        iceServers.add(new PeerConnection.IceServer(relayServer, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));

        // The relay count and the turn server are also passed directly to the client.
        this.peerClient.setConnectionParams(false, 4,
                (this.isCaller ? 1 : 2), "", callId, numRale, relayServer);
        // The proxies are passed instead of renderers, so the connection can start before the UI
        // supplies views.
        this.peerClient.createPeerConnection(remoteSinkProxy, this.sinks, this.videoCapturer, iceServers);

        // Only the caller offers; the callee answers in onRemoteDescription once the offer
        // arrives.
        if (this.isCaller) {
            this.peerClient.createOffer();
        }
    }

    /**
     * The first error tears the call down and notifies the listener; later errors are ignored.
     */
    private void reportErrorOnce(String message) {
        if (!this.errorReported) {
            this.errorReported = true;
            disconnectWithError(message);
        }
    }

    /**
     * Reads peerClient only when the worker runs, because the client may have been closed or an
     * error reported after scheduling.
     */
    private void scheduleConnectionCheck() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient client = CallSourceController.this.peerClient;
                if (client != null && !errorReported) {
                    client.scheduleCheck(1000);
                } else {
                    Log.w("SSSourceController", "Call is connected in closed or error state");
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onCallIntent(Intent data) {

    }

    /**
     * Ignores any rtcType other than 3. On the callee side, the first offer arriving here is what
     * creates the peer client.
     */
    @Override
    public void onRemoteDescription(SessionDescription sdp, boolean isOffer, int rtcType) {
        Logger.error("SSSourceController onRemoteSDP rtcType:"+rtcType+"  isOffer:" + isOffer);
        if (rtcType == 3) {
            if (this.peerClient == null) {
                this.createPeerClient();
            }

            this.peerClient.setRemoteDescription(sdp);
            // The answer is created only after the remote offer has been set, as WebRTC requires.
            if (isOffer) {
                this.peerClient.createAnswer();
            }
        }

    }

    /**
     * Sends each local offer or answer to the listener as type 3, then reapplies videoHeight.
     */
    @Override
    public void onLocalDescription(PeerConnectionClient client, SessionDescription sdp, boolean isOffer) {
        this.callListener.sendSessionDescription(sdp, 3, this.callId, isOffer, false);
        if (this.peerClient != null) {
            this.peerClient.setVideoHeight(this.videoHeight);
        }
    }

    /**
     * Candidates reported by the client are forwarded to the listener for the other side.
     */
    @Override
    public void onRemoteIceCandidate(PeerConnectionClient client, IceCandidate candidate) {
        this.callListener.sendIceCandidate(candidate, 3, this.callId, false);
    }


    /**
     * Candidates of type 3 are added to the client. If none exists yet, the call is ended instead
     * of dropping the candidate silently.
     */
    @Override
    public void onLocalIceCandidate(IceCandidate candidate, int rtcType) {
        if (rtcType == 3) {
            PeerConnectionClient client = this.peerClient;
            if (client == null) {
                Logger.error("SSSourceController onCandidate normalClient == null");
                this.callListener.notifyCallEnded(this.callId, false, false);
                return;
            }
            client.addIceCandidate(candidate);
        }
    }

    @Override
    public void onCallStopped(int reason) {
        this.releaseResources();
    }

    /**
     * Reports the call as connected first, then starts the periodic connection check.
     */
    @Override
    public void onChannelReady(PeerConnectionClient client) {
        this.callListener.notifyCallConnected(this.callId, false, false);
        this.scheduleConnectionCheck();
    }

    @Override
    public void onChannelStateChanged(int state) {

    }

    @Override
    public void onData(byte[] data) {

    }

    @Override
    public void onBitrateChanged(int first, int second, int third) {

    }


    /**
     * Closes the old client and releases its EglBase before rebuilding. On the caller side, the
     * rebuild sends a fresh offer.
     */
    @Override
    public void onReconnect(boolean first, boolean second) {
        if (this.peerClient != null) {
            this.peerClient.close();
            this.peerClient = null;
        }
        if (this.eglBase != null) {
            this.eglBase.release();
            this.eglBase = null;
        }
        this.createPeerClient();
    }

    @Override
    public void onPeerConnectionClosed() {
        Logger.error("SSSourceControllerkestrel----onPeerConnectionClosed");
    }

    /**
     * Scans every stats entry whose key contains "RTCIceCandidatePair" and parses
     * currentRoundTripTime, using 0.0 if parsing fails. Zero values are skipped, so a pair without
     * a measured rtt reports nothing, and several pairs produce several updates.
     */
    @Override
    public void onStatsDelivered(RTCStatsReport statsReport) {
        Map statsMap = statsReport.getStatsMap();
        Iterator keys = statsMap.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            if (key.contains("RTCIceCandidatePair")) {
                double rtt = CommonUtils.parseDoubleOr(((RTCStats)statsMap.get(key)).getMembers().get("currentRoundTripTime"), 0.0D);
                if (rtt != 0.0D && this.callListener != null) {
                    this.callListener.onRttUpdated(rtt);
                }
            }
        }

    }

    @Override
    public void onError(PeerConnectionClient client, String errorMessage) {
        this.reportErrorOnce(errorMessage);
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
    public void onDisconnected(PeerConnectionClient client) {
        Logger.error("SSSourceControllerkestrel----onDisconnected");
    }

    @Override
    public void onCallClosed() {
        releaseResources();
    }

    /**
     * Maps the audio toggle onto pausing or resuming the client's media as a whole.
     */
    @Override
    public void onAudioToggled(boolean enabled) {
        if (enabled) {
            this.resumeMedia();
        } else {
            this.pauseMedia();
        }

    }

    @Override
    public void onVideoToggled(boolean first, boolean second) {
    }

    @Override
    public boolean isSharing() {
        return false;
    }


    /**
     * Unlike releaseResources, this detaches and releases eglBase only when a peer client existed.
     * Renderers are still released before the EglBase.
     */
    @Override
    public void releaseAll() {
        EglBase oldEglBase = null;
        if (this.peerClient != null) {
            this.peerClient.close();
            this.peerClient = null;
            oldEglBase = this.eglBase;
            this.eglBase = null;
        }

        if (this.localRenderer != null) {
            this.localRenderer.release();
            this.localRenderer = null;
        }

        if (this.remoteRenderer != null) {
            this.remoteRenderer.release();
            this.remoteRenderer = null;
        }

        if (oldEglBase != null) {
            oldEglBase.release();
        }

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    public void resumeMedia() {
        if (this.peerClient != null) {
            this.peerClient.resumeMedia();
        }

    }

    public void pauseMedia() {
        if (this.peerClient != null) {
            this.peerClient.pauseMedia();
        }

    }

    /**
     * Needs eglBase, so it must run after createPeerClient. Setting the proxy target is what
     * starts local frames flowing to the view; a null renderer is ignored.
     */
    @Override
    public  void setLocalRenderer(SurfaceViewRenderer localRenderer){
        if (localRenderer != null){
            localRenderer.init(this.eglBase.getEglBaseContext(), null);
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            localRenderer.setEnableHardwareScaler(false);
            localRenderer.setMirror(true);
            this.localRenderer = localRenderer;
            this.localSinkProxy.setTarget(localRenderer);
        }
    }

    /**
     * Same setup as the local view, mirroring included; frames then start flowing from
     * remoteSinkProxy.
     */
    public  void setRemoteRenderer(SurfaceViewRenderer remoteRenderer){
        if (remoteRenderer != null){
            remoteRenderer.init(this.eglBase.getEglBaseContext(), null);
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteRenderer.setEnableHardwareScaler(false);
            remoteRenderer.setMirror(true);
            this.remoteRenderer = remoteRenderer;
            this.remoteSinkProxy.setTarget(remoteRenderer);
        }
    }

    public void setTurnConfig(MultiCallManager.PeerInfo turnConfig){
        this.turnConfig = turnConfig;
    }

    /**
     * Requires a peer client to exist.
     */
    public void switchCamera(){
        this.peerClient.switchCamera();
    }
}
