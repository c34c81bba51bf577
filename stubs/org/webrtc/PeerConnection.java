// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// Offers/answers are SDP texts built from this connection's own tracks; setting the local
// description gathers one host candidate per media line and hands it to the observer; once both
// descriptions are set and a remote candidate arrived, the ICE and connection states go CONNECTED
// and this side's data channels open to the connection (in this process) whose session the remote
// description names, which hears of each through onDataChannel.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum CandidateNetworkPolicy { ALL, LOW_COST }

    public enum KeyType { RSA, ECDSA }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    public static class CandidatePairChangeEvent {
        public final IceCandidate local;
        public final IceCandidate remote;
        public final String reason;

        CandidatePairChangeEvent(IceCandidate local, IceCandidate remote, String reason) {
            this.local = local;
            this.remote = remote;
            this.reason = reason;
        }
    }

    public static class IceServer {
        public final String uri;
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this(uri, username, password, TlsCertPolicy.TLS_CERT_POLICY_SECURE);
        }

        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.uri = uri;
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "] [" + tlsCertPolicy + "]";
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
        public int audioJitterBufferMaxPackets = 50;
        public boolean audioJitterBufferFastAccelerate;
        public int iceConnectionReceivingTimeout = -1;
        public int iceBackupCandidatePairPingInterval = -1;
        public KeyType keyType = KeyType.ECDSA;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public int iceCandidatePoolSize;
        public boolean enableDtlsSrtp = true;
        public boolean enableRtpDataChannel;
        public boolean enableCpuOveruseDetection = true;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Callbacks run in order on one thread, as WebRTC's signaling thread does. */
    static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicLong SESSION_IDS = new AtomicLong(System.currentTimeMillis());
    /** The connections not closed yet, by session id. */
    private static final Map<Long, PeerConnection> OPEN = new ConcurrentHashMap<>();

    private final Observer observer;
    private final RTCConfiguration config;
    private final long sessionId = SESSION_IDS.incrementAndGet();
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new HashMap<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private boolean audioPlayout = true;
    private boolean audioRecording = true;
    private int version = 1;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
        OPEN.put(sessionId, this);
    }

    public RTCConfiguration getConfiguration() {
        return config;
    }

    /**
     * Ignores the new configuration and always reports success, where WebRTC applies it and
     * returns false for changes it rejects.
     */
    public boolean setConfiguration(RTCConfiguration config) {
        return true;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        for (AudioTrack track : stream.audioTracks) {
            senders.add(new RtpSender(track, stream.getId()));
        }
        for (VideoTrack track : stream.videoTracks) {
            senders.add(new RtpSender(track, stream.getId()));
        }
        return true;
    }

    /**
     * Keeps the stream's senders, so its tracks still appear in later offers; WebRTC stops sending
     * them.
     */
    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.singletonList("ARDAMS"));
    }

    /**
     * An empty stream list becomes the single id ARDAMS here, whereas WebRTC adds the track with
     * no stream.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track, streamIds.isEmpty() ? "ARDAMS" : streamIds.get(0));
        senders.add(sender);
        return sender;
    }

    public boolean removeTrack(RtpSender sender) {
        return senders.remove(sender);
    }

    public RtpSender createSender(String kind, String streamId) {
        RtpSender sender = new RtpSender(null, streamId);
        sender.kind = kind;
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        dataChannels.add(channel);
        return channel;
    }

    /**
     * Constraints are ignored, so the offer lists exactly this connection's senders, where WebRTC
     * honours them.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp("actpass"))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp("active")));
        });
    }

    /**
     * Takes any description in any state except closed, where WebRTC rejects one its signaling
     * state does not allow.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            localDescription = sdp;
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            gatherCandidates(sdp);
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            // Only the leading v= is checked, where WebRTC parses the whole text and rejects
            // malformed lines.
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription");
                return;
            }
            remoteDescription = sdp;
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            addRemoteStreams(sdp.description);
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    /**
     * Always returns true and queues the candidate without parsing it, where WebRTC returns false
     * for a candidate it cannot add.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        SIGNALING.execute(() -> {
            remoteCandidates.add(candidate);
            maybeConnect();
        });
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        SIGNALING.execute(() -> {
            for (IceCandidate c : candidates) {
                remoteCandidates.removeIf(r -> r.sdp.equals(c.sdp));
            }
        });
        return true;
    }

    /**
     * Reports one candidate pair with zero round-trip time and bitrate, where WebRTC reports every
     * kind of stat.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        SIGNALING.execute(() -> {
            long nowUs = System.currentTimeMillis() * 1000L;
            Map<String, RTCStats> map = new HashMap<>();
            Map<String, Object> members = new HashMap<>();
            members.put("state", connectionState == PeerConnectionState.CONNECTED ? "succeeded" : "in-progress");
            members.put("currentRoundTripTime", 0.0D);
            members.put("availableOutgoingBitrate", 0.0D);
            map.put("RTCIceCandidatePair_" + sessionId, new RTCStats(nowUs, "candidate-pair", "RTCIceCandidatePair_" + sessionId, members));
            callback.onStatsDelivered(new RTCStatsReport(nowUs, map));
        });
    }

    public boolean getStats(StatsObserver observer, MediaStreamTrack track) {
        // Always delivers an empty array, where WebRTC delivers the legacy reports.
        SIGNALING.execute(() -> observer.onComplete(new StatsReport[0]));
        return true;
    }

    /**
     * Only stores the flag, as setAudioRecording does; WebRTC turns audio playout and recording on
     * or off.
     */
    public void setAudioPlayout(boolean playout) {
        this.audioPlayout = playout;
    }

    public void setAudioRecording(boolean recording) {
        this.audioRecording = recording;
    }

    /**
     * Ignores the limits and reports success, where WebRTC applies them to the send bitrate.
     */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    /**
     * Always false with nothing written, where WebRTC starts logging to the descriptor.
     */
    public boolean startRtcEventLog(int fileDescriptor, int maxSizeBytes) {
        return false;
    }

    public void stopRtcEventLog() {
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public void close() {
        OPEN.remove(sessionId);
        for (DataChannel channel : dataChannels) {
            channel.close();
        }
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
        connectionState = PeerConnectionState.CLOSED;
    }

    /**
     * Only closes and clears the lists, where WebRTC also disposes the local streams and senders.
     */
    public void dispose() {
        close();
        senders.clear();
        localStreams.clear();
    }

    private void setSignaling(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private List<MediaStreamTrack> localTracks() {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        for (RtpSender sender : senders) {
            if (sender.track() != null) {
                tracks.add(sender.track());
            }
        }
        return tracks;
    }

    /**
     * Writes fixed opus and VP8 codecs with no ICE credentials or DTLS fingerprint, unlike WebRTC;
     * the origin line's sessionId is what the far side's remoteSessionId reads.
     */
    private String buildSdp(String setup) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(' ').append(version++).append(" IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\nt=0 0\r\n");
        int mid = 0;
        for (RtpSender sender : senders) {
            MediaStreamTrack track = sender.track();
            String kind = track != null ? track.kind() : sender.kind;
            boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind);
            sb.append("m=").append(audio ? "audio" : "video").append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96").append("\r\n");
            sb.append("c=IN IP4 0.0.0.0\r\n");
            sb.append("a=mid:").append(mid++).append("\r\n");
            sb.append("a=setup:").append(setup).append("\r\n");
            sb.append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
            if (track != null) {
                sb.append("a=msid:").append(sender.streamId).append(' ').append(track.id()).append("\r\n");
            }
            sb.append("a=sendrecv\r\n");
        }
        if (mid == 0) {
            sb.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=setup:").append(setup).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Runs only for the first local description and offers only loopback candidates, where WebRTC
     * gathers from the device's networks; the port is 50000 plus sessionId mod 10000 plus the line
     * index, so sessionId 1234567 gives 54567 for the first mid and 54568 for the second.
     */
    private void gatherCandidates(SessionDescription sdp) {
        if (iceGatheringState != IceGatheringState.NEW) {
            return;
        }
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(iceGatheringState);
        int index = 0;
        int port = 50000 + (int) (sessionId % 10000);
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                String mid = line.substring(6);
                observer.onIceCandidate(new IceCandidate(mid, index, "candidate:" + sessionId + " 1 udp 2122260223 127.0.0.1 " + (port + index) + " typ host generation 0", ""));
                index++;
            }
        }
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(iceGatheringState);
    }

    private void addRemoteStreams(String description) {
        for (String line : description.split("\r\n")) {
            if (!line.startsWith("a=msid:")) {
                continue;
            }
            String[] parts = line.substring(7).split(" ");
            if (parts.length < 2) {
                continue;
            }
            MediaStream stream = remoteStreams.get(parts[0]);
            boolean isNew = stream == null;
            if (isNew) {
                stream = new MediaStream(parts[0]);
                remoteStreams.put(parts[0], stream);
            }
            boolean known = false;
            for (MediaStreamTrack t : stream.audioTracks) known |= t.id().equals(parts[1]);
            for (MediaStreamTrack t : stream.videoTracks) known |= t.id().equals(parts[1]);
            if (known) {
                continue;
            }
            MediaStreamTrack track;
            if (isVideoTrack(description, parts[1])) {
                VideoTrack v = new VideoTrack(parts[1], new VideoSource(false));
                stream.addTrack(v);
                track = v;
            } else {
                AudioTrack a = new AudioTrack(parts[1]);
                stream.addTrack(a);
                track = a;
            }
            if (isNew) {
                observer.onAddStream(stream);
            }
            observer.onAddTrack(new RtpReceiver(track), new MediaStream[]{stream});
        }
    }

    private static boolean isVideoTrack(String description, String trackId) {
        String kind = null;
        for (String line : description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:") && line.endsWith(" " + trackId)) {
                return "video".equals(kind);
            }
        }
        return false;
    }

    private void maybeConnect() {
        if (localDescription == null || remoteDescription == null || signalingState == SignalingState.CLOSED) {
            return;
        }
        // One unchecked remote candidate suffices, where WebRTC runs connectivity checks that can
        // fail; once CONNECTED, later calls return here, so later channels never open.
        if (remoteCandidates.isEmpty() || iceConnectionState == IceConnectionState.CONNECTED) {
            return;
        }
        iceConnectionState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(iceConnectionState);
        connectionState = PeerConnectionState.CONNECTING;
        observer.onConnectionChange(connectionState);
        iceConnectionState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(iceConnectionState);
        observer.onStandardizedIceConnectionChange(iceConnectionState);
        observer.onIceConnectionReceivingChange(true);
        connectionState = PeerConnectionState.CONNECTED;
        observer.onConnectionChange(connectionState);
        PeerConnection remote = OPEN.get(remoteSessionId());
        if (remote != null) {
            for (DataChannel channel : dataChannels) {
                DataChannel far = new DataChannel(channel.label());
                channel.open(far);
                remote.observer.onDataChannel(far);
            }
        }
    }

    /** The session id in the remote description's origin line ("o=- id version ..."). */
    private long remoteSessionId() {
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("o=")) {
                try {
                    return Long.parseLong(line.split(" ")[1]);
                } catch (RuntimeException e) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
