/*
 * Runs a two-party camera call on its own single-thread executor, built on PeerConnectionCore.
 * setFactoryOptions initialises WebRTC and makes the factory, setConnectionParams fixes the role
 * and relay mode, and createPeerConnection then opens the connection, adds a microphone track and,
 * when video is allowed and a capturer is given, a camera track shown in the local sinks. Pause,
 * resume, camera switch and height changes are posted to the same executor, so they run after the
 * build. Core callbacks become Events calls, and close disposes the connection, the media and the
 * factory.
 */
package app.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * The two-party camera call inside a room (CallSourceController): one peer connection with the
 * local camera and microphone; remote video goes to the remote sink, the local preview to the
 * local sinks. Everything runs on the client's own thread; events go to Events.
 */
public class PeerConnectionClient extends PeerConnectionCore {
    private static final String TAG = "RoomPCClient";

    /**
     * Connection events are called on the client's executor; onStatsDelivered is called by the
     * library's stats callback.
     */
    public interface Events {
        void onLocalDescription(PeerConnectionClient client, SessionDescription sdp, boolean isOffer);

        /** A local candidate, to be sent to the other side. */
        void onRemoteIceCandidate(PeerConnectionClient client, IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        /** The connection is up. */
        void onChannelReady(PeerConnectionClient client);

        void onChannelStateChanged(int state);

        void onData(byte[] data);

        void onBitrateChanged(int first, int second, int third);

        void onPeerConnectionClosed();

        void onStatsDelivered(RTCStatsReport statsReport);

        void onError(PeerConnectionClient client, String errorMessage);

        void onIceConnected();

        void onIceDisconnected();

        void onDisconnected(PeerConnectionClient client);
    }

    /**
     * createPeerConnection and the media methods read videoCallEnabled, videoWidth, videoHeight
     * and videoFps; the other fields are held as given.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final boolean screenCapture;
        public final int videoWidthLow;
        public final int videoWidth;
        public final int videoFps;
        public final int videoHeight;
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
        public final String dataChannelLabel;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, boolean screenCapture, int videoWidthLow, int videoWidth, int videoFps, int videoHeight, String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog, String dataChannelLabel) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.screenCapture = screenCapture;
            this.videoWidthLow = videoWidthLow;
            this.videoWidth = videoWidth;
            this.videoFps = videoFps;
            this.videoHeight = videoHeight;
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
            this.dataChannelLabel = dataChannelLabel;
        }
    }

    private final Context appContext;
    private final EglBase eglBase;
    private final PeerConnectionParameters params;
    private final Events events;

    /**
     * Every remote video track is attached to it; null leaves remote video unattached.
     */
    private VideoSink remoteSink;
    /**
     * Read when the posted build runs; false skips the camera track.
     */
    private boolean videoEnabled = true;
    /**
     * false builds the camera track without starting capture and keeps resumeMedia from restarting
     * it.
     */
    private boolean captureEnabled = true;
    /**
     * Guards pauseMedia and resumeMedia so repeated calls do nothing.
     */
    private boolean mediaPaused;
    /**
     * Starts at params.videoHeight; setVideoHeight changes it for the capture format and for later
     * restarts.
     */
    private int videoHeight;

    // set by setConnectionParams
    private int playMode;
    private int role;
    private String peerTag;
    private long peerId;
    /**
     * Above 0 restricts ICE to relay candidates.
     */
    private int forceRelay;
    private String turnServer;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters params, Events events) {
        // Uses its own executor and oneSdpPerType false, so repeated local descriptions of one
        // type are accepted.
        super(Executors.newSingleThreadExecutor(), TAG, false);
        this.appContext = appContext;
        this.eglBase = eglBase;
        this.params = params;
        this.events = events;
        this.videoHeight = params.videoHeight;
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void setAudioEnabled(final boolean enabled) {
        // Posted; audioEnabled is also remembered so pause and resume restore it.
        enableLocalAudio(enabled);
    }

    public void setCaptureEnabled(boolean enabled) {
        this.captureEnabled = enabled;
    }

    /** Paused media starts paused (audio, video). */
    public void configureMedia(boolean audioPaused, boolean videoPaused) {
        // Call before createPeerConnection: a video pause only takes effect when the build reads
        // captureEnabled, while the audio pause goes through the executor.
        if (audioPaused) {
            setAudioEnabled(false);
        }
        if (videoPaused) {
            captureEnabled = false;
        }
    }

    /** Makes the factory with these options. */
    public void setFactoryOptions(final PeerConnectionFactory.Options options) {
        // A second call is ignored while a factory exists. Posting this ahead of
        // createPeerConnection on the same single thread is what lets the build find the factory.
        executor.execute(() -> {
            if (factory != null) {
                return;
            }
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions());
            factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        });
    }

    /** Place of this side: play mode, role (1 calls, 2 answers), tag, id, relay only, TURN server. */
    public void setConnectionParams(boolean reserved, int playMode, int role, String peerTag, long peerId, int forceRelay, String turnServer) {
        this.playMode = playMode;
        this.role = role;
        this.peerTag = peerTag;
        this.peerId = peerId;
        this.forceRelay = forceRelay;
        this.turnServer = turnServer;
        // Example: role 1 makes this side the initiator, 2 or any other value does not; a later
        // createOffer or createAnswer resets the flag to match.
        this.isInitiator = role == 1;
    }

    public void createPeerConnection(final VideoSink remoteSink, final List localSinks, final VideoCapturer capturer, final List<PeerConnection.IceServer> iceServers) {
        // The remote sink and capturer are stored on the caller's thread; the local sink list is
        // copied so later changes by the caller have no effect.
        this.remoteSink = remoteSink;
        this.videoCapturer = capturer;
        final List<VideoSink> sinks = localSinks == null ? Collections.emptyList() : new ArrayList<VideoSink>(localSinks);
        executor.execute(() -> {
            // reportError logs this, and onError fires only if no error was reported before.
            if (factory == null || isError) {
                reportError("Peer connection factory is not created");
                return;
            }
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
            config.iceTransportsType = forceRelay > 0 ? PeerConnection.IceTransportsType.RELAY : PeerConnection.IceTransportsType.ALL;
            if (!openConnection(config)) {
                return;
            }
            List<String> streamIds = Collections.singletonList(STREAM_ID);
            // The microphone track is always added; its enabled state follows audioEnabled.
            peerConnection.addTrack(createAudioTrack(), streamIds);
            // The camera track is built with the current videoHeight, starts capturing only if
            // captureEnabled, and is shown in each local sink before being added for sending.
            if (params.videoCallEnabled && videoEnabled && capturer != null) {
                createVideoTrack(capturer, appContext, eglBase, captureEnabled, params.videoWidth, videoHeight, params.videoFps);
                for (VideoSink sink : sinks) {
                    localVideoTrack.addSink(sink);
                }
                peerConnection.addTrack(localVideoTrack, streamIds);
            }
        });
    }

    /** A candidate of the other side. */
    public void addIceCandidate(final IceCandidate candidate) {
        addCandidate(candidate);
    }

    /** Height of the captured video from now on. */
    public void setVideoHeight(final int height) {
        // Posted; the source scales its output to the new height without restarting capture, and
        // the stored height is used by the next resumeMedia.
        executor.execute(() -> {
            videoHeight = height;
            if (videoSource != null) {
                videoSource.adaptOutputFormat(params.videoWidth, height, params.videoFps);
            }
        });
    }

    /** Stops sending camera and microphone (the call stays up). */
    public void pauseMedia() {
        // Stops capture and mutes the microphone track without touching audioEnabled; the
        // connection and its senders stay in place.
        executor.execute(() -> {
            if (mediaPaused) {
                return;
            }
            mediaPaused = true;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(false);
            }
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor thread still sees it.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    public void resumeMedia() {
        executor.execute(() -> {
            if (!mediaPaused) {
                return;
            }
            mediaPaused = false;
            if (localAudioTrack != null) {
                // Example: setAudioEnabled(false), pauseMedia, resumeMedia leaves the microphone
                // off, since audioEnabled is still false.
                localAudioTrack.setEnabled(audioEnabled);
            }
            if (videoCapturer != null && captureEnabled) {
                // Capture restarts at the current height, which setVideoHeight may have changed
                // during the pause.
                videoCapturer.startCapture(params.videoWidth, videoHeight, params.videoFps);
            }
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            // Only camera capturers can switch; for any other capturer nothing happens, and no
            // completion handler is passed.
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    /** Reads the connection's stats every periodMs and delivers them to onStatsDelivered. */
    public void scheduleCheck(int periodMs) {
        // The timer thread posts each collection to the executor; periodMs must be above 0 or
        // Timer.schedule throws.
        scheduleStats(periodMs, events::onStatsDelivered);
    }

    public void close() {
        executor.execute(() -> {
            // The connection goes first, then the sources, capturer and factory, and only then
            // onPeerConnectionClosed.
            disposeConnection();
            disposeMedia();
            events.onPeerConnectionClosed();
        });
    }

    @Override
    protected String errorLabel() {
        return "Peer " + peerId;
    }

    @Override
    protected void onError(String message) {
        // Fires once, for the first reportError, which includes a DTLS failure from the core's
        // default onDtlsFailed.
        events.onError(this, message);
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp, boolean isOffer) {
        events.onLocalDescription(this, sdp, isOffer);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        // Local candidates go out through onRemoteIceCandidate, the Events method for sending them
        // to the other side.
        events.onRemoteIceCandidate(this, candidate);
    }

    @Override
    protected void onCandidatesRemoved(IceCandidate[] candidates) {
        events.onIceCandidatesRemoved(candidates);
    }

    @Override
    protected void onIceConnected(boolean connected) {
        if (connected) {
            events.onIceConnected();
        } else {
            events.onIceDisconnected();
        }
    }

    @Override
    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
        // The state's ordinal is passed as an int, so its value follows the enum order in the
        // library. CONNECTED also gives onChannelReady and DISCONNECTED onDisconnected; FAILED is
        // handled in the core.
        events.onChannelStateChanged(state.ordinal());
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            events.onChannelReady(this);
        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED) {
            events.onDisconnected(this);
        }
    }

    @Override
    protected void onRemoteTrack(MediaStreamTrack track) {
        // Remote audio tracks are not touched here.
        if (track instanceof VideoTrack && remoteSink != null) {
            ((VideoTrack) track).addSink(remoteSink);
        }
    }
}
