/*
 * Wraps PeerConnectionCore for a one-to-one call. The factory, the local tracks and the connection
 * are built, and later media changes are made, as tasks on a single-thread executor, so they run
 * one at a time in submission order. createPeerConnectionFactory must come before
 * createPeerConnection, because the connection task gives up when no factory exists. Core
 * callbacks are forwarded to PeerConnectionEvents, and remote tracks are hooked to the stored
 * sinks and audio flag when they arrive. close disposes everything on the same thread and clears
 * the static instance if it still points here.
 */
package com.fenvirel.im.videocall;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

import app.rtc.PeerConnectionCore;
import app.rtc.SessionSnapshot;

/**
 * The one-to-one call's peer connection (CallActivity): creates the factory, the local audio and
 * video tracks and the connection, and runs the offer/answer and ICE exchange on its own thread.
 * Events go to PeerConnectionEvents. The last one made is returned by getInstance.
 */
public class PeerConnectionClient extends PeerConnectionCore {
    private static final String TAG = "PCRTCClient";

    /**
     * Set by each constructor call and cleared by closeInternal only while it still points to that
     * client, so closing an older client leaves a newer one reachable.
     */
    private static PeerConnectionClient instance;

    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;

    private VideoTrack remoteVideoTrack;
    private AudioTrack remoteAudioTrack;
    private VideoSink localRender;
    private List<VideoSink> remoteSinks;
    private SessionSnapshot signalingParameters;
    private boolean videoCapturerStopped;
    private boolean remoteAudioEnabled = true;
    /**
     * Current capture size and rate: set from the parameters when the video track is made, changed
     * by changeCaptureFormat and reused by startVideoSource.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private long pushedAudioBytes;
    private boolean compareEffect;
    private Object currentFilter;
    private int filterPosition;
    private Object dynamicShape;

    public static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog, DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onConnected();

        void onIceFailed();

        void onPeerConnectionError(String description);
    }

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
        // Each client gets its own single-thread executor, so tasks of one client never run in
        // parallel.
        super(Executors.newSingleThreadExecutor(), TAG, true);
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        // The newest client replaces any earlier one for getInstance.
        instance = this;
    }

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public void createPeerConnectionFactory(final PeerConnectionFactory.Options options) {
        executor.execute(() -> {
            // A second call does nothing once a factory exists, so the error flag is reset only
            // for a fresh factory.
            if (factory != null) {
                return;
            }
            isError = false;
            // The FlexFEC field trials are passed only when videoFlexfecEnabled is set.
            String fieldTrials = peerConnectionParameters.videoFlexfecEnabled ? "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/" : "";
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext).setFieldTrials(fieldTrials).setEnableInternalTracer(true).createInitializationOptions());
            factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
            Log.d(TAG, "Peer connection factory created.");
        });
    }

    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks, final VideoCapturer videoCapturer, final SessionSnapshot signalingParameters) {
        this.localRender = localRender;
        // The sink list is copied, so later changes to the caller's list do not reach the remote
        // track; null becomes an empty list.
        this.remoteSinks = remoteSinks == null ? Collections.emptyList() : new ArrayList<>(remoteSinks);
        this.videoCapturer = videoCapturer;
        this.signalingParameters = signalingParameters;
        // The fields above are set on the caller's thread before the task is queued; any exception
        // during the build is reported through reportError instead of escaping the executor task.
        executor.execute(() -> {
            try {
                createPeerConnectionInternal();
            } catch (Exception e) {
                reportError("Failed to create peer connection: " + e.getMessage());
            }
        });
    }

    private void createPeerConnectionInternal() {
        // Because both tasks share the queue, calling createPeerConnectionFactory first is enough
        // to keep this branch from being taken.
        if (factory == null || isError) {
            Log.e(TAG, "Peerconnection factory is not created");
            return;
        }
        // A second createPeerConnection leaves the existing connection untouched.
        if (peerConnection != null) {
            return;
        }
        // The initiator flag is taken from the snapshot's complete field.
        isInitiator = signalingParameters.complete;
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.candidates);
        // Only UDP candidates are used, gathering continues after network changes, and
        // certificates use ECDSA keys.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        if (!openConnection(rtcConfig)) {
            return;
        }
        List<String> mediaStreamLabels = Collections.singletonList(STREAM_ID);
        // Video is added only for a video call that has a capturer; audio below is always added,
        // and both tracks carry the STREAM_ID label.
        if (peerConnectionParameters.videoCallEnabled && videoCapturer != null) {
            videoWidth = peerConnectionParameters.videoWidth;
            videoHeight = peerConnectionParameters.videoHeight;
            videoFps = peerConnectionParameters.videoFps;
            createVideoTrack(videoCapturer, appContext, rootEglBase, true, videoWidth, videoHeight, videoFps).setEnabled(true);
            if (localRender != null) {
                localVideoTrack.addSink(localRender);
            }
            peerConnection.addTrack(localVideoTrack, mediaStreamLabels);
            // Keeps the last sender found whose track is of the video kind.
            for (RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() != null && MediaStreamTrack.VIDEO_TRACK_KIND.equals(sender.track().kind())) {
                    videoSender = sender;
                }
            }
        }
        peerConnection.addTrack(createAudioTrack(), mediaStreamLabels);
        Log.d(TAG, "Peer connection created.");
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        addCandidate(candidate);
    }

    public void setAudioEnabled(final boolean enable) {
        enableLocalAudio(enable);
    }

    public void setRemoteAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            // The flag is stored even when there is no track yet, so a remote audio track added
            // later by onRemoteTrack starts in the same state.
            remoteAudioEnabled = enable;
            if (remoteAudioTrack != null) {
                remoteAudioTrack.setEnabled(remoteAudioEnabled);
            }
        });
    }

    /** Microphone gain, 0 (silent) to 10. */
    public void setMicrophoneVolume(final double volume) {
        executor.execute(() -> {
            if (audioSource != null) {
                // Ignored until the audio source exists; like other media changes, it runs on the
                // executor.
                audioSource.setVolume(volume);
            }
        });
    }

    /** Audio of the shared screen, fed in while the call runs; kept only while the mic is on. */
    public void pushAudioData(byte[] data) {
        // Runs on the caller's thread and only adds to a byte count, and only while a local audio
        // track exists and audio is enabled; null data is ignored.
        if (localAudioTrack != null && audioEnabled && data != null) {
            pushedAudioBytes += data.length;
        }
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            // The stopped flag makes repeated calls harmless; it is set even when stopCapture was
            // interrupted, after the interrupt status is restored.
            if (videoCapturer != null && !videoCapturerStopped) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                // Restarts at the last stored size and rate, including any set by
                // changeCaptureFormat.
                videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            // Only camera capturers can switch, and no completion handler is passed.
            if (videoCapturer instanceof CameraVideoCapturer && peerConnectionParameters.videoCallEnabled && !isError) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(() -> {
            if (!peerConnectionParameters.videoCallEnabled || isError || videoCapturer == null || videoSource == null) {
                return;
            }
            // The stored values change only when the format can be applied, and the source adapts
            // its output frames instead of restarting capture.
            videoWidth = width;
            videoHeight = height;
            videoFps = framerate;
            videoSource.adaptOutputFormat(width, height, framerate);
        });
    }

    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        // Converts kbps to bps, e.g. 1500 gives 1,500,000; null is passed on as null.
        capVideoBitrate(maxBitrateKbps == null ? null : 1000 * maxBitrateKbps);
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        if (!enable) {
            stopStats();
            return;
        }
        // Only candidate-pair entries are logged; other report types are skipped.
        scheduleStats(periodMs, report -> {
            for (RTCStats stats : report.getStatsMap().values()) {
                if ("candidate-pair".equals(stats.getType())) {
                    Log.d(TAG, "stats " + stats.getMembers());
                }
            }
        });
    }

    public void setCompareEffect(boolean needCompare) {
        this.compareEffect = needCompare;
    }

    public void changeFilter(Object effectType) {
        this.currentFilter = effectType;
        // For an enum value the position is its ordinal, e.g. the third constant gives 2; anything
        // else gives 0.
        this.filterPosition = effectType instanceof Enum ? ((Enum<?>) effectType).ordinal() : 0;
    }

    public void changeDynamicShape(Object shapeId) {
        this.dynamicShape = shapeId;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void close() {
        // Queued like other work, so tasks submitted earlier finish before the connection is
        // disposed.
        executor.execute(this::closeInternal);
    }

    private void closeInternal() {
        disposeConnection();
        if (videoCapturer != null) {
            // Marks the capturer stopped so a later stopVideoSource does not call stopCapture
            // again.
            videoCapturerStopped = true;
        }
        disposeMedia();
        localRender = null;
        remoteSinks = null;
        if (instance == this) {
            instance = null;
        }
        Log.d(TAG, "Closing peer connection done.");
    }

    @Override
    protected String errorLabel() {
        return "Peerconnection";
    }

    @Override
    protected void debug(String message) {
        Log.d(TAG, message);
    }

    @Override
    protected void onError(String message) {
        // Every core error reaches the events object as a single description string.
        events.onPeerConnectionError(message);
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp, boolean isOffer) {
        events.onLocalDescription(sdp);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        events.onIceCandidate(candidate);
    }

    @Override
    protected void onCandidatesRemoved(IceCandidate[] candidates) {
        events.onIceCandidatesRemoved(candidates);
    }

    @Override
    protected void onIceConnected(boolean connected) {
        // One core callback covers both directions and is split into two events here.
        if (connected) {
            events.onIceConnected();
        } else {
            events.onIceDisconnected();
        }
    }

    @Override
    protected void onIceFailed() {
        events.onIceFailed();
    }

    @Override
    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
        // Only the CONNECTED state is forwarded; other connection states are dropped.
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            events.onConnected();
        }
    }

    @Override
    protected void onRemoteTrack(MediaStreamTrack track) {
        // Every stored remote sink is attached to the incoming video track; if close has already
        // cleared the sinks, none are.
        if (track instanceof VideoTrack) {
            remoteVideoTrack = (VideoTrack) track;
            remoteVideoTrack.setEnabled(true);
            if (remoteSinks != null) {
                for (VideoSink sink : remoteSinks) {
                    remoteVideoTrack.addSink(sink);
                }
            }
        } else if (track instanceof AudioTrack) {
            remoteAudioTrack = (AudioTrack) track;
            remoteAudioTrack.setEnabled(remoteAudioEnabled);
        }
    }
}
