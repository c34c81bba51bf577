package app.screenshare2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.rtc.PeerConnectionCore;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * One peer connection of a multi-mode screen share (MultiModeScreenShareSource). The factory, the
 * executor and the local tracks belong to the caller and are shared by all clients; this client
 * adds the tracks to its connection, sends remote video to the given sinks, and reports on the
 * caller's executor through Events.
 */
public class PeerConnectionClient extends PeerConnectionCore {
    private static final String TAG = "SSMPCClient";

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

    private RtpSender audioSender;
    private List<VideoSink> remoteSinks;
    private boolean videoOnly;
    private boolean dataChannelEnabled = true;
    private boolean videoChannelEnabled = true;

    public PeerConnectionClient(Context context, PeerConnectionParams params, Events events,
                                PeerConnectionFactory factory, ExecutorService executor) {
        super(executor, TAG, false);
        this.params = params;
        this.events = events;
        this.factory = factory;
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
            if (!openConnection(new PeerConnection.RTCConfiguration(iceServers))) {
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

    /** A candidate of the other side; kept until both descriptions are set. */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        addCandidate(candidate);
    }

    /** The connection's stats go to onStatsDelivered. */
    public void requestStats() {
        collectStats(events::onStatsDelivered);
    }

    /** Caps the video sender at maxBitrateKbps. */
    public void setVideoMaxBitrate(final int maxBitrateKbps) {
        capVideoBitrate(maxBitrateKbps * 1000);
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
            disposeConnection();
            videoSender = null;
            audioSender = null;
            events.onConnectionClosed();
        });
    }

    @Override
    protected void onError(String message) {
        events.onClientError(this, message);
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp, boolean isOffer) {
        events.onLocalSdpCreated(this, sdp, isOffer);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        events.onLocalIceCandidate(this, candidate);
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
        events.onConnectionState(state.ordinal());
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            events.onClientConnected(this);
        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED) {
            events.onClientDisconnected(this);
        }
    }

    @Override
    protected void onRemoteTrack(MediaStreamTrack track) {
        if (track instanceof VideoTrack) {
            for (VideoSink sink : remoteSinks) {
                ((VideoTrack) track).addSink(sink);
            }
        }
    }
}
