package app.rtc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The two-party camera call inside a room (CallSourceController): one peer connection with the
 * local camera and microphone; remote video goes to the remote sink, the local preview to the
 * local sinks. Everything runs on the client's own thread; events go to Events.
 */
public class PeerConnectionClient {
    private static final String TAG = "RoomPCClient";
    private static final String STREAM_ID = "ARDAMS";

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

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase eglBase;
    private final PeerConnectionParameters params;
    private final Events events;
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private SurfaceTextureHelper textureHelper;
    private VideoCapturer videoCapturer;
    private VideoSink remoteSink;
    private List<IceCandidate> queuedRemoteCandidates;
    private SessionDescription localSdp;
    private Timer checkTimer;
    private boolean isInitiator;
    private boolean isError;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean captureEnabled = true;
    private boolean mediaPaused;
    private int videoHeight;

    // set by setConnectionParams
    private int playMode;
    private int role;
    private String peerTag;
    private long peerId;
    private int forceRelay;
    private String turnServer;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters params, Events events) {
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
        executor.execute(() -> {
            audioEnabled = enabled;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enabled);
            }
        });
    }

    public void setCaptureEnabled(boolean enabled) {
        this.captureEnabled = enabled;
    }

    /** Paused media starts paused (audio, video). */
    public void configureMedia(boolean audioPaused, boolean videoPaused) {
        if (audioPaused) {
            setAudioEnabled(false);
        }
        if (videoPaused) {
            captureEnabled = false;
        }
    }

    /** Makes the factory with these options. */
    public void setFactoryOptions(final PeerConnectionFactory.Options options) {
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
        this.isInitiator = role == 1;
    }

    public void createPeerConnection(final VideoSink remoteSink, final List localSinks, final VideoCapturer capturer, final List<PeerConnection.IceServer> iceServers) {
        this.remoteSink = remoteSink;
        this.videoCapturer = capturer;
        final List<VideoSink> sinks = localSinks == null ? Collections.emptyList() : new ArrayList<VideoSink>(localSinks);
        executor.execute(() -> {
            if (factory == null || isError) {
                reportError("Peer connection factory is not created");
                return;
            }
            queuedRemoteCandidates = new ArrayList<>();
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
            config.iceTransportsType = forceRelay > 0 ? PeerConnection.IceTransportsType.RELAY : PeerConnection.IceTransportsType.ALL;
            config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(config, pcObserver);
            if (peerConnection == null) {
                reportError("Failed to create peer connection");
                return;
            }
            List<String> streamIds = Collections.singletonList(STREAM_ID);
            audioSource = factory.createAudioSource(new MediaConstraints());
            localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            localAudioTrack.setEnabled(audioEnabled);
            peerConnection.addTrack(localAudioTrack, streamIds);
            if (params.videoCallEnabled && videoEnabled && capturer != null) {
                textureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase == null ? null : eglBase.getEglBaseContext());
                videoSource = factory.createVideoSource(capturer.isScreencast());
                capturer.initialize(textureHelper, appContext, videoSource.getCapturerObserver());
                if (captureEnabled) {
                    capturer.startCapture(params.videoWidth, videoHeight, params.videoFps);
                }
                localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                for (VideoSink sink : sinks) {
                    localVideoTrack.addSink(sink);
                }
                peerConnection.addTrack(localVideoTrack, streamIds);
            }
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, new MediaConstraints());
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, new MediaConstraints());
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /** A candidate of the other side. */
    public void addIceCandidate(final IceCandidate candidate) {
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

    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /** Height of the captured video from now on. */
    public void setVideoHeight(final int height) {
        executor.execute(() -> {
            videoHeight = height;
            if (videoSource != null) {
                videoSource.adaptOutputFormat(params.videoWidth, height, params.videoFps);
            }
        });
    }

    /** Stops sending camera and microphone (the call stays up). */
    public void pauseMedia() {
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
                localAudioTrack.setEnabled(audioEnabled);
            }
            if (videoCapturer != null && captureEnabled) {
                videoCapturer.startCapture(params.videoWidth, videoHeight, params.videoFps);
            }
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    /** Reads the connection's stats every periodMs and delivers them to onStatsDelivered. */
    public void scheduleCheck(int periodMs) {
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(() -> {
                    if (peerConnection != null && !isError) {
                        peerConnection.getStats(events::onStatsDelivered);
                    }
                });
            }
        }, 0, periodMs);
    }

    public void close() {
        executor.execute(() -> {
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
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
            events.onPeerConnectionClosed();
        });
    }

    private void reportError(final String message) {
        Log.e(TAG, "Peer " + peerId + " error: " + message);
        executor.execute(() -> {
            if (!isError) {
                isError = true;
                events.onError(this, message);
            }
        });
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                events.onChannelStateChanged(newState.ordinal());
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onChannelReady(PeerConnectionClient.this);
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected(PeerConnectionClient.this);
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportError("DTLS connection failed.");
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> events.onRemoteIceCandidate(PeerConnectionClient.this, candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
            executor.execute(() -> {
                MediaStreamTrack track = receiver.track();
                if (track instanceof VideoTrack && remoteSink != null) {
                    ((VideoTrack) track).addSink(remoteSink);
                }
            });
        }
    }

    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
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
                if (isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) {
                        events.onLocalDescription(PeerConnectionClient.this, localSdp, true);
                    } else {
                        drainCandidates();
                    }
                } else if (peerConnection.getLocalDescription() != null) {
                    events.onLocalDescription(PeerConnectionClient.this, localSdp, false);
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
