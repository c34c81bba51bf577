/*
 * Runs the WebRTC side of a multi-peer screen share. One PeerConnectionFactory, one screen video
 * track and one audio track are built once and shared by a MultiModeScreenShareSource for each
 * remote user, kept in a map keyed by user id. init must come first: it creates the EGL context at
 * once and queues factory and track creation on a single-thread executor. That executor also runs
 * peer additions, incoming SDP/ICE routing, media toggles and teardown, so these happen in the
 * order they were called. startScreenCapture feeds the projection into the shared video source,
 * startAudioCaptureIfSupported copies recorded audio to every peer, and release closes all peers
 * before disposing the shared objects on the same executor.
 */
package com.fenvirel.screenshare.multi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;
import android.util.LongSparseArray;

import com.fenvirel.im.audio.AudioCapture;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.im.videocall.RtcScreenCapturerAndroid;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.screenshare.VideoSizeCalculator;
import app.screenshare.DisplayModes;

import app.screenshare2.MultiModeScreenShareSource;

import app.session.CallEvents;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.BitmapUtil;

import app.session.CallStatsListener;

import com.fenvirel.screenshare.ShareMediaEngine;

public class ScreenShareMultiManager implements ShareMediaEngine {

    /**
     * Shared EGL context used by the codec factories, the capture SurfaceTextureHelper and the
     * local renderer. Null before init and after stopAll, and several public methods return early
     * on null.
     */
    private volatile EglBase eglBase;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * The one worker thread that owns the factory, the tracks and the peers map. It is also handed
     * to every source through setExecutor, so source work is serialized with this class's tasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private VideoTrack videoTrack;
    private AudioTrack audioTrack;
    private SurfaceTextureHelper surfaceTextureHelper;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private Context context;
    private SurfaceViewRenderer localRenderer;
    /**
     * Map key of the source that receives the local preview renderer in setLocalRenderer.
     */
    private long selfUserId;

    /**
     * Set by release and cleared by init. It makes startScreenCapture a no-op and stops recorded
     * audio from being forwarded.
     */
    private volatile boolean stopped = false;
    /**
     * One source per remote user id. Entries are added, closed and removed inside executor tasks.
     */
    private volatile LongSparseArray<MultiModeScreenShareSource> peers = new LongSparseArray<>();

    private RtcScreenCapturerAndroid videoCapturer;

    private static ScreenShareMultiManager instance;

    static {
        // Loading the class creates the singleton and registers it with ScreenShareController as
        // its media engine.
        ScreenShareController.registerMediaEngine(getInstance());
    }

    private ScreenShareMultiManager() {

    }

    /** addPeer with a listener that sends the peer's local SDP and ICE through ScreenShareController. */
    @Override
    public void addSignalledPeer(long userId, Context context, boolean isShareClient, boolean isA, boolean use2rtc, boolean audioOnly) {
        addPeer(userId, context, isShareClient, isA, use2rtc, audioOnly, new CallStatsListener() {
            @Override
            public void sendIceCandidate(IceCandidate candidate, int rtcType, long sessionId, boolean mobile) {
                ScreenShareController.getInstance().sendIceCandidate(candidate, rtcType, sessionId, mobile);
            }

            @Override
            public void sendSessionDescription(SessionDescription sdp, int rtcType, long sessionId, boolean isOffer, boolean mobile) {
                ScreenShareController.getInstance().sendSessionDescription(sdp, rtcType, sessionId, isOffer, mobile);
            }

            @Override
            public void onRttUpdated(double roundTripTime) {
                Logger.debug("SSMM rtt " + roundTripTime);
            }

            @Override
            public void notifyCallEnded(long sessionId, boolean isVideoOnly, boolean secondary) {
                // A video-only error leaves the main connection up; a multi-mode caller is
                // recalled by its source (recallInMultiMode).
                if (!secondary && !(isA && ScreenShareController.getInstance().isMultiMode)) {
                    restartIce(sessionId);
                }
            }

            @Override
            public void notifyCallConnected(long sessionId, boolean isVideoOnly, boolean secondary) {
                Logger.debug("SSMM connected " + sessionId + " secondary:" + secondary);
                // Only the primary connection reports success. The controller is told on the main
                // thread, and secondary connections are just logged.
                if (!secondary) {
                    BitmapUtil.postToMain(() -> ScreenShareController.getInstance().onPeerConnected(sessionId));
                }
            }
        });
    }

    /**
     * Lazily creates the single instance. Synchronization keeps the static initializer and other
     * callers from building two.
     */
    public static synchronized ScreenShareMultiManager getInstance() {
        if (instance == null) {
            instance = new ScreenShareMultiManager();
        }
        return instance;
    }

    public long[] getPeerIds() {
        int size = peers.size();
        // Returns null rather than an empty array when no peer exists, so callers must check for
        // null.
        if (size == 0) return null;
        long[] peersIdList = new long[size];
        for (int i = 0; i < size; i++) {
            // LongSparseArray keeps its keys sorted, so the ids come back in ascending order.
            peersIdList[i] = peers.keyAt(i);
        }
        return peersIdList;
    }

    public boolean containsPeer(long userId) {
        return peers.indexOfKey(userId) >= 0;
    }

    /**
     * @param userId 如果是大屏端就是自己ID,如果是被控端就是大屏端的ID
     */
    public void init(final Context context, long userId) {
        // Clearing the flag lets a manager that was released earlier be started again.
        stopped = false;

        this.context = context;
        this.selfUserId = userId;

        // The context is created on the calling thread, so eglBase checks in startScreenCapture
        // and setLocalRenderer pass right after init, even before the factory task below has run.
        eglBase = EglBase.create();
        // Factory, sources and tracks are created on the executor. Any addPeer queued after init
        // therefore finds them ready.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.e("SSMM 3 MultiManager Factory 初始化 ");
                //1.PeerConnectionFactory初始化
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                        .setFieldTrials("WebRTC-IntelVP8/Enabled/")
                        .setEnableInternalTracer(true)
                        .createInitializationOptions());

                //2.默认的音频输入设备
                AudioDeviceInfo audioDeviceInfo = AppRTCAudioManager.getInstance().getInputDevice();
                JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(context).
                        setUseHardwareAcousticEchoCanceler(true)
                        .setUseHardwareNoiseSuppressor(true)
                        .createAudioDeviceModule();
                // A preferred input device is applied only when the audio manager reports one. If
                // applying it fails, the error is printed and the module's default input is kept.
                if (audioDeviceInfo != null) {
                    try {
                        audioDeviceModule.setPreferredInputDevice(audioDeviceInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                //3.配置视频编解码工厂
                peerConnectionFactory = PeerConnectionFactory.builder()
                        .setOptions(new PeerConnectionFactory.Options())
                        .setAudioDeviceModule(audioDeviceModule)
                        .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, false))
                        .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                        .createPeerConnectionFactory();

                // The module is released once the factory has been built with it, and the factory
                // goes on using it for audio I/O.
                audioDeviceModule.release();

                //4.创建videoSource videoTrack

                videoSource = peerConnectionFactory.createVideoSource(true);
                // This single track is later given to every peer through setVideoTrack, so all
                // remote users receive the same screen stream.
                videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
                videoTrack.setEnabled(true);


                VideoSizeCalculator videoSizeCalculator = DisplayModes.getQualityConfig(context);
                // The initial output size and rate come from the current quality config, the same
                // source the broadcast listener re-reads later.
                videoSource.adaptOutputFormat(videoSizeCalculator.shortSide, videoSizeCalculator.longSide,videoSizeCalculator.bitrate);

                //5.创建audioSource audioTrack
                audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());
                audioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
                audioTrack.setEnabled(true);


                Logger.e("SSMM   MultiManager Factory 初始化 end ");
            }
        });

        //大屏用于同步修改同屏的清晰度
        if (userId == SessionManager.getInstance().getUserId()) {
            setSynchModeListener(() -> {
                VideoSizeCalculator videoSizeCalculator = DisplayModes.getQualityConfig(context);
                Log.d("sloth","接收到同屏质量发生改变，重新设置Source参数，w： "+ videoSizeCalculator.shortSide+" h: "+videoSizeCalculator.longSide+" fps: "+videoSizeCalculator.bitrate+" videoMaxBitrate: "+videoSizeCalculator.thumbWidth);
                // shortSide, longSide and bitrate become the source's width, height and frame
                // rate. thumbWidth, thumbHeight and quality become the per-peer bitrate arguments
                // w, h and videoMaxBitrate.
                updateCaptureFormat(videoSizeCalculator.shortSide, videoSizeCalculator.longSide, videoSizeCalculator.bitrate, videoSizeCalculator.thumbWidth, videoSizeCalculator.thumbHeight, videoSizeCalculator.quality);
            });
        }
    }

    /**
     * Rebuilds the capture helper and the shared video source and track. addPeer calls it when
     * stopAll has cleared videoTrack. Without an EGL context it does nothing.
     */
    private void initVideoSource() {
        if (eglBase == null) {
            return;
        }
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
                eglBase.getEglBaseContext());
        //4.创建videoSource videoTrack
        videoSource = peerConnectionFactory.createVideoSource(true);
        videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
    }

    public void onAnswerReceived(final SessionDescription sdp, final int version, final long userId) {
        Logger.e("SSMM 收到 answer userId:" + userId);
        // Queued on the executor, so an answer for a user whose addPeer is already queued is
        // applied after that source exists. An answer for an unknown id is dropped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CallEvents screenshareSource = peers.get(userId);
                if (screenshareSource != null) {
                    screenshareSource.onRemoteDescription(sdp, false,version);
                }
            }
        });

    }

    public void onIceCandidateReceived(final IceCandidate candidate, final int version, final long userId) {
        Logger.e("SSMM 收到 candidate userId:" + userId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CallEvents screenshareSource = peers.get(userId);
                // The candidate is handed to that user's source together with its version. An
                // unknown id is ignored.
                if (screenshareSource != null) {
                    screenshareSource.onLocalIceCandidate(candidate, version);
                }
            }
        });
    }

    public void onRemoteSdpReceived(final SessionDescription sdp, final int version, final long userId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.e("SSMM 8 设置远端sdp");
                CallEvents screenshareSource = peers.get(userId);
                if (screenshareSource != null) {
                    // The second argument is true here and false in onAnswerReceived, marking this
                    // description as an offer from the remote side.
                    screenshareSource.onRemoteDescription(sdp, true,version);
                    Logger.e("SSMM   设置远端sdp end");
                }
            }
        });

    }

    /**
     * 开始屏幕共享
     */
    public void startScreenCapture(Intent mediaProjectionPermissionResultData) {
        // No capture starts before init or after release.
        if (eglBase == null || stopped) {
            return;
        }
        videoCapturer = new RtcScreenCapturerAndroid(mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
            }
        });
        // Each call creates a new capture helper on the current EGL context.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        try {
            // This needs the videoSource made by init's executor task. Any exception from
            // initialize or startCapture is turned into a toast instead of propagating.
            videoCapturer.initialize(surfaceTextureHelper, context,
                    videoSource.getCapturerObserver());
            videoCapturer.startCapture(DisplayModes.scaledHeight,  DisplayModes.maxWidth,  DisplayModes.defaultTextSize);
        } catch (Exception ex) {
            BitmapUtil.showToast("获取录制权限出错，请重启APP后重试！");
        }
    }

    /**
     * The flag is set at once so audio forwarding stops before the queued teardown runs.
     */
    public void release() {
        stopped = true;

        // Peers, then the shared factory, sources and EGL context, are released on the executor,
        // after every task already queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int size = peers.size();

                Logger.e("SSMM 15 资源释放 size:" + size);
                for (int i = 0; i < size; i++) {
                    Logger.e("SSMM 15 资源释放第 " + i + "个");
                    CallEvents screenshareSource = peers.valueAt(i);
                    // Each source is closed before the map is cleared, and only then are the
                    // shared factory objects disposed by stopAll.
                    screenshareSource.onCallClosed();
                }
                peers.clear();
                stopAll();
            }
        });


        // The broadcast receiver is unregistered right away on the calling thread, without waiting
        // for the executor.
        if(synchReceiver!=null){
            unregisterSynchReceiver();
        }
    }

    public void setLocalRenderer(SurfaceViewRenderer localRenderer) {
        if (eglBase == null) return;
        // A tag reading 1 marks a renderer this method has already initialized. For any other
        // value, the renderer is initialized on the EGL context and then tagged 1, so the next
        // call skips init.
        Object tag = localRenderer.getTag();
        int flag = CommonUtils.parseIntObjectOr(tag, 0);

        if (flag == 1) {
            this.localRenderer = localRenderer;
            // The renderer is stored even when the self source does not exist yet, so addPeer can
            // attach it later.
            CallEvents source = peers.get(selfUserId);
            if (source != null) {
                source.setLocalRenderer(localRenderer);
            }
        } else {
            localRenderer.setTag(1);
            localRenderer.init(eglBase.getEglBaseContext(), null);
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            //硬件加速
            localRenderer.setEnableHardwareScaler(false /* enabled */);
            localRenderer.setMirror(false);

            this.localRenderer = localRenderer;
            CallEvents source = peers.get(selfUserId);
            if (source != null) {
                source.setLocalRenderer(localRenderer);
            }
        }
    }

    /**
     * Changes a single user's audio only. For example, enable=false calls onVideoToggled(false,
     * true), which turns audio off and leaves video on.
     */
    public void setPeerAudioEnabled(long userId, boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CallEvents screenshareSource = peers.get(userId);
                if (screenshareSource != null) {
                    screenshareSource.onVideoToggled(enable, true);
                }
            }
        });
    }

    public void startAudioCaptureIfSupported(Context context) {
        Logger.e("SSMM startAudioCapture");
        try {
            // Playback audio capture runs only on Android Q or later, and only while the
            // controller reports an active share. Any exception is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(ScreenShareController.getInstance().isShare){
                    startAudioCapture(context);
                }

            }
        } catch (Exception ex) {
        }
    }

    private void startAudioCapture(Context context) {
        try {
            // The recorder runs as a foreground service, and its buffers come back through the
            // callback registered below.
            context.startForegroundService(new Intent(context, AudioCapture.class).setAction(AudioCapture.ACTION_START));
            Logger.e("SSMM startAC");

            AudioCapture.setRecord(new AudioCapture.IAudioRecord() {
                @Override
                public void onAudioInfo() {

                }

                @Override
                public void onRecord(byte[] data, int len) {
                    // After release, buffers are dropped. Otherwise each buffer is passed whole to
                    // every current peer.
                    if (stopped) return;
                    int size = peers.size();
                    for (int i = 0; i < size; i++) {
                        peers.valueAt(i).onDataReceived(data);
                    }
                }

                @Override
                public void onStop() {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Disposes the shared WebRTC objects. release calls it on the executor after all peers are
     * closed.
     */
    public void stopAll() {
        Logger.e("SSMM 16 stop 开始");

        // This runs even when nothing was initialized.
        VideoCallManager.clearEndCall();
        // A second call after a full stop returns here, because eglBase was nulled the first time.
        if (eglBase == null) {
            Logger.e("SSMM 17 stop 结束 eglBase 并没有初始化过");
            return;
        }
        if (audioSource != null) {
            try {
                audioSource.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.e("SSMM audioSource.dispose();");
            audioSource = null;
        }

        // A failed stopCapture is only logged, and dispose still runs afterwards.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
                Logger.e("SSMM videoCapturer.stopCapture();");
            } catch (Exception ex) {
                Logger.logException("SSMM " + ex);
            }
            videoCapturer.dispose();
            Logger.e("SSMM videoCapturer.dispose();");
            videoCapturer = null;
        }

        if (videoSource != null) {
            try {
                videoSource.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.e("SSMM videoSource.dispose()");
            videoSource = null;
        }

        if (surfaceTextureHelper != null) {
            try {
                surfaceTextureHelper.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.e("SSMM surfaceTextureHelper.dispose()");
            surfaceTextureHelper = null;
        }
        // Each dispose is in its own try block, so one failure does not keep the later objects
        // from being released.
        if (eglBase != null) {
            try {
                eglBase.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.e("SSMM eglBase.release()");
            eglBase = null;
        }

        if (peerConnectionFactory != null) {
            try {
                peerConnectionFactory.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.e("SSMM factory.dispose();");
            peerConnectionFactory = null;
        }
        // The tracks are only dropped here. A later addPeer sees videoTrack as null and rebuilds
        // it through initVideoSource.
        audioTrack = null;
        videoTrack = null;


        try {
            // Stops the internal tracer that init enabled.
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
            Logger.e("SSMM PeerConnectionFactory shutdown");
        } catch (Exception ex) {
            Logger.logException("SSMM " + ex);
        }


        Logger.e("SSMM 17 stop 结束");
    }

    // 增加一个同屏连接
    public void addPeer(final long userId, final Context context, final boolean isShareClient, final boolean isA, final boolean use2rtc, final boolean audioOnly, CallStatsListener listener) {
        // The source is built on the executor, so it sees the factory and tracks made by an
        // earlier init.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.e("SSMM 7 添加一个同屏连接 userId:" + userId + " share:" + isShareClient + " doubleRTC:" + use2rtc + " host:" + isA + " audioOnly:" + audioOnly);

                MultiModeScreenShareSource multiModeScreenShareSource = new MultiModeScreenShareSource(context, isA, audioOnly, userId, listener);
                multiModeScreenShareSource.setExecutor(executor);
                // The factory, executor and shared tracks must all be set before onReconnect
                // starts the connection.
                multiModeScreenShareSource.setFactory(peerConnectionFactory);
                multiModeScreenShareSource.setAudioTrack(audioTrack);
                if(videoTrack ==null){
                    initVideoSource();
                }
                multiModeScreenShareSource.setVideoTrack(videoTrack);
                multiModeScreenShareSource.onReconnect(isShareClient, use2rtc);
                // Audio-only peers and share clients get no local preview renderer.
                if (!audioOnly && !isShareClient) {
                    multiModeScreenShareSource.setLocalRenderer(localRenderer);
                }
                // Putting a source under an id that is already present replaces the map entry.
                peers.put(userId, multiModeScreenShareSource);
                Logger.e("SSMM   添加一个同屏连接 end 当前连接数:" + peers.size());
            }
        });
    }

    // 打开视频或者音频，或者都打开
    public void setAllPeersMedia(boolean audio, boolean video) {
        // Applies the same audio and video flags to every current peer, in key order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int len = peers.size();
                for (int i = 0; i < len; i++) {
                    peers.valueAt(i).onVideoToggled(audio, video);
                }
            }
        });
    }

    public void updateCaptureFormat(final int width, final int height, final int fps, final int w, final int h, final int videoMaxBitrate) {
        // Runs on the executor so that changing the format does not race with peer changes or
        // teardown.
        executor.execute(() -> changeCaptureFormat(width, height, fps,w,h,videoMaxBitrate));
    }

    private boolean hasVideoCapturer() {
        return videoCapturer != null;
    }

    private void changeCaptureFormat(int width, int height, int framerate,int w, int h, int videoMaxBitrate) {
        // Does nothing until startScreenCapture has made a capturer, or after stopAll has cleared
        // it.
        if (!hasVideoCapturer() || videoCapturer == null||videoSource==null) {
            Log.e("sloth", "Failed to change capture format. Video: " + hasVideoCapturer() + ". videoCapturer : " + videoCapturer);
            return;
        }
        Log.d("sloth", "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        // The shared source is rescaled once, and then each peer's sender gets the new bitrate
        // limits.
        videoSource.adaptOutputFormat(width, height, framerate);
        if(peers!=null&&peers.size()>0){
            int len = peers.size();
            for (int i = 0; i < len; i++) {
                peers.valueAt(i).applyBitrate(w, h,videoMaxBitrate);
            }
        }
    }

    /**
     * Restarts capture with the same DisplayModes values used by startScreenCapture, or stops it.
     * Nothing happens when no capturer exists.
     */
    public void toggleScreenCapture(boolean enabled) {
        if (videoCapturer != null) {
            if (enabled) {
                try {
                    videoCapturer.startCapture(DisplayModes.scaledHeight, DisplayModes.maxWidth, DisplayModes.defaultTextSize);
                } catch (Exception ex) {
                    BitmapUtil.showToast("获取录制权限出错，请重启APP后重试！");
                }
            } else {
                videoCapturer.stopCapture();
            }
        }
    }

    /**
     * Runs on the caller's thread. It takes isShare and double-RTC from the controller's current
     * state, not from the values given to addPeer.
     */
    public void restartIce(long userId) {
        CallEvents screenshareSource = peers.get(userId);
        if (screenshareSource != null) {
            screenshareSource.onReconnect(ScreenShareController.getInstance().isShare, ScreenShareController.getInstance().isDoubleRtc());
        }
    }

    //启动接收广播
    private synchronized void setSynchModeListener(ModeUpdateListener modeUpdateListener) {
        try {
            if (synchReceiver == null) {
                synchReceiver = new SynchModeUpdateBrocastReceiver();
                context.registerReceiver(synchReceiver, new IntentFilter("com.fenvirel.synchfun.UPDATE_MODE_TYPE"), Context.RECEIVER_EXPORTED);
            }
            synchReceiver.setListener(modeUpdateListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Null means no receiver is registered.
     */
    private SynchModeUpdateBrocastReceiver synchReceiver;
    private void unregisterSynchReceiver() {
        try {
            // Clearing the field after unregistering makes a later release skip this step.
            if (synchReceiver != null && context != null) {
                context.unregisterReceiver(synchReceiver);
                synchReceiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public interface ModeUpdateListener {
        void onModeUpdate();
    }

    /**
     * Forwards a broadcast to the listener only when its action matches the mode-update action,
     * compared ignoring case, and a listener is set.
     */
    public static class SynchModeUpdateBrocastReceiver extends BroadcastReceiver {
        private ModeUpdateListener listener;
        public void setListener(ModeUpdateListener listener) {
            this.listener=listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action!= null&&"com.fenvirel.synchfun.UPDATE_MODE_TYPE".equalsIgnoreCase(action)) {
                if(listener!=null) {
                    listener.onModeUpdate();
                }
            }
        }
    }
    public void freeOnePeerConnection(long userId, boolean isCallon) {
        Logger.e("SSMM freeOnePeerConnection "+userId);
        // Closing and removal happen on the executor, after any queued addPeer for this user. An
        // unknown id leaves the map unchanged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CallEvents callEvents = peers.get(userId);
                if (callEvents != null) {
                    callEvents.onCallClosed();
                    peers.remove(userId);
                    Logger.e("SSMM  当前连接数:" + peers.size());
                }
            }
        });
    }
}
