/*
 * Drives up to two WebRTC peer connection clients for one session. onReconnect builds normalClient
 * through startCall, which carries audio and also the video track unless sharing or noVideo holds.
 * videoOnlyClient is built lazily when a remote SDP with rtcType 2 arrives. Outgoing SDP and
 * candidates leave through callback tagged 0 (normal), 1 (sharing) or 2 (video-only), and incoming
 * ones are routed back to a client by the same codes. Once any client connects, a one-second
 * main-thread poll requests stats, and non-zero round-trip times are reported to callback.
 */
package app.screenshare2;

import android.content.Context;
import android.content.Intent;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.screenshare.ScreenShareController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.session.CallStatsListener;
import app.session.CallEvents;

import app.screenshare.VideoSizeCalculator;
import app.screenshare.DisplayModes;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.BitmapUtil;

public class MultiModeScreenShareSource implements PeerConnectionClient.Events, CallEvents {

    private Context context;
    private long sessionId;
    private boolean noVideo;
    /**
     * Both fields are set back to null on release, and the null checks in this class treat null as
     * "that leg is not active".
     */
    private PeerConnectionClient normalClient,videoOnlyClient;
    private SurfaceViewRenderer renderer;
    /**
     * Only ever holds proxySink, which the constructor adds, so a client can be built before any
     * renderer exists.
     */
    private final List<VideoSink> sinks = new ArrayList<>();
    private PeerConnectionFactory factory;
    private ExecutorService executor;
    private VideoTrack videoTrack;
    /**
     * The caller creates the offer, and only the caller asks for a new multi-mode call after a
     * normal-client error.
     */
    private boolean isCaller;
    private CallStatsListener callback;
    private AudioTrack audioTrack;
    /**
     * Set only in onReconnect. When true, normalClient gets no video track and no sinks, and its
     * signaling uses code 1 instead of 0.
     */
    private boolean sharing;
    /**
     * Kept from the last startCall; onLocalSdpCreated reads its videoMaxBitrate for both clients.
     */
    private PeerConnectionClient.PeerConnectionParams localParams;


    /**
     * Executor, factory and tracks are read when a client is built, so set them before
     * onReconnect or the first type-2 remote SDP.
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setFactory(PeerConnectionFactory factory) {
        this.factory = factory;
    }

    public void setAudioTrack(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void setVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public MultiModeScreenShareSource(Context context, boolean isCaller, boolean noVideo, long sessionId, CallStatsListener callback) {
        this.context = context;
        this.sessionId = sessionId;
        this.noVideo = noVideo;
        this.isCaller = isCaller;
        this.callback = callback;
        sinks.add(proxySink);
    }

    @Override
    public void onConnectionClosed() {
        Logger.debug("SSM source  onPeerConnectionClosed");
    }

    @Override
    public void onIceConnected() {
        Logger.debug("SSM source  onIceConnected");

    }

    @Override
    public void onIceDisconnected() {
        Logger.debug("SSM source  onIceDisconnected");
    }

    @Override
    public void onCallIntent(Intent intent) {
    }

    /**
     * share is only logged; forceSenario decides the mode and noVideo forces it off. For example,
     * forceSenario=true with noVideo=false gives sharing=true, and forceSenario=true with
     * noVideo=true gives false. Each call rebuilds normalClient.
     */
    @Override
    public void onReconnect(boolean share, boolean forceSenario) {
        Logger.info("SSM source  startConnection share: " + share);

        sharing = forceSenario && !noVideo;

        startCall();
    }

    /**
     * Closes both clients and the renderer, then cancels the pending poll; the first try/catch
     * keeps a failure while closing from skipping the poll removal.
     */
    private void releaseClients() {
        try {
            if (normalClient != null) {
                normalClient.close();
                normalClient = null;
            }
            if (videoOnlyClient != null) {
                videoOnlyClient.close();
                videoOnlyClient = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            Logger.info("SSM source  disconnect");
        } catch (Exception e) {
            Logger.error("SSM source " + e.toString());
            e.printStackTrace();
        }

        try{
            BitmapUtil.removeMainCallbacks(pollTask);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks one active client for stats and posts itself again. Once both clients are null,
     * pauseIfActive returns false and the loop ends without an explicit cancel.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (pauseIfActive()) {
                schedulePoll();
            }
        }
    };
    private void schedulePoll() {
        // Reschedule oneself to go around the loop again.
        BitmapUtil.postToMainDelayed(pollTask,1000);
    }

    /**
     * Built on demand from onRemoteDescription for rtcType 2. It uses the same display-derived size, fps
     * and bitrates as startCall, but with audio and the data channel turned off.
     */
    private void createVideoOnlyClient() {
        // Same capture settings as startCall; they reach the params only when noVideo is false.
        PeerConnectionClient.CaptureParams captureParams = new PeerConnectionClient.CaptureParams(true,
                -1,
                -1,
                "raw",
                false,
                -1
        );
        // Each calculator field fills the same constructor position as in startCall, so both
        // clients share size, rate and bitrate settings.
        VideoSizeCalculator calculator = DisplayModes.getQualityConfig(context);
        app.util2.Logger.print("trace SSSourceMultiMode initVideoRtcClient realWidth: " + calculator.shortSide +
                " realHeight: " + calculator.longSide +
                " videoFps: " + calculator.bitrate +
                " videoMaxBitrate: " + calculator.thumbWidth +
                " audioStartBitrate: " + calculator.priority);
        PeerConnectionClient.PeerConnectionParams params = new PeerConnectionClient.PeerConnectionParams(
                true,  //videoCallEnabled
                false,  //loopback
                false,  //tracing
                false,   //enableRtcEventLog
                calculator.shortSide,
                calculator.longSide,
                calculator.bitrate,
                calculator.thumbWidth,
                "VP8",
                true,
                false,
                calculator.priority,
                "OPUS",
                false, // useOpenSLES,
                false, // disableBuiltInAEC,
                false, // disableBuiltInAGC,
                false, // disableBuiltInNS,
                false,
                false,
                false,
                false,
                false, //enableLevelControl
                noVideo ? null : captureParams
        );
        videoOnlyClient = new PeerConnectionClient(
                context, params, MultiModeScreenShareSource.this,
                factory, executor);
        videoOnlyClient.setLocalTracks(videoTrack, null);
        videoOnlyClient.setAudioEnabled(false);
        videoOnlyClient.setVideoOnly(true);
        videoOnlyClient.setDataChannelEnabled(false);

        // Two entries share the configured TURN username and password, and the third STUN entry
        // has empty credentials; startCall builds the same list.
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        PeerConnection.TlsCertPolicy tlsCertPolicy = PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE;
        iceServers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, tlsCertPolicy));
        iceServers.add(new PeerConnection.IceServer(ChatConfig.TURN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, tlsCertPolicy));
        iceServers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER_GOOGLE,"", "", tlsCertPolicy));
        videoOnlyClient.createPeerConnection(sinks, iceServers);
    }

    /**
     * Does nothing on the callee side. On the caller it posts a main-thread request after 1000 ms,
     * passing the sharing value current when it runs.
     */
    private void reportAfterDelay(){
        if (!isCaller) return;
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenShareController.getInstance().recallInMultiMode(sessionId,isCaller,noVideo,sharing);
            }
        },1000);
    }

    /**
     * Prefers the video-only client when both exist. The return value says whether some client was
     * available, which decides if pollTask keeps looping.
     */
    private boolean pauseIfActive() {
        if (videoOnlyClient != null) {
            videoOnlyClient.requestStats();
            return true;
        }
        if (normalClient != null) {
            normalClient.requestStats();
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh normalClient for the current sharing and noVideo state and closes any earlier
     * one first, so repeated onReconnect calls leave one normal connection.
     */
    private void startCall() {
        PeerConnectionClient.CaptureParams captureParams = new PeerConnectionClient.CaptureParams(true,
                -1,
                -1,
                "raw",
                false,
                -1
        );
        VideoSizeCalculator calculator = DisplayModes.getQualityConfig(context);
        app.util2.Logger.print("trace SSSourceMultiMode startCall realWidth: " + calculator.shortSide +
                " realHeight: " + calculator.longSide +
                " videoFps: " + calculator.bitrate +
                " videoMaxBitrate: " + calculator.thumbWidth +
                " audioStartBitrate: " + calculator.priority);
        localParams = new PeerConnectionClient.PeerConnectionParams(
                (!sharing && !noVideo),  //videoCallEnabled
                true,  //loopback
                false,  //tracing
                false,   //enableRtcEventLog
                calculator.shortSide,
                calculator.longSide,
                calculator.bitrate,
                calculator.thumbWidth,
                "VP8",
                true,
                false,
                calculator.priority,
                "OPUS",
                false, // useOpenSLES,
                false, // disableBuiltInAEC,
                false, // disableBuiltInAGC,
                false, // disableBuiltInNS,
                false,
                false,
                false,
                false,
                false, //enableLevelControl
                noVideo ? null : captureParams
        );

        if (normalClient != null) {
            normalClient.close();
        }
        normalClient = new PeerConnectionClient(
                context, localParams, MultiModeScreenShareSource.this,
                factory, executor);
        Logger.info("45646 " + sharing + " " + videoTrack + " " + audioTrack);
        // In sharing mode only the audio track is attached; otherwise the video track goes in too
        // unless noVideo is set.
        if(sharing)
        {
            normalClient.setVideoChannelEnabled(false);//关闭视频channel
            normalClient.setLocalTracks(null,audioTrack);
        }else
            normalClient.setLocalTracks(noVideo ? null : videoTrack, audioTrack);

        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        PeerConnection.TlsCertPolicy tlsCertPolicy = PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE;
        iceServers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, tlsCertPolicy));
        iceServers.add(new PeerConnection.IceServer(ChatConfig.TURN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, tlsCertPolicy));
        iceServers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER_GOOGLE,"", "", tlsCertPolicy));
        // With no sinks in sharing mode, this client hands no frames to proxySink.
        normalClient.createPeerConnection(sharing ? null : sinks, iceServers);

        // Only the caller offers. The callee answers from onRemoteDescription.
        if (isCaller) {
            normalClient.createOffer();
        }
    }

    /**
     * The video-only client only gets start as its max bitrate; min and max reach normalClient
     * alone, after start has also been set as its max.
     */
    public void applyBitrate(int min, int start, int max) {
        if (videoOnlyClient != null) {
            videoOnlyClient.setVideoMaxBitrate(start);
        }
        if (normalClient != null) {
            normalClient.setVideoMaxBitrate(start);
            normalClient.setVideoBitrates(min,start,max);
        }
    }

    @Override
    public void onLocalIceCandidate(PeerConnectionClient client, IceCandidate iceCandidate) {
        if (client == videoOnlyClient) {
            callback.sendIceCandidate(iceCandidate,2,sessionId,false);
            return;
        }
        if (sharing) {
            callback.sendIceCandidate(iceCandidate,1,sessionId,false);
            return;
        }
        callback.sendIceCandidate(iceCandidate,0,sessionId,false);
    }

    @Override
    public void onCallClosed() {
        releaseClients();
    }

    @Override
    public void onAudioToggled(boolean mute) {

    }

    @Override
    public void onVideoToggled(boolean changedMic, boolean changedCam) {
        normalClient.setMediaEnabled(changedMic,changedCam);
    }

    @Override
    public boolean isSharing() {
        return true;
    }

    @Override
    public void releaseAll() {
        if (videoOnlyClient != null) {
            videoOnlyClient.close();
            videoOnlyClient = null;
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onCallStopped(int reason) {
        releaseClients();
    }

    @Override
    public void onConnectionState(final int state) {

    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        Map<String, RTCStats> statsMap = report.getStatsMap();
        for (String key : statsMap.keySet()) {
            if (key.contains("RTCIceCandidatePair")) {
                RTCStats stats = statsMap.get(key);
                Map<String, Object> member = stats.getMembers();
                double currentRoundTripTime = CommonUtils.parseDoubleOr(member.get("currentRoundTripTime"), (double) 0);
                if (currentRoundTripTime != 0) {
                    if (callback != null) {
                        callback.onRttUpdated(currentRoundTripTime);
                    }
                }
            }
        }
    }

    @Override
    public void onLocalIceCandidate(IceCandidate candidate, int rtcType) {
        Logger.info("SSM source  onCandidate rtcType:" + rtcType);
        app.util2.Logger.printf("trace, Step 10,: %s", candidate);
        if(rtcType == 2 && videoOnlyClient != null)
            videoOnlyClient.addRemoteIceCandidate(candidate);
        else if (normalClient != null){
            normalClient.addRemoteIceCandidate(candidate);
        }
    }

    @Override
    public void onLocalSdpCreated(PeerConnectionClient client, SessionDescription sdp,boolean isOffer) {
        if (client == videoOnlyClient) {

            callback.sendSessionDescription(sdp, 2, sessionId, isOffer,false);

            if (videoOnlyClient != null) {
                videoOnlyClient.setVideoMaxBitrate(localParams.videoMaxBitrate);
            }

            return;
        }
        if (!isOffer)
            Logger.info("SSMM 10 本地sdp创建完毕");
        if (sharing) {
            callback.sendSessionDescription(sdp, 1, sessionId, isOffer,false);
        } else {
            callback.sendSessionDescription(sdp, 0, sessionId, isOffer,false);
        }

        normalClient.setVideoMaxBitrate(localParams.videoMaxBitrate);
    }

    @Override
    public void setLocalRenderer(SurfaceViewRenderer svr_local) {
        if (svr_local != null) {
            renderer = svr_local;
            proxySink.setTarget(svr_local);
        }
    }

    @Override
    public void onClientDisconnected(PeerConnectionClient peerConnectionClient) {
        Logger.info("SSM source  onDisconnected");
    }


    @Override
    public void onClientError(PeerConnectionClient client, String description) {
        if (client == normalClient) {
            releaseClients();
            callback.notifyCallEnded(sessionId, false,false);
            reportAfterDelay();
            return;
        }

        if (client == videoOnlyClient) {
            callback.notifyCallEnded(sessionId, false,true);
            releaseAll();
        }
    }

    @Override
    public void onClientConnected(PeerConnectionClient client) {
        BitmapUtil.removeMainCallbacks(pollTask);
        schedulePoll();
        if (client ==  normalClient)
            callback.notifyCallConnected(sessionId, false,false);
        else if (client == videoOnlyClient) {
            callback.notifyCallConnected(sessionId, false, true);
        }
    }
    @Override
    public void onAttach(Context context) {
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp,boolean isOffer,int rtcType) {
        Logger.info("SSM source  onRemoteSDP rtcType:"+rtcType+"  isOffer:"+isOffer);
        if(rtcType != 2){
            if(normalClient != null){
                normalClient.setRemoteDescription(sdp);
                Logger.debug("SSM source  normalClient setRemoteDescription");
                if(isOffer){
                    normalClient.createAnswer();
                    Logger.info("SSMM 9 createAnswer");
                    Logger.debug("SSM source  normalClient createAnswer");
                }
            }
        }else{
            if (videoOnlyClient == null) createVideoOnlyClient();
            Logger.debug("SSM source  videoOnlyClient setRemoteDescription");
            videoOnlyClient.setRemoteDescription(sdp);
            if(isOffer){
                videoOnlyClient.createAnswer();
                Logger.info("SSMM 9 createAnswer");
                Logger.debug("SSM source  videoOnlyClient createAnswer");
            }
        }
    }

    public void onDataReceived(byte[] data) {
        // Passes the bytes to normalClient's sendData and drops them when there is no normal
        // client.
        if(normalClient != null){
            normalClient.sendData(data);
        }
    }

    /**
     * Both methods lock the sink, so a target change waits for any frame in progress, and each
     * frame goes to either the old or the new target.
     */
    private static class ProxyVideoSink implements VideoSink {

        private VideoSink target;
        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("SSM source ", "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Declared after the constructor, but Java runs field initializers before the constructor
     * body, so sinks.add(proxySink) adds a non-null sink.
     */
    private final ProxyVideoSink proxySink = new ProxyVideoSink();
}
