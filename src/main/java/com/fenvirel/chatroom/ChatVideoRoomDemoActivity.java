/*
 * Runs a two-party WebRTC video call inside a chat room, with room signalling carried by
 * ChatRoomManager. onCreate computes the call id and role, binds the views, registers for room
 * events, reads the intent into call parameters and ICE servers, and picks a capturer. It then
 * queues WebRTC initialisation, factory creation and local track creation on one shared
 * single-thread executor, which keeps them in that order. A PeerConnectionClient is created
 * lazily, either when onMicStateChanged asks for an offer or when a remote offer arrives. Local
 * descriptions and ICE candidates go out through ChatRoomManager, and onVideoCallReceived feeds
 * remote ones back in by signal type.
 */
package com.fenvirel.chatroom;

import app.dialog.MessageDialog3;

import app.rtc.PeerConnectionClient;
import app.rtc.SessionSnapshot;
import app.rtc.AacAudioRecorder;

import app.util2.Logger;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.projection.MediaProjection;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.im.webrtc.ResourceGlDrawer;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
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

import chatroom.RoomActionListener;
import chatroom.RoomTimeCallback;
import chatroom.ChatRoomManager;

import app.util2.BitmapUtil;

/**
 * Activity for peer connection call setup, call waiting
 * and call view.
 */
public class ChatVideoRoomDemoActivity extends BaseActivity implements RoomActionListener,
        PeerConnectionClient.PeerConnectionEvents, PeerConnectionClient.LocalMediaProvider {
    private static final String TAG = "sloth, ->>CallActivity";
    /**
     * Set by onActivityResult for request code 1 and read by createScreenCapturer; static, so the
     * grant outlives this activity instance.
     */
    private static Intent mediaProjectionPermissionData;
    /**
     * Holds the screen-capture permission result code; it stays 0 until a result arrives, which
     * createScreenCapturer treats as a refusal.
     */
    private static int mediaProjectionPermissionResult;
    /**
     * Checked one by one in setupCallFromIntent; if any is not granted, the screen finishes before
     * any WebRTC object is built.
     */
    private static final String[] requiredPermissions = {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static and shared by all instances; set in setupCallFromIntent, used by startLocalMedia on
     * the executor, and stopped, disposed and cleared in onDestroy.
     */
    private static VideoCapturer videoCapturer = null;
    /**
     * Single worker thread shared by all WebRTC setup and teardown here and handed to
     * PeerConnectionClient, so queued tasks run one at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Built on the executor by createPeerConnectionFactory3, so it is null until that task has
     * run; every track-creating call must be queued after it.
     */
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Stays null unless saving input audio was requested and OpenSL ES is off; passed to the audio
     * device module as its samples callback.
     */
    private AacAudioRecorder inputAudioRecorder;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    /**
     * Frame rate for startCapture, filled by initMediaConstraints only when video is enabled, with
     * 24 as the default for zero.
     */
    private int videoFps;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpConstraints;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;


    private RoomTimeCallback roomEventBus;


    private boolean roomCreated;
    private SessionSnapshot rtcConfig;
    private PeerConnectionClient.PeerConnectionParameters callParameters;
    private EglBase eglBase;
    /**
     * Call id put on every offer, answer and ICE candidate sent through ChatRoomManager.
     */
    private long callId;
    private long callIdCopy;
    private boolean isInitiator;
    private boolean videoCallEnabled;
    private boolean screencastEnabled;
    private boolean errorReported;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    private SurfaceViewRenderer thumbnailRenderer;
    private TextView uploadSpeedView;
    private TextView downloadSpeedView;
    private TextView statusView;
    private TextView callInfoView;


    private PeerConnectionClient peerClient = null;
    /**
     * Sinks for remote video handed to PeerConnectionClient.createPeerConnection;
     * setupCallFromIntent adds remoteVideoSink, which forwards to the remote renderer.
     */
    private final List<VideoSink> remoteSinks = new ArrayList<>();
    private final ProxyVideoSink remoteVideoSink = new ProxyVideoSink();
    private final ProxyVideoSink localVideoSink = new ProxyVideoSink();
    /**
     * Zero until setupCallFromIntent sets it; that method uses the zero to decide whether to size
     * screen capture from the display.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private long userId = SessionManager.getInstance().getUserId();
    private long roomId = 149;

    private boolean preferIsac = false;
    /**
     * Previous byte counts in kilobytes and the time they were read, used by updateTrafficStats to
     * turn counter deltas into rates; a zero time marks the first sample.
     */
    private long previousRxKb = 0, previousTxKb = 0, previousStatsTimeMs = 0;

    /**
     * Rerun every second, because updateTrafficStats schedules this runnable again each time it
     * runs.
     */
    private Runnable statsUpdater = new Runnable() {
        @Override
        public void run() {
            int uid = getApplicationInfo().uid;
            updateTrafficStats(uid);
        }
    };

    @Override
    protected int myLayoutId() {
        return R.layout.activity_chat_video_room_demo;
    }

    private boolean useCaptureToTexture() {
        // Defaults to true; camera2 capture is refused when this is false, and camera1 receives
        // the value as its capture-to-texture flag.
        return getIntent().getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true);
    }

    /**
     * Must run on the executor after the factory exists, since it dereferences
     * peerConnectionFactory; the track is returned to PeerConnectionClient through
     * getLocalAudioTrack.
     */
    private AudioTrack createAudioTrack() {
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(true);
        return localAudioTrack;
    }


    /**
     * Tries front-facing devices first, then the rest, returning the first capturer the enumerator
     * actually creates; null means no device yielded one and the caller reports "Failed to open
     * camera".
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }




    /**
     * With video on, zero width or height from the call parameters falls back to 1280x720 and zero
     * fps to 24; audio constraints turn off the four processing stages only when noAudioProcessing
     * is set, and the offer constraints always ask to receive audio and ask for video only when
     * video is enabled.
     */
    private void initMediaConstraints() {
         if (videoCallEnabled) {
             videoWidth = callParameters.videoWidth;
             videoHeight = callParameters.videoHeight;
             videoFps = callParameters.videoFps;

             if (videoWidth == 0 || videoHeight == 0) {
                 videoWidth = 1280;
                 videoHeight = 720;
             }
             if (videoFps == 0) {
                 videoFps = 24;
             }

             Logging.d(TAG, "Capturing format: " + videoWidth + "x" + videoHeight + "@" + videoFps);
         }

        audioConstraints = new MediaConstraints();

        if (callParameters.noAudioProcessing) {
            Log.d(TAG, "Disabling audio processing");
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }



        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Boolean.toString yields "true" or "false", so an audio-only call offers to receive no
        // video.
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", Boolean.toString(videoCallEnabled)));
    }

    /**
     * Must run before setupCallFromIntent, which initialises these renderers, and before
     * updateTrafficStats, which writes to the speed views.
     */
    private void initView() {
        localRenderer = this.findViewById(R.id.local_video_view);
        remoteRenderer = this.findViewById(R.id.remote_video_view);
        thumbnailRenderer = this.findViewById(R.id.thumbnail_video_view);

        uploadSpeedView = this.findViewById(R.id.upload_speed_text);
        downloadSpeedView = this.findViewById(R.id.download_speed_text);
        statusView = this.findViewById(R.id.status_text);
        callInfoView = this.findViewById(R.id.call_info_text);

    }

    /**
     * Runs on the executor after PeerConnectionFactory.initialize; it resets errorReported so the
     * next failure can show a dialog, builds the audio device module, and chooses hardware codecs,
     * which share eglBase, or software ones.
     */
    private void createPeerConnectionFactory3(PeerConnectionFactory.Options options) {
        errorReported = false;
        if (callParameters.tracing) {
            PeerConnectionFactory.startInternalTracingCapture(
                    getExternalCacheDir().getAbsolutePath() + File.separator + "webrtc-trace.txt");
        }

        // Set only when the audio codec name is exactly "ISAC"; a null codec leaves it false.
        preferIsac = this.callParameters.audioCodec != null && this.callParameters.audioCodec.equals("ISAC");
        if (this.callParameters.saveInputAudioToFile) {
            if (!callParameters.useOpenSLES) {
                Log.d(TAG, "Enable recording of microphone input audio to file");
                inputAudioRecorder = new AacAudioRecorder(executor);
            } else {
                Log.e(TAG, "Recording of input audio is not supported for OpenSL ES");
            }
        }
        AudioDeviceModule adm = createAudioDeviceModule3();

        if (options != null) {
            Log.d(TAG, "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
        }
        final boolean enableH264HighProfile =
                "H264 High".equals(this.callParameters.videoCodec);
        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;

        if (this.callParameters.videoCodecHwAcceleration) {
            encoderFactory = new DefaultVideoEncoderFactory(
                    this.eglBase.getEglBaseContext(), true, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(this.eglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        this.peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        Log.d(TAG, "Peer connection factory created.");
        // Released only after the factory has been built from it.
        adm.release();
    }

    /**
     * RESULT_OK is -1 in Android, so any other code, including the initial 0 when no result has
     * arrived, reports an error and returns null.
     */
    private VideoCapturer createScreenCapturer() {
        if (mediaProjectionPermissionResult != -1) {
            reportError("User didn't give permission to capture the screen.");
            return null;
        }
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                reportError("User revoked permission to capture the screen.");
            }
        });
    }

    /**
     * Chooses in this order: a video file named in the intent, screen capture, camera2 when
     * supported, otherwise camera1; every failure path reports an error and returns null, so the
     * caller only needs a null check.
     */
    private VideoCapturer createVideoCapturer() {
        final VideoCapturer videoCapturer;
        String videoFileAsCamera = getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
        if (videoFileAsCamera != null) {
            try {
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException e) {
                reportError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (screencastEnabled) {
            return createScreenCapturer();
        } else if (isCamera2Supported()) {
            if (useCaptureToTexture()) {
                Logging.d(TAG, "Creating capturer using camera2 API.");
                videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
            } else {
                reportError("Camera2 only supports capturing to texture. ");
                return null;
            }
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(useCaptureToTexture()));
        }
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * Capture starts at videoWidth, videoHeight and videoFps as set by setupCallFromIntent and
     * initMediaConstraints; frames go to the capture helper thread, which shares eglBase, and the
     * track also feeds localVideoSink so the local renderer shows the preview.
     */
    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        // The source is flagged as screencast when the capturer reports itself as one.
        videoSource = peerConnectionFactory.createVideoSource(capturer.isScreencast());
        capturer.initialize(surfaceTextureHelper, getApplicationContext(), videoSource.getCapturerObserver());
        capturer.startCapture(videoWidth, videoHeight, videoFps);

        localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(true);
        localVideoTrack.addSink(localVideoSink);
        return localVideoTrack;
    }


    // Should be called from UI thread
    private void showFatalError(final String errorMessage) {
        Log.e(TAG, "Critical error: " + errorMessage);
        SlothChat.getInstance().getAppContext().getString(R.string.fatal_error_title);

        MessageDialog3 dialog =  new MessageDialog3(this);
        dialog.setTitle(R.string.fatal_error_title);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Real metrics include system decoration areas, so the sizes are the full physical display in
     * pixels.
     */
    private DisplayMetrics getDisplayMetrics2() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Concatenates trial entries in a fixed order; for example, FlexFEC on and AGC off gives the
     * two FlexFEC entries, then "WebRTC-IntelVP8/Enabled/", then
     * "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/"; with both off, only the IntelVP8 entry
     * remains.
     */
    private static String buildFieldTrialString(PeerConnectionClient.PeerConnectionParameters callParameters) {
        // Build field trials string
        String fieldTrialsString = "";

        if (callParameters.videoFlexfecEnabled) {
            fieldTrialsString = fieldTrialsString + "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
            Log.d(TAG, "Enable FlexFEC field trial.");
        }
        fieldTrialsString += "WebRTC-IntelVP8/Enabled/";

        if (callParameters.disableWebRtcAGCAndHPF) {
            fieldTrialsString += "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
            Log.d(TAG, "Disable WebRTC AGC field trial.");
        }

        return fieldTrialsString;
    }



    private void requestRoomInfo() {
        // Sends request code 10 for this room through the room manager stored by
        // registerForRoomEvents, which must have run first.
        roomEventBus.onResult(10, roomId);
    }



    /**
     * The initialize task is queued ahead of the factory task on the same single-thread executor,
     * so the factory is never built before WebRTC is initialised, even though this method returns
     * at once.
     */
    private void initializeWebRtc() {
        String fieldTrials = buildFieldTrialString(callParameters);
        executor.execute(() -> {
            Log.d(TAG, "Initialize WebRTC. Field trials: " + fieldTrials);
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(getApplicationContext())
                    .setFieldTrials(fieldTrials)
                    .setEnableInternalTracer(true)
                    .createInitializationOptions());
        });

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        createPeerConnectionFactoryAsync(options);
    }

    /**
     * This must be queued after createPeerConnectionFactoryAsync. Both tracks use
     * peerConnectionFactory, and the video track also uses eglBase and the static videoCapturer.
     * The capturer is null when video is off or creation failed; then no video track is made.
     */
    private void startLocalMedia() {
        executor.execute( () -> {
            if (videoCapturer != null) {
                createVideoTrack(videoCapturer);
            }
            createAudioTrack();
        });
    }



    /**
     * Builds everything the call needs before any WebRTC object exists; a missing permission
     * returns early with callParameters still null, which onCreate checks before going on.
     */
    private void setupCallFromIntent() {
        // Proceed with call.
        for (String permission : requiredPermissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.missing_permissions, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        Intent intent = getIntent();
        eglBase = EglBase.create();


        // Both renderers share eglBase, the same context that the capture helper and the hardware
        // codec factories use.
        localRenderer.init(eglBase.getEglBaseContext(), null, EglBase.CONFIG_PLAIN, new ResourceGlDrawer(getResources()));
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);


        // Keeps the local preview drawn above the remote surface.
        localRenderer.setZOrderMediaOverlay(true);
        localRenderer.setEnableHardwareScaler(true);
        localRenderer.setMirror(true);

        remoteRenderer.init(eglBase.getEglBaseContext(), null, EglBase.CONFIG_PLAIN, new ResourceGlDrawer(getResources()));
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRenderer.setEnableHardwareScaler(false /* enabled */);
        remoteRenderer.setMirror(true);

        // Renderers are reached through proxies so frames arriving before a target is set are
        // dropped instead of failing.
        remoteVideoSink.setTarget(remoteRenderer);
        localVideoSink.setTarget(localRenderer);
        remoteSinks.add(remoteVideoSink);

        videoCallEnabled = intent.getBooleanExtra("com.fenvirel.im.VIDEO_CALL", true);

        boolean loopback = intent.getBooleanExtra("ocom.fenvirel.im.LOOPBACK", false);
        boolean tracing = intent.getBooleanExtra("org.appspot.apprtc.TRACING", false);

        String videoCodec = "VP8";
        String audioCodec = "OPUS";


        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        // Data channel settings are built only when the intent enables them; -1 is the default for
        // both retransmit limits and the id.
        if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false)) {
            dataChannelParameters = new PeerConnectionClient.DataChannelParameters(intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1), intent.getStringExtra("org.appspot.apprtc.PROTOCOL"),
                    intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false), intent.getIntExtra("org.appspot.apprtc.ID", -1));
        }

        // Screen capture is always on for calls without video.
        screencastEnabled =
                !videoCallEnabled || intent.getBooleanExtra("org.appspot.apprtc.SCREENCAPTURE", false);
        // If capturing format is not specified for screencapture, use screen resolution.
        if (screencastEnabled && videoWidth == 0 && videoHeight == 0) {
            DisplayMetrics displayMetrics = getDisplayMetrics2();

            videoWidth = displayMetrics.widthPixels;
            videoHeight = displayMetrics.heightPixels;

            // A display that reports zero size falls back to 720x1280 portrait.
            if (videoWidth == 0 || videoHeight == 0) {
                videoHeight = 1280;
                videoWidth = 720;
            }

            float scale = (float) videoHeight / videoWidth;
            if (videoWidth > 1920 || videoHeight > 1920) {
                if (scale > 1) {
                    videoHeight = 1920;
                    videoWidth = (int) (1920 / scale);
                } else {
                    videoWidth = 1920;
                    videoHeight = (int) (1920 * scale);
                }
            }
        } else {
            // Camera calls, and screen capture once a size is already set, use 640x480.
            videoWidth = 640;
            videoHeight = 480;
        }



        callParameters = new PeerConnectionClient.PeerConnectionParameters(videoCallEnabled, loopback,
                tracing, videoWidth, videoHeight, 18, 800, videoCodec
                , true,
                false, 10, audioCodec,
                intent.getBooleanExtra("com.fenvirel.im.NOAUDIOPROCESSING", false),
                intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false),
                intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false),
                intent.getBooleanExtra("com.fenvirel.im.OPENSLES", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false),
                intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false), dataChannelParameters);

        // Three servers in this order: the configured STUN address and the TURN address, both with
        // the TURN credentials, then a public STUN server with empty credentials.
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();

        // 添加turn 服务器
        PeerConnection.TlsCertPolicy policy = PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE;
        PeerConnection.IceServer tuneTcp = new PeerConnection.IceServer(ChatConfig.STUN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, policy);
        PeerConnection.IceServer tuneTcp3 = new PeerConnection.IceServer(ChatConfig.TURN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, policy);

        iceServers.add(tuneTcp);
        iceServers.add(tuneTcp3);
        PeerConnection.IceServer tuneTcp4 = new PeerConnection.IceServer(ChatConfig.STUN_SERVER_GOOGLE, "", "", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE);
        iceServers.add(tuneTcp4);


        // isInitiator must already be set, which onCreate does before calling this method.
        this.rtcConfig = new SessionSnapshot(iceServers, isInitiator, null, null);

        // Create video capturer.
        if (callParameters.videoCallEnabled) {
            // Audio-only calls leave the static capturer null, so startLocalMedia makes no video
            // track.
            videoCapturer = createVideoCapturer();
        }

        // Create media constraints.
        initMediaConstraints();
    }

    /**
     * The callback is registered under roomId before the info request goes out, so the reply can
     * reach this activity.
     */
    private void registerForRoomEvents() {
        roomEventBus = ChatRoomManager.getInstance();
        ChatRoomManager.getInstance().registerCallback(roomId, this);
        requestRoomInfo();
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread; errorReported lets
     * only the first error show a dialog until createPeerConnectionFactory3 resets it.
     */
    private void reportError(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!errorReported) {
                    errorReported = true;
                    showFatalError(description);
                }
            }
        });
    }

    private boolean isCamera2Supported() {
        return Camera2Enumerator.isSupported(this);
    }

    @Override
    public void onMemberExtraUpdated(int roomId, int roomType, long groupId, RoomMemberModel member, HashMap extra) {

    }

    @Override
    public void onRoomClosed(int roomId) {

    }

    @Override
    public void onGiftSent(int roomId, int giftId, int count, long userId) {

    }

    @Override
    public void onGiftReceived(int roomId, RoomMemberModel member, GiftDataModel giftData) {

    }

    /**
     * Starts the offer side: only when mute is true and rtcConfig.complete holds, the client is
     * created on first use with the shared executor and factory, then createOffer runs, and the
     * result returns through onLocalDescription.
     */
    @Override
    public void onMicStateChanged(int roomId, RoomMemberModel user, long confId, boolean mute, boolean state) {
        if (mute && rtcConfig.complete) {
            if (peerClient == null) {
                peerClient = new PeerConnectionClient(getApplicationContext(), callParameters, this, executor, peerConnectionFactory,
                         this, this.sdpConstraints);
                this.peerClient.createPeerConnection(this.remoteSinks, this.rtcConfig);
            }
            this.peerClient.createOffer();
            Logger.info("sloth, Step 3 创建本地Offer: %s", this.peerClient);
        }
    }



    @Override
    public void onRoomDisbanded(long groupId) {

    }

    @Override
    public void onSeatChanged(int groupId, int roomType, int seatIndex, long changeUserId) {

    }

    @Override
    public void onNoticeReceived(int fID, String content) {

    }

    @Override
    public void onGiftPlayed(int roomId, int giftId, RoomMemberModel sender, GiftDataModel giftData) {

    }

    @Override
    public void onPeerConnectionClosed() {
    }

    @Override
    public void onIceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ICE connected");
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ICE disconnected");
            }
        });

    }


    @Override
    public void onLocalDescription(SessionDescription sdp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerClient != null) {
                    if (rtcConfig.complete) {
                        ChatRoomManager.getInstance().sendCallOffer(0, roomId, callId, sdp.description, 0, false);
                        Logger.info("sloth, Step 3 创建本地Offer成功: %s", sdp);
                    } else {
                        Logger.info("sloth, Step5 ,通话，创建本地Answer: %s", sdp);
                        ChatRoomManager.getInstance().sendCallAnswer(0, roomId, callId, sdp.description, 0, false);
                    }
                } else {
                    Logger.error("sloth, Step 3 创建本地Offer或answerSdp失败,appRtcClient is null !");
                }
                // The video bitrate cap is applied once a local description exists, and only when
                // the configured maximum is positive.
                if (callParameters.videoMaxBitrate > 0) {
                    Log.d(TAG, "Set video maximum bitrate: " + callParameters.videoMaxBitrate);
                    peerClient.setVideoMaxBitrate(callParameters.videoMaxBitrate);
                }
            }
        });
    }

    @Override
    public void onPeerConnectionError(String msg) {

    }



    /**
     * Every record and playback error from the Java audio module is logged and passed to
     * reportError, so the first one opens the fatal-error dialog.
     */
    AudioDeviceModule createAudioDeviceModule3() {
        if (!callParameters.useOpenSLES) {
            Log.w(TAG, "External OpenSLES ADM not implemented yet.");
        }

        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback =
                new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(
                            JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                        reportError(errorMessage);
                    }
                };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback =
                new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackInitError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(
                            JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                        reportError(errorMessage);
                    }
                };

        // The preferred input comes from AppRTCAudioManager; when there is none, the module keeps
        // its default device, and a failure to set it is printed and ignored.
        AudioDeviceInfo inputDevice = AppRTCAudioManager.getInstance().getInputDevice();
        JavaAudioDeviceModule javaAudioDeviceModule =
        JavaAudioDeviceModule.builder(getApplicationContext())
                .setSamplesReadyCallback(inputAudioRecorder)
                .setUseHardwareAcousticEchoCanceler(!this.callParameters.disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!this.callParameters.disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
        if (inputDevice != null) {
        try {
            javaAudioDeviceModule.setPreferredInputDevice(inputDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        return javaAudioDeviceModule;
    }

    @Override
    public void onPeerConnectionCreated() {
    }

    /**
     * Throws if a factory is already set, but the check runs on the caller's thread while the
     * build runs later on the executor, so it only sees a factory whose task has finished.
     */
    public void createPeerConnectionFactoryAsync(final PeerConnectionFactory.Options options) {

        if (this.peerConnectionFactory != null) {
            throw new IllegalStateException("PeerConnectionFactory has already been constructed");
        }
        this.executor.execute(()-> {
               createPeerConnectionFactory3(options);
        });

    }

    @Override
    public AudioTrack getLocalAudioTrack() {
        return this.localAudioTrack;
    }


    @Override
    public void onMemberKicked(int roomId, RoomMemberModel member) {

    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        return this.localVideoTrack;
    }



    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Only request code 1, the screen capture permission request, is stored; any other result
       // is ignored here.
       if (requestCode != 1) // result of the screen capture permission request
            return;
        mediaProjectionPermissionResult = resultCode;
        mediaProjectionPermissionData = data;

    }

    @Override
    public void onConnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Derives call id and role from the local user id: user 488 gets call id 307 and
        // isInitiator false, and any other user gets call id 488 and isInitiator true.
        this.callId = (long) (userId == 488 ? 307 : 488);
        this.callIdCopy = this.callId;
        this.isInitiator = this.callId == 488;
        initView();
        // Room registration runs before setupCallFromIntent, so room events can arrive before the
        // call parameters and factory exist.
        registerForRoomEvents();
        setupCallFromIntent();
        // A missing permission has finished the screen without call parameters.
        if (callParameters == null) return;
        initializeWebRtc();
        this.startLocalMedia();
        // Takes the first traffic sample, which shows 0, and starts the one-second update loop.
        updateTrafficStats(getApplicationInfo().uid);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Unregisters with the room id as a string, while registerForRoomEvents registered it as a
        // long.
        ChatRoomManager.getInstance().unregisterCallback(String.valueOf(roomId));
        // Video objects are released on the UI thread first; the audio source, factory, EGL
        // context and tracer are left to the executor task below, which runs after any tracks
        // still queued there.
        if (this.peerClient != null) {
            peerClient.close();
        }
        Log.d(TAG, "Closing video source.");
        if (this.videoSource != null) {
            this.videoSource.dispose();
            this.videoSource = null;
        }
        if (this.surfaceTextureHelper != null) {
            this.surfaceTextureHelper.dispose();
            this.surfaceTextureHelper = null;
        }
        Log.d(TAG, "Stopping capture.");
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupt while stopping capture is rethrown unchecked, so disposal of the
                // capturer and everything after it is skipped in that case.
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        // Release all references to captured objects in the JNI code and stop JNI tracing.
        executor.execute(() -> {
            Log.d(TAG, "Closing audio source.");
            if (this.audioSource != null) {
                this.audioSource.dispose();
                this.audioSource = null;
            }
            if (this.peerConnectionFactory != null && callParameters.aecDump) {
                this.peerConnectionFactory.stopAecDump();
            }
            Log.d(TAG, "Closing peer connection factory.");
            if (this.peerConnectionFactory != null) {
                this.peerConnectionFactory.dispose();
                this.peerConnectionFactory = null;
            }
            // Released only after the factory is gone, because the hardware codec factories were
            // built from this EGL context. A screen finished for a missing permission has none.
            if (this.eglBase != null) this.eglBase.release();

            Log.d(TAG, "Closing peer connection done.");
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
        });
    }



    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // The candidate is sent as fastjson-serialised JSON; case 102 of onVideoCallReceived
        // expects the keys sdp, sdpMid and sdpMLineIndex in that text.
        ChatRoomManager.getInstance().sendIceCandidate(0, roomId, callId, JSON.toJSONString(iceCandidate), 0, false);

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onJoinInOut(int ownID, int islIn, ChatRoomModel room) {

    }

    @Override
    public void onRoomCreated(int roomId, int roomType, ChatRoomModel room) {
        // roomCreated is set only for a callback whose roomId is 0.
        if (roomId == 0) {
            roomCreated = true;
        }

    }

    @Override
    public void onRoomInfoGot(int roomID, int roomType, ChatRoomModel room) {

    }

    @Override
    public void onMessageReceived(int roomID, int roomType, RoomMemberModel member, String message) {

    }

    @Override
    public void onUserStatusChanged(int imsi, long roomId) {

    }

    /**
     * Dispatches on the signal type; a remote offer creates the client on first use, sets it as
     * the remote description and, on the non-initiator side, starts an answer that goes out
     * through onLocalDescription, and unknown types are ignored.
     */
    @Override
    public void onVideoCallReceived(int roomID, RoomMemberModel user, MsgVideoCall sdp) {
        Logger.info("sloth, onRTCMessageReceived: %d, 内容: %s", user.getUserId(), JSON.toJSONString(sdp));
        SessionDescription sessionDescription;
        IceCandidate candidate;
        switch (sdp.getSignal_type()) {
            // remote offer
            case 100:
                sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), sdp.getContent());
                if (this.peerClient == null) {
                    this.peerClient = new PeerConnectionClient(getApplicationContext(), callParameters, this, executor, peerConnectionFactory,
                            this, sdpConstraints);
                    this.peerClient.createPeerConnection(this.remoteSinks, this.rtcConfig);

                }
                peerClient.setRemoteDescription(sessionDescription);
                if (!isInitiator) {
                    peerClient.createAnswer();
                }
                break;
            // remote answer
            case 101:
                sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), sdp.getContent());
                // An answer is applied to the existing client, which the offer path or
                // onMicStateChanged must already have created.
                this.peerClient.setRemoteDescription(sessionDescription);
                break;
            // remote ICE candidate
            case 102:
                JSONObject answer = (JSONObject) JSON.parseObject(sdp.getContent());
                // A candidate missing any of the three keys, or content that parses to null, is
                // dropped without a message.
                if (answer != null && answer.containsKey("sdp") && answer.containsKey("sdpMid") && answer.containsKey("sdpMLineIndex")) {
                    candidate = new IceCandidate(answer.getString("sdpMid"), answer.getIntValue("sdpMLineIndex"), answer.getString("sdp"));
                    Logger.info("sloth, Step 9, 接收到远端IceCandidate: %s", candidate.toString());
                    peerClient.addRemoteIceCandidate(candidate);
                }
                break;


        }

    }

    /**
     * Reports kilobytes per second from the change in byte totals over the time since the last
     * sample; for example 500 KB more over 1000 ms gives 1000 * 500 / 1000 = 500, and the first
     * sample shows 0 because no previous time exists.
     */
    public void updateTrafficStats(int uid) {
        final long now = System.currentTimeMillis();
        // Counts fall back to 0 when the per-uid receive counter is UNSUPPORTED; otherwise the
        // device-wide transmit total is read and converted to kilobytes.
        long curTx = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalTxBytes()/ 1024);

        final long tx = previousStatsTimeMs == 0 ? 0 : 1000 * (curTx - previousTxKb) / (now - previousStatsTimeMs);
        previousTxKb = curTx;

        long curRx = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
               : (TrafficStats.getTotalRxBytes()/ 1024);

       final long rx = previousStatsTimeMs == 0 ? 0 : 1000 * (curRx - previousRxKb) / (now - previousStatsTimeMs);
        previousRxKb = curRx;
        previousStatsTimeMs = now;
         uploadSpeedView.setText("上传：" + tx);
         downloadSpeedView.setText("下载：" + rx);

        // Schedules statsUpdater, which calls this method again, so updates repeat every second
        // with no stop condition here.
        BitmapUtil.postToMainDelayed(statsUpdater, 1000);
    }

    @Override
    public void onRoomStateChanged(int roomId, int state) {

    }

    /**
     * Forwards frames to a replaceable sink; both methods are synchronized so setTarget on the UI
     * thread cannot change the target while a frame is being passed on, and frames arriving with
     * no target are logged and dropped.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }


}
