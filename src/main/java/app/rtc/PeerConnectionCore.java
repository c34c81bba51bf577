/*
 * Holds one WebRTC peer connection and drives it on the given executor, with hooks the subclasses
 * report through. openConnection builds it and starts a queue for remote candidates; createOffer,
 * createAnswer and setRemoteDescription post to the library, and SDPObserver sets each created
 * description locally, then reports it or drains the queue depending on the side. PCObserver posts
 * most connection events to the executor before calling the hooks. reportError lets only the first
 * error reach onError and sets isError, which stops most later posted work. The dispose methods
 * free what a subclass made, the factory last.
 */
package app.rtc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * What the app's peer-connection clients share: one connection driven on the executor (offer,
 * answer, remote description, remote candidates held until both descriptions are set), the local
 * description set and then reported, the connection's events forwarded on the executor, one error
 * report, sender bitrate caps, stats, and the disposal of what a client made. The subclasses
 * report through the hooks.
 */
public abstract class PeerConnectionCore {
    /**
     * Stream id under which the clients add every local track.
     */
    protected static final String STREAM_ID = "ARDAMS";

    protected final ExecutorService executor;
    private final String tag;
    /**
     * True makes onCreateSuccess reject a local description whose type matches the last created
     * one.
     */
    private final boolean oneSdpPerType;
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();

    protected PeerConnectionFactory factory;
    protected PeerConnection peerConnection;
    protected DataChannel dataChannel;
    protected RtpSender videoSender;
    protected AudioSource audioSource;
    protected AudioTrack localAudioTrack;
    protected VideoSource videoSource;
    protected VideoTrack localVideoTrack;
    protected SurfaceTextureHelper textureHelper;
    protected VideoCapturer videoCapturer;
    protected boolean audioEnabled = true;
    protected boolean isInitiator;
    /**
     * Once set, posted operations skip their work and onError is not called again; nothing here
     * clears it.
     */
    protected boolean isError;
    /**
     * Non-null from openConnection until both descriptions are set; while non-null, remote
     * candidates wait here instead of going to the connection.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The last created local description, which onSetSuccess reports.
     */
    private SessionDescription localSdp;
    /**
     * Non-null while scheduled stats collection is running.
     */
    private Timer statsTimer;

    /** oneSdpPerType: a second local description of the same type is an error. */
    protected PeerConnectionCore(ExecutorService executor, String tag, boolean oneSdpPerType) {
        this.executor = executor;
        this.tag = tag;
        this.oneSdpPerType = oneSdpPerType;
    }

    /** On the executor: the local description, to be sent to the other side. */
    protected abstract void onLocalSdp(SessionDescription sdp, boolean isOffer);

    /** On the executor: a local candidate, to be sent to the other side. */
    protected abstract void onLocalCandidate(IceCandidate candidate);

    protected abstract void onCandidatesRemoved(IceCandidate[] candidates);

    /** On the executor: ICE connected (true) or disconnected (false). */
    protected abstract void onIceConnected(boolean connected);

    /**
     * By default an ICE failure counts as the one reported error.
     */
    protected void onIceFailed() {
        reportError("ICE connection failed.");
    }

    /** On the executor: every new state of the connection. */
    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
    }

    protected void onDtlsFailed() {
        reportError("DTLS connection failed.");
    }

    /** On the executor: a track of the other side. */
    protected abstract void onRemoteTrack(MediaStreamTrack track);

    protected void onRemoteDataChannel(DataChannel channel) {
    }

    /** On the executor, once: the first error. */
    protected abstract void onError(String message);

    /**
     * Prefix for the logged error line.
     */
    protected String errorLabel() {
        return "Peer connection";
    }

    /**
     * No-op by default; PCObserver sends state changes here.
     */
    protected void debug(String message) {
    }

    /** On the executor: makes the connection; false (the error reported) when none was made. */
    protected boolean openConnection(PeerConnection.RTCConfiguration config) {
        // All media share one transport, RTCP must be multiplexed, and Unified Plan semantics are
        // used.
        config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // A fresh queue per connection, so candidates arriving before the descriptions are held.
        queuedRemoteCandidates = new ArrayList<>();
        // factory must be set before this runs; a null result is reported and the caller stops.
        peerConnection = factory.createPeerConnection(config, pcObserver);
        if (peerConnection == null) {
            reportError("Failed to create peer connection");
            return false;
        }
        return true;
    }

    /** On the executor: the microphone track, from a new audio source. */
    protected AudioTrack createAudioTrack() {
        // Each call makes a new source and replaces the fields; the track starts in the
        // audioEnabled state.
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(audioEnabled);
        return localAudioTrack;
    }

    /** On the executor: the camera track fed by capturer, capturing from the start when start. */
    protected VideoTrack createVideoTrack(VideoCapturer capturer, Context context, EglBase eglBase, boolean start, int width, int height, int fps) {
        // The texture helper gets its own thread named CaptureThread, and a null EGL context when
        // eglBase is null.
        textureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase == null ? null : eglBase.getEglBaseContext());
        videoSource = factory.createVideoSource(capturer.isScreencast());
        // The capturer is initialized with the source's observer before startCapture, so captured
        // frames reach the track.
        capturer.initialize(textureHelper, context, videoSource.getCapturerObserver());
        if (start) {
            capturer.startCapture(width, height, fps);
        }
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        return localVideoTrack;
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // Makes this side the initiator whatever was set before, which decides how
                // onSetSuccess treats each description.
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, new MediaConstraints());
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // Makes this side the answerer, so onSetSuccess reports the local answer and then
                // drains queued candidates.
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, new MediaConstraints());
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // The result arrives in onSetSuccess; for the initiator this is the step that
                // drains the queued candidates.
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /** A candidate of the other side; kept until both descriptions are set. */
    protected void addCandidate(final IceCandidate candidate) {
        // Posted so it runs in order with the description calls; dropped when there is no
        // connection or an error was reported.
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /**
     * Adds held candidates in arrival order, then clears the queue so later candidates go straight
     * to the connection.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    protected void enableLocalAudio(final boolean enabled) {
        // audioEnabled is kept even without a track, so createAudioTrack and resumeMedia use it
        // later.
        executor.execute(() -> {
            audioEnabled = enabled;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enabled);
            }
        });
    }

    /** Caps the video sender at bps (null lifts the cap). */
    protected void capVideoBitrate(final Integer bps) {
        executor.execute(() -> {
            // Does nothing until a video sender exists.
            if (peerConnection != null && videoSender != null && !isError) {
                capBitrate(videoSender, bps);
            }
        });
    }

    /**
     * Sets the same cap on every encoding and writes the parameters back. Example: 800000 caps
     * each encoding at 800 kbps; null removes the cap.
     */
    protected static void capBitrate(RtpSender sender, Integer bps) {
        RtpParameters parameters = sender.getParameters();
        for (RtpParameters.Encoding encoding : parameters.encodings) {
            encoding.maxBitrateBps = bps;
        }
        sender.setParameters(parameters);
    }

    protected void collectStats(final RTCStatsCollectorCallback callback) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // The callback is called by the library, not on the executor.
                peerConnection.getStats(callback);
            }
        });
    }

    /** Collects the stats every periodMs until stopStats. */
    protected void scheduleStats(int periodMs, final RTCStatsCollectorCallback callback) {
        // Replaces any running timer. The first collection is immediate (delay 0), then one every
        // periodMs; the timer thread only posts, so getStats still runs on the executor.
        stopStats();
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                collectStats(callback);
            }
        }, 0, periodMs);
    }

    protected void stopStats() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /** On the executor: disposes the data channel and the connection. */
    protected void disposeConnection() {
        // Stats stop first so no collection is posted against a disposed connection; the data
        // channel is disposed before the connection it belongs to.
        stopStats();
        if (dataChannel != null) {
            dataChannel.dispose();
            dataChannel = null;
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    /** On the executor: disposes the media this client made, the factory last. */
    protected void disposeMedia() {
        // The audio source goes first, then the capturer is stopped and disposed before its video
        // source and texture helper, and the factory that made them goes last.
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    protected void reportError(final String message) {
        // Logged on the caller's thread, so every error is logged even though only the first
        // reaches onError.
        Log.e(tag, errorLabel() + " error: " + message);
        executor.execute(() -> {
            // Checked on the executor, so two errors from different threads still yield a single
            // onError.
            if (!isError) {
                isError = true;
                onError(message);
            }
        });
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            debug("SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            // CONNECTED and DISCONNECTED map to onIceConnected and FAILED to onIceFailed; other
            // states only reach debug.
            executor.execute(() -> {
                debug("IceConnectionState: " + newState);
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    onIceConnected(true);
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    onIceConnected(false);
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    onIceFailed();
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                debug("PeerConnectionState: " + newState);
                // The hook sees every state, FAILED included, before onDtlsFailed runs for it.
                onConnectionState(newState);
                if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    onDtlsFailed();
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            debug("IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            debug("IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Posted so candidates reach the hook in executor order with the description steps.
            executor.execute(() -> onLocalCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> onCandidatesRemoved(candidates));
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel channel) {
            // Not posted: the hook runs on the library's callback thread.
            onRemoteDataChannel(channel);
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
            // Each added remote track is posted to onRemoteTrack; the streams are ignored.
            executor.execute(() -> onRemoteTrack(receiver.track()));
        }
    }

    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Runs where the library calls it, before anything is posted. With oneSdpPerType, a
            // second offer after an offer (or answer after an answer) is reported as an error and
            // never set.
            if (oneSdpPerType && localSdp != null && localSdp.type == origSdp.type) {
                reportError("Multiple SDP create.");
                return;
            }
            // A copy with the same type and text is stored for reporting and set as the local
            // description.
            final SessionDescription sdp = new SessionDescription(origSdp.type, origSdp.description);
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // Initiator: the first success is the local offer with no remote yet, so it is
                // reported; the next is the remote answer, so queued candidates are drained.
                // Answerer: setting the remote offer finds no local description and does nothing;
                // setting the local answer reports it, then drains.
                if (isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) {
                        onLocalSdp(localSdp, true);
                    } else {
                        drainCandidates();
                    }
                } else if (peerConnection.getLocalDescription() != null) {
                    onLocalSdp(localSdp, false);
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Create and set failures both end in the single reported error.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
