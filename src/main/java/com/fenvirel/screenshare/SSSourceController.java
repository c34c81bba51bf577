/*
 * Runs the sending side of a WebRTC screen-share or video call through PeerClient. A primary
 * connection is built by startConnection, and a secondary connection is built lazily when a remote
 * description arrives on channel 2. PeerClient callbacks for readiness, local SDP, ICE candidates,
 * errors and stats go out to one CallStatsListener, tagged with channel 2 for the secondary client
 * and 0 or 1 for the primary. Remote video reaches whichever SurfaceViewRenderer was attached
 * through a single proxy sink. Once the primary is ready, a 2-second main-thread loop requests
 * stats, and capture checks from the screen capturer drive reminder dialogs or stop the share
 * against CallCheckRules limits.
 */
package com.fenvirel.screenshare;

import rtc.PeerClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.audio.AudioCapture;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.videocall.RtcScreenCapturerAndroid;
import com.fenvirel.im.videocall.CallCheckRules;
import com.fenvirel.service.MyVoiceCallService;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.screenshare.VideoSizeCalculator;
import app.screenshare.DisplayModes;

import call.CallEvents;
import call.CallStatsListener;

import app.util2.DebugLog;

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
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;

public class SSSourceController implements PeerClient.PeerClientListener, CallEvents {

    /**
     * EGL context used by attachRenderer. It is set from the primary client's base only outside
     * secondaryMode, and is replaced whenever a secondary connection is built, so the most
     * recently built connection wins.
     */
    private EglBase eglBase;

    private Context context;

    /**
     * Both client references are volatile because the worker task in checkConnectionState and
     * several callbacks read them while the release paths set them to null.
     */
    private volatile PeerClient primaryClient;

    private volatile PeerClient secondaryClient;

    private SurfaceViewRenderer remoteRenderer;

    private boolean closed;

    /**
     * Gates attachRenderer. initPrimaryConnection sets it outside secondaryMode and
     * initSecondaryConnection always sets it. releaseClients and onClientDisposed clear it, and
     * onClientError recomputes it.
     */
    private boolean videoReady;

    private CallStatsListener listener;

    private long callId;

    private boolean isCaller;

    private RtcScreenCapturerAndroid screenCapturer;


    private boolean shareScreen;

    private boolean autoStart;

    /**
     * The sinks list handed to createPeerConnection holds only this proxy. A renderer can
     * therefore be attached or swapped later through setTarget without rebuilding any connection,
     * and frames that arrive before one is set are dropped.
     */
    private final VideoSinkProxy sinkProxy = new VideoSinkProxy();
    private final List<VideoSink> sinks = new ArrayList<>();

    /**
     * Config of the primary connection, kept so onLocalDescription can reapply its videoMaxBitrate
     * after every local SDP. That includes the secondary client's SDP, because the secondary
     * config is never stored here.
     */
    private PeerClient.ClientConfig qualityConfig;

    /**
     * When true, the primary connection signals on channel 1 and receives no sinks, so remote
     * video can only arrive over the secondary connection. When false, the primary signals on
     * channel 0 and feeds the sinks itself.
     */
    private boolean secondaryMode;

    /**
     * restartCount and lastRestartTime throttle reminder dialogs, and failureCount counts capture
     * checks that reach a run-length limit. closeCode is what releaseClients passes to
     * closeWithCode and stays 0 until onCloseCode sets it. No code in this class resets these
     * counters, so they build up over the controller's lifetime.
     */
    private int restartCount = 0;
    private long lastRestartTime = 0;
    private int failureCount = 0;
    private long lastFailureTime = 0;
    private int closeCode = 0;


    /**
     * Pauses one client only: the secondary when it exists, otherwise the primary.
     * resumeClientCapture makes the same choice, so pause and resume reach the same client unless
     * the secondary appears or goes away in between.
     */
    public void pauseClient() {
        if (secondaryClient != null) {
            secondaryClient.pause();
        } else if (primaryClient != null) {
            primaryClient.pause();
        }
    }

    public void resumeClientCapture() {
        if (secondaryClient != null) {
            secondaryClient.resume();
        } else if (primaryClient != null) {
            primaryClient.resume();
        }
    }

    public interface ModeUpdateListener {
        void onModeUpdated();
    }

    private SynchModeUpdateBrocastReceiver modeReceiver;

    /**
     * Broadcast receiver with a single listener slot. registerModeListener overwrites the slot on
     * each ready event, so quality updates go only to the client that became ready most recently.
     */
    public static class SynchModeUpdateBrocastReceiver extends BroadcastReceiver {

        private ModeUpdateListener listener;

        public void setListener(ModeUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared ignoring case. A broadcast that arrives before any listener
            // is set is ignored.
            if (action != null && "com.fenvirel.synchfun.UPDATE_MODE_TYPE".equalsIgnoreCase(action) && listener != null) {
                listener.onModeUpdated();
            }
        }
    }

    /**
     * Requests stats from the current client, preferring the secondary, and returns whether either
     * client existed. connectCheckTask stops rescheduling itself once this returns false.
     */
    private boolean resumeClient() {
        if (secondaryClient != null) {
            secondaryClient.requestStats();
            return true;
        } else if (primaryClient != null) {
            primaryClient.requestStats();
            return true;
        }
        return false;
    }

    /**
     * Self-rescheduling poll: each run requests stats and posts itself again 2000 ms later. It
     * stops when releaseClients removes the pending post, or when no client is left.
     */
    private Runnable connectCheckTask = () -> {
        if (resumeClient()) {
            scheduleConnectCheck();
        }
    };

    /**
     * Only stores the arguments and wires the proxy into sinks; no connection exists until
     * startConnection runs. The shareScreen value stored here is overwritten by startConnection.
     */
    public SSSourceController(Context context, boolean shareScreen, boolean autoStart, long callId, boolean isCaller, CallStatsListener listener) {
        this.context = context;
        this.callId = callId;
        this.isCaller = isCaller;
        this.shareScreen = shareScreen;
        this.autoStart = autoStart;
        this.listener = listener;
        sinks.add(sinkProxy);
    }


    public void setCaller(boolean isCaller) {
        this.isCaller = isCaller;
    }

    @Override
    public void startConnection(boolean shareScreen, boolean secondaryMode) {
        Logger.info("SSSourceControllerstartConnection share: " + shareScreen);
        this.shareScreen = shareScreen;
        this.secondaryMode = secondaryMode;
        initPrimaryConnection();
        MyVoiceCallService.startCallService(ScreenShareController.getInstance().getActivity());
    }

    @Override
    public void attachRenderer(SurfaceViewRenderer render) {
        Logger.info("SSC setSurfaceRender hasVideoData:" + videoReady);
        if (render == null) {
            return;
        }
        if(!videoReady) {
            ToastUtils.show(R.string.dk);
            return;
        }
        if(CommonUtils.parseIntObjectOr(render.getTag(), 0) == 1){
            remoteRenderer = render;
            sinkProxy.setTarget(remoteRenderer);
            return ;
        } else {
            render.setTag(1);
        }
        // eglBase is non-null here, because every path that leaves videoReady true has first built
        // a connection that stored its EglBase.
        render.init(eglBase.getEglBaseContext(), null);
        render.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        render.setEnableHardwareScaler(false);

        render.setMirror(false);    // 禁用镜像
        remoteRenderer = render;
        sinkProxy.setTarget(remoteRenderer);
    }

    /**
     * Runs on a worker thread: it enables stats every 2000 ms on the primary client and then
     * starts the main-thread poll. The null check covers a release that happens between the ready
     * callback and this task running.
     */
    private void checkConnectionState(){
        BitmapUtil.runOnWorker(() -> {
            if (primaryClient == null || closed) {
                Log.w("SSSourceController", "Call is connected in closed or error state");
                return;
            }
            if (primaryClient != null) {
                primaryClient.enableStats(2000);
            }
            scheduleConnectCheck();
        });
    }

    private void scheduleConnectCheck() {
        BitmapUtil.postToMainDelayed(connectCheckTask, 2000);
    }

    /**
     * modeReceiver is cleared only after unregisterReceiver succeeds. If unregistering throws, the
     * reference stays, a later call retries, and registerModeListener keeps reusing the old
     * object.
     */
    private void unregisterModeReceiver() {
        try {
            if (modeReceiver != null && context != null) {
                context.unregisterReceiver(modeReceiver);
                modeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step has its own try block, so a failure while closing one client does not skip the
     * rest. The renderer's tag is cleared before release so that reattaching the same view
     * initialises it again. The mode receiver is not touched here; the disconnect callbacks
     * unregister it.
     */
    private void releaseClients() {
        try {
            videoReady = false;
            if (primaryClient != null) {
                primaryClient.closeWithCode(closeCode);
                primaryClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if (secondaryClient != null) {
                secondaryClient.closeWithCode(closeCode);
                secondaryClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if (remoteRenderer != null) {
                remoteRenderer.setTag(null);
                remoteRenderer.release();
                remoteRenderer = null;
            }
        } catch (Exception e) {
            Logger.info("SSSourceControllersloth Exception thread id: " + Thread.currentThread().getId() + e.toString());
            e.printStackTrace();
        }
        try {
            BitmapUtil.removeMainCallbacks(connectCheckTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPeerClientReady(PeerClient client) {
        if(listener != null) {
            if (client == primaryClient) {
                listener.onClientReady(callId, isCaller, false);
                checkConnectionState();
            } else if (client == secondaryClient) {
                listener.onClientReady(callId, isCaller, true);
            }
        }
        if (shareScreen) {
            registerModeListener(() -> {
                VideoSizeCalculator parameters = DisplayModes.getQualityConfig(context);
                Log.d("sloth", "接收到同屏质量发生改变，重新设置Source参数，w： "
                        + parameters.shortSide
                        + " h: " + parameters.longSide
                        + " fps: " + parameters.bitrate
                        + " videoMaxBitrate: " + parameters.thumbWidth);
                client.updateVideoQuality(
                        parameters.shortSide,
                        parameters.longSide,
                        parameters.bitrate,
                        parameters.thumbWidth,
                        parameters.thumbHeight,
                        parameters.quality
                );
            });
        }
    }

    @Override
    public void onCloseCode(int code) {
        closeCode = code;
        releaseClients();
    }

    // rtcType 2 is the sub connection; 0 and 1 go to the primary connection
    @Override
    public void onRemoteDescription(SessionDescription sdp, boolean isOffer, int rtcType) {
        Logger.info("SSSourceController onRemoteSDP rtcType:" + rtcType + "  isOffer:" + isOffer);
        // On channel 2 the secondary connection is created on first use, so a sub-connection offer
        // can arrive before any local setup. On other channels the description is dropped when no
        // primary client exists.
        if (rtcType == 2) {
            if (secondaryClient == null) {
                initSecondaryConnection();
            }
            secondaryClient.setRemoteDescription(sdp);
            // An answer is created only for offers; an incoming answer just completes an offer
            // this side created.
            if (isOffer) {
                secondaryClient.createAnswer();
            }
        } else {
            if (primaryClient != null) {
                primaryClient.setRemoteDescription(sdp);
                if (isOffer) {
                    primaryClient.createAnswer();
                }
            }
        }

    }


    @Override
    public void onLocalDescription(PeerClient client, SessionDescription sdp, boolean isOffer) {
        if(listener != null) {
            if (client == secondaryClient) {
                listener.onLocalSdp(sdp, 2, callId, isOffer, isCaller);
                if (secondaryClient != null && qualityConfig != null) {
                    secondaryClient.setVideoMaxBitrate(qualityConfig.videoMaxBitrate);
                }
            } else {
                if(secondaryMode) {
                    listener.onLocalSdp(sdp, 1, callId, isOffer, isCaller);
                } else {
                    listener.onLocalSdp(sdp, 0, callId, isOffer, isCaller);
                }

                if (primaryClient != null && qualityConfig != null) {
                    primaryClient.setVideoMaxBitrate(qualityConfig.videoMaxBitrate);
                }
            }
        }
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        if (primaryClient != null) {
            primaryClient.setBitrate(bitrate);
        }
    }

    @Override
    public void onVideoSizeChanged(int qualityWidth, int qualityHeight, int qualityFps) {
    }

    @Override
    public void onIceCandidate(PeerClient client, IceCandidate candidate) {
        if(listener != null) {
            if (client == secondaryClient) {
                listener.onLocalIceCandidate(candidate, 2, callId, isCaller);
            } else {
                if(secondaryMode) {
                    listener.onLocalIceCandidate(candidate, 1, callId, isCaller);
                } else {
                    listener.onLocalIceCandidate(candidate, 0, callId, isCaller);
                }
            }
        }
    }

    @Override
    public void onClientReleased() {
        releaseClients();
    }

    @Override
    public void onPausedChanged(boolean paused) {
        if (paused) {
            pauseClient();
        } else {
            resumeClientCapture();
        }
    }

    @Override
    public void setAudioMuted(boolean isMute, boolean enable) {
        try {
            if (primaryClient != null) {
                primaryClient.setAudioMute(isMute, enable);
            }else {
                AnalyticsUtils.trackEvent("debug_ss_client_is_null");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isVideoReady() {
        return videoReady;
    }

    @Override
    public void onIceConnected() {
        Logger.info("SSSourceControlleronIceConnected");
    }

    @Override
    public void onIceDisconnected() {
        Logger.info("SSSourceControlleronIceDisconnected");
    }

    @Override
    public void onPeerConnectionClosed() {
        Logger.info("SSSourceControllersloth----onPeerConnectionClosed");
        // Returns early only when this is not a screen share and no receiver exists. Otherwise it
        // unregisters, which does nothing if the receiver is already gone.
        if (!shareScreen && modeReceiver == null) {
            return;
        }
        unregisterModeReceiver();
    }

    @Override
    public void addRemoteIceCandidate(IceCandidate stat, int rtcType) {
        Logger.info("SSSourceController 添加远端IceCandidate rtcType:" + rtcType);
        DebugLog.logFormat("sloth, Step 10,: %s", stat);
        // Channel-2 candidates go to the secondary client only if it already exists. Unlike
        // onRemoteDescription, this never creates it, so a channel-2 candidate that arrives before
        // its description is handed to the primary client.
        if (rtcType == 2 && secondaryClient != null) {
            secondaryClient.addRemoteIceCandidate(stat);
        } else {
            if (primaryClient != null) {
                primaryClient.addRemoteIceCandidate(stat);
            }
        }
    }

    @Override
    public void onDisconnected(PeerClient client) {
        Logger.info("SSSourceControllersloth----onDisconnected");
        // Same receiver teardown as onPeerConnectionClosed.
        if (!shareScreen && modeReceiver == null) {
            return;
        }
        unregisterModeReceiver();
    }

    @Override
    public void onClientDisposed() {
        if (secondaryClient != null) {
            secondaryClient.close();
            secondaryClient = null;
            videoReady = false;
        }
        if (remoteRenderer != null) {
            remoteRenderer.setTag(null);
            remoteRenderer.release();
            remoteRenderer = null;
        }
    }

    @Override
    public void onClientError(PeerClient client, String error) {
        if (client == primaryClient) {
            if (listener != null) {
                listener.onConnectionError(callId, isCaller, false);
            }
        } else if (client == secondaryClient) {
            if (secondaryClient != null) {
                secondaryClient.close();
                secondaryClient = null;
            }
            videoReady = !secondaryMode && primaryClient != null;
            if (listener != null) {
                listener.onConnectionError(callId, isCaller, true);
            }
        }
    }

    /**
     * Synchronized, and creates the receiver once, so repeated ready events reuse it and only swap
     * the listener. Exceptions are printed and not rethrown.
     */
    private synchronized void registerModeListener(ModeUpdateListener listener){
        try{
            if (modeReceiver == null) {
                modeReceiver = new SynchModeUpdateBrocastReceiver();
                IntentFilter filter = new IntentFilter("com.fenvirel.synchfun.UPDATE_MODE_TYPE");
                context.registerReceiver(modeReceiver, filter, Context.RECEIVER_EXPORTED);
            }
            modeReceiver.setListener(listener);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStatsDelivered(RTCStatsReport statsReport) {
        Map<String, RTCStats> statsMap = statsReport.getStatsMap();
        for (String id : statsMap.keySet()) {
            if (id.contains("RTCIceCandidatePair")) {
                try {
                    RTCStats stats = statsMap.get(id);
                    Map<String, Object> members = stats.getMembers();
                    double rtt = CommonUtils.parseDoubleOr(members.get("currentRoundTripTime"), 0.0);
                    if (rtt != 0 && listener != null) {
                        listener.onRoundTripTime(rtt);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onAudioData(byte[] data) {
    }

    @Override
    public void onStartAudioCapture(Context mContext) {
        Logger.debug("sloth startAudioCapture context: " + shareScreen);
        // Audio is captured only on API 29 (Q) or later and only for screen shares. For older
        // versions and camera calls this does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (shareScreen) {
                startAudioCapture(mContext);
            }
        }
    }

    @Override
    public void createScreenCapturer(Intent data) {
        screenCapturer = new RtcScreenCapturerAndroid(data, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                AnalyticsUtils.trackEvent("debug_ss_permission_invalid");
            }
        });
        screenCapturer.setCallback(this.callId, new RtcScreenCapturerAndroid.FrameCallback() {

            @Override
            public void onFrameSaved(int validInRow, int state, boolean isLocalVideo) {
                DebugLog.log("sloth,同屏通话鉴别图片有问题。。。。。等待中断  captureType: " + state);
                if (state == 2) {
                    // Only state 2 picks its limits by isLocalVideo. For example, with a restart
                    // limit of 3, the first state-2 frame shows a dialog since lastRestartTime
                    // starts at 0, and a second frame within rule6TimeoutMs shows none. After
                    // three dialogs, no more appear.
                    int threshold = isLocalVideo ? CallCheckRules.rule1Enabled : CallCheckRules.rule5Level;
                    if (threshold > 0 && restartCount < threshold &&
                        System.currentTimeMillis() - lastRestartTime > CallCheckRules.rule6TimeoutMs) {
                        restartCount++;
                        lastRestartTime = System.currentTimeMillis();
                        try{
                            ScreenShareController.getInstance().showRemindDialog(() -> {});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (CallCheckRules.rule7Level > 0 &&
                        validInRow >= CallCheckRules.rule7Level) {
                        failureCount++;
                        lastFailureTime = System.currentTimeMillis();
                        threshold = isLocalVideo ? CallCheckRules.rule3Level : CallCheckRules.rule8Switch;
                        // failureCount never goes back down. Once it reaches the limit, every
                        // later frame that meets the run length stops the share and reports again.
                        if (threshold > 0 && failureCount >= threshold) {
                            try{
                                ScreenShareController.getInstance().stopShare();

                                ScreenShareController.getInstance().showRemindDialog(() -> {

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CallCheckRules.reportCutCall(1);
                        }
                    }
                } else if (state == 3) {
                    if (CallCheckRules.rule1Switch > 0 &&
                        restartCount < CallCheckRules.rule1Switch &&
                        System.currentTimeMillis() - lastRestartTime > CallCheckRules.rule6TimeoutMs) {
                        restartCount++;
                        lastRestartTime = System.currentTimeMillis();
                        try{
                            ScreenShareController.getInstance().showRemindDialog(() -> {});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (CallCheckRules.rule3Switch > 0 &&
                        validInRow >= CallCheckRules.rule3Switch) {
                        failureCount++;
                        lastFailureTime = System.currentTimeMillis();
                        if (CallCheckRules.anchorStaleDays > 0 &&
                            failureCount >= CallCheckRules.anchorStaleDays) {
                            try{
                                ScreenShareController.getInstance().stopShare();
                                ScreenShareController.getInstance().showRemindDialog(() -> {

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CallCheckRules.checkCutCallRule3(1);
                        }
                    }
                } else if (state == 4) {
                    if (CallCheckRules.rule5Switch > 0 &&
                        restartCount < CallCheckRules.rule5Switch &&
                        System.currentTimeMillis() - lastRestartTime > CallCheckRules.rule6TimeoutMs) {
                        restartCount++;
                        lastRestartTime = System.currentTimeMillis();
                        try{
                            ScreenShareController.getInstance().showRemindDialog(() -> {});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (CallCheckRules.rule6Switch > 0 &&
                        validInRow >= CallCheckRules.rule6Switch) {
                        failureCount++;
                        lastFailureTime = System.currentTimeMillis();
                        if (CallCheckRules.rule7Switch > 0 &&
                            failureCount >= CallCheckRules.rule7Switch) {
                            try{
                                ScreenShareController.getInstance().stopShare();
                                ScreenShareController.getInstance().showRemindDialog(() -> {

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CallCheckRules.checkCutCallRule4(1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts AudioCapture as a foreground service and installs a callback that pushes each
     * recorded buffer to the primary client. audioLen is not passed on, and buffers that arrive
     * while no primary client exists are dropped. Failures are only printed.
     */
    private void startAudioCapture(Context mContext) {
        try {
            mContext.startForegroundService(new Intent(mContext, AudioCapture.class).setAction(AudioCapture.ACTION_START));
            AudioCapture.setRecord(new AudioCapture.IAudioRecord() {
                @Override
                public void onAudioInfo() {
                }

                @Override
                public void onRecord(byte[] audioData, int audioLen) {
                    if(primaryClient != null) {
                        primaryClient.pushAudioData(audioData);
                    }
                }
                @Override
                public void onStop() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPrimaryConnection() {
        PeerConnection.TlsCertPolicy policy;
        PeerClient.CaptureConfig captureConfig = null;
        // Below API 29, a screen share gets no capture config while a camera call gets the raw
        // one. From API 29 on, every call gets the raw one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(shareScreen) {
                captureConfig = null;
            } else {
                captureConfig = new PeerClient.CaptureConfig(true, -1, -1, "raw", false, -1);
            }
        } else {
            captureConfig = new PeerClient.CaptureConfig(true, -1, -1, "raw", false, -1);
        }

        VideoSizeCalculator defaultQualityModel = DisplayModes.getQualityConfig(context);
        DebugLog.log("sloth SSSourceController getDefaultQualityModel realWidth: " + defaultQualityModel.shortSide +
                " realHeight: " + defaultQualityModel.longSide +
                " videoFps: " + defaultQualityModel.bitrate +
                " videoMaxBitrate: " + defaultQualityModel.thumbWidth +
                " audioStartBitrate: " + defaultQualityModel.priority);
        // The first flag is the negation of secondaryMode, the only difference from the secondary
        // connection's config apart from the second flag. This object is kept for the bitrate caps
        // set in onLocalDescription.
        this.qualityConfig = new PeerClient.ClientConfig(
                !secondaryMode,
                true,
                false,
                false,
                defaultQualityModel.shortSide,
                defaultQualityModel.longSide,
                defaultQualityModel.bitrate,
                defaultQualityModel.thumbWidth,
                "VP8",
                true,
                false,
                defaultQualityModel.priority,
                "OPUS",
                false,
                false,
                false,
                false,
                false,
                false,
                false, false, false, captureConfig
        );

        // A fresh EglBase is made for each primary connection. Outside secondaryMode it becomes
        // eglBase, and videoReady turns true at once, before any remote video has arrived.
        EglBase base = EglBase.create();
        primaryClient = new PeerClient(context, base, this.qualityConfig, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        primaryClient.createFactory(options);

        if(secondaryMode) {
            primaryClient.setSecondaryOption(false);
        } else {
            eglBase = base;
            videoReady = true;
            if (shareScreen) {
                primaryClient.setShareOption(false);
            } else {
                primaryClient.setVideoOption(false);
            }
        }

        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        // Both STUN and TURN addresses come from the pending request URL held by
        // ScreenShareController. Both ICE entries use the same ChatConfig credentials and the
        // secure TLS certificate policy.
        String stunServer = ChatConfig.getStunServerFromUrl(ScreenShareController.getInstance().pendingRequestUrl);
        String turnServer = ChatConfig.getTurnServerFromUrl(ScreenShareController.getInstance().pendingRequestUrl);
        primaryClient.setSessionInfo(this.secondaryMode, 2, shareScreen ? 1 : 2, ScreenShareController.getInstance().pendingRequestText, callId, ScreenShareController.getInstance().pendingRequestCode > 0 ? 1 : 0, turnServer);
        DebugLog.log("sloth real server url stun: " + stunServer + " turn: " + turnServer);
        iceServers.add(new PeerConnection.IceServer(
                stunServer , ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, policy = PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        iceServers.add(new PeerConnection.IceServer(
                turnServer , ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, policy));
        // Only outside secondaryMode does the primary connection get the sinks. screenCapturer is
        // whatever createScreenCapturer last stored, and is null if that never ran.
        primaryClient.createPeerConnection(null, secondaryMode ? null : sinks, screenCapturer, iceServers);
        // With autoStart off, this side waits for a remote offer, which onRemoteDescription
        // answers.
        if(autoStart) {
            primaryClient.createOffer();
        }
    }

    private void initSecondaryConnection() {
        // The toast is posted 1000 ms later, and only when no video was ready. videoReady is then
        // set before the connection exists, so attachRenderer accepts views from this point on.
        if(!videoReady) {
            BitmapUtil.postToMainDelayed(() -> ToastUtils.show(R.string.Sk), 1000);
        }
        videoReady = true;
        PeerConnection.TlsCertPolicy policy;
        PeerClient.CaptureConfig captureConfig = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(shareScreen) {
                captureConfig = null;
            } else {
                captureConfig = new PeerClient.CaptureConfig(true, -1, -1, "raw", false, -1);
            }

        } else {
            captureConfig = new PeerClient.CaptureConfig(true, -1, -1, "raw", false, -1);
        }

        VideoSizeCalculator defaultQualityModel = DisplayModes.getQualityConfig(context);
        // This config is local and never stored in qualityConfig, so onLocalDescription caps this
        // client with the primary's videoMaxBitrate.
        PeerClient.ClientConfig qualityConfig = new PeerClient.ClientConfig(
                true,
                false,
                false,
                false,
                defaultQualityModel.shortSide,
                defaultQualityModel.longSide,
                defaultQualityModel.bitrate,
                defaultQualityModel.thumbWidth,
                "VP8",
                true,
                false,
                defaultQualityModel.priority,
                "OPUS",
                false,
                false,
                false,
                false,
                false,
                false,
                false, false, false, captureConfig
        );

        // Overwrites eglBase, so views initialised from now on use this context. A view already
        // tagged 1 keeps the context it was initialised with.
        eglBase = EglBase.create();
        secondaryClient = new PeerClient(context, eglBase, qualityConfig, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        secondaryClient.createFactory(options);
        // Set up with share enabled, audio muted and null passed as the capturer. It feeds the
        // same sinks as the primary.
        secondaryClient.setVideoOption(false);
        secondaryClient.setShareOption(true);
        secondaryClient.setAudioMute(true, false);

        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        String stunServer = ChatConfig.getStunServerFromUrl(ScreenShareController.getInstance().pendingRequestUrl);
        String turnServer = ChatConfig.getTurnServerFromUrl(ScreenShareController.getInstance().pendingRequestUrl);
        secondaryClient.setSessionInfo(this.secondaryMode, 2, shareScreen ? 1 : 2, ScreenShareController.getInstance().pendingRequestText, callId, ScreenShareController.getInstance().pendingRequestCode > 0 ? 1 : 0, turnServer);
        DebugLog.log("sloth real server url stun: " + stunServer + " turn: " + turnServer);
        iceServers.add(new PeerConnection.IceServer(
                stunServer , ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, policy = PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        iceServers.add(new PeerConnection.IceServer(
                turnServer , ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, policy));
        secondaryClient.createPeerConnection(null, sinks, null, iceServers);
    }

    /**
     * Both methods are synchronized, so setTarget waits for a frame in delivery and the target
     * never changes in the middle of a frame. With a null target, each frame is dropped with a log
     * line.
     */
    private static class VideoSinkProxy implements VideoSink {

        private VideoSink target;

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("SSSourceController", "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

    }

}
