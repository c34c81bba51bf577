/*
 * Runs a multi-party WebRTC call: one shared PeerConnectionFactory, local audio with optional
 * camera or screen video, and one PeerClient per remote peer id kept in peerConnections.
 * Construction checks audio permissions, sizes video to the display and prepares renderers. It
 * then queues factory setup, capture start and audio-track creation on a single-thread executor,
 * whose ordering lets each step see the factory built before it. Signalling enters through
 * addPeerConnection, setRemoteDescription and addRemoteIceCandidate, and the observers send local
 * descriptions and candidates back through PeerCallback. Remote renderers are lent to peers from a
 * pool and returned when a peer is removed, and disconnect tears everything down.
 */
package app.rtc;

import app.upload.RoomIdHolder;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

import chatroom.PlayModeMapper;

import app.util2.DebugLog;

import videocall.SynchReporter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.projection.MediaProjection;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class MultiCallManager {
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final String[] audioPermissions = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET};
    private static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAPTURE_VIDEO_OUTPUT};
    private static int permissionRequestCode = 1001;
    /**
     * WebRTC objects here are created, changed and disposed on this one thread, so tasks run in
     * the order they are queued; each PeerClient is given the same executor.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Activity activity;
    private Context appContext;
    private EglBase eglBase;
    /**
     * Receives device and setup failures, every one posted through BitmapUtil.runOnWorker. Only
     * the second constructor sets it, so with the first these failures are logged or dropped.
     */
    CallEventListener eventListener;
    /**
     * Per-peer data, status, error and disconnect events, called directly by both observer
     * classes.
     */
    MediaEventListener mediaCallback;

    /**
     * Set by the first reportError so later errors don't start another disconnect; cleared
     * whenever a factory is built.
     */
    private boolean errorReported;

    private boolean audioEnabled = true;
    private boolean isVideoCall;
    private VideoCapturer videoCapturer = null;
    private boolean audioMuted;
    /**
     * Written on the executor by createAudioTrack and read by the observers when a PeerClient asks
     * for the local track, hence volatile.
     */
    volatile AudioTrack localAudioTrack;
    private volatile AudioSource audioSource;
    private volatile PeerConnectionFactory connectionFactory;
    private int frameRate = 20;
    private boolean preferIsac;

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Signalling callback that receives local offers, answers and ICE candidates from the posted
     * description and candidate tasks.
     */
    PeerCallback listener;
    private long roomId;
    private long lastConnectTime = 0L;
    private boolean screenCapture = false;
    private Intent screenIntent = null;
    private int screenPermissionResult;
    private SurfaceTextureHelper captureHelper;
    private VideoSource videoSource;
    VideoTrack videoTrack;
    private boolean captureStopped;
    private CountDownTimer timeoutTimer;
    /**
     * Built once in initialize; the description tasks later read its videoMaxBitrate on the worker
     * thread.
     */
    volatile PeerClient.MediaOptions mediaOptions;
    private MediaConstraints audioConstraints;
    private MediaConstraints offerConstraints;
    private int maxBitrate;
    private int playMode;
    private int configFlags;
    private PeerCallback.SessionTag callConfig;
    /**
     * Carries frames from the local video track to the local renderer once init sets its target;
     * disconnect sets it to null.
     */
    private VideoSinkProxy remoteSinkProxy;
    private AacAudioRecorder audioRecorder;
    /**
     * Maps peer id to PeerClient. The keys are boxed Long values, so every long peerId passed in
     * is autoboxed to match.
     */
    volatile Hashtable peerConnections = new Hashtable();
    /**
     * Relay flag, server URL and tag last given for each peer. reconnectPeer reads them back to
     * rebuild a connection with the same settings.
     */
    public Hashtable peerInfos;
    /**
     * Free remote renderers. takeRenderer moves one into pendingRenderers under a peer id, and
     * restoreRenderer moves it back.
     */
    private ArrayList remoteRenderers;
    private SurfaceViewRenderer localRenderer;
    private Hashtable pendingRenderers;

    /**
     * Leaves eventListener unset and playMode and configFlags at 0, then runs init, which stops
     * early if an audio permission is missing.
     */
    public MultiCallManager(Activity activity, Context context, PeerCallback listener, SurfaceViewRenderer localRenderer, ArrayList remoteRenderers, boolean isVideoCall, long roomId, int maxBitrate, MediaEventListener mediaEventListener) {
        this.remoteSinkProxy = new VideoSinkProxy();
        this.audioMuted = true;
        this.pendingRenderers = new Hashtable();
        this.playMode = 0;
        this.configFlags = 0;
        this.peerInfos = new Hashtable();
        this.activity = activity;
        this.appContext = context;
        this.localRenderer = localRenderer;
        this.remoteRenderers = remoteRenderers;
        this.listener = listener;
        this.isVideoCall = isVideoCall;
        this.roomId = roomId;
        this.maxBitrate = maxBitrate;
        this.mediaCallback = mediaEventListener;
        this.init();
    }

    /**
     * Same setup as the other constructor, but it also takes a play mode and an event listener,
     * and reads configFlags from SynchReporter before init runs.
     */
    public MultiCallManager(Activity activity, Context context, PeerCallback listener, SurfaceViewRenderer localRenderer, ArrayList remoteRenderers, boolean isVideoCall, long roomId, int maxBitrate, int playMode, MediaEventListener mediaEventListener, CallEventListener eventListener) {
        this.remoteSinkProxy = new VideoSinkProxy();
        this.audioMuted = true;
        this.pendingRenderers = new Hashtable();
        this.playMode = 0;
        this.configFlags = 0;
        this.peerInfos = new Hashtable();
        this.activity = activity;
        this.appContext = context;
        this.localRenderer = localRenderer;
        this.remoteRenderers = remoteRenderers;
        this.listener = listener;
        this.isVideoCall = isVideoCall;
        this.roomId = roomId;
        this.maxBitrate = maxBitrate;
        this.playMode = playMode;
        this.mediaCallback = mediaEventListener;
        this.eventListener = eventListener;
        this.configFlags = SynchReporter.getAudioNetworkLevel();
        this.init();
    }

    private boolean isCaptureToTexture() {
        return true;
    }

    /**
     * Queued after factory creation, so connectionFactory is normally set by the time this runs;
     * if it is still null the task returns without reporting. A null source, a null track or an
     * exception falls through to onAudioTrackError. The track starts enabled per audioEnabled, and
     * a later setAudioMute, queued behind this task, applies the mute state.
     */
    private void createAudioTrack() {
        this.executor.execute(() -> {
            try {
                if (this.connectionFactory == null) {
                    return;
                }

                this.audioSource = this.connectionFactory.createAudioSource(this.audioConstraints);
                if (this.audioSource != null) {
                    this.localAudioTrack = this.connectionFactory.createAudioTrack("ARDAMSa0", this.audioSource);
                    if (this.localAudioTrack != null) {
                        this.localAudioTrack.setEnabled(this.audioEnabled);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BitmapUtil.runOnWorker(() -> {
                DebugLog.log("kiwi, ->>MutilManager, createAudioTrack Error audioSource: " + this.audioSource + " localAudioTrack: " + this.localAudioTrack);
                CallEventListener listener = this.eventListener;
                if (listener != null) {
                    listener.onAudioTrackError();
                }

            });
        });
    }

    /**
     * Tries cameras in two passes, front-facing first and then the rest, and returns the first
     * capturer the enumerator manages to create. With devices listed as back then front, the front
     * one wins. An empty device list, or a null result from every create, gives null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();
        Logging.d("kiwi, ->>MutilManager", "Looking for front facing cameras.");
        String[] names = deviceNames;
        int count = deviceNames.length;

        int index;
        String deviceName;
        VideoCapturer videoCapturer;
        for (index = 0; index < count; ++index) {
            deviceName = names[index];
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("kiwi, ->>MutilManager", "Creating front facing camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, (CameraVideoCapturer.CameraEventsHandler) null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        Logging.d("kiwi, ->>MutilManager", "Looking for other cameras.");
        names = deviceNames;
        count = deviceNames.length;

        for (index = 0; index < count; ++index) {
            deviceName = names[index];
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("kiwi, ->>MutilManager", "Creating other camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, (CameraVideoCapturer.CameraEventsHandler) null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    private void createMediaConstraints() {
        // Video settings are read only when a capturer exists, so initialize must create the
        // capturer before calling this.
        if (this.isVideoEnabled()) {
            this.videoWidth = this.mediaOptions.videoWidth;
            this.videoHeight = this.mediaOptions.videoHeight;
            this.frameRate = this.mediaOptions.videoFps;
            // A zero in either dimension resets both to 1280x720, so 0x1080 becomes 1280x720 while
            // 1080x2340 is kept.
            if (this.videoWidth == 0 || this.videoHeight == 0) {
                this.videoWidth = 1280;
                this.videoHeight = 720;
            }

            // A frame rate of 0 means unspecified and becomes 24.
            if (this.frameRate == 0) {
                this.frameRate = 24;
            }

            Logging.d("kiwi, ->>MutilManager", "Capturing format: " + this.videoWidth + "x" + this.videoHeight + "@" + this.frameRate);
        }

        this.audioConstraints = new MediaConstraints();
        // These four constraints set echo cancellation, gain control, high-pass filter and noise
        // suppression to false for the audio source that createAudioTrack builds later.
        if (this.mediaOptions.noAudioProcessing) {
            Log.d("kiwi, ->>MutilManager", "Disabling audio processing");
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }

        // Every peer's offer asks to receive audio; video is requested only when a capturer was
        // created.
        this.offerConstraints = new MediaConstraints();
        this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(this.isVideoEnabled())));
    }

    private void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // Cleared here so a rebuilt factory can report its own first error again.
        this.errorReported = false;
        this.preferIsac = this.mediaOptions.audioCodec != null && this.mediaOptions.audioCodec.equals("ISAC");
        // The recorder has to exist before createAudioDeviceModule runs below, because it is
        // registered there as the samples-ready callback; under OpenSL ES no new one is made.
        if (this.mediaOptions.saveInputAudio) {
            if (!this.mediaOptions.useOpenSles) {
                Log.d("kiwi, ->>MutilManager", "Enable recording of microphone input audio to file");
                this.audioRecorder = new AacAudioRecorder(this.executor);
            } else {
                Log.e("kiwi, ->>MutilManager", "Recording of input audio is not supported for OpenSL ES");
            }
        }

        AudioDeviceModule adm = this.createAudioDeviceModule();
        if (options != null) {
            Log.d("kiwi, ->>MutilManager", "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
        }

        // H.264 High profile is switched on only when the codec option equals "H264 High" exactly,
        // and only the hardware encoder factory receives that flag.
        boolean enableH264HighProfile = "H264 High".equals(this.mediaOptions.videoCodec);
        Object encoderFactory;
        Object decoderFactory;
        // The hardware factories need the shared EGL context created in init; the software pair
        // needs none.
        if (this.mediaOptions.hwCodecEnabled) {
            encoderFactory = new DefaultVideoEncoderFactory(this.eglBase.getEglBaseContext(), true, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(this.eglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        this.connectionFactory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(adm).setVideoEncoderFactory((VideoEncoderFactory) encoderFactory).setVideoDecoderFactory((VideoDecoderFactory) decoderFactory).createPeerConnectionFactory();
        Log.d("kiwi, ->>MutilManager", "Peer connection factory created. factory: " + this.connectionFactory);
        // Drops this method's reference to the audio module once the factory has been built with
        // it.
        adm.release();
    }

    private VideoCapturer createScreenCapturer() {
        // -1 is the value of Activity.RESULT_OK, so any other stored result from the projection
        // request counts as a refusal and ends the call through reportError.
        if (this.screenPermissionResult != -1) {
            this.reportError("User didn't give permission to capture the screen.");
            return null;
        } else {
            // When the media projection stops, onStop goes through reportError, which disconnects
            // at most once.
            return new ScreenCapturerAndroid(this.screenIntent, new MediaProjection.Callback() {
                public void onStop() {
                    MultiCallManager.this.reportError("User revoked permission to capture the screen.");
                }
            });
        }
    }

    private VideoCapturer createVideoCapturer() {
        // A video file path in the launching intent replaces the camera. Any failure opening it
        // reports an error and returns null.
        String videoFileAsCamera = this.activity.getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
        VideoCapturer videoCapturer;
        if (videoFileAsCamera != null) {
            try {
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException e) {
                this.reportError("Failed to open video file for emulated camera");
                return null;
            } catch (Exception e) {
                this.reportError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (this.screenCapture) {
            // Returns directly, so a refusal reported inside createScreenCapturer doesn't trigger
            // the camera error below as well.
            return this.createScreenCapturer();
        } else {
            // Camera2 is used whenever the device supports it, otherwise Camera1 with texture
            // capture.
            if (this.isCamera2Supported()) {
                if (!this.isCaptureToTexture()) {
                    this.reportError("Camera2 only supports capturing to texture. ");
                    return null;
                }

                Logging.d("kiwi, ->>MutilManager", "Creating capturer using camera2 API.");
                videoCapturer = this.createCameraCapturer(new Camera2Enumerator(this.appContext));
            } else {
                Logging.d("kiwi, ->>MutilManager", "Creating capturer using camera1 API.");
                videoCapturer = this.createCameraCapturer(new Camera1Enumerator(this.isCaptureToTexture()));
            }
        }

        // Reached on the file and camera paths; null here means no camera capturer could be
        // created.
        if (videoCapturer == null) {
            this.reportError("Failed to open camera");
            return null;
        } else {
            return videoCapturer;
        }
    }

    /**
     * A critical error ends the whole call, with every peer and all media, not just the one that
     * failed.
     */
    private void reportCriticalError(String description) {
        Log.e("kiwi, ->>MutilManager", "Critical error: " + description);
        this.disconnect();
    }

    /**
     * Gives the renderer lent to this peer back to the free list; a peer that got none is skipped.
     */
    private synchronized void restoreRenderer(long peerId) {
        if (this.pendingRenderers.containsKey(peerId)) {
            this.remoteRenderers.add((SurfaceViewRenderer) this.pendingRenderers.get(peerId));
            this.pendingRenderers.remove(peerId);
        }
    }

    /**
     * getRealMetrics counts the system bars, so the result is the full physical display size.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Builds the field-trial string for PeerConnectionFactory.initialize by appending fixed
     * segments. With FlexFEC off and WebRTC gain control left on, the result is only the IntelVP8
     * segment. With both flags set, the FlexFEC pair comes first, then IntelVP8, then the
     * resampling segment.
     */
    private static String buildFieldTrials(PeerClient.MediaOptions mediaOptions) {
        String fieldTrials = "";
        if (mediaOptions.flexFecEnabled) {
            fieldTrials = fieldTrials + "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
            Log.d("kiwi, ->>MutilManager", "Enable FlexFEC field trial.");
        }

        fieldTrials = fieldTrials + "WebRTC-IntelVP8/Enabled/";
        if (mediaOptions.disableWebRtcAgc) {
            fieldTrials = fieldTrials + "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
            Log.d("kiwi, ->>MutilManager", "Disable WebRTC AGC field trial.");
        }

        return fieldTrials;
    }

    /**
     * Lends the first free renderer to a peer and records it under the peer id so restoreRenderer
     * can give it back. Synchronized with restoreRenderer, so two peers never receive the same
     * renderer.
     */
    private synchronized SurfaceViewRenderer takeRenderer(long peerId) {
        SurfaceViewRenderer renderer = null;
        // With no free renderer left the peer gets none.
        if (!this.remoteRenderers.isEmpty()) {
            renderer = (SurfaceViewRenderer) this.remoteRenderers.get(0);
            this.remoteRenderers.remove(0);
            this.pendingRenderers.put(peerId, renderer);
        }

        return renderer;
    }

    /**
     * Builds mediaOptions from fixed defaults, the video size and rate computed in init, and
     * boolean extras from the launching intent, each false when absent.
     */
    private void initialize() {
        Intent intent = this.activity.getIntent();
        PeerClient.CallParams callParams = new PeerClient.CallParams(true, -1, -1, "raw", false, -1);
        this.mediaOptions = new PeerClient.MediaOptions(this.isVideoCall, false, false, this.videoWidth, this.videoHeight, this.frameRate, 800, "VP8", true, false, 12, "OPUS", intent.getBooleanExtra("com.fenvirel.im.NOAUDIOPROCESSING", false), intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false), intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false), intent.getBooleanExtra("com.fenvirel.im.OPENSLES", false), intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false), intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false), intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false), intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false), intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false), callParams);
        this.callConfig = new PeerCallback.SessionTag(this.roomId, this.isVideoCall);
        // The capturer is created before createMediaConstraints because isVideoEnabled depends on
        // it.
        if (this.isVideoCall) {
            this.videoCapturer = this.createVideoCapturer();
        }

        this.createMediaConstraints();
        String fieldTrials = buildFieldTrials(this.mediaOptions);
        Log.d("kiwi, ->>MutilManager", "Initialize WebRTC. Field trials: " + fieldTrials);
        // Global WebRTC initialization is queued ahead of the factory rebuild below, and the
        // single-thread executor keeps that order.
        this.executor.execute(() -> {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.appContext).setFieldTrials(fieldTrials).setEnableInternalTracer(true).createInitializationOptions());
        });
        this.recreatePeerConnectionFactory(new PeerConnectionFactory.Options());
    }

    /**
     * True only for a video call whose capturer was actually created.
     */
    private boolean isVideoEnabled() {
        return this.mediaOptions.videoEnabled && this.videoCapturer != null;
    }

    /**
     * Runs on the worker thread. Only the first error since the last factory build disconnects;
     * later ones are ignored.
     */
    private void reportError(final String description) {
        BitmapUtil.runOnWorker(new Runnable() {
            public void run() {
                if (!MultiCallManager.this.errorReported) {
                    MultiCallManager.this.errorReported = true;
                    MultiCallManager.this.reportCriticalError(description);
                }

            }
        });
    }

    private boolean isCamera2Supported() {
        return Camera2Enumerator.isSupported(this.appContext);
    }

    /**
     * Creates and registers a PeerClient for one peer, replacing any existing one, and starts
     * negotiation when this side initiates. Without a factory nothing is created, and only the
     * initiator case is tracked. The method runs on the caller's thread, while the PeerClient does
     * its WebRTC work on the shared executor. It also stores the peer's PeerInfo for later
     * reconnects and re-applies the mute state.
     */
    public void addPeerConnection(long peerId, boolean isInitiator, boolean audioMuted, int frelay, String serverUrl, String peerTag) {
        if (this.connectionFactory == null) {
            if (isInitiator) {
                AnalyticsUtils.trackEvent("synch_remote_sdp_initiator_null");
            }

        } else {
            // The mute flag is shared by the whole call, so each added peer overwrites it for
            // everyone.
            this.audioMuted = audioMuted;
            // Removing the old client first also returns its renderer to the pool, where
            // takeRenderer below can hand it out again.
            if (this.peerConnections.containsKey(peerId)) {
                this.removePeerConnection(peerId);
            }

            PeerClient peerClient = new PeerClient(this.appContext, this.connectionFactory, this.mediaOptions, new RemoteCallObserver(this, peerId, isInitiator), this.executor, this.isVideoCall);
            List videoSinks = new ArrayList();
            // Each peer's remote video goes through its own proxy; an empty pool yields a null
            // renderer, and the proxy then drops frames.
            if (this.isVideoCall) {
                VideoSinkProxy proxy = new VideoSinkProxy();
                SurfaceViewRenderer sink = this.takeRenderer(peerId);
                DebugLog.log("kiwi, ---------->>addOnePeerConnection sink:  " + sink);
                proxy.setTarget(sink);
                videoSinks.add(proxy);
            }

            List iceServers = new LinkedList();
            String stunServerAddr = ChatConfig.getStunServerFromUrl(serverUrl);
            String turnServerAddr = ChatConfig.getTurnServerFromUrl(serverUrl);
            // Role 1 marks the initiator and 2 the other side. Any positive frelay is passed as 1,
            // and zero or less as 0.
            peerClient.configure(false, PlayModeMapper.map(this.playMode), isInitiator ? 1 : 2, peerTag, peerId, frelay <= 0 ? 0 : 1, turnServerAddr);
            DebugLog.log("kiwi  多人语音使用服务器的中继地址 forceRelay： " + frelay + "  turn服务器地址: " + turnServerAddr);
            // Both ICE servers use the same credentials from ChatConfig, with addresses derived
            // from serverUrl.
            iceServers.add(new PeerConnection.IceServer(stunServerAddr, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            iceServers.add(new PeerConnection.IceServer(turnServerAddr, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            peerClient.createPeerConnection(videoSinks, new PeerCallback.CandidateSnapshot(iceServers, isInitiator, null, null), this.offerConstraints);
            this.peerConnections.put(peerId, peerClient);
            this.putPeerInfo(peerId, frelay, serverUrl, peerTag);
            this.setAudioMute(this.audioMuted);
            // Only the initiator creates an offer. The other side waits for setRemoteDescription,
            // which creates the answer.
            if (isInitiator) {
                peerClient.createOffer();
            }

            // Records the wall-clock time of the latest peer creation.
            this.lastConnectTime = System.currentTimeMillis();
        }
    }

    /**
     * Applies the bitrate to every current client on the executor and does nothing when there are
     * no peers. The live values view is copied into a list when the task runs, and a failure on
     * one client doesn't stop the rest.
     */
    public void setMaxBitrate(int kbps) {
        if (this.peerConnections != null && !this.peerConnections.isEmpty()) {
            Collection clients = this.peerConnections.values();
            this.executor.execute(() -> {
                Iterator iterator = new ArrayList(clients).iterator();

                while (iterator.hasNext()) {
                    PeerClient client = (PeerClient) iterator.next();
                    if (client != null) {
                        try {
                            client.setMaxBitrate(kbps);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    /**
     * Builds the Java audio module with AudioRecordErrorListener and AudioTrackErrorListener,
     * hardware echo canceller and noise suppressor unless mediaOptions disables them, and the
     * optional input recorder. If the audio manager reports an input device it is set as
     * preferred; a failure there is printed and the module is still returned.
     */
    AudioDeviceModule createAudioDeviceModule() {
        if (!this.mediaOptions.useOpenSles) {
            Log.w("kiwi, ->>MutilManager", "External OpenSLES ADM not implemented yet.");
        }

        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new AudioRecordErrorListener(this);
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new AudioTrackErrorListener(this);
        AudioDeviceInfo audioInputDevice = AppRTCAudioManager.getInstance().getInputDevice();
        JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(this.appContext).setSamplesReadyCallback(this.audioRecorder).setUseHardwareAcousticEchoCanceler(!this.mediaOptions.disableBuiltInAec).setUseHardwareNoiseSuppressor(!this.mediaOptions.disableBuiltInNs).setAudioRecordErrorCallback(audioRecordErrorCallback).setAudioTrackErrorCallback(audioTrackErrorCallback).createAudioDeviceModule();
        if (audioInputDevice != null) {
            try {
                audioDeviceModule.setPreferredInputDevice(audioInputDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return audioDeviceModule;
    }

    /**
     * On the executor, disposes any existing factory and builds a new one, posting
     * onFactoryCreateError through the worker if none results. Clients already built on the old
     * factory are not changed here.
     */
    public void recreatePeerConnectionFactory(PeerConnectionFactory.Options options) {
        this.executor.execute(() -> {
            if (this.connectionFactory != null) {
                try {
                    this.connectionFactory.dispose();
                    this.connectionFactory = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.createPeerConnectionFactory(options);
            if (this.connectionFactory == null) {
                BitmapUtil.runOnWorker(() -> {
                    CallEventListener listener = this.eventListener;
                    if (listener != null) {
                        listener.onFactoryCreateError();
                    }

                });
            }

        });
    }

    /**
     * On the executor, connects the capturer to a new texture helper and video source, starts it
     * at the computed size and rate, and creates the local video track. A null capturer, or a
     * failure at any of these steps, reports onVideoCaptureError. A missing factory with a
     * capturer present ends without a report.
     */
    public void startCapture(VideoCapturer capturer) {
        this.executor.execute(() -> {
            if (this.connectionFactory == null || capturer == null) {
                if (capturer == null) {
                    BitmapUtil.runOnWorker(() -> {
                        CallEventListener listener = this.eventListener;
                        if (listener != null) {
                            listener.onVideoCaptureError();
                        }

                    });
                }

            } else {
                // The helper shares the EGL context that init gave the renderers.
                this.captureHelper = SurfaceTextureHelper.create("CaptureThread", this.eglBase.getEglBaseContext());
                this.videoSource = this.connectionFactory.createVideoSource(capturer.isScreencast());
                if (this.captureHelper != null && this.videoSource != null) {
                    try {
                        capturer.initialize(this.captureHelper, this.appContext, this.videoSource.getCapturerObserver());
                        capturer.startCapture(this.videoWidth, this.videoHeight, this.frameRate);
                        this.videoTrack = this.connectionFactory.createVideoTrack("ARDAMSv0", this.videoSource);
                        if (this.videoTrack != null) {
                            this.videoTrack.setEnabled(true);
                            // remoteSinkProxy was pointed at the local renderer in init, so this
                            // is what shows the local preview.
                            this.videoTrack.addSink(this.remoteSinkProxy);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                BitmapUtil.runOnWorker(() -> {
                    CallEventListener listener = this.eventListener;
                    if (listener != null) {
                        listener.onVideoCaptureError();
                    }

                });
            }
        });
    }

    /**
     * Closes peers and releases renderers on the caller's thread. It then queues teardown of
     * audio, capture, video source, EGL and the factory on the executor, behind any work already
     * queued. Each stage catches its own exceptions so one failure doesn't stop the following
     * ones, and the renderer lists end up null.
     */
    public void disconnect() {
        try {
            if (!this.peerConnections.isEmpty()) {
                Iterator clientIterator = this.peerConnections.values().iterator();

                while (clientIterator.hasNext()) {
                    PeerClient peer = (PeerClient) clientIterator.next();
                    if (peer != null) {
                        peer.close();
                    }
                }

                this.peerConnections.clear();
            }
        } catch (Exception e) {
            Logger.error("多人语音 disconnect" + e.toString());
        }

        try {
            if (this.localRenderer != null) {
                this.localRenderer.release();
                this.localRenderer = null;
            }

            if (this.remoteRenderers != null) {
                Iterator rendererIterator = this.remoteRenderers.iterator();

                while (rendererIterator.hasNext()) {
                    SurfaceViewRenderer remoteRenderer = (SurfaceViewRenderer) rendererIterator.next();
                    remoteRenderer.release();
                }

                this.remoteRenderers.clear();
                this.remoteRenderers = null;
            }

            if (!this.pendingRenderers.isEmpty()) {
                Iterator pendingIterator = this.pendingRenderers.values().iterator();

                while (pendingIterator.hasNext()) {
                    SurfaceViewRenderer renderer = (SurfaceViewRenderer) pendingIterator.next();
                    renderer.release();
                }

                this.pendingRenderers.clear();
                this.pendingRenderers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.executor.execute(() -> {
            try {
                DebugLog.logf("kiwi, disconnect----------MutilManager is disconnect webrtc, time: %s", new Object[]{System.currentTimeMillis()});
                // The AEC dump is stopped only when mediaOptions requested one.
                if (this.connectionFactory != null && this.mediaOptions.aecDump) {
                    this.connectionFactory.stopAecDump();
                }

                Log.d("kiwi, ->>MutilManager", "Closing audio source.");
                if (this.audioSource != null) {
                    this.audioSource.dispose();
                    this.audioSource = null;
                    DebugLog.log("kiwi, disconnect----------MutilManager  audioSource.dispose");
                }

                Log.d("kiwi, ->>MutilManager", "Stopping capture.");
                // Capture is stopped before the video source and texture helper it feeds are
                // disposed below.
                if (this.videoCapturer != null) {
                    try {
                        this.videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.captureStopped = true;
                    this.videoCapturer.dispose();
                    this.videoCapturer = null;
                }

                Log.d("kiwi, ->>MutilManager", "Closing video source.");
                if (this.videoSource != null) {
                    this.videoSource.dispose();
                    this.videoSource = null;
                }

                if (this.captureHelper != null) {
                    try {
                        this.captureHelper.dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.captureHelper = null;
                }

                if (this.timeoutTimer != null) {
                    try {
                        this.timeoutTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.timeoutTimer = null;
                }

                this.remoteSinkProxy = null;

                try {
                    this.eglBase.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("kiwi, ->>MutilManager", "Closing peer connection factory.");
                if (this.connectionFactory != null) {
                    try {
                        this.connectionFactory.dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.connectionFactory = null;
                }

                try {
                    PeerConnectionFactory.stopInternalTracingCapture();
                    PeerConnectionFactory.shutdownInternalTracer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VideoCallManager.clearEndCall();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Removes and closes a peer's client and, in video calls, returns its renderer to the pool;
     * unknown ids do nothing. The peer's PeerInfo is kept, so a later reconnectPeer still finds
     * its settings.
     */
    public synchronized void removePeerConnection(long peerId) {
        if (this.peerConnections != null && this.peerConnections.containsKey(peerId)) {
            try {
                PeerClient peer = (PeerClient) this.peerConnections.remove(peerId);
                if (peer != null) {
                    peer.close();
                }

                if (this.isVideoCall) {
                    this.restoreRenderer(peerId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns -1 for an unknown peer, a null client or any exception, otherwise the client's
     * buffered amount.
     */
    public long getPeerBufferedAmount(long peerId) {
        try {
            if (this.peerConnections == null || !this.peerConnections.containsKey(peerId)) {
                return -1L;
            }

            PeerClient client = (PeerClient) this.peerConnections.get(peerId);
            return client == null ? -1L : client.getBufferedAmount();
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public int getConfigFlags() {
        return this.configFlags;
    }

    public PeerInfo getPeerInfo(long peerId) {
        return this.peerInfos != null && this.peerInfos.containsKey(peerId) ? (PeerInfo) this.peerInfos.get(peerId) : null;
    }

    public boolean containsPeer(long peerId) {
        return this.peerConnections.containsKey(peerId);
    }

    /**
     * Stops with a toast if any audio permission is missing, leaving EGL, the factory and the
     * tracks uncreated. Otherwise it sizes video to the display, creates the shared EGL base, sets
     * up renderers for video calls and queues the factory, capture and audio-track work.
     */
    public void init() {
        String[] permissions = audioPermissions;
        int count = permissions.length;

        for (int i = 0; i < count; ++i) {
            String permission = permissions[i];
            if (this.appContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.appContext, R.string.permission_not_granted, Toast.LENGTH_LONG).show();
                return;
            }
        }

        DisplayMetrics displayMetrics = this.getDisplayMetrics();
        this.videoWidth = displayMetrics.widthPixels;
        this.videoHeight = displayMetrics.heightPixels;
        // A zero display size falls back to portrait 720x1280.
        if (this.videoWidth == 0 || this.videoHeight == 0) {
            this.videoHeight = 1280;
            this.videoWidth = 720;
        }

        // Keep the aspect ratio but cap the longer side at 1920.
        float aspectRatio = (float) this.videoHeight / (float) this.videoWidth;
        // For example, a 2160x3840 portrait display has a ratio of 3840/2160 ≈ 1.78, so the height
        // becomes 1920 and the width 1920/1.78 = 1080. A 3840x2160 landscape display has a ratio
        // of 0.5625, giving 1920x1080.
        if (this.videoWidth > 1920 || this.videoHeight > 1920) {
            if (aspectRatio > 1.0F) {
                this.videoHeight = 1920;
                this.videoWidth = (int) ((float) this.videoHeight / aspectRatio);
            } else {
                this.videoWidth = 1920;
                this.videoHeight = (int) ((float) this.videoWidth * aspectRatio);
            }
        }

        // Shared by the local and remote renderers, the hardware codec factories and the capture
        // helper; disconnect releases it on the executor.
        this.eglBase = EglBase.create();
        if (this.isVideoCall) {
            this.localRenderer.init(this.eglBase.getEglBaseContext(), (RendererCommon.RendererEvents) null);
            this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            this.localRenderer.setEnableHardwareScaler(false);
            // Frames from the local video track reach the local renderer through this proxy.
            this.remoteSinkProxy.setTarget(this.localRenderer);
            this.localRenderer.setMirror(true);
            Iterator rendererIterator = this.remoteRenderers.iterator();

            while (rendererIterator.hasNext()) {
                SurfaceViewRenderer renderer = (SurfaceViewRenderer) rendererIterator.next();
                renderer.init(this.eglBase.getEglBaseContext(), (RendererCommon.RendererEvents) null);
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                renderer.setEnableHardwareScaler(false);
                renderer.setMirror(true);
            }

            if (this.screenCapture) {
                // Screen sharing is prepared in a task posted with a 300 ms delay.
                BitmapUtil.postToMainDelayed(new Runnable() {
                    public void run() {
                        ScreenShareController.getInstance().prepareShare();
                    }
                }, 300L);
            }
        }

        // initialize queues WebRTC setup and the factory build first, so the capture and audio
        // tasks queued next on the same executor run after the factory exists.
        this.initialize();
        if (this.isVideoCall) {
            this.startCapture(this.videoCapturer);
        }

        this.createAudioTrack();
    }

    /**
     * On the executor, applies a remote description. An unknown peer is first created through
     * reconnectPeer as non-initiator with the current mute state. A non-initiator then creates its
     * answer. If there is still no client, because no factory exists, the event is tracked and the
     * description dropped.
     */
    public void setRemoteDescription(long peerId, SessionDescription newSdp) {
        this.executor.execute(() -> {
            if (!this.peerConnections.containsKey(peerId) || this.peerConnections.get(peerId) == null) {
                this.reconnectPeer(peerId, false, this.audioMuted);
            }

            PeerClient peer = (PeerClient) this.peerConnections.get(peerId);
            if (peer != null) {
                peer.setRemoteDescription(newSdp);
                if (!peer.isInitiator()) {
                    peer.createAnswer();
                }
            } else {
                AnalyticsUtils.trackEvent("synch_remote_sdp_client_null");
            }

        });
    }

    /**
     * Queued on the executor, so a candidate that arrives after setRemoteDescription is applied
     * after that description; candidates for unknown peers are dropped.
     */
    public void addRemoteIceCandidate(long peerId, final IceCandidate candidate) {
        this.executor.execute(new Runnable() {
            public void run() {
                if (MultiCallManager.this.peerConnections.containsKey(peerId)) {
                    PeerClient peer = (PeerClient) MultiCallManager.this.peerConnections.get(peerId);
                    if (peer != null) {
                        peer.addRemoteIceCandidate(candidate);
                    }

                }
            }
        });
    }

    /**
     * Sends bytes over one peer's data channel. Returns false for a missing map, a buffer
     * CommonUtils treats as empty, an unknown peer, a null client or an exception; otherwise
     * returns the client's result.
     */
    public boolean sendDataChannelMessage(byte[] buffer, long peerId, RoomIdHolder holder) {
        try {
            if (this.peerConnections == null || !CommonUtils.isNotEmptyBytes(buffer) || !this.peerConnections.containsKey(peerId)) {
                return false;
            }

            PeerClient client = (PeerClient) this.peerConnections.get(peerId);
            return client == null ? false : client.sendData(buffer, holder);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the same bytes to each listed peer in order. A listed id with no client stops the loop
     * and returns false, though earlier peers in the list were already sent to. A peer over the
     * buffer limit is skipped silently and a per-peer exception is only printed, so true means no
     * id was missing, not that every peer got the data.
     */
    public boolean sendBroadcastData(List peerIdList, byte[] data) {
        try {
            if (this.peerConnections == null) {
                return false;
            }

            Iterator peerIterator = peerIdList.iterator();

            while (peerIterator.hasNext()) {
                long peerId = ((Long) peerIterator.next()).longValue();

                try {
                    PeerClient client = (PeerClient) this.peerConnections.get(peerId);
                    if (client == null) {
                        return false;
                    }

                    // Skip peers whose send buffer already holds more than 256 KiB.
                    if (client.getBufferedAmount() <= 262144L) {
                        client.sendBinary(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other senders this is synchronized on the manager, like removePeerConnection and
     * the renderer pool methods.
     */
    public synchronized boolean sendTextMessage(String text, long peerId) {
        try {
            if (this.peerConnections == null || !CommonUtils.isNotEmptyText(text) || !this.peerConnections.containsKey(peerId)) {
                return false;
            }

            PeerClient client = (PeerClient) this.peerConnections.get(peerId);
            return client == null ? false : client.sendText(text, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends text to each listed peer and ANDs the results, so one failed send makes the result
     * false while the loop goes on; a missing client stops the loop at once with false.
     */
    public boolean sendTextToAll(List peerIdList, String text) {
        try {
            if (this.peerConnections == null) {
                return false;
            }

            boolean success = true;
            Iterator peerIterator = peerIdList.iterator();

            while (peerIterator.hasNext()) {
                long peerId = ((Long) peerIterator.next()).longValue();
                PeerClient client = (PeerClient) this.peerConnections.get(peerId);
                if (client == null) {
                    return false;
                }

                success &= client.sendText(text, true);
            }

            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records the mute flag and enables the local track only when not muted. It runs on the
     * executor, so it takes effect after createAudioTrack; if the track doesn't exist yet, only
     * the flag changes.
     */
    public void setAudioMute(boolean mute) {
        DebugLog.log("kiwi, setAudioMute 设置静音: " + mute + " localAudioTrack: " + this.localAudioTrack);
        this.executor.execute(() -> {
            try {
                this.audioMuted = mute;
                if (this.localAudioTrack != null) {
                    DebugLog.log("kiwi, localAudioTrack mute: " + mute + " localAudioTrack: " + this.localAudioTrack);
                    this.localAudioTrack.setEnabled(!mute);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * On the executor, applies the remote audio setting to a copy of the current clients; one
     * client's failure doesn't stop the rest.
     */
    public void setRemoteAudioEnabled(boolean enable) {
        this.executor.execute(() -> {
            if (this.peerConnections != null) {
                Iterator clientIterator = new ArrayList(this.peerConnections.values()).iterator();

                while (clientIterator.hasNext()) {
                    PeerClient client = (PeerClient) clientIterator.next();

                    try {
                        DebugLog.log("kiwi, setRemoteAudioEnabled enable: " + enable + " client: " + client);
                        if (client != null) {
                            client.setRemoteAudioEnabled(enable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Replaces any earlier entry for the same peer.
     */
    public void putPeerInfo(long peerId, int forceRelay, String serverUrl, String peerTag) {
        if (this.peerInfos != null) {
            this.peerInfos.put(peerId, new PeerInfo(forceRelay, serverUrl, peerTag));
        }

    }

    /**
     * Rebuilds a peer's connection the way addPeerConnection does, but with ReconnectCallObserver
     * and with relay, URL and tag taken from the stored PeerInfo instead of arguments. It doesn't
     * update PeerInfo. setRemoteDescription calls it on the executor for peers it doesn't know
     * yet.
     */
    public void reconnectPeer(long peerId, boolean isInitiator, boolean audioMuted) {
        if (this.connectionFactory == null) {
            if (isInitiator) {
                AnalyticsUtils.trackEvent("synch_remote_sdp_initiator_null");
            }

        } else {
            this.audioMuted = audioMuted;
            if (this.peerConnections.containsKey(peerId)) {
                this.removePeerConnection(peerId);
            }

            PeerClient peerClient = new PeerClient(this.appContext, this.connectionFactory, this.mediaOptions, new ReconnectCallObserver(this, peerId, isInitiator), this.executor, this.isVideoCall);
            List videoSinks = new ArrayList();
            if (this.isVideoCall) {
                VideoSinkProxy proxy = new VideoSinkProxy();
                SurfaceViewRenderer sink = this.takeRenderer(peerId);
                DebugLog.log("kiwi, ---------->>addOnePeerConnection sink:  " + sink);
                proxy.setTarget(sink);
                videoSinks.add(proxy);
            }

            List iceServers = new LinkedList();
            // Without stored info the relay value is 0 and the server URL and tag are empty
            // strings.
            int frelay = 0;
            String serverUrl = "";
            String peerTag = "";
            if (this.peerInfos != null && this.peerInfos.containsKey(peerId)) {
                PeerInfo info = (PeerInfo) this.peerInfos.get(peerId);
                frelay = info.forceRelay;
                serverUrl = info.serverUrl;
                peerTag = info.peerTag;
            }

            String stunServerAddr = ChatConfig.getStunServerFromUrl(serverUrl);
            String turnServerAddr = ChatConfig.getTurnServerFromUrl(serverUrl);
            // Unlike addPeerConnection, the stored relay value is passed as stored rather than
            // reduced to 0 or 1.
            peerClient.configure(false, PlayModeMapper.map(this.playMode), isInitiator ? 1 : 2, peerTag, peerId, frelay, turnServerAddr);
            DebugLog.log("kiwi  多人语音，被动添加地址/重连逻辑，使用服务器的中继地址 frelay： " + frelay + "  turn服务器地址: " + turnServerAddr);
            iceServers.add(new PeerConnection.IceServer(stunServerAddr, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            iceServers.add(new PeerConnection.IceServer(turnServerAddr, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            peerClient.createPeerConnection(videoSinks, new PeerCallback.CandidateSnapshot(iceServers, isInitiator, null, null), this.offerConstraints);
            this.peerConnections.put(peerId, peerClient);
            this.setAudioMute(this.audioMuted);
            if (isInitiator) {
                peerClient.createOffer();
            }

            this.lastConnectTime = System.currentTimeMillis();
        }
    }

    /**
     * Setup and device failures, each delivered through BitmapUtil.runOnWorker.
     */
    public interface CallEventListener {
        void onAudioRecordError();

        void onFactoryCreateError();

        void onVideoCaptureError();

        void onAudioTrackError();
    }

    /**
     * Per-peer events forwarded by RemoteCallObserver and ReconnectCallObserver;
     * onPeerDisconnected's closed flag is true only when the client reports that it closed.
     */
    public interface MediaEventListener {
        void onMessage(String message);

        void onPeerError(long peerId);

        void onData(long peerId, byte[] data);

        void onPeerDisconnected(long peerId, boolean closed, String reason);

        void onPeerStatus(long peerId, boolean status);
    }

    /**
     * Connection settings for one peer, stored by addPeerConnection and read back by
     * reconnectPeer.
     */
    public static class PeerInfo {
        public int forceRelay;
        public String serverUrl;
        public String peerTag;

        public PeerInfo(int frelay, String serverUrl, String peerTag) {
            this.forceRelay = frelay;
            this.serverUrl = serverUrl;
            this.peerTag = peerTag;
        }
    }

    /**
     * Video sink whose target can change while frames flow. Both methods lock the proxy, so a
     * target change never lands in the middle of a frame, and frames that arrive with no target
     * are dropped with a log line.
     */
    public static class VideoSinkProxy implements VideoSink {
        private VideoSink target;

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }

        public synchronized void onFrame(VideoFrame frame) {
            if (this.target == null) {
                Logging.d("kiwi, ->>MutilManager", "Dropping frame in proxy because target is null.");
            } else {
                this.target.onFrame(frame);
            }
        }
    }
}
