/*
 * Runs one peer connection of a multi-party call on a shared executor, built on
 * PeerConnectionCore. createPeerConnection copies the video sinks, takes the initiator flag from
 * the snapshot and posts the build: a relay-only or all-candidates ICE config, an optional data
 * channel from CallParams, then the observer's local audio track and, for video calls, its video
 * track. Core callbacks become PeerObserver calls; remote video tracks are fed to every stored
 * sink, and the remote audio track gets the stored enabled flag. Data-channel messages are split
 * by their binary flag into onData and onMessage. close is posted too, runs once, and disposes
 * only the connection, not the shared factory or tracks.
 */
package app.rtc;

import android.content.Context;
import android.util.Log;

import app.upload.RoomIdHolder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * The connection to one peer of a multi-party call. The factory, the local tracks (read from the
 * PeerObserver) and the executor belong to MultiCallManager and are shared by all peers. Remote
 * video goes to the given sinks, remote data-channel messages to the observer.
 */
public class PeerClient extends PeerConnectionCore {
    private static final String TAG = "PeerClient";

    /**
     * Connection events reach it through the core's hooks on the executor, while data-channel
     * messages come from DataObserver wherever the library calls it; it is also the source of the
     * local tracks added in createPeerConnectionInternal.
     */
    public interface PeerObserver {
        void onConnected();

        void onDisconnected();

        void onLocalDescription(SessionDescription sdp);

        void onError(String description);

        MediaStreamTrack getLocalAudioTrack();

        MediaStreamTrack getLocalVideoTrack();

        void onData(byte[] data);

        void onPeerStatus(boolean status);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onPeerError(String errorMessage);

        void onMessage(String message);

        void onPeerFailure(String reason);

        void onPeerClosed(String reason);
    }

    /** Data-channel settings. */
    public static class CallParams {
        /**
         * Copied one to one into DataChannel.Init in createPeerConnectionInternal; when
         * MediaOptions.callParams is null no data channel is created and the send methods return
         * false.
         */
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public CallParams(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /**
     * Of these fields, createPeerConnectionInternal reads only callParams; the others are held as
     * given.
     */
    public static class MediaOptions {
        public final boolean videoEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean hwCodecEnabled;
        public final boolean flexFecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudio;
        public final boolean useOpenSles;
        public final boolean disableBuiltInAec;
        public final boolean disableBuiltInAgc;
        public final boolean disableBuiltInNs;
        public final boolean disableWebRtcAgc;
        public final boolean enableRtcEventLog;
        public final CallParams callParams;

        public MediaOptions(boolean videoEnabled, boolean loopback, boolean tracing, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec, boolean hwCodecEnabled, boolean flexFecEnabled, int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudio, boolean useOpenSles, boolean disableBuiltInAec, boolean disableBuiltInAgc, boolean disableBuiltInNs, boolean disableWebRtcAgc, boolean enableRtcEventLog, CallParams callParams) {
            this.videoEnabled = videoEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.hwCodecEnabled = hwCodecEnabled;
            this.flexFecEnabled = flexFecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudio = saveInputAudio;
            this.useOpenSles = useOpenSles;
            this.disableBuiltInAec = disableBuiltInAec;
            this.disableBuiltInAgc = disableBuiltInAgc;
            this.disableBuiltInNs = disableBuiltInNs;
            this.disableWebRtcAgc = disableWebRtcAgc;
            this.enableRtcEventLog = enableRtcEventLog;
            this.callParams = callParams;
        }
    }

    private final Context appContext;
    private final MediaOptions options;
    private final PeerObserver observer;
    /**
     * Gates adding the local video track; the audio track is added whether or not this is set.
     */
    private final boolean isVideoCall;

    /**
     * Set when the remote audio track arrives; setRemoteAudioEnabled applies to it from then on.
     */
    private AudioTrack remoteAudioTrack;
    /**
     * Remembered so that a remote audio track arriving after setRemoteAudioEnabled still starts in
     * the chosen state.
     */
    private boolean remoteAudioEnabled = true;
    /**
     * Replaced by a copy in createPeerConnection; empty until then, so a remote video track
     * arriving earlier is attached to nothing.
     */
    private List<VideoSink> remoteSinks = Collections.emptyList();
    /**
     * Set only by the posted close task; it stops a later createPeerConnectionInternal and a
     * second close.
     */
    private boolean closed;

    // set by configure
    private int playMode;
    private int role;
    private String peerTag;
    /**
     * Used in errorLabel; stays 0 until configure runs.
     */
    private long peerId;
    /**
     * Any value above 0 limits ICE to relay candidates when the connection is built.
     */
    private int forceRelay;
    private String turnServer;

    /**
     * Passes true for oneSdpPerType, so creating a second local description of the same type
     * reports an error. The factory belongs to the caller and this class never disposes it.
     */
    public PeerClient(Context appContext, PeerConnectionFactory factory, MediaOptions options, PeerObserver observer, ExecutorService executor, boolean isVideoCall) {
        super(executor, TAG, true);
        this.appContext = appContext;
        this.factory = factory;
        this.options = options;
        this.observer = observer;
        this.isVideoCall = isVideoCall;
    }

    /**
     * The peer's place in the room: play mode, role (1 makes the offer, 2 answers), tag and id,
     * whether only the relay (TURN) may be used, and the TURN server.
     */
    public void configure(boolean reserved, int playMode, int role, String peerTag, long peerId, int forceRelay, String turnServer) {
        // Call before createPeerConnection: forceRelay is read when the posted build runs on the
        // executor.
        this.playMode = playMode;
        this.role = role;
        this.peerTag = peerTag;
        this.peerId = peerId;
        this.forceRelay = forceRelay;
        this.turnServer = turnServer;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    /**
     * The sinks are copied here on the caller's thread. snapshot.complete sets isInitiator before
     * the build is posted; a later createOffer or createAnswer overrides it. Any exception thrown
     * by the build becomes one reported error.
     */
    public void createPeerConnection(final List videoSinks, final SessionSnapshot snapshot, final MediaConstraints constraints) {
        remoteSinks = videoSinks == null ? Collections.emptyList() : new ArrayList<VideoSink>(videoSinks);
        isInitiator = snapshot.complete;
        executor.execute(() -> {
            try {
                createPeerConnectionInternal(snapshot);
            } catch (Exception e) {
                reportError("Failed to create peer connection: " + e.getMessage());
            }
        });
    }

    private void createPeerConnectionInternal(SessionSnapshot snapshot) {
        // Skips the build when the factory is missing, an error was already reported, or close has
        // already run on the executor.
        if (factory == null || isError || closed) {
            return;
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(snapshot.candidates);
        // Example: forceRelay 1 gives RELAY; 0 or a negative value gives ALL.
        rtcConfig.iceTransportsType = forceRelay > 0 ? PeerConnection.IceTransportsType.RELAY : PeerConnection.IceTransportsType.ALL;
        // Only UDP candidates are gathered, gathering goes on after the first round, and the DTLS
        // certificate uses an ECDSA key.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // openConnection adds the bundle, RTCP-mux and Unified Plan settings and reports the error
        // itself when no connection is made.
        if (!openConnection(rtcConfig)) {
            return;
        }
        // The channel is created before any offer exists, so a later createOffer describes it.
        if (options != null && options.callParams != null) {
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = options.callParams.ordered;
            init.negotiated = options.callParams.negotiated;
            init.maxRetransmits = options.callParams.maxRetransmits;
            init.maxRetransmitTimeMs = options.callParams.maxRetransmitTimeMs;
            init.id = options.callParams.id;
            init.protocol = options.callParams.protocol;
            dataChannel = peerConnection.createDataChannel("ApprtcDemo data", init);
            dataChannel.registerObserver(new DataObserver());
        }
        List<String> streamIds = Collections.singletonList(STREAM_ID);
        // The local tracks come from the observer and are shared by all peers, so each peer
        // connection adds the same track objects under STREAM_ID.
        MediaStreamTrack audio = observer.getLocalAudioTrack();
        if (audio != null) {
            peerConnection.addTrack(audio, streamIds);
        }
        MediaStreamTrack video = observer.getLocalVideoTrack();
        if (isVideoCall && video != null) {
            // videoSender is kept so capVideoBitrate can cap the video alone.
            videoSender = peerConnection.addTrack(video, streamIds);
        }
    }

    /**
     * Posted to the executor; held in the core's queue until both descriptions are set.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        addCandidate(candidate);
    }

    /**
     * Runs on the caller's thread; the same flag is applied again in onRemoteTrack.
     */
    public void setRemoteAudioEnabled(final boolean enable) {
        remoteAudioEnabled = enable;
        if (remoteAudioTrack != null) {
            remoteAudioTrack.setEnabled(enable);
        }
    }

    /** Caps the bitrate of every sent stream, in kbps; 0 or less lifts the cap. */
    public void setMaxBitrate(int kbps) {
        if (peerConnection == null || isError) {
            return;
        }
        // Every sender's encodings get the same cap. Example: 300 kbps becomes 300000 bps; 0
        // passes null, which clears maxBitrateBps.
        for (RtpSender sender : peerConnection.getSenders()) {
            capBitrate(sender, kbps > 0 ? kbps * 1000 : null);
        }
    }

    /** Caps the bitrate of the sent video, in kbps. */
    public void setVideoMaxBitrate(final int kbps) {
        // Posted to the executor and applied only to videoSender; 0 or less passes null and clears
        // the cap.
        capVideoBitrate(kbps > 0 ? kbps * 1000 : null);
    }

    public long getBufferedAmount() {
        // Returns -1 when there is no data channel and 0 otherwise; the channel's own buffered
        // amount is not read.
        return dataChannel == null ? -1L : 0L;
    }

    /** Sends data on the data channel; false when the channel is not open. */
    public boolean sendData(byte[] buffer, RoomIdHolder holder) {
        // Goes through sendBinary, so the peer receives it through onData.
        return sendBinary(buffer);
    }

    public boolean sendBinary(byte[] data) {
        // Returns false while the channel is connecting or closing; the binary flag makes the
        // receiving DataObserver route the bytes to onData.
        if (dataChannel == null || dataChannel.state() != DataChannel.State.OPEN) {
            return false;
        }
        return dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), true));
    }

    public boolean sendText(String text, boolean reliable) {
        if (dataChannel == null || dataChannel.state() != DataChannel.State.OPEN || text == null) {
            return false;
        }
        // Encoded as UTF-8 and sent with the binary flag false, so the receiver decodes it and
        // calls onMessage.
        return dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
    }

    public void close() {
        // Posted so it runs after any queued build. The closed check makes it run once; the
        // observer is unregistered first so no message arrives during disposal. Only the
        // connection and data channel are disposed, since the factory and local tracks are shared.
        executor.execute(() -> {
            if (closed) {
                return;
            }
            closed = true;
            if (dataChannel != null) {
                dataChannel.unregisterObserver();
            }
            disposeConnection();
            observer.onPeerClosed("closed");
        });
    }

    @Override
    protected String errorLabel() {
        // peerId is 0 until configure.
        return "Peer " + peerId;
    }

    @Override
    protected void onError(String message) {
        // Reached once, for the first reportError only.
        observer.onError(message);
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp, boolean isOffer) {
        observer.onLocalDescription(sdp);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        observer.onIceCandidate(candidate);
    }

    @Override
    protected void onCandidatesRemoved(IceCandidate[] candidates) {
        observer.onIceCandidatesRemoved(candidates);
    }

    @Override
    protected void onIceConnected(boolean connected) {
        // Both the specific event and onPeerStatus fire for each change, with the same flag.
        if (connected) {
            observer.onConnected();
        } else {
            observer.onDisconnected();
        }
        observer.onPeerStatus(connected);
    }

    @Override
    protected void onIceFailed() {
        // Replaces the core's reportError, so isError stays clear and posted calls on this
        // connection keep running after an ICE failure.
        observer.onPeerFailure("ICE connection failed.");
    }

    @Override
    protected void onDtlsFailed() {
        // Likewise bypasses reportError: a FAILED connection state reaches the observer as a peer
        // error and leaves isError unset.
        observer.onPeerError("DTLS connection failed.");
    }

    @Override
    protected void onRemoteDataChannel(final DataChannel dc) {
        // The core calls this on the library's callback thread; registration is posted so it
        // happens in executor order. The remote channel gets a DataObserver, but dataChannel keeps
        // the local one used for sending.
        executor.execute(() -> dc.registerObserver(new DataObserver()));
    }

    @Override
    protected void onRemoteTrack(MediaStreamTrack track) {
        // Each remote video track is attached to every stored sink; with an empty list it stays
        // unattached.
        if (track instanceof VideoTrack) {
            for (VideoSink sink : remoteSinks) {
                ((VideoTrack) track).addSink(sink);
            }
        } else if (track instanceof AudioTrack) {
            // A later audio track replaces any earlier one and takes the stored enabled flag.
            remoteAudioTrack = (AudioTrack) track;
            remoteAudioTrack.setEnabled(remoteAudioEnabled);
        }
    }

    private class DataObserver implements DataChannel.Observer {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            // Only logs the state of the locally created channel.
            Log.d(TAG, "Data channel state: " + (dataChannel == null ? null : dataChannel.state()));
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Copies the remaining bytes out of the buffer before handing them on. Example: a
            // 5-byte text message becomes a 5-byte array, decoded as UTF-8 and passed to
            // onMessage.
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            if (buffer.binary) {
                observer.onData(bytes);
            } else {
                observer.onMessage(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
