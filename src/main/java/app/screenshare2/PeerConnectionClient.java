package app.screenshare2;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * One peer connection of a multi-mode screen share (MultiModeScreenShareSource). The factory, the
 * executor and the local tracks belong to the caller and are shared by all clients; this client
 * adds the tracks to its connection, sends remote video to the given sinks, and reports on the
 * caller's executor through Events.
 */
public class PeerConnectionClient {
    private static final String TAG = "SSMPCClient";
    private static final String STREAM_ID = "ARDAMS";

    public interface Events {
        void onLocalSdpCreated(PeerConnectionClient client, SessionDescription sdp, boolean isOffer);

        /** A local candidate, to be sent to the other side. */
        void onLocalIceCandidate(PeerConnectionClient client, IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        /** The connection is up. */
        void onClientConnected(PeerConnectionClient client);

        void onConnectionState(int state);

        void onStatsDelivered(RTCStatsReport report);

        void onClientError(PeerConnectionClient client, String description);

        void onClientDisconnected(PeerConnectionClient client);

        void onConnectionClosed();

        void onIceConnected();

        void onIceDisconnected();
    }

    /** How the local video is captured; a client without it sends no video. */
    public static class CaptureParams {
        public final boolean captureToTexture;
        public final int width;
        public final int height;
        public final String format;
        public final boolean mirror;
        public final int fps;

        public CaptureParams(boolean captureToTexture, int width, int height, String format, boolean mirror, int fps) {
            this.captureToTexture = captureToTexture;
            this.width = width;
            this.height = height;
            this.format = format;
            this.mirror = mirror;
            this.fps = fps;
        }
    }

    public static class PeerConnectionParams {
        public final boolean videoCallEnabled;
        public final int videoMaxBitrate;
        public final CaptureParams captureParams;

        public PeerConnectionParams(boolean videoCallEnabled, boolean loopback, boolean tracing, boolean enableRtcEventLog,
                                    int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                    boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                    String audioCodec, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                    boolean disableBuiltInNS, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                    boolean disableWebRtcAGCAndHPF, boolean enableLevelControl, CaptureParams captureParams) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoMaxBitrate = videoMaxBitrate;
            this.captureParams = captureParams;
        }
    }

    private final PeerConnectionParams params;
    private final Events events;
    private final PeerConnectionFactory factory;
    private final ExecutorService executor;
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();

    private PeerConnection peerConnection;
    private DataChannel dataChannel;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private RtpSender videoSender;
    private RtpSender audioSender;
    private List<VideoSink> remoteSinks;
    private List<IceCandidate> queuedRemoteCandidates;
    private SessionDescription localSdp;
    private boolean isInitiator;
    private boolean isError;
    private boolean audioEnabled = true;
    private boolean videoOnly;
    private boolean dataChannelEnabled = true;
    private boolean videoChannelEnabled = true;

    public PeerConnectionClient(Context context, PeerConnectionParams params, Events events,
                                PeerConnectionFactory factory, ExecutorService executor) {
        this.params = params;
        this.events = events;
        this.factory = factory;
        this.executor = executor;
    }

    public void setLocalTracks(VideoTrack videoTrack, AudioTrack audioTrack) {
        this.localVideoTrack = videoTrack;
        this.localAudioTrack = audioTrack;
    }

    /** Whether this connection sends the microphone track. */
    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    /** A video-only connection carries no audio at all. */
    public void setVideoOnly(boolean videoOnly) {
        this.videoOnly = videoOnly;
    }

    public void setDataChannelEnabled(boolean enabled) {
        this.dataChannelEnabled = enabled;
    }

    public void setVideoChannelEnabled(boolean enabled) {
        this.videoChannelEnabled = enabled;
    }

    /** remoteSinks receive the other side's video; null when it is not shown. */
    public void createPeerConnection(final List<VideoSink> remoteSinks, final List<PeerConnection.IceServer> iceServers) {
        this.remoteSinks = remoteSinks == null ? Collections.<VideoSink>emptyList() : new ArrayList<>(remoteSinks);
        executor.execute(() -> {
            if (factory == null || isError) {
                reportError("Peer connection factory is not created");
                return;
            }
            queuedRemoteCandidates = new ArrayList<>();
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
            config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(config, pcObserver);
            if (peerConnection == null) {
                reportError("Failed to create peer connection");
                return;
            }
            if (dataChannelEnabled) {
                dataChannel = peerConnection.createDataChannel("ApprtcDemo data", new DataChannel.Init());
            }
            List<String> streamIds = Collections.singletonList(STREAM_ID);
            if (!videoOnly && localAudioTrack != null) {
                audioSender = peerConnection.addTrack(localAudioTrack, streamIds);
                setSenderActive(audioSender, audioEnabled);
            }
            if (params.videoCallEnabled && videoChannelEnabled && params.captureParams != null && localVideoTrack != null) {
                videoSender = peerConnection.addTrack(localVideoTrack, streamIds);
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

    /** A candidate of the other side; kept until both descriptions are set. */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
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

    /** The connection's stats go to onStatsDelivered. */
    public void requestStats() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.getStats(events::onStatsDelivered);
            }
        });
    }

    /** Caps the video sender at maxBitrateKbps. */
    public void setVideoMaxBitrate(final int maxBitrateKbps) {
        executor.execute(() -> {
            if (peerConnection == null || videoSender == null || isError) {
                return;
            }
            RtpParameters parameters = videoSender.getParameters();
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                encoding.maxBitrateBps = maxBitrateKbps * 1000;
            }
            videoSender.setParameters(parameters);
        });
    }

    /** The connection's bitrate range in kbps. */
    public void setVideoBitrates(final int min, final int start, final int max) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setBitrate(min * 1000, start * 1000, max * 1000);
            }
        });
    }

    /** Starts or stops sending audio and video on this connection only; the shared tracks stay as they are. */
    public void setMediaEnabled(final boolean audio, final boolean video) {
        executor.execute(() -> {
            audioEnabled = audio;
            setSenderActive(audioSender, audio);
            setSenderActive(videoSender, video);
        });
    }

    private static void setSenderActive(RtpSender sender, boolean active) {
        if (sender == null) {
            return;
        }
        RtpParameters parameters = sender.getParameters();
        for (RtpParameters.Encoding encoding : parameters.encodings) {
            encoding.active = active;
        }
        sender.setParameters(parameters);
    }

    /** Sends data over the data channel. */
    public void sendData(final byte[] data) {
        executor.execute(() -> {
            if (dataChannel != null) {
                dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), true));
            }
        });
    }

    public void close() {
        executor.execute(() -> {
            if (dataChannel != null) {
                dataChannel.dispose();
                dataChannel = null;
            }
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            videoSender = null;
            audioSender = null;
            events.onConnectionClosed();
        });
    }

    private void reportError(final String message) {
        Log.e(TAG, "Peer connection error: " + message);
        executor.execute(() -> {
            if (!isError) {
                isError = true;
                events.onClientError(this, message);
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
                events.onConnectionState(newState.ordinal());
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onClientConnected(PeerConnectionClient.this);
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onClientDisconnected(PeerConnectionClient.this);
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
            executor.execute(() -> events.onLocalIceCandidate(PeerConnectionClient.this, candidate));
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
                if (track instanceof VideoTrack) {
                    for (VideoSink sink : remoteSinks) {
                        ((VideoTrack) track).addSink(sink);
                    }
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
                        events.onLocalSdpCreated(PeerConnectionClient.this, localSdp, true);
                    } else {
                        drainCandidates();
                    }
                } else if (peerConnection.getLocalDescription() != null) {
                    events.onLocalSdpCreated(PeerConnectionClient.this, localSdp, false);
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
