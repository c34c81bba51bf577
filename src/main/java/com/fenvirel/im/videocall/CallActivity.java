/*
 * Runs a one-to-one audio or video call screen. onCreate prepares the window, two renderers fed
 * through VideoSinkProxy objects and the intent settings. It then either asks for screen-capture
 * consent or goes straight to initializeCall, which builds the peer-connection parameters, a
 * CallController for signalling, the ring and controller fragments, and a 30-second timeout. From
 * there the SignalingListener and PeerConnectionEvents callbacks drive offer/answer, ICE
 * candidates and the connected state, which shows the call UI and starts charging for charged
 * calls. Every ending path, including onDestroy, goes through disconnect(), which reports
 * charging, closes signalling and WebRTC objects and finishes the activity.
 */
package com.fenvirel.im.videocall;

import app.dialog.MessageDialog3;

import app.util2.Logger;

import app.crypto.NotificationHelper;

import app.rtc.SignalingListener;
import app.rtc.SessionSnapshot;
import app.rtc.CrashReporter;
import rtc.Position;
import app.rtc.LooperExecutor;

import app.security.NotificationCenter;

import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.fragment.PreviewEffectFragment;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.audio.AudioCapture;
import com.fenvirel.im.chat.CallStartSignalManager;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareManager;
import com.fenvirel.screenshare.floatwindow.FloatWindow;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.service.MyVideoCallService;
import com.fenvirel.synchfun.R;

import com.cyranor.camera.model.BeautyParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;

import app.util2.CommonUtils;
import app.util2.LogUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;

/**
 * 通话页面
 */
public class CallActivity extends BaseActivity
        implements SignalingListener, PeerConnectionClient.PeerConnectionEvents,
        CallFragment.Listener {


    /**
     * Intent extra keys read in onCreate, initializeCall and createVideoCapturer. Each read
     * supplies its own default: for example EXTRA_VIDEO_CALL defaults to true, EXTRA_SCREENCAPTURE
     * and EXTRA_LOOPBACK to false.
     */
    public static final String EXTRA_TRACING = "org.appspot.apprtc.TRACING";

    // 是否在调用本地进行回环
    public static final String EXTRA_LOOPBACK = "ocom.fenvirel.im.LOOPBACK";
    public static final String EXTRA_VIDEO_CALL = "com.fenvirel.im.VIDEO_CALL";
    public static final String EXTRA_SCREENCAPTURE = "org.appspot.apprtc.SCREENCAPTURE";
    /**
     * Read by shouldCaptureToTexture with a default of true; on a device where Camera2 is
     * supported, a false value makes createVideoCapturer report a call error instead of building a
     * capturer.
     */
    public static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.appspot.apprtc.CAPTURETOTEXTURE";
    public static final String EXTRA_NOAUDIOPROCESSING_ENABLED =
            "com.fenvirel.im.NOAUDIOPROCESSING";
    public static final String EXTRA_AECDUMP_ENABLED = "org.appspot.apprtc.AECDUMP";
    public static final String EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED =
            "org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE";
    public static final String EXTRA_OPENSLES_ENABLED = "com.fenvirel.im.OPENSLES";
    public static final String EXTRA_DISABLE_BUILT_IN_AEC = "org.appspot.apprtc.DISABLE_BUILT_IN_AEC";
    public static final String EXTRA_DISABLE_BUILT_IN_AGC = "org.appspot.apprtc.DISABLE_BUILT_IN_AGC";
    public static final String EXTRA_DISABLE_BUILT_IN_NS = "org.appspot.apprtc.DISABLE_BUILT_IN_NS";
    public static final String EXTRA_DISABLE_WEBRTC_AGC_AND_HPF =
            "org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL";
    /**
     * When EXTRA_CMDLINE is true and EXTRA_RUNTIME is positive, initializeCall schedules
     * disconnect after that many milliseconds; CMDLINE also makes reportError disconnect at once
     * instead of showing a dialog.
     */
    public static final String EXTRA_CMDLINE = "com.fenvirel.im.CMDLINE";
    public static final String EXTRA_RUNTIME = "com.fenvirel.im.RUNTIME";
    private static final String TAG = "sloth, ->>CallActivity";
    /**
     * Request code for the system screen-capture consent started by requestScreenCapture;
     * onActivityResult matches it to store the projection result and then start the call.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;
    /**
     * For this code onActivityResult only starts internal audio capture, and only on Android Q and
     * later.
     */
    private static final int CHARGE_PERMISSION_REQUEST_CODE = 2;
    // List of mandatory application permissions.
    private static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"};
    private static String[] PERMISSIONS_SCREEN_CAPTURE = {
            "android.permission.CAMERA",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAPTURE_VIDEO_OUTPUT",
    };
    /**
     * Static so the projection grant is still there when createScreenCapturer runs later, after
     * the peer connection is built; createScreenCapturer refuses to build a capturer unless the
     * code equals RESULT_OK.
     */
    private static int mediaProjectionResultCode;
    private static Intent mediaProjectionResultData;
    /**
     * Static capturer shared by instances; onAgree and onRemoteDescriptionReady assign it just
     * before passing it to createPeerConnection.
     */
    private static VideoCapturer videoCapturer = null;

    private void showEffectContainer() {
        animateEffectContainer(true);
    }
    /**
     * isAnimating makes a second request ignored while an animation runs; the flag clears in
     * onAnimationEnd, which then calls the shown or hidden follow-up according to show.
     * showEffectFragment also checks the flag, so the panel cannot be toggled mid-animation.
     */
    private void animateEffectContainer(boolean show) {
        if (isAnimating) return;
        isAnimating = true;

        // 设置容器可见并启动动画
        effectContainer.setVisibility(View.VISIBLE);
        // The same animation resource is loaded whichever way show points.
        Animation animation = AnimationUtils.loadAnimation(this, com.cyranor.cameralibrary.R.anim.b);
        effectContainer.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag here is what re-enables showEffectFragment and the next
                // animateEffectContainer call.
                isAnimating = false;
                if (show) {
                    onEffectAnimationShown();
                } else {
                    onEffectAnimationHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void onEffectAnimationShown() {
        BitmapUtil.runOnWorker(() -> {
        });
    }

    private void onEffectAnimationHidden() {
        BitmapUtil.runOnWorker(() -> {
        });
    }

    private static int capturePermissionRequestCode = 1001;
    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    /**
     * Builds the ongoing-call notification with the fixed id 991188, which cancelNotification
     * removes in onDestroy. The tap intent uses the broadcast action supplied by SlothChat and
     * carries the same number as its type extra; the title suffix is picked by isVideoCall.
     */
    private void showCallNotification(CharSequence content) {
        String action = SlothChat.getInstance().getVideoCallNotifinBroAction();

        Intent startIntent = new Intent(action);
        startIntent.putExtra("type", 991188);

        notificationContent.setTitle("同娱-" + (isVideoCall ? getString(R.string.H8) : getString(R.string.J8)))
                .setContent(getString(R.string.S7) + content).setId(991188)
                .setSmallIcon(R.mipmap.k)
                .setTime(System.currentTimeMillis()).setIntent(startIntent);

        SlothChat.getInstance().showNotificationWithoutDefault(false, notificationContent, true, false);
    }


    /**
     * Read from the intent in onCreate; 0 or an id with no stored conversation leaves conversation
     * null, and onCreate then finishes before any call setup.
     */
    private long conversationId;
    /**
     * Intent default is true. Only the initiator starts signalling in initializeCall, checks
     * mandatory permissions, cancels its timeout in onCallConnected and posts post-paid data in
     * the charge timer; it is also sent as 1/0 with every charge report.
     */
    private boolean isInitiator;
    private Conversation conversation;
    private boolean isScreenCapture;
    private boolean isVideoCall;
    /**
     * For charged calls onCreate registers ChargeStopCallback and copies the charge data from
     * VideoCallManager, initializeCall seeds remoteMuted from it, and the hang-up paths report
     * stopChargeDuration.
     */
    private boolean isCharged;
    /**
     * isChargeRule, isChargeOverseas and renewPrice are passed to controllerFragment.setDuration;
     * isChargeOverseas also turns off frame sampling in the local proxy.
     */
    private boolean isChargeRule;
    private boolean isChargeOverseas;
    /**
     * Copied from the charge rule only when that price is positive, otherwise it stays 0; also
     * sent by the charge timer to updatePostPaidData.
     */
    private long renewPrice;
    private boolean isSwapped = false;

    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    private PercentFrameLayout localLayout;
    private PercentFrameLayout remoteLayout;
    /**
     * Percent rectangles for the two layouts, created lazily by getLocalPosition/getRemotePosition
     * (first from layoutVideoViews in onCreate) and then changed in place by dragging and
     * swapVideoViews.
     */
    private Position localPosition;
    private Position remotePosition;
    private FrameLayout callFragmentContainer;
    private FrameLayout effectContainer;
    private PeerConnectionClient peerConnectionClient;
    private CallController signalingClient;
    private SessionSnapshot rtcConfig;
    private PreviewEffectFragment effectFragment;
    /**
     * True from the start of an effect-container animation until its onAnimationEnd.
     */
    private boolean isAnimating;
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * The 30-second ring timeout started by initializeCall; it is cancelled by its own tick once
     * the call state passes connecting, by onCallConnected on the initiator side, or by
     * disconnect.
     */
    private CountDownTimer timeoutTimer;
    private CallFragment callFragment;
    private VideoCallControllerFragment controllerFragment;
    private RendererCommon.ScalingType scalingType;
    /**
     * Set once by onCallError so only the first error reaches reportError; onCallConnected also
     * returns early when it is set.
     */
    private boolean isClosed;
    /**
     * Set in onConnected on the UI thread and cleared by disconnect and onIceFailed; it gates
     * toggleCallFragment and picks the small-window layout in layoutVideoViews.
     */
    private boolean isConnected;
    /**
     * Tracks whether callFragment is shown for video calls; toggleCallFragment flips it and
     * showEffectFragment clears it when it hides the controls.
     */
    private boolean isCallFragmentShown;
    /**
     * retryCount and lastRetryTimeMs limit how many warning dialogs the frame-check listener shows
     * and how often.
     */
    private int retryCount = 0;
    private long lastRetryTimeMs = 0;
    /**
     * frameStallCount counts failed checks at or past CallCheckRules.violationIndex; reaching the
     * hang-up limit ends the call.
     */
    private int frameStallCount = 0;
    private long lastStallTimeMs = 0;
    private EglBase eglBase;
    private VideoFileRenderer videoFileRenderer;
    /**
     * The remote proxy only forwards frames; the local one is built with checking on and may also
     * sample frames for upload. Both exist before the renderers, so they can be handed to
     * createPeerConnection and pointed at renderers separately through setTargetSink.
     */
    private final VideoSinkProxy remoteFrameProxy = new VideoSinkProxy(false);
    private final VideoSinkProxy localFrameProxy = new VideoSinkProxy(true);


    /**
     * Remote sinks passed to createPeerConnection: the remote proxy, added first in onCreate, plus
     * a VideoFileRenderer when the save-to-file extra is present.
     */
    private final List videoSinks = new ArrayList<>();
    /**
     * Set only by startConnection, which only the initiator path reaches; it feeds just the delay
     * figures in log lines.
     */
    private long callStartTimeMs = 0;
    private boolean isAutoStart = true;
    /**
     * Shared by both touch listeners. It is set when a move passes the threshold, so the following
     * ACTION_UP returns true, the view's own click handling is skipped and the drag does not also
     * swap or toggle.
     */
    private boolean isDragging = false;
    private boolean isCommandLine;
    private int runtimeMs;
    /**
     * Cleared in onPause, onStop and disconnect, set in onStart and onResume; reportError
     * disconnects without a dialog while it is false.
     */
    private boolean isResumed;

    public SimpleUser userInfo = null;
    public SSWallRuleModel chargeRule = null;
    public String historyId = null;
    /**
     * Set once stopChargeDuration has been sent with the real seconds, so disconnect does not send
     * a second, zero-second stop.
     */
    private boolean isChargeStopped = false;
    /**
     * Starts at -1. disconnect reports a charge stop with it only when it is above 0: this code
     * sets 3 for the callee ring timeout and 4 for errors and ICE failure, while user and remote
     * hang-ups use 0.
     */
    private int disconnectReason = -1;
    /**
     * 0 means charging has not started; onCallConnected sets it once, and getChargeSeconds
     * measures from it.
     */
    public long chargeStartTimeMs = 0L;
    // 响铃时不振动
    private boolean ringWithoutVibrate = true;

    /**
     * java.util.Timer and its current task for periodic charge reports; created by
     * startChargeTimer and cancelled by stopChargeTimer from onDestroy.
     */
    private Timer chargeTimer;
    private TimerTask chargeTimerTask;


    /**
     * Capture size passed to PeerConnectionParameters; onCreate sets 640x480 unless screen capture
     * derives it from the display.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Starts true because createCameraCapturer tries front-facing cameras first; flipped by
     * onCameraSwitch and used for local mirroring and the 0/1 status sent through
     * signalingClient.onError.
     */
    private boolean isFrontCamera = true;
    /**
     * Updated by onStatusChanged from the remote side's camera status and applied to the remote
     * renderer.
     */
    private boolean isRemoteMirrored = true;


    /**
     * Starts the AudioCapture foreground service with the projection result intent and registers a
     * callback that pushes each recorded buffer into the peer connection. onActivityResult only
     * calls it on Android Q and later. Any exception, for example a refused foreground start, is
     * printed and the call continues without captured audio.
     */
    private void startAudioCapture(Intent intent) {
        try {
            Intent startAudioCaptureIntent = new Intent(this, AudioCapture.class);
            startAudioCaptureIntent.setAction(AudioCapture.ACTION_START);
            startAudioCaptureIntent.putExtra(AudioCapture.EXTRA_RESULT_DATA, intent);
            startForegroundService(startAudioCaptureIntent);

            AudioCapture.setRecord(new AudioCapture.IAudioRecord() {

                @Override
                public void onRecord(byte[] audioBuff, int len) {
                    // Null-checked because recording can outlive disconnect, which clears
                    // peerConnectionClient.
                    if (peerConnectionClient != null)
                        peerConnectionClient.pushAudioData(audioBuff);
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onAudioInfo() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the notification only for non-null content; videoLength is not read.
     */
    @Override
    public void onCallNotification(CharSequence content, long videoLength) {
        if (content != null) {
            showCallNotification(content);
        }
    }


    /**
     * Called once, from onCreate for camera calls or from onActivityResult after the
     * screen-capture prompt. The order is: parameters and signalling first, then fragments and
     * ringing, then the timeout, and last the PeerConnectionClient and its factory. The peer
     * connection itself is built later, in onAgree for the callee or onRemoteDescriptionReady for
     * the caller.
     */
    private void initializeCall() {
        Intent intent = getIntent();
        boolean loopback = intent.getBooleanExtra(EXTRA_LOOPBACK, false);
        boolean tracing = intent.getBooleanExtra(EXTRA_TRACING, false);

        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        // The data channel is on unless the extra is false; when the other extras are absent,
        // ordered defaults to true and the retransmit limits and id to -1.
        if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)) {
            dataChannelParameters = new PeerConnectionClient.DataChannelParameters(intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1), intent.getStringExtra("org.appspot.apprtc.PROTOCOL"),
                    intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false), intent.getIntExtra("org.appspot.apprtc.ID", -1));
        }
        // Arguments by position: isVideoCall, loopback, tracing, the capture size chosen in
        // onCreate, then the fixed values 26, 840, "VP8", true, false, 10 and "OPUS", followed by
        // audio-processing flags and the event-log flag from the intent.
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(isVideoCall, loopback,
                tracing, videoWidth, videoHeight, 26, 840,
                "VP8", true,
                false,
                10, "OPUS", intent.getBooleanExtra(EXTRA_NOAUDIOPROCESSING_ENABLED, false),
                intent.getBooleanExtra(EXTRA_AECDUMP_ENABLED, false), intent.getBooleanExtra(EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED, false),
                intent.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false), intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AEC, false),
                intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AGC, false), intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_NS, false),
                intent.getBooleanExtra(EXTRA_DISABLE_WEBRTC_AGC_AND_HPF, false), intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false),
                dataChannelParameters);

        isCommandLine = intent.getBooleanExtra(EXTRA_CMDLINE, false);
        runtimeMs = intent.getIntExtra(EXTRA_RUNTIME, 0);

        // NEEDUSER defaults to false; the fourth argument is fixed to true.
        connectionParams = new CallListener.CallSessionState(conversationId, isInitiator, isVideoCall, true, intent.getBooleanExtra("com.fenvirel.im.NEEDUSER", false));
        connectionParams.remoteMuted = isCharged;
        // The CallController gets this activity as its SignalingListener, so the signalling
        // callbacks below are how it reports back.
        signalingClient = new CallController(this, new LooperExecutor());
        signalingClient.setConnectionParameters(connectionParams);

        // Initial ICE servers: two ChatConfig entries with its TURN credentials and a third STUN
        // entry with empty credentials. onAgree and onRemoteDescriptionReady replace the list with
        // servers derived from VideoCallManager.address before the peer connection is built.
        List<PeerConnection.IceServer> peers = new LinkedList<>();
        peers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        peers.add(new PeerConnection.IceServer(ChatConfig.TURN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        peers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER_GOOGLE, "", "", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        // Later code reads rtcConfig.complete to choose between the offer and answer paths, and
        // overwrites rtcConfig.candidates.
        rtcConfig = new SessionSnapshot(peers, isInitiator, null, null);

        controllerFragment = new VideoCallControllerFragment();
        controllerFragment.setIncoming(this.isVideoCall);
        controllerFragment.setConversation(conversation);
        controllerFragment.setAccepted(isInitiator);
        controllerFragment.setDuration(isChargeRule, isChargeOverseas, renewPrice);
        // The controller fragment's listener is the ring-screen decision point: hang up, accept or
        // cancel.
        controllerFragment.setListener(new VideoCallControllerFragment.CallListener() {
            // Decline from the ring screen: signals onMuteChanged(false), hides the controller,
            // stops the ring, then disconnects with reason 0, so disconnect sends no charge stop.
            @Override
            public void onHangup() {
                signalingClient.onMuteChanged(false);
                Logger.log("sloth, Step2 ,拒绝对方通话的请求,通话结束!");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.hide(controllerFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();

                stopRingtoneAndVibrate();
                disconnectReason = 0;
                disconnect();
            }

            // Accept: stops ringing, rebuilds the ICE servers from the relay address, signals
            // onMuteChanged(true) and builds the peer connection. It relies on
            // peerConnectionClient, which initializeCall creates at its end, before the user can
            // press anything.
            @Override
            public void onAgree() {
                stopRingtoneAndVibrate();
                Logger.log("sloth, server relay address: " + VideoCallManager.address);
                List<PeerConnection.IceServer> peers = new LinkedList<>();
                // 通过地址分出ICE候选
                String stun_address = ChatConfig.getStunServerFromUrl(VideoCallManager.address);
                // Both servers come from the same VideoCallManager.address and use ChatConfig's
                // TURN name and password.
                String turn_address = ChatConfig.getTurnServerFromUrl(VideoCallManager.address);
                peers.add(new PeerConnection.IceServer(stun_address, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
                peers.add(new PeerConnection.IceServer(turn_address, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));

                rtcConfig.candidates = peers;

                signalingClient.onMuteChanged(true);

                // A capturer is made only for video calls.
                if (peerConnectionParameters.videoCallEnabled) {
                    videoCapturer = createVideoCapturer();
                }
                peerConnectionClient.createPeerConnection(localFrameProxy, videoSinks, videoCapturer, rtcConfig);
                Logger.logf("sloth, Step2 ,同意对方通话的请求,创建peerConnectionClient: %s", peerConnectionClient);
            }

            // Cancel: signals onReconnecting, then disconnects with reason 0; exceptions are
            // printed so none escape into the fragment.
            @Override
            public void onCancel() {
                try {
                    if (signalingClient != null)
                        signalingClient.onReconnecting();
                    disconnectReason = 0;
                    disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // callFragment was created in onCreate and receives all intent extras; it is added hidden
        // and shown later by onCallConnected for audio calls or by toggleCallFragment for video.
        callFragment.setArguments(intent.getExtras());
        callFragment.setConversation(conversation);

        // One transaction adds both fragments: the ring controller visible and the call fragment
        // hidden.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.gB, controllerFragment);
        ft.add(R.id.S2, callFragment);
        ft.hide(callFragment);
        ft.show(controllerFragment);
        ft.commit();
        startRingtone();

        // The initiator starts signalling at once. Both sides get a 30-second timer that ticks
        // every second. On finish, if VideoCallManager is not connected, the initiator calls
        // signalingClient.onClosed and disconnects with reason 0, while the callee disconnects
        // with reason 3, which makes disconnect send a charge stop for a charged call.
        if (isInitiator) {
            startConnection();
            timeoutTimer = new CountDownTimer(30 * 1000L, 1000L) {
                @Override
                public void onFinish() {
                    if (VideoCallManager.getState() != VideoCallManager.VIDEO_CALL_STATE_CONNECTED) {
                        signalingClient.onClosed();
                        disconnectReason = 0;
                        disconnect();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Cancelling on the first tick after the state passes connecting keeps
                    // onFinish from running.
                    if (VideoCallManager.getState() > VideoCallManager.VIDEO_CALL_STATE_CONNECTING) {
                        timeoutTimer.cancel();
                    }
                }
            }.start();
        } else {
            timeoutTimer = new CountDownTimer(30 * 1000L, 1000L) {
                @Override
                public void onFinish() {
                    if (VideoCallManager.getState() != VideoCallManager.VIDEO_CALL_STATE_CONNECTED) {
                        disconnectReason = 3;
                        disconnect();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (VideoCallManager.getState() > VideoCallManager.VIDEO_CALL_STATE_CONNECTING) {
                        timeoutTimer.cancel();
                    }
                }
            }.start();
        }

        // Schedule a disconnect (close should succeed instantly)
        if (isCommandLine) {
            // The Handler posts to the looper of the thread running initializeCall, which is the
            // UI thread here.
            if (runtimeMs > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disconnect();
                    }
                }, runtimeMs);
            }
        }
        // Create peer connection client.
        peerConnectionClient = new PeerConnectionClient(
                getApplicationContext(), eglBase, peerConnectionParameters, CallActivity.this);
        // Clearing networkIgnoreMask stops any adapter type from being skipped, which a loopback
        // call needs.
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        if (loopback) {
            options.networkIgnoreMask = 0;
        }
        peerConnectionClient.createPeerConnectionFactory(options);
    }

    /**
     * Opens the system screen-capture consent; onActivityResult stores the result and calls
     * initializeCall. If the service or an activity for the intent is missing, it shows a toast
     * and finishes without starting the call.
     */
    private void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getApplication().getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            PackageManager m = getPackageManager();
            // resolveActivity guards against devices with no activity to handle the capture
            // intent, where startActivityForResult would throw.
            if (m.resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(captureIntent, CAPTURE_PERMISSION_REQUEST_CODE);
                return;
            }
        }
        ToastUtils.showRes(R.string.ak);
        finish();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.Y;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }


    private CallListener.CallSessionState connectionParams;
    private NotificationContent notificationContent = new NotificationContent();
    private PhoneStateListener phoneStateListener;

    /**
     * Stops both ring and vibration through the same player and vibrator the lazy getters created.
     */
    private void stopRingtoneAndVibrate() {
        NotificationHelper.stopRing(ringtonePlayer, vibrator);
    }

    /**
     * Swaps which renderer fills the screen. The branch follows which layout is movable, that is
     * the small one. The small view takes the full-screen rect, the other takes the small view's
     * previous rect, scaling and Z-order are exchanged, and each renderer is re-added so the small
     * one draws on top. Example: with local small at (70, 0, 25, 25), remote becomes (70, 0, 25,
     * 25) and local (0, 0, 100, 100).
     */
    private synchronized void swapVideoViews() {
        if (localLayout.canMove()) {
            isSwapped = true;
            // Order matters: the small rect must be copied before localPosition is overwritten
            // with full screen.
            remotePosition.copyFrom(localPosition);
            localPosition.setBounds(0, 0, 100, 100); // Always full screen
            localRenderer.setMirror(isFrontCamera);
            localRenderer.setScalingType(scalingType);
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            remoteRenderer.setMirror(isRemoteMirrored);
            localLayout.setCanMove(false);
            remoteLayout.setCanMove(true);

            // 确保两个渲染器都正确设置 Z-Order
            localRenderer.setZOrderMediaOverlay(false);
            // Overlapping SurfaceViews have no reliable order of their own, so only the small view
            // is placed on top with setZOrderOnTop and setZOrderMediaOverlay.
            localRenderer.setZOrderOnTop(false);
            remoteRenderer.setZOrderOnTop(true);
            remoteRenderer.setZOrderMediaOverlay(true);

            localLayout.setPosition(localPosition);
            remoteLayout.setPosition(remotePosition);

            // 重新添加并确保正确顺序
            localLayout.removeAllViewsInLayout();
            // Removing and re-adding the renderer makes its layout and new Z-order settings apply.
            localLayout.addView(localRenderer);

            remoteLayout.removeAllViewsInLayout();
            remoteLayout.addView(remoteRenderer);
            remoteLayout.bringToFront();

            // 强制重新布局
            localRenderer.requestLayout();
            remoteRenderer.requestLayout();
            remoteLayout.requestFocus();
            remoteRenderer.requestFocus();

            // 确保其他内容正确显示
            callFragmentContainer.bringToFront();
            // Brought forward after the video layouts so the call controls and effect panel stay
            // above both renderers.
            effectContainer.bringToFront();
        } else {
            // Reverse case: the remote view is small and becomes full screen again, and local
            // returns to the small, movable slot.
            isSwapped = false;

            localPosition.copyFrom(remotePosition);
            remotePosition.setBounds(0, 0, 100, 100); // Always full screen

            localRenderer.setMirror(isFrontCamera);
            remoteRenderer.setMirror(isRemoteMirrored);
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            remoteRenderer.setScalingType(scalingType);
            localLayout.setCanMove(true);
            remoteLayout.setCanMove(false);

            // Mirror of the branch above, with the local view now on top.
            localRenderer.setZOrderOnTop(true);
            localRenderer.setZOrderMediaOverlay(true);
            remoteRenderer.setZOrderMediaOverlay(false);
            remoteRenderer.setZOrderOnTop(false);

            localLayout.setPosition(localPosition);
            remoteLayout.setPosition(remotePosition);

            // 重新添加并确保正确顺序
            remoteLayout.removeAllViewsInLayout();
            remoteLayout.addView(remoteRenderer);

            localLayout.removeAllViewsInLayout();
            localLayout.addView(localRenderer);
            localLayout.bringToFront();

            // 强制重新布局
            remoteRenderer.requestLayout();
            localRenderer.requestLayout();
            localLayout.requestFocus();
            localRenderer.requestFocus();

            // 确保其他内容正确显示
            callFragmentContainer.bringToFront();
            effectContainer.bringToFront();
        }
    }

    // 处理控制图层的点击，交互
    private void toggleCallFragment() {
        // The log prints the connected-and-added state that the check below uses.
        Logger.log("sloth, change controller fragment: " + (isConnected && callFragment.isAdded()));
        // Acts only for connected video calls with callFragment added. An open effect panel is
        // closed first and the toggle skipped, so the first tap only dismisses the panel.
        if (isConnected && callFragment.isAdded() && isVideoCall) {
            if (effectFragment != null && effectFragment.isAdded()) {
                removeEffectFragment();
                return;
            }
            isCallFragmentShown = !isCallFragmentShown;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isCallFragmentShown) {
                ft.show(callFragment);
            } else {
                ft.hide(callFragment);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    /**
     * Sets the remote view full screen. Before connecting, the local preview is full screen too
     * with the activity's scaling type; once connected it shrinks to the 25%-sized rect at (70, 0)
     * and becomes draggable. onCallConnected reruns this 100 ms after connecting.
     */
    private void layoutVideoViews() {
        remoteLayout.setPercentBounds(0, 0, 100, 100);
        getRemotePosition().setBounds(0, 0, 100, 100);
        remoteRenderer.setScalingType(scalingType);
        remoteRenderer.setMirror(isRemoteMirrored);
        // getLocalPosition must be updated with the layout bounds, because dragging and swapping
        // start from it.
        if (isConnected) {
            localLayout.setPercentBounds(70, 0, 25, 25);
            getLocalPosition().setBounds(70, 0, 25, 25);
            localLayout.setCanMove(true);
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            localLayout.setPercentBounds(0, 0, 100, 100);
            localRenderer.setScalingType(scalingType);
        }
        localRenderer.setMirror(isFrontCamera);
        localRenderer.requestLayout();
        remoteRenderer.requestLayout();
    }

    private boolean isCamera2Supported() {
        return Camera2Enumerator.isSupported(this);
    }

    /**
     * Lazy so swapVideoViews and layoutVideoViews always get an object to write into.
     */
    public Position getLocalPosition() {
        if (localPosition == null) {
            localPosition = new Position();
        }
        return localPosition;
    }

    public Position getRemotePosition() {
        if (remotePosition == null) {
            remotePosition = new Position();
        }
        return remotePosition;
    }

    public Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    public MediaPlayer getRingtonePlayer() {
        if (ringtonePlayer == null) {
            ringtonePlayer = new MediaPlayer();
        }
        return ringtonePlayer;
    }

    /**
     * Rings only when SlothChat's ring mask is 0; with ringWithoutVibrate set, which is its
     * initial value, no vibrator is passed.
     */
    private void startRingtone() {
        if (SlothChat.getInstance().getIsRingMask() == 0) {
            if (ringWithoutVibrate) {
                NotificationHelper.startRing(getRingtonePlayer(), null);
                return;
            }
            NotificationHelper.startRing(getRingtonePlayer(), getVibrator());
        }
    }

    /**
     * Converts a pixel drag delta into a percent of the screen, adds it, then clamps x and y to
     * 0..75 so a 25%-sized window stays on screen. Example: screenWidth 1080 and x = 54 gives dx =
     * 5, and position.x 72 becomes 77 and is clamped to 75. Integer division drops deltas under 1%
     * of the screen. A zero screen size throws in the division, and the catch leaves the position
     * unchanged.
     */
    private void moveViewPosition(Position position, int x, int y) {
        try {
            int dx = x * 100 / ScreenInfo.screenWidth;
            int dy = y * 100 / ScreenInfo.screenHeight;

            position.x += dx;
            position.y += dy;
            position.x = position.x < 0 ? 0 : position.x;
            position.x = position.x > 75 ? 75 : position.x;
            position.y = position.y < 0 ? 0 : position.y;
            position.y = position.y > 75 ? 75 : position.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Down coordinates shared by both touch listeners; only the movable view reacts, so they are
     * not mixed.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * A move more than 8 px sideways or 12 px vertically from the down point counts as a drag and
     * moves the small view. A tap on the movable view swaps it with the full-screen one; a tap on
     * the full-screen view toggles the call controls.
     */
    private void setupLocalViewTouch() {
        if (localRenderer != null && localLayout != null) {
            localRenderer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (localLayout.canMove()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float moveX = event.getX();
                                float moveY = event.getY();
                                // 与按下的有差异，则判断为移动行为
                                if (Math.abs(touchDownX - moveX) > 8 || Math.abs(touchDownY - moveY) > 12) {
                                    // Each move adds the offset from the down point to the stored
                                    // position, then pushes the new rect to the layout.
                                    moveViewPosition(localPosition, (int) (moveX - touchDownX), (int) (moveY - touchDownY));
                                    isDragging = true;
                                    localLayout.setPosition(localPosition);
                                    localRenderer.requestLayout();
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Returning true ends the gesture here, so a drag does not also
                                // count as a click.
                                if (isDragging) {
                                    isDragging = false;
                                    return true;
                                }
                                break;
                        }
                    }
                    // Returning false lets the view's own click handling run the OnClickListener
                    // below.
                    return false;
                }
            });

            localRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (localLayout.canMove()) {
                        swapVideoViews();
                    } else {
                        toggleCallFragment();
                    }
                }
            });
        }
    }

    /**
     * Same behaviour as setupLocalViewTouch, for the remote renderer once it has been swapped into
     * the small slot.
     */
    private void setupRemoteViewTouch() {
        if (remoteRenderer != null && remoteLayout != null) {
            remoteRenderer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (remoteLayout.canMove()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float moveX = event.getX();
                                float moveY = event.getY();
                                if (Math.abs(touchDownX - moveX) > 8 || Math.abs(touchDownY - moveY) > 12) {
                                    isDragging = true;
                                    moveViewPosition(remotePosition, (int) (moveX - touchDownX), (int) (moveY - touchDownY));
                                    remoteLayout.setPosition(remotePosition);
                                    remoteRenderer.requestLayout();
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if (isDragging) {
                                    isDragging = false;
                                    return true;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });

            remoteRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (remoteLayout.canMove()) {
                        swapVideoViews();
                    } else {
                        toggleCallFragment();
                    }
                }
            });
        }
    }

    /**
     * Points the proxies at the renderers; until then the proxies drop every frame.
     */
    private void attachVideoSinks() {
        localFrameProxy.setTargetSink(localRenderer);
        remoteFrameProxy.setTargetSink(remoteRenderer);
        remoteRenderer.setMirror(isRemoteMirrored);
        localRenderer.setMirror(isFrontCamera);
    }

    /**
     * Toggles the effect panel. It is ignored while the container animates, and an added fragment
     * is removed instead. The fragment is created once, seeded from the saved "u_f_f_all" setting;
     * an empty setting passes null beauty params. The effect listeners forward compare, filter and
     * shape changes to peerConnectionClient, which may be null before the call connects.
     */
    private void showEffectFragment() {
        Logger.log("sloth......showEffectFragment...1");
        if (isAnimating) return;

        if (effectFragment == null) {
            effectFragment = new PreviewEffectFragment();
            effectFragment.setWebRtc(true);
            // Parsed with fastjson into BeautyParam; only a non-empty text is parsed.
            String json_effort_setting = ImDbOpera.getInstance().getStringSetting("u_f_f_all", "");
            BeautyParam beautyParam = null;
            if (CommonUtils.isNotEmptyText(json_effort_setting)) {
                beautyParam = JSON.parseObject(json_effort_setting, BeautyParam.class);
            }
            effectFragment.setBeautyParam(beautyParam);
        }

        if (effectFragment.isAdded()) {
            removeEffectFragment();
            return;
        }

        Logger.log("sloth......showEffectFragment...2");

        final CallActivity activity = this;

        // 设置滤镜相关监听器
        effectFragment.addOnCompareEffectListener(needCompare -> {
            // The listeners read activity.peerConnectionClient when an event arrives, so they see
            // null after disconnect and do nothing.
            if (activity.peerConnectionClient != null) {
                activity.peerConnectionClient.setCompareEffect(needCompare);
            }
        });

        effectFragment.addOnFilterChangeListener(effectType -> {
            if (activity.peerConnectionClient != null) {
                activity.peerConnectionClient.changeFilter(effectType);
            }
        });

        effectFragment.addOnDynamicShapeChangeListener(shapeId -> {
            if (activity.peerConnectionClient != null) {
                activity.peerConnectionClient.changeDynamicShape(shapeId);
            }
        });

        // 获取当前滤镜位置
        PeerConnectionClient client = peerConnectionClient;
        // Scrolls the list only when the client reports a positive filter position.
        if (client != null && client.getFilterPosition() > 0) {
            effectFragment.scrollToCurrentFilter(peerConnectionClient.getFilterPosition());
        }

        if (!effectFragment.isAdded()) {
            Logger.log("sloth......showEffectFragment...3");
            // The effect fragment uses the support fragment manager with commitAllowingStateLoss,
            // unlike the call fragments, so removeEffectFragment has to look it up there by
            // "FRAGMENT_TAG".
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.u9, effectFragment, "FRAGMENT_TAG")
                    .commitAllowingStateLoss();
        } else {
            Logger.log("sloth......showEffectFragment...4");
            getSupportFragmentManager().beginTransaction()
                    .show(effectFragment)
                    .commitAllowingStateLoss();
        }

        // The call controls are hidden so they do not cover the effect panel.
        if (isCallFragmentShown) {
            // Hide call control fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(callFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
            isCallFragmentShown = false;
        }
        showEffectContainer();
    }

    private void removeEffectFragment() {
        // Found by tag rather than through the field, so removal works whichever path added it;
        // effectFragment is kept for reuse.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onRiskWarning() {
        final CallActivity activity = this;
        // The dialog is posted through BitmapUtil.runOnWorker; its ConfirmClickListener does
        // nothing beyond the dialog's own dismissal.
        BitmapUtil.runOnWorker(() -> {
            DialogUtils.showTitleDialog(activity, R.string.call_risk_warning, new ConfirmClickListener(activity), false);
        });
    }

    /**
     * Defaults to true when the extra is absent.
     */
    private boolean shouldCaptureToTexture() {
        return getIntent().getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED, true);
    }

    /**
     * Tries front-facing devices first, then any other, and returns the first capturer the
     * enumerator creates; returns null when none can be created.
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

    private VideoCapturer createScreenCapturer() {
        // Uses the static result stored by onActivityResult; if the user declined, a call error is
        // reported and no capturer is returned.
        if (mediaProjectionResultCode != RESULT_OK) {
            onCallError("User didn't give permission to capture the screen.");
            return null;
        }
        return new RtcScreenCapturerAndroid(
                mediaProjectionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // Revoking capture only logs here; the call is not ended.
                Log.e(TAG, "Critical error onStop: User revoked permission to capture the screen.");
            }
        });
    }

    /**
     * Choice order: a video file named by the VIDEO_FILE_AS_CAMERA extra, then screen capture,
     * then Camera2 when supported (which needs capture-to-texture), otherwise Camera1. Each
     * failure reports through onCallError and returns null.
     */
    private VideoCapturer createVideoCapturer() {
        final VideoCapturer videoCapturer;
        String videoFileAsCamera = getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
        if (videoFileAsCamera != null) {
            try {
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException e) {
                onCallError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (isScreenCapture) {
            // Returned directly because createScreenCapturer reports its own error.
            return createScreenCapturer();
        } else if (isCamera2Supported()) {
            if (shouldCaptureToTexture()) {
                Logging.d(TAG, "Creating capturer using camera2 API.");
                videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
            } else {
                onCallError("Camera2 only supports capturing to texture. ");
                return null;
            }
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(shouldCaptureToTexture()));
        }
        // Covers both camera paths when no device produced a capturer.
        if (videoCapturer == null) {
            onCallError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * camOrScreen 0 with status 0 mirrors the remote view, matching the 0-for-front value this
     * activity itself sends from onCameraSwitch and onConnected; any other status, or a non-zero
     * camOrScreen, turns mirroring off.
     */
    @Override
    public void onStatusChanged(int camOrScreen, int status) {
        if (camOrScreen == 0) {
            isRemoteMirrored = status == 0 ? true : false;
        } else {
            isRemoteMirrored = false;
        }

        CallActivity activity = this;
        // The renderer is null-checked because disconnect may already have released and cleared
        // it.
        BitmapUtil.runOnWorker(() -> {
            try {
                if (activity.remoteRenderer != null) {
                    activity.remoteRenderer.setMirror(activity.isRemoteMirrored);
                    activity.remoteRenderer.requestLayout();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shared teardown for every exit path. It can run more than once, for example again from
     * onDestroy after finish, and each resource is nulled after release so later calls skip it.
     * Charging is handled first: the ChargeCallback is cleared and, for a charged call that ended
     * with a reason above 0 and was not yet stopped, a zero-second stop is reported with that
     * reason.
     */
    private void disconnect() {
        try {
            // The charge block has its own try so a failed report cannot keep the WebRTC teardown
            // below from running.
            if (isCharged) {
                NotificationCenter.getInstance().setFirstCallback(null);
            }
            // 计费播放异常关闭，通知服务端停止计费
            if (isCharged && !isChargeStopped && disconnectReason > 0) {
                VideoCallManager.stopChargeDuration(0, disconnectReason, historyId, isInitiator ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Logger.logf("sloth,----------CallActivity is disconnect webrtc, time: %s", System.currentTimeMillis());
            // Cleared before teardown so the UI checks that read isConnected treat the call as
            // over.
            isConnected = false;
            isResumed = false;
            if (signalingClient != null) {
                // Signalling is hung up before the peer connection closes, and both are nulled so
                // late callbacks see null and return.
                signalingClient.onHangup();
                signalingClient = null;
            }
            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
            // Renderers are released after the peer connection is closed, which stops frames
            // arriving at them.
            if (localRenderer != null) {
                localRenderer.release();
                localRenderer = null;
            }
            if (remoteRenderer != null) {
                remoteRenderer.release();
                remoteRenderer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            if (isConnected && !isClosed) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            // Clears VideoCallManager's call data before finishing.
            VideoCallManager.clearEndCall();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local hang-up; it is also reached from ChargeStopCallback, the phone-ring listener and the
     * frame-check hang-up limit. The call length is read from callFragment and passed to
     * signalingClient.onPeerJoined. A charged call reports its real seconds and sets
     * isChargeStopped, so disconnect does not send a second stop.
     */
    @Override
    public void onHangup() {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(callFragment);
            long length = callFragment.getCallLength();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
            if (signalingClient != null) {
                signalingClient.onPeerJoined(length);
            }
            if (isCharged) {
                VideoCallManager.stopChargeDuration(getChargeSeconds(), 0, historyId, isInitiator ? 1 : 0);
                isChargeStopped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        disconnect();
    }

    /**
     * In command-line mode or without a resumed UI it disconnects at once; otherwise it shows a
     * dialog whose button disconnects. Both use reason 4, so a charged call's charging is reported
     * as stopped.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Critical error: " + errorMessage);
        if (isCommandLine || !isResumed) {
            disconnectReason = 4;
            disconnect();
            return;
        }
        String cancel = SlothChat.getInstance().getAppContext().getString(R.string.Fa);
        MessageDialog3 messageDialog3 = new MessageDialog3(this);
        messageDialog3.setTitle(R.string.Fa);
        messageDialog3.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                disconnectReason = 4;
                disconnect();
            }
        });
        messageDialog3.show();

    }

    private DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes the system bar areas, so screen capture is sized to the whole
        // display.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Window flags are set first, then renderers and sinks, then the intent is checked. Early
     * exits: for the initiator a missing mandatory permission finishes with RESULT_CANCELED, and
     * an unknown conversation finishes before any call setup; in both cases no call is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide uncaught-exception handler while this screen exists.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        Logger.log("sloth  CallActivity onCreate start 1.....");
        int sdkInt = Build.VERSION.SDK_INT;
        // Android P and later let the layout extend into a display cutout on the short edges.
        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        // On O_MR1 and later these methods show the call over the lock screen; the window flags
        // below cover the same for older versions.
        if (sdkInt >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // FLAG_SECURE keeps the call window out of screenshots and non-secure displays; the other
        // flags keep the screen on and show the call over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        boolean screenCapture = false;
        isConnected = false;
        // Stays null until initializeCall builds it.
        rtcConfig = null;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        localRenderer = (SurfaceViewRenderer) findViewById(R.id.ig);
        remoteRenderer = (SurfaceViewRenderer) findViewById(R.id.zn);
        localLayout = (PercentFrameLayout) findViewById(R.id.hg);
        remoteLayout = (PercentFrameLayout) findViewById(R.id.yn);
        callFragmentContainer = (FrameLayout) findViewById(R.id.S2);
        effectContainer = (FrameLayout) findViewById(R.id.u9);
        // Created here so initializeCall can set its arguments and conversation.
        callFragment = new CallFragment();
        setupRemoteViewTouch();
        setupLocalViewTouch();
        // The remote proxy is always the first sink in the list; a file renderer may follow.
        videoSinks.add(remoteFrameProxy);
        Intent intent = getIntent();
        eglBase = EglBase.create();
        // Both renderers share this EGL context, which is also handed to PeerConnectionClient in
        // initializeCall.
        localRenderer.init(eglBase.getEglBaseContext(), null);
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        String saveRemoteVideoToFile = intent.getStringExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
        // An output file that cannot be opened throws out of onCreate.
        if (saveRemoteVideoToFile != null) {
            int videoOutWidth = intent.getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
            int videoOutHeight = intent.getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
            try {
                videoFileRenderer = new VideoFileRenderer(saveRemoteVideoToFile, videoOutWidth, videoOutHeight,
                        eglBase.getEglBaseContext());
                videoSinks.add(videoFileRenderer);
            } catch (IOException e) {
                throw new RuntimeException("Failed to open video file for output: " + saveRemoteVideoToFile, e);
            }
        }
        remoteRenderer.init(eglBase.getEglBaseContext(), null);
        remoteRenderer.setScalingType(scalingType);
        localRenderer.setZOrderMediaOverlay(true);
        localRenderer.setEnableHardwareScaler(true);
        // Only the local renderer uses the hardware scaler.
        remoteRenderer.setEnableHardwareScaler(false);
        attachVideoSinks();
        // Also creates the Position objects that dragging and swapping later change.
        layoutVideoViews();
        isInitiator = intent.getBooleanExtra("com.fenvirel.im.INITIATOR", true);
        // Only the initiator checks the mandatory permissions.
        if (isInitiator) {
            for (String permission : MANDATORY_PERMISSIONS) {
                if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.Ma, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
        }
        isCharged = intent.getBooleanExtra("com.fenvirel.im.CHARGE", false);
        conversationId = intent.getLongExtra("com.fenvirel.im.CONVID", 0L);
        isChargeRule = intent.getBooleanExtra("com.fenvirel.im.CHARGERULE", false);
        isChargeOverseas = intent.getBooleanExtra("com.fenvirel.im.CHARGE_OVERSEA", false);
        // Charge data comes from VideoCallManager's static fields, set before this screen opens.
        if (isCharged) {
            if (localFrameProxy != null) {
                localFrameProxy.setOverseas(isChargeOverseas);
            }
            historyId = VideoCallManager.historyId;
            userInfo = VideoCallManager.userInfo;
            chargeRule = VideoCallManager.chargeRule;
            if (chargeRule != null && chargeRule.getRenewPrice() > 0) {
                renewPrice = chargeRule.getRenewPrice();
            }
            // Registered here and cleared in disconnect; on expiry the callback hangs up the call.
            NotificationCenter.getInstance().setFirstCallback(new ChargeStopCallback(this));
        }
        if (conversationId > 0L) {
            conversation = ManagerConversation.getInstance().getConversation(conversationId);
        }
        // finish without disconnect here; onDestroy still runs disconnect, which finds no clients
        // to close.
        if (conversation == null) {
            finish();
            return;
        }
        if (remoteFrameProxy != null) {
            remoteFrameProxy.setConversationId(conversationId);
        }
        if (localFrameProxy != null) {
            localFrameProxy.setConversationId(conversationId);
            // Called for each failed upload check with its sample index. Two separate limits
            // apply, each using its stale variant when isPoorNetwork: up to warnLimit warning
            // dialogs, no closer together than warnIntervalMs, each also calling
            // signalingClient.onConnected; and failures at or past violationIndex counting toward
            // hangupLimit. Example: violationIndex 3 and hangupLimit 2 hang up on the second
            // failure with index 3 or more. A limit of 0 or less turns its branch off.
            localFrameProxy.setCheckListener(new FrameCheckListener() {
                @Override
                public void onFrameCheck(int index, boolean isPoorNetwork) {
                    Logger.log("sloth,视频通话鉴别图片有问题。。。。。等待中断");
                    int warnLimit;
                    if (isPoorNetwork) {
                        warnLimit = CallCheckRules.warnLimitStale;
                    } else {
                        warnLimit = CallCheckRules.warnLimit;
                    }
                    if (warnLimit > 0 && retryCount < warnLimit
                            && System.currentTimeMillis() - lastRetryTimeMs > CallCheckRules.warnIntervalMs) {
                        retryCount++;
                        lastRetryTimeMs = System.currentTimeMillis();
                        DialogUtils.showTitleDialog(CallActivity.this, R.string.call_risk_warning, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }, false);
                        if (signalingClient != null) {
                            signalingClient.onConnected();
                        }
                    }
                    int threshold = CallCheckRules.violationIndex;
                    if (threshold > 0 && index >= threshold) {
                        frameStallCount++;
                        lastStallTimeMs = System.currentTimeMillis();
                        int hangupLimit;
                        if (isPoorNetwork) {
                            hangupLimit = CallCheckRules.hangupLimitStale;
                        } else {
                            hangupLimit = CallCheckRules.hangupLimit;
                        }
                        if (hangupLimit > 0 && frameStallCount >= hangupLimit) {
                            // Reaching the limit hangs up, shows the floating window, then reports
                            // reportCutCall(2).
                            onHangup();
                            try {
                                ScreenShareManager.getInstance()
                                        .showFloatWindow(new FloatWindow.ClickListener() {
                                    @Override
                                    public void onClick() {}
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CallCheckRules.reportCutCall(2);
                        }
                    }
                }
            });
        }
        // Screen capture is only considered for video calls.
        isVideoCall = intent.getBooleanExtra(EXTRA_VIDEO_CALL, true);
        if (isVideoCall) {
            screenCapture = intent.getBooleanExtra(EXTRA_SCREENCAPTURE, false);
        }
        isScreenCapture = screenCapture;
        // videoWidth and videoHeight are still 0 here, so this branch runs whenever screen capture
        // is on. The display size is used, with 720x1280 as the fallback, and the longer side is
        // capped at 1920 with the ratio kept. Example: 1440x3200 gives ratio 2.222, so the height
        // becomes 1920 and the width 1920 / 2.222 = 864.
        if (screenCapture && videoWidth == 0 && videoHeight == 0) {
            DisplayMetrics displayMetrics = getRealDisplayMetrics();
            videoWidth = displayMetrics.widthPixels;
            videoHeight = displayMetrics.heightPixels;
            if (videoWidth == 0 || videoHeight == 0) {
                videoHeight = 1280;
                videoWidth = 720;
            }
            float ratio = (float) videoHeight / videoWidth;
            // 限制最长边为 1920
            if (videoWidth > 1920 || videoHeight > 1920) {
                if (ratio > 1.0F) {
                    videoHeight = 1920;
                    videoWidth = (int) (1920 / ratio);
                } else {
                    videoWidth = 1920;
                    videoHeight = (int) (1920 * ratio);
                }
            }
        } else {
            // Camera calls always capture at 640x480.
            videoWidth = 640;
            videoHeight = 480;
        }
        // Screen capture waits for user consent before initializeCall; camera calls start right
        // away.
        if (isScreenCapture) {
            requestScreenCapture();
        } else {
            initializeCall();
        }
        // A disconnected message socket only shows a toast; the call setup continues.
        if (!SlothChatManager.getInstance().isWsConnected()) {
            ToastUtils.showText("与服务器连接已断开");
        }
        MyVideoCallService.startCallService(this);
        // Tells ScreenShareManager 1200 ms after creation that a call has started.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenShareManager.getInstance().onCallStarted();
            }
        }, 1200L);
        CallStartSignalManager.clearCache();
        Logger.log("sloth  CallActivity onCreate start 2.....");
    }

    /**
     * For the capture request the result is stored in the static fields before initializeCall,
     * because createScreenCapturer reads it later when the peer connection is built. Every extra
     * of the result intent is logged. Internal audio capture of the same projection is started 10
     * s later, only on Android Q and later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
            mediaProjectionResultCode = resultCode;
            mediaProjectionResultData = data;
            Bundle bundle = data != null ? data.getExtras() : null;
            Log.d("sloth, ->>CallActivity", "onActivityResult Intent: " + bundle);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Log.d("sloth, ->>CallActivity", "onActivityResult key: " + key + ", content: " + bundle.get(key));
                }
            }
            initializeCall();
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        //Android Q 以下版本，不支持内录音
                        return;
                    }
                    startAudioCapture(data);
                }
            }, 10000);
        } else if (requestCode == CHARGE_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                //Android Q 以下版本，不支持内录音
                return;
            }
            startAudioCapture(data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("sloth,--------------onNewIntent CallActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("sloth, CallActivity----------->>onPause" + peerConnectionClient);
        isResumed = false;
    }

    /**
     * Restarts the video source on every resume; onStart does the same except for screen capture.
     */
    @Override
    public void onResume() {
        Logger.log("sloth, CallActivity----------->>onResume" + peerConnectionClient);
        super.onResume();
        isResumed = true;
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isResumed = true;
        // Video is not paused for screencapture.
        if (peerConnectionClient != null && !isScreenCapture) {
            // Paired with onStop, which stops the source only for camera calls.
            peerConnectionClient.startVideoSource();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
        // Don't stop the video when using screencapture to allow user to show other apps to the remote
        // end.
        if (peerConnectionClient != null && !isScreenCapture) {
            // Screen capture keeps running in the background so the user can show other apps to
            // the remote side.
            peerConnectionClient.stopVideoSource();
        }
    }


    /**
     * Back is swallowed, so the call ends only through the hang-up, error and timeout paths.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Does nothing before the peer connection client exists. Otherwise it switches the camera,
     * flips the local mirror and tells the peer through signalingClient.onError with 0 for front
     * and 1 for back.
     */
    @Override
    public void onCameraSwitch() {
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
            isFrontCamera = !isFrontCamera;
            localRenderer.setMirror(isFrontCamera);
            if (signalingClient != null) {
                int status = isFrontCamera ? 0 : 1;
                signalingClient.onError(status);
            }
        }
    }

    @Override
    public void onShowEffect() {
        showEffectFragment();
    }

    @Override
    public void onIdle() {
    }

    /**
     * muted true disables the local audio track.
     */
    @Override
    public void onAudioMuteChanged(boolean muted) {
        if (peerConnectionClient != null) {
            peerConnectionClient.setAudioEnabled(!muted);
        }
    }

    /**
     * muted true disables playback of the remote audio.
     */
    @Override
    public void onAudioMuteChangedRemote(boolean muted) {
        if (peerConnectionClient != null) {
            peerConnectionClient.setRemoteAudioEnabled(!muted);
        }
    }

    /**
     * Reason 0, so disconnect sends no charge stop for this path.
     */
    @Override
    public void onErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        disconnectReason = 0;
        disconnect();

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int controlFlag) {
        if (peerConnectionClient != null) {
            peerConnectionClient.changeCaptureFormat(width, height, controlFlag);
        }
    }

    /**
     * Whole seconds since charging began, rounded down, or 0 if charging has not started. Example:
     * 65,400 ms elapsed gives 65.
     */
    public int getChargeSeconds() {
        if (chargeStartTimeMs <= 0) {
            return 0;
        }
        int seconds = (int) Math.floor((System.currentTimeMillis() - chargeStartTimeMs) / 1000.0);
        return seconds;
    }

    /**
     * Posted to the UI thread. A candidate that arrives before the peer connection client exists
     * is logged and dropped; index and flag are not read.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate, int index, boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Logger.log("sloth, Step 10, 添加远端IceCandidate 失败，peerConnectionClient is null");
                    return;
                }
                Logger.logf("sloth, Step 10, 添加远端IceCandidate: %s", candidate);
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    /**
     * Local candidates are sent to the peer with index 0 and false.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logf("sloth, Step 7 从TurnServer获取本地IceCandidate成功: %s", candidate);
                Logger.log("sloth1,----------onIceCandidate---------->>pc增加了iceCandidate: " + String.valueOf(candidate));
                if (signalingClient != null) {
                    signalingClient.onIceCandidate(candidate, 0, false);
                    Logger.logf("sloth, Step 7 设置本地IceCandidate成功: %s", candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null) {
                }
            }
        });
    }

    /**
     * Only the initiator reaches this, from initializeCall; it records the start time for the
     * delay logs and sends the session state.
     */
    private void startConnection() {
        if (signalingClient == null) {
            Log.e(TAG, "AppRTC client is not allocated for a call.");
            return;
        }
        callStartTimeMs = System.currentTimeMillis();
        signalingClient.onCallState(connectionParams);
    }

    @Override
    public void onIceConnected() {
        final long delta = System.currentTimeMillis() - callStartTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("sloth, ->>CallActivity", "ICE connected, delay=" + delta + "ms");
            }
        });
    }

    /**
     * Where the call becomes connected: it sets isConnected and VideoCallManager's state, which
     * the timeout timers poll, runs onCallConnected, then sends the camera-facing status.
     */
    @Override
    public void onConnected() {
        final long delta = System.currentTimeMillis() - callStartTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logf("sloth, Step ICE connected, means call is connected! delay is: %s ms", delta);
                isConnected = true;
                VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTED);
                onCallConnected();
                try {
                    if (signalingClient != null) {
                        signalingClient.onError(isFrontCamera ? 0 : 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("sloth, ->>CallActivity", "ICE disconnected");
            }
        });
    }

    /**
     * Runs on the java.util.Timer thread: the first report is immediate, then one every 30 s, each
     * with the seconds since chargeStartTimeMs. Example: after 95 s, reports of 0, 30, 60 and 90
     * seconds have gone out. The initiator also posts post-paid data with code 9. Any previous
     * task is cancelled first, so only one schedule runs.
     */
    public void startChargeTimer() {
        if (chargeTimer == null) {
            chargeTimer = new Timer();
        }
        if (chargeTimerTask != null) {
            chargeTimerTask.cancel();
            chargeTimerTask = null;
        }
        chargeTimerTask = new TimerTask() {
            @Override
            public void run() {
                int continueSec = getChargeSeconds();
                if (isInitiator) {
                    VideoCallManager.updatePostPaidData(9, renewPrice, continueSec);
                }
                VideoCallManager.updateChargeDuration(continueSec, historyId, isInitiator ? 1 : 0);
            }
        };


        chargeTimer.schedule(chargeTimerTask, 0, 30000);
    }

    /**
     * Cancelling the Timer also ends its thread; both fields are nulled so startChargeTimer would
     * build fresh ones.
     */
    public void stopChargeTimer() {
        try {
            LogUtils.e("sloth stopUpdateChargeStateTimer ");
            if (chargeTimerTask != null) {
                chargeTimerTask.cancel();
                chargeTimerTask = null;
            }
            if (chargeTimer != null) {
                chargeTimer.cancel();
                chargeTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored when the client is gone or an error already closed the call. It hides the ring
     * controller, shows the call controls for audio calls only (video shows them on tap), and
     * before Android S hangs up when a phone call rings. It also cancels the initiator's timeout,
     * starts charging once, redoes the layout 100 ms later and turns on stats every 1000 ms.
     */
    private void onCallConnected() {
        final long delta = System.currentTimeMillis() - callStartTimeMs;
        LogUtils.e("sloth, ->>CallActivity Call connected: delay=" + delta + "ms");
        if (peerConnectionClient == null || isClosed) {
            Log.w("sloth, ->>CallActivity", "Call is connected in closed or error state");
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(controllerFragment);
        if (!isVideoCall) ft.show(callFragment);
        callFragment.onConnected();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();

        TelephonyManager telephony = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // Registered at most once, guarded by the null field, and unregistered in onDestroy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && phoneStateListener == null) {
            telephony.listen(phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String s) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE: // 无任何状态
                            Logger.log("sloth,----接收到空闲");
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK: // 接起电话
                            Logger.log("sloth,----接收到通话中");
                            break;
                        case TelephonyManager.CALL_STATE_RINGING: //响铃，处于等待通话状态
                            Logger.log("sloth,----接收到来电响铃，准备挂断视频或语音电话");
                            // An incoming phone call ends this call through the normal hang-up
                            // path, including charge reporting.
                            CallActivity.this.onHangup();
                            break;
                        default:
                            break;
                    }
                    super.onCallStateChanged(state, s);
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // The callee's timer is not cancelled here; its own tick cancels it once the state has
        // moved past connecting.
        if (isInitiator) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
        // The zero check means a repeated connect does not restart charging or reset its start
        // time.
        if (isCharged && chargeStartTimeMs == 0) {
            chargeStartTimeMs = System.currentTimeMillis();
            BitmapUtil.runOnWorker(this::startChargeTimer);
        }
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                layoutVideoViews();
            }
        }, 100);

        peerConnectionClient.enableStatsEvents(true, 1000);
    }

    /**
     * Reason 0, so disconnect sends no charge stop.
     */
    @Override
    public void onCancel() {
        Toast.makeText(this, R.string.Ja, Toast.LENGTH_LONG).show();// connection is rejected.
        disconnectReason = 0;
        disconnect();
    }

    // 收到远端挂断，也可能是接收到对方的挂断信息
    @Override
    public void onMessageReceived(SlothMsg msg) {
        // Remote hang-up. A charged call stops charging with the real seconds. The call length is
        // written into the received message body, which is saved; when this side initiated, sender
        // and receiver are rewritten to peer and self and the message is marked as sent first. A
        // cast or save failure is printed and disconnect still runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallActivity.this, R.string.Ga, Toast.LENGTH_LONG).show();// connection is disconnected.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.hide(callFragment);
                // The length is read before the fragment is hidden, the same way onHangup does it.
                long length = callFragment.getCallLength();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                if (isCharged) {
                    VideoCallManager.stopChargeDuration(getChargeSeconds(), 0, historyId, isInitiator ? 1 : 0);
                    isChargeStopped = true;
                }
                if (isVideoCall) {
                    try {
                        MsgVideoCall msgVideoCall = (MsgVideoCall) msg.gainBody();
                        msgVideoCall.setLength(length);
                        if (isInitiator) {
                            msgVideoCall.setSender_id(conversation.getConversationId());
                            msgVideoCall.setReceiver_id(SlothChat.getInstance().getUserId());
                            msg.setIsSend(1);
                        }
                        VideoCallManager.saveSignalMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        //这种情况发生在语音通话
                        MsgVoiceCall msgCall = (MsgVoiceCall) msg.gainBody();
                        msgCall.setLength(length);
                        if (isInitiator) {
                            msgCall.setSender_id(conversation.getConversationId());
                            msgCall.setReceiver_id(SlothChat.getInstance().getUserId());
                            msg.setIsSend(1);
                        }
                        VideoCallManager.saveSignalMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                disconnect();
            }
        });
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        final long delta = System.currentTimeMillis() - callStartTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null) {
                    // rtcConfig.complete decides where the SDP goes: onLocalDescription on the
                    // offer side, otherwise onRemoteDescription, which the code uses to send the
                    // local answer.
                    if (rtcConfig.complete) {
                        signalingClient.onLocalDescription(sdp, 0, false);
                        Logger.logf("sloth, Step 3 创建本地Offer成功: %s", sdp);
                    } else {
                        Logger.logf("sloth, Step5 ,通话，创建本地Answer: %s", sdp);
                        signalingClient.onRemoteDescription(sdp, 0, false);
                    }
                } else {
                    Logger.log("sloth, Step 3 创建本地Offer或answerSdp失败,rtcInterface is null !");
                }
                // A positive videoMaxBitrate is applied after every local description.
                if (peerConnectionParameters.videoMaxBitrate > 0) {
                    Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                    peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
                }
            }
        });
    }

    /**
     * Answer to the initiator's call request; status true means the peer accepted. It rebuilds the
     * ICE servers from the relay address as onAgree does and gets a client from
     * PeerConnectionClient.getInstance() if none exists. It then builds the peer connection and
     * creates an offer when rtcConfig.complete. False shows a toast and disconnects with reason 0.
     */
    @Override
    public void onRemoteDescriptionReady(boolean status, boolean relay) {
        if (status) {// 同意通话
            controllerFragment.showCallingText();
            stopRingtoneAndVibrate();
            Logger.log("sloth, onResponse server relay address: " + VideoCallManager.address);
            List<PeerConnection.IceServer> peers = new LinkedList<>();
            // 通过地址分出ICE候选
            String stun_address = ChatConfig.getStunServerFromUrl(VideoCallManager.address);
            String turn_address = ChatConfig.getTurnServerFromUrl(VideoCallManager.address);
            peers.add(new PeerConnection.IceServer(stun_address, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            peers.add(new PeerConnection.IceServer(turn_address, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            rtcConfig.candidates = peers;

            if (peerConnectionClient == null) {
                peerConnectionClient = PeerConnectionClient.getInstance();
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                peerConnectionClient.createPeerConnectionFactory(options);
            }

            // A capturer is created here for audio and video calls alike.
            videoCapturer = createVideoCapturer();
            peerConnectionClient.createPeerConnection(localFrameProxy, videoSinks, videoCapturer, rtcConfig);

            if (rtcConfig.complete) {
                peerConnectionClient.createOffer();
                Logger.logf("sloth, Step 3 创建本地Offer: %s", peerConnectionClient);
            }
        } else {
            Toast.makeText(this, R.string.Ka, Toast.LENGTH_LONG).show();// connection is rejected.
            disconnectReason = 0;
            disconnect();
        }
    }

    @Override
    public void onRemoteSessionDescription(final SessionDescription sdp, int confirm_id, boolean isScreenCapture) {
        final long delta = System.currentTimeMillis() - callStartTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Logger.log("sloth, Step 6 设置远端Answer失败: peer connection 出现未初始化异常!");
                    return;
                }
                // Sets the remote SDP without creating an answer; the log text depends on
                // rtcConfig.complete.
                peerConnectionClient.setRemoteDescription(sdp);
                if (rtcConfig.complete) {
                    Logger.logf("sloth, Step 6 设置远端Answer: %s, 当前时延: %s ms", sdp, delta);
                    return;
                }
                Logger.logf("sloth, Step4 设置远端Offer: %s, 当前时延: %s ms", sdp, delta);
            }
        });
    }

    @Override
    public void onRemoteAnswer(final SessionDescription sdp, int confirm_id, boolean isScreenCapture) {
        final long delta = System.currentTimeMillis() - callStartTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Logger.log("sloth, Step 6 设置远端Answer失败: peer connection 出现未初始化异常!");
                    return;
                }
                peerConnectionClient.setRemoteDescription(sdp);
                // Sets the remote SDP and then creates an answer, which comes back through
                // onLocalDescription.
                peerConnectionClient.createAnswer();
                if (rtcConfig.complete) {
                    Logger.logf("sloth, Step 6 设置远端Answer: %s, 当前时延: %s ms", sdp, delta);
                    return;
                }
                Logger.logf("sloth, Step4 设置远端Offer: %s, 当前时延: %s ms", sdp, delta);
            }
        });
    }

    @Override
    public void onPeerConnectionError(final String description) {
        Logger.logf("sloth, Step error onPeerConnectionError: %s", description);
        onCallError(description);
    }

    @Override
    public void onIceFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("sloth,step end, ICE is disconnected!");
                Toast.makeText(CallActivity.this, R.string.Fa, Toast.LENGTH_LONG).show();// connection is disconnected.
                isConnected = false;
                // Reason 4 makes disconnect send a charge stop for a charged call.
                disconnectReason = 4;
                disconnect();
            }
        });
    }

    /**
     * Runs on the UI thread; isClosed lets only the first error reach reportError.
     */
    private void onCallError(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isClosed) {
                    isClosed = true;
                    reportError(description);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Reason 0 so this final teardown sends no extra charge stop; the charge timer is stopped
        // first so no report runs after teardown.
        disconnectReason = 0;
        stopChargeTimer();
        disconnect();
        Logger.log("sloth, CallActivity----------->>onDestroy" + peerConnectionClient);
        isResumed = false;
        // Removes notification 991188 posted by showCallNotification.
        cancelNotification();
        try {
            stopRingtoneAndVibrate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Post-paid data is cleared only for charged calls.
        if (isCharged) {
            VideoCallManager.clearPostPaidData();
        }
        MyVideoCallService.stopCallService(this);
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        super.onDestroy();

    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);
        manager.cancel(991188);
    }

    /**
     * A VideoSink that forwards frames to a target that can be replaced and, for the local proxy,
     * samples a frame now and then for an upload check. Frames are dropped while no target is set.
     * onFrame and setTargetSink are synchronized on the same object, so changing the target and
     * delivering a frame cannot overlap.
     */
    private static class VideoSinkProxy implements VideoSink {
        private long conversationId;
        private boolean isOverseas = false;
        private boolean isCheckEnabled = false;
        private FrameCheckListener checkListener;
        private VideoSink targetSink;
        /**
         * Starts at construction time, so the first sample waits one full interval.
         */
        private long lastCheckTimeMs = System.currentTimeMillis();
        /**
         * Counts samples; it caps sampling at rule4Level and is the index passed to the listener.
         */
        private int checkCount = 0;
        private boolean isPoorNetwork = false;

        public VideoSinkProxy(boolean isCheck) {
            this.isCheckEnabled = isCheck;
        }

        private final Matrix transformMatrix = new Matrix();
        private final GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        private VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
        private GlRectDrawer rectDrawer = new GlRectDrawer();

        /**
         * Draws the frame into an offscreen RGBA texture whose short side is 300 and whose long
         * side keeps the aspect ratio, rounded up to even. It reads the pixels back into a Bitmap
         * and uploads that for checking. The GL calls need a current GL context on the calling
         * thread.
         */
        public void uploadFrameSnapshot(VideoFrame frame, int index, boolean isPoor) {
            // Flips Y because glReadPixels returns rows bottom-up while a Bitmap is filled
            // top-down.
            transformMatrix.reset();
            transformMatrix.preTranslate(0.5f, 0.5f);
            transformMatrix.preScale(1f, -1f); // I.e. flip Y.
            transformMatrix.preTranslate(-0.5f, -0.5f);
            // 320x320 is used only when a rotated dimension is 0.
            int jpgHW = 320;
            int scaledWidth;
            int scaledHeight;

            // 短边缩放到 300，长边按比例并取偶数
            if (frame.getRotatedWidth() > 0 && frame.getRotatedHeight() > 0) {
                // Example: 1280x720 gives 1280 / 720 * 300 = 533, odd, so 534; the snapshot is
                // 534x300.
                if (frame.getRotatedWidth() > frame.getRotatedHeight()) {
                    jpgHW = (int) ((float) frame.getRotatedWidth() / frame.getRotatedHeight() * 300);
                    scaledWidth = jpgHW % 2 == 1 ? jpgHW + 1 : jpgHW;
                    scaledHeight = 300;
                } else {
                    jpgHW = (int) ((float) frame.getRotatedHeight() / frame.getRotatedWidth() * 300);
                    scaledWidth = 300;
                    scaledHeight = jpgHW % 2 == 1 ? jpgHW + 1 : jpgHW;
                }
            } else {
                scaledWidth = jpgHW;
                scaledHeight = jpgHW;
            }

            Log.d("sloth", "RtcScreenCapturerAndroid onFrame video "
                    + " saveImgBitmap width: " + scaledWidth
                    + " height: " + scaledHeight);
            frameBuffer.setSize(scaledWidth, scaledHeight);

            // Attaches the texture to the framebuffer so the draw and read below go to it, not the
            // screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    frameBuffer.getTextureId(), 0);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Draws with the flip matrix into the whole scaled area.
            frameDrawer.drawFrame(frame, rectDrawer, transformMatrix, 0, 0, scaledWidth, scaledHeight);

            // 4 bytes per RGBA pixel, so 534x300 needs 640,800 bytes.
            final ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(scaledWidth * scaledHeight * 4);
            GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
            GLES20.glReadPixels(
                    0, 0, scaledWidth, scaledHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bitmapBuffer);

            // Restores the default framebuffer for the frame drawing that follows.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");
            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(bitmapBuffer);

            CallCheckRules.uploadBitmapForCheck(bitmap,
                    SessionManager.getInstance().getUserId(), conversationId, 2, 2, new CallCheckRules.UploadCheckListener() {
                        @Override
                        public void onUploadChecked(boolean status) {
                            // Only a failed check notifies the listener, with the index and
                            // network flag captured when the sample was taken.
                            if (!status) {
                                if (checkListener != null) {
                                    checkListener.onFrameCheck(index, isPoor);
                                }
                                return;
                            }
                            Logger.log("sloth...uploadBitmapCheck...img is ok!");
                        }
                    });
        }

        public void setConversationId(long conversationId) {
            this.conversationId = conversationId;
        }

        public void setOverseas(boolean overseas) {
            isOverseas = overseas;
        }

        public synchronized void setTargetSink(VideoSink target) {
            targetSink = target;
        }

        public void setCheckListener(FrameCheckListener l) {
            this.checkListener = l;
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (targetSink == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }
            // Sampling needs checking on (local proxy), a non-overseas call, rule4 active for the
            // conversation, fewer than rule4Level samples so far, and more than the interval since
            // the last sample. That interval is rule2TimeoutMs when the anchor record is stale and
            // rule4TimeoutAlt otherwise.
            if (isCheckEnabled) {
                isPoorNetwork = CallCheckRules.isAnchorRecordStale(conversationId);
                if (!isOverseas && CallCheckRules.isRule4Active(conversationId)
                        && checkCount < CallCheckRules.rule4Level
                        && System.currentTimeMillis() - lastCheckTimeMs
                        > (isPoorNetwork ? CallCheckRules.rule2TimeoutMs : CallCheckRules.rule4TimeoutAlt)) {
                    try {
                        // The time and count are updated before the upload, so a failing snapshot
                        // is not retried on every frame.
                        lastCheckTimeMs = System.currentTimeMillis();
                        checkCount = checkCount + 1;
                        uploadFrameSnapshot(frame, checkCount, isPoorNetwork);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every frame is forwarded, whether or not it was sampled or sampling threw.
            targetSink.onFrame(frame);
        }

    }

    /**
     * Receives the sample index and whether the stale-record flag was on when a frame failed its
     * check.
     */
    public interface FrameCheckListener {
        void onFrameCheck(int index, boolean isPoorNetwork);
    }

}
